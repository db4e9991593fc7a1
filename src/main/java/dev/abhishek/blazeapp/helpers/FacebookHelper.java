/*
 * Stores and reads up to three Facebook access token strings, one per account slot 0 to 2, in a
 * private preferences file, through a single eagerly created instance. Each slot has its own key,
 * and an empty string means the slot holds no token.
 */
package dev.abhishek.blazeapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookHelper {

    private static FacebookHelper ourInstance = new FacebookHelper();

    private FacebookHelper() {
    }

    public static FacebookHelper getInstance() {
        return ourInstance;
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("preferences_facebook", 0);
    }

    /**
     * Only slots 0, 1 and 2 have keys; any other number commits an editor with no changes.
     */
    public void saveAccessToken(Context context, String accessTokenString, int ACCOUNT_NO) {
        final
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        if (ACCOUNT_NO == 0)
            editor.putString("facebook_access_token_key", accessTokenString);
        if (ACCOUNT_NO == 1)
            editor.putString("facebook_access_token_key_1", accessTokenString);
        if (ACCOUNT_NO == 2)
            editor.putString("facebook_access_token_key_2", accessTokenString);

        editor.commit();
    }

    /**
     * Counts slots with a non-empty token, e.g. tokens in slots 0 and 2 give 2, so the count does
     * not say which slots are filled.
     */
    public int getNoOfAccounts(Context context) {
        int no = 0;
        for (int i = 0; i < 3; i++) {
            if (i == 0 && !"".equals(getSharedPreferences(context).getString("facebook_access_token_key", "")))
                no++;
            if (i == 1 && !"".equals(getSharedPreferences(context).getString("facebook_access_token_key_1", "")))
                no++;
            if (i == 2 && !"".equals(getSharedPreferences(context).getString("facebook_access_token_key_2", "")))
                no++;

        }
        return no;
    }

    /**
     * Returns "" for an empty slot and for any number outside 0 to 2, so callers cannot tell a
     * missing token from an invalid slot.
     */
    public String getAccessTokenString(Context context, int ACCOUNT_NO) {

        if (ACCOUNT_NO == 0)
            return getSharedPreferences(context).getString("facebook_access_token_key", "");
        if (ACCOUNT_NO == 1)
            return getSharedPreferences(context).getString("facebook_access_token_key_1", "");
        if(ACCOUNT_NO == 2)
            return getSharedPreferences(context).getString("facebook_access_token_key_2", "");
        else return "";
    }
}
