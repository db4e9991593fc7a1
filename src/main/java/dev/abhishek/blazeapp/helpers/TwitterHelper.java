/*
 * Account slots index six parallel key arrays, so slot i's token, secret, name, screen name, id
 * and picture URL all live under entry i. An ACCOUNT_NO outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException. Instances hold no state of their own: each call reads from or
 * commits to the preferences file, apart from the static request token. GetTwitter.get calls
 * getAccessToken every time, so a token saved or deleted here changes which client it returns.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.prefrences.Preferences;

import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Keeps the token and the user of each Twitter account slot (0, 1 and 2) in the
 * "twitter_preferences" file, under the keys of Preferences. A slot is signed in when it holds a
 * token.
 */
public class TwitterHelper {

    /**
     * All six arrays must keep the same order, with entry 0 for the first slot, entry 1 for the
     * second and entry 2 for the third.
     */
    private static final String[] TOKEN = {Preferences.TWITTER_ACCESS_TOKEN_KEY,
            Preferences.TWITTER_ACCESS_TOKEN_KEY_1, Preferences.TWITTER_ACCESS_TOKEN_KEY_2};
    private static final String[] SECRET = {Preferences.TWITTER_ACCESS_TOKEN_SECRET,
            Preferences.TWITTER_ACCESS_TOKEN_SECRET_1, Preferences.TWITTER_ACCESS_TOKEN_SECRET_2};
    private static final String[] NAME = {Preferences.TWITTER_USER_NAME,
            Preferences.TWITTER_USER1_NAME, Preferences.TWITTER_USER2_NAME};
    private static final String[] SCREEN_NAME = {Preferences.TWITTER_USER_SCREEN_NAME,
            Preferences.TWITTER_USER1_SCREEN_NAME, Preferences.TWITTER_USER2_SCREEN_NAME};
    private static final String[] ID = {Preferences.TWITTER_USER_ID,
            Preferences.TWITTER_USER1_ID, Preferences.TWITTER_USER2_ID};
    private static final String[] PIC = {Preferences.TWITTER_USER_PROFILE_PIC_URL,
            Preferences.TWITTER_USER1_PROFILE_PIC_URL, Preferences.TWITTER_USER2_PROFILE_PIC_URL};

    /**
     * Static, so the token set when the sign-in starts is found by the instance that handles the
     * callback.
     */
    private static RequestToken requestToken;

    private TwitterHelper() {
    }

    /**
     * A fresh object each call is harmless, because all data sits in preferences or in the static
     * request token.
     */
    public static TwitterHelper getNewInstance() {
        return new TwitterHelper();
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Preferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True when any slot from 0 to 2 holds both a non-empty token and a non-empty secret.
     */
    public boolean isSignedIn(Context context) {
        return getLoggedInAccountNos(context).length > 0;
    }

    public int[] getLoggedInAccountNos() {
        return getLoggedInAccountNos(MyApp.getContext());
    }

    /**
     * Slots are checked in ascending order and the hits packed into an array of their count:
     * tokens in slots 0 and 2 give {0, 2}, and no tokens give {}.
     */
    private int[] getLoggedInAccountNos(Context context) {
        int[] found = new int[3];
        int n = 0;
        for (int i = 0; i < 3; i++) {
            if (getAccessToken(context, i) != null)
                found[n++] = i;
        }
        int[] accounts = new int[n];
        System.arraycopy(found, 0, accounts, 0, n);
        return accounts;
    }

    /**
     * Returns null when the slot holds no token.
     */
    public AccessToken getAccessToken(Context context, int ACCOUNT_NO) {
        SharedPreferences preferences = getSharedPreferences(context);
        String token = preferences.getString(TOKEN[ACCOUNT_NO], "");
        String secret = preferences.getString(SECRET[ACCOUNT_NO], "");
        // A slot holding only one of the two strings counts as signed out.
        if (token.length() == 0 || secret.length() == 0)
            return null;
        return new AccessToken(token, secret);
    }

    public void saveAccessToken(Context context, AccessToken accessToken, int ACCOUNT_NO) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(TOKEN[ACCOUNT_NO], accessToken.getToken());
        editor.putString(SECRET[ACCOUNT_NO], accessToken.getTokenSecret());
        // commit writes synchronously, so a getAccessToken call right after it sees the new token.
        editor.commit();
    }

    public RequestToken getRequestToken() {
        return requestToken;
    }

    /**
     * Held until the sign-in callback reads it back. A second sign-in started before then
     * overwrites it.
     */
    public void setRequestToken(RequestToken token) {
        requestToken = token;
    }

    /**
     * Never null: an empty slot gives "" and 0 values.
     */
    public AskTwitterUser getTwitterAskUser(Context context, int ACCOUNT_NO) {
        // The token is not checked, so a slot with a stored user but no token still returns that
        // user.
        SharedPreferences preferences = getSharedPreferences(context);
        return new AskTwitterUser(preferences.getString(SCREEN_NAME[ACCOUNT_NO], ""),
                preferences.getString(NAME[ACCOUNT_NO], ""),
                preferences.getLong(ID[ACCOUNT_NO], 0),
                preferences.getString(PIC[ACCOUNT_NO], ""));
    }

    public void setTwitterAskUser(Context context, AskTwitterUser user, int ACCOUNT_NO) {
        saveUser(context, user.getScreenName(), user.getName(), user.getId(), user.getProfilePicUrl(), ACCOUNT_NO);
    }

    /**
     * Stores the bigger profile image URL rather than the default one.
     */
    public void saveTwitterUser(Context context, User user, int ACCOUNT_NO) {
        saveUser(context, user.getScreenName(), user.getName(), user.getId(), user.getBiggerProfileImageURL(), ACCOUNT_NO);
    }

    /**
     * All four user fields go through one editor and one commit, so they are written together.
     */
    private void saveUser(Context context, String screenName, String name, long id, String pic, int ACCOUNT_NO) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SCREEN_NAME[ACCOUNT_NO], screenName);
        editor.putString(NAME[ACCOUNT_NO], name);
        editor.putLong(ID[ACCOUNT_NO], id);
        editor.putString(PIC[ACCOUNT_NO], pic);
        editor.commit();
    }

    /**
     * Removes the slot's token as well as its user, so the slot is no longer signed in.
     */
    public void deleteTwitterUser(Context context, int ACCOUNT_NO) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(TOKEN[ACCOUNT_NO]);
        editor.remove(SECRET[ACCOUNT_NO]);
        editor.remove(SCREEN_NAME[ACCOUNT_NO]);
        editor.remove(NAME[ACCOUNT_NO]);
        editor.remove(ID[ACCOUNT_NO]);
        editor.remove(PIC[ACCOUNT_NO]);
        editor.commit();
    }
}
