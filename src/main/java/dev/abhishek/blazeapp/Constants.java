/*
 * Declares app-wide integer codes and string keys with their string values; nothing here reads
 * them, so each value means only what the code comparing against it decides.
 */
package dev.abhishek.blazeapp;

public class Constants {

    public static final int GET_FAVORITES = 333;
    public static final int GET_LIST_MEMBERS = 334;
    public static final int ADD_LIST_MEMBERS = 335;
    public static final int GET_LIST_SUBSCRIBERS = 336;
    public static final int DELETE_LIST_MEMBERS = 337;
    public static final int CREATE_LIST_MEMBERS_FOLLOWINGS = 338;
    public static final int CREATE_LIST_MEMBERS_FOLLOWERS = 339;
    public static final int VIEW_LIST_SLUG_MEMBERS =340 ;
    public static final int VIEW_RETWEETERS = 341;
    public static final int IMAGE_ASK = 1000;
    /**
     * The link values are digit strings compared as text, so "200" and the integer 200 would never
     * match.
     */
    public static final String LINK_INTERNAL = "200";

    public static final String LINK_EXTERNAL = "300";
    public static final String LINK_ASK = "400";
    public static final String LINK_READABLITY = "500";
    /**
     * Image sizes step by 100 from 1100 to 1400, above IMAGE_ASK's 1000, so no size code equals
     * it.
     */
    public final static int FULL_IMAGE = 1100;
    public final static int NORMAL_IMAGE= 1200;
    public final static int SMALL_IMAGE= 1300;
    public final static int THUMB_IMAGE= 1400;
    public  static final String OPEN_LINKS = "open_link";
    public  static final String CHOOSE_IMAGE_SIZE = "choose_photo_size";
    public static final String TWEET_SHORTENING_SERVICE = "tweetshorteningservice";
    public static final String TEXT_SIZE = "text_size";
    public static final String EMOJI_SIZE = "emoji_size";
    public static final String TEXT_EMOJI_SIZE = "textemojisize";
    /**
     * TWISHORT shares "200" with LINK_INTERNAL, so the two can be told apart only by which
     * preference key the value was read under.
     */
    public static final String TWISHORT = "200";
    public static final String TWITLONGER= "100";
    public static final String ACCOUNTS= "accounts";
    public static final String POSITION_INDICATOR_STYLE = "counterstyle";
    /**
     * The three indicator styles are consecutive digit strings under the POSITION_INDICATOR_STYLE
     * key.
     */
    public static final String POSITION_INDICATOR_INVISIBLE = "95458";
    public static final String POSITION_INDICATOR_TRANSLUCENT = "95457";
    public static final String POSITION_INDICATOR_BOLD = "95456";
    /**
     * GET_FRIENDS and GET_FOLLOWERS sit outside the 333 to 341 run, so they clash with none of
     * those codes.
     */
    public static final int GET_FRIENDS = 124;

    public static final int GET_FOLLOWERS = 120;


}
