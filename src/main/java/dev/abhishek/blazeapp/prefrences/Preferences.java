/*
 * Holds the name of the main shared-preferences file and the key strings used with it and with a
 * few other preference files. Per-account keys come in three variants, one for each account slot,
 * so code that adds a slot must add a matching key to every group.
 */
package dev.abhishek.blazeapp.prefrences;

public class Preferences {

    public static final String PREFERENCES_NAME = "twitter_preferences";
    /**
     * The unsuffixed key serves the first account; the _1 and _2 variants serve the next two
     * slots, and the token secret keys follow the same pattern.
     */
    public static final String TWITTER_ACCESS_TOKEN_KEY = "twitter_access_token_key";
    public static final String TWITTER_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";
    public static final String TWITTER_ACCESS_TOKEN_KEY_1 = "twitter_access_token_key_1";
    public static final String TWITTER_ACCESS_TOKEN_SECRET_1 = "twitter_access_token_secret_1";
    public static final String TWITTER_ACCESS_TOKEN_KEY_2 = "twitter_access_token_key_2";
    public static final String TWITTER_ACCESS_TOKEN_SECRET_2 = "twitter_access_token_secret_2";
    /**
     * User name, screen name, id and profile picture keys end in the slot digit 0, 1 or 2, unlike
     * the token keys, whose first slot has no suffix.
     */
    public static final String TWITTER_USER_NAME = "twitter_user0";
    public static final String TWITTER_USER_SCREEN_NAME = "twitter_user_screen_name0";
    public static final String TWITTER_USER_ID = "twitter_user_id0";
    public static final String TWITTER_USER1_NAME = "twitter_user1";
    public static final String TWITTER_USER1_SCREEN_NAME = "twitter_user_screen_name1";
    public static final String TWITTER_USER1_ID = "twitter_user_id1";
    public static final String TWITTER_USER2_NAME = "twitter_user2";
    public static final String TWITTER_USER2_SCREEN_NAME = "twitter_user_screen_name2";
    public static final String TWITTER_USER2_ID = "twitter_user_id2";
    /**
     * Saved list positions for mentions and statuses are numbered 1 to 3 per slot.
     */
    public static final String TWITTER_LIST_POSITION_MENTION = "twitter_list_position_mention_1";
    public static final String TWITTER_LIST_POSITION_MENTION_2 = "twitter_list_position_mention_2";
    public static final String TWITTER_LIST_POSITION_MENTION_3 = "twitter_list_position_mention_3";
    public static final String TWITTER_LIST_POSITION_STATUS = "twitter_list_position_status_1";
    public static final String TWITTER_LIST_POSITION_STATUS_2 = "twitter_list_position_status_2";
    public static final String TWITTER_LIST_POSITION_STATUS_3 = "twitter_list_position_status_3";
    public static final String TWITTER_USER_PROFILE_PIC_URL = "twitter_user_id_profile_pic0";
    public static final String TWITTER_USER1_PROFILE_PIC_URL = "twitter_user_id_profile_pic1";
    public static final String TWITTER_USER2_PROFILE_PIC_URL = "twitter_user_id_profile_pic2";
    public static final String PREFERENCES_SAVE_DATA = "savetwitterhometimelinedata";
    public static final String PREFERENCES_OPEN_LINK_SESSION = "openlinksize";
    public static final String PREFERENCES_OPEN_IMAGE_SIZE_SESSION = "openimagesize";
    public static final String IMAGE_SIZE = "imagesize";
    public static final String PREFERENCES_IMAGE_NAME = "imageno";
    public static final String FIRST_RUN = "firstrun";
    /**
     * The sync service uses this string as the name of a preference file, not as a key inside the
     * main file.
     */
    public static final String DIRECT_MESSAGE = "directmessage";
    public static final String DIRECT_MESSAGE_MIN_ID_sent = "directmessageminidsent";
    /**
     * The sync service appends the account number to this key, so account 2 stores its value under
     * "directmessageminidreceived2".
     */
    public static final String DIRECT_MESSAGE_MIN_ID_received = "directmessageminidreceived";
    /**
     * The sync service writes true under this key, in the preference file named by UPDATE_PENDING,
     * when a Twitter call fails.
     */
    public static final String UPDATE_PENDING_KEY="update_pending_prefrence_key";
    public static final String UPDATE_PENDING="update_pending_prefrence";


}
