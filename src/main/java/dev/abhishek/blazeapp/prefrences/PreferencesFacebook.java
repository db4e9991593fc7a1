/*
 * Holds the Facebook shared-preferences file name and access token keys for three account slots:
 * unsuffixed, _1 and _2.
 */
package dev.abhishek.blazeapp.prefrences;

public class PreferencesFacebook {
    public static final String PREFERENCES_NAME = "preferences_facebook";
    public static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebook_access_token_key";
    public static final String FACEBOOK_ACCESS_TOKEN_KEY_1 = "facebook_access_token_key_1";
    public static final String FACEBOOK_ACCESS_TOKEN_KEY_2 = "facebook_access_token_key_2";
}
