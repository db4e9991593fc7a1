package dev.abhishek.blazeapp.helpers;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * One Twitter client per account slot, built on first use with the app's consumer key and the
 * slot's stored token. A client is rebuilt when the slot's token changes. No network call is made
 * here.
 */
public class GetTwitter {

    private static GetTwitter ourInstance = new GetTwitter();
    private static final Twitter[] twitters = new Twitter[3];
    private static final AccessToken[] tokens = new AccessToken[3];

    private GetTwitter() {
    }

    public static GetTwitter getInstance() {
        return ourInstance;
    }

    public static synchronized Twitter get(int ACCOUNT_NO) {
        AccessToken token = TwitterHelper.getNewInstance().getAccessToken(MyApp.getContext(), ACCOUNT_NO);
        boolean same = token == null ? tokens[ACCOUNT_NO] == null : token.equals(tokens[ACCOUNT_NO]);
        if (twitters[ACCOUNT_NO] == null || !same) {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(MyApp.getContext().getString(R.string.twitter_oauth_key));
            builder.setOAuthConsumerSecret(MyApp.getContext().getString(R.string.twitter_oauth_secret));
            if (token != null) {
                builder.setOAuthAccessToken(token.getToken());
                builder.setOAuthAccessTokenSecret(token.getTokenSecret());
            }
            // The raw JSON of each result is read back with TwitterObjectFactory.getRawJSON.
            builder.setJSONStoreEnabled(true);
            twitters[ACCOUNT_NO] = new TwitterFactory(builder.build()).getInstance();
            tokens[ACCOUNT_NO] = token;
        }
        return twitters[ACCOUNT_NO];
    }
}
