/*
 * Sends and fetches long posts on the TwitLonger and Twishort services for one stored Twitter
 * account. The constructor signs a credentials-check request with that account's OAuth tokens
 * once, and each posting call sends that header so the service can confirm the user with Twitter.
 * post goes through twitter4j's HTTP client, while postTwitlonger, postTwishort and getTwitLonger
 * build plain Apache HTTP requests. getTwishort fetches a post by its URI through twitter4j with
 * only query parameters.
 */
package dev.abhishek.blazeapp.helpers;

import android.util.Log;

import dev.abhishek.blazeapp.MyApp;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import twitter4j.HttpClient;
import twitter4j.HttpClientFactory;
import twitter4j.HttpParameter;
import twitter4j.HttpRequest;
import twitter4j.HttpResponse;
import twitter4j.RequestMethod;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.ConfigurationBuilder;

public class AskTwitlongerHelper {

    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * TwitLonger posts endpoint, used for posting and, with "/" and an id appended, as the base
     * for getTwitLonger.
     */
    private final static String URL = "http://api.twitlonger.com/2/posts";
    private static final String API_KEY = "YOUR_TWITLONGER_API_KEY";

    private final static String URL_TWISHORT = "http://api.twishort.com/1.1/post.json";
    private final static String URL_TWISHORT_GET = "http://api.twishort.com/1.1/get.json";
    /**
     * URL the long-post service calls to check the user; the header built below signs a GET of
     * this exact URL.
     */
    private static final String X_AUTH_SERVICE_PROVIDER = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private static final String TWISHORT_API_KEY = "YOUR_TWISHORT_API_KEY";


    /**
     * Built once in the constructor and reused by every later request of this instance.
     */
    private String verifyCredentialsAuthorizationHeader;
    /**
     * Header set sent by post; postTwitlonger adds the same three headers to its own request
     * instead of reading this map.
     */
    final Map<String, String> headers = new HashMap<>();


    /**
     * Index of the stored account whose access token signs requests; it must be set before the
     * header is generated.
     */
    int ACCOUNT_NO = 0;

    /**
     * ACCOUNT_NO is assigned first because generateVerifyCredentialsAuthorizationHeader reads it
     * to pick the access token; the map is filled only after the header string exists.
     */
    public AskTwitlongerHelper(int ACCOUNT_NO) {
        this.ACCOUNT_NO = ACCOUNT_NO;
        this.verifyCredentialsAuthorizationHeader = generateVerifyCredentialsAuthorizationHeader();
        headers.put("X-Auth-Service-Provider", X_AUTH_SERVICE_PROVIDER);
        headers.put("X-Verify-Credentials-Authorization", verifyCredentialsAuthorizationHeader);
        headers.put("X-API-KEY", API_KEY);
    }

    /**
     * Posts the message as the "content" parameter using the HTTP client settings of the account's
     * twitter4j instance, and returns null when the request throws a TwitterException.
     */
    public HttpResponse post(String message, String imagePath, long statusId) throws URISyntaxException, IOException {
        final HttpClient httpClient = HttpClientFactory.getInstance(GetTwitter.get(ACCOUNT_NO).getConfiguration().
                getHttpClientConfiguration());

        final HttpParameter[] httpParams = {new HttpParameter("content", message)};

        HttpResponse httpResponse = null;

        try {

            // Authorization is passed as null; the account is identified only through the
            // verify-credentials headers in the map.
            httpResponse = httpClient.request(new HttpRequest(RequestMethod.POST, URL, httpParams, null, headers), null);

        } catch (TwitterException e) {
            e.printStackTrace();
        }
        return httpResponse;
    }

    /**
     * Sends the message as a form-encoded "content" field with the same three headers post uses,
     * and returns the raw Apache response; network errors propagate as IOException.
     */
    public org.apache.http.HttpResponse postTwitlonger(String message) throws URISyntaxException, IOException {
        final org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost(new URI(URL));

        final List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("content", message));

        httpPost.addHeader("X-Auth-Service-Provider", X_AUTH_SERVICE_PROVIDER);
        httpPost.addHeader("X-Verify-Credentials-Authorization", verifyCredentialsAuthorizationHeader);
        httpPost.addHeader("X-API-KEY", API_KEY);

        httpPost.setEntity(new UrlEncodedFormEntity(nvps));

        Log.e("post url", httpPost.getURI().toString());
        return httpClient.execute(httpPost);


    }

    /**
     * Sends text and the Twishort key in the form body; the media field is added only when id is
     * positive, so an id of 0 posts text only.
     */
    public org.apache.http.HttpResponse postTwishort(String message, int id) throws URISyntaxException, IOException {
        final org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        final HttpPost httpPost = new HttpPost(new URI(URL_TWISHORT));

        final List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("text", message));
        nvps.add(new BasicNameValuePair("api_key", TWISHORT_API_KEY));
        if (id > 0) {
            nvps.add(new BasicNameValuePair("media", String.valueOf(id)));
        }

        // Unlike the TwitLonger calls, no X-API-KEY header is set, because the key travels in the
        // form body.
        httpPost.addHeader("X-Auth-Service-Provider", X_AUTH_SERVICE_PROVIDER);
        httpPost.addHeader("X-Verify-Credentials-Authorization", verifyCredentialsAuthorizationHeader);

        httpPost.setEntity(new UrlEncodedFormEntity(nvps));

        Log.e("post url", httpPost.getURI().toString());
        return httpClient.execute(httpPost);


    }


    /**
     * Fetches one TwitLonger post by appending the id to the posts URL, for example id "abc"
     * requests .../2/posts/abc, with only the API key header.
     */
    public org.apache.http.HttpResponse getTwitLonger(String id) throws IOException {
        final org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
        final HttpGet httpGet = new HttpGet(URL + "/" + id);

        httpGet.addHeader("X-API-KEY", API_KEY);
        return httpClient.execute(httpGet);

    }

    /**
     * Builds a configuration from the account's OAuth tokens but uses it only for the HTTP client
     * settings; the GET itself carries just the uri and api_key parameters, with no headers and no
     * authorization, and a TwitterException is passed on to the caller.
     */
    public HttpResponse getTwishort(String id) throws IOException, URISyntaxException, TwitterException {
        final ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setOAuthConsumerKey(CONSUMER_KEY);
        confbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
        AccessToken accessToken = TwitterHelper.getNewInstance().getAccessToken(MyApp.getContext(), ACCOUNT_NO);
        confbuilder.setOAuthAccessToken(accessToken.getToken());
        confbuilder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());

        final twitter4j.conf.Configuration conf = confbuilder.build();

        final HttpClient httpClient = HttpClientFactory.getInstance(conf.getHttpClientConfiguration());

        final HttpParameter[] httpParams = {new HttpParameter("uri", id), new HttpParameter("api_key", TWISHORT_API_KEY)};


        return httpClient.request(new HttpRequest(RequestMethod.GET, URL_TWISHORT_GET, httpParams, null, null), null);
    }


    /**
     * Builds an OAuth header for /account/verify_credentials.json from the consumer key
     * and the access token of the current account.
     *
     * @return an OAuth header.
     */

    String generateVerifyCredentialsAuthorizationHeader() {
        final ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        confbuilder.setOAuthConsumerKey(CONSUMER_KEY);
        confbuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
        AccessToken accessToken = TwitterHelper.getNewInstance().getAccessToken(MyApp.getContext(), ACCOUNT_NO);
        confbuilder.setOAuthAccessToken(accessToken.getToken());
        confbuilder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());

        // Signs a GET of the verify-credentials URL, the same method and URL the service will
        // replay against Twitter, so the signature matches its request.
        final List<HttpParameter> oathSignatureParams = new OAuthAuthorization(confbuilder.build()).
                generateOAuthSignatureHttpParams("GET", X_AUTH_SERVICE_PROVIDER);
        // Prefixes the realm and joins the signature parameters with commas, with each value
        // quoted, giving the standard OAuth header format.
        return "OAuth realm=\"https://api.twitter.com/\"," +
                (OAuthAuthorization.encodeParameters(oathSignatureParams, ",", true));
    }
}
