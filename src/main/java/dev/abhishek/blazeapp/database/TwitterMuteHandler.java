/*
 * Stores each account's mute and block lists in one SQLite database, with one table per list type
 * and account, named by appending the account number to a base table name. Callers get the shared
 * helper from getHandler, then add, list, toggle or remove entries for a given account. Every data
 * method holds the static lock while it opens the database, runs its statements and, in most
 * methods, closes it. User mutes, retweet mutes and text mutes carry an enabled flag stored
 * inverted (0 for enabled), which the list methods turn into a boolean and the update methods
 * write back. Block entries have no flag, and the block methods create their table on first use
 * because onCreate does not.
 */
package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;

import java.util.ArrayList;
import java.util.List;

import twitter4j.User;

public class TwitterMuteHandler extends SQLiteOpenHelper {
    /**
     * Shared monitor for every data method below, so reads and writes of any account's tables run
     * one at a time within the process; being static, it also covers helpers built through the
     * public constructor.
     */
    private static final String lock = "LOCK";
    private static final String DATABASE_NAME = "TwitterMuteListDatabase";
    /**
     * Base table names: the real table is the base plus the account number, so TABLE_USER with
     * account 2 becomes "TwitterMuteUser2".
     */
    private static final String TABLE_USER = "TwitterMuteUser";
    private static final String TABLE_TEXT = "TwitterMuteText";
    private static final String TABLE_BLOCK = "TwitterBlock";
    private static final String TABLE_USER_RETWEET = "TwitterMuteReTweet";
    /**
     * Holds the numeric id from User.getId; the screen name, not this id, is the primary key of
     * the user, retweet and block tables.
     */
    private static final String KEY_ID = "keyid";
    private static final String KEY_NAME = "keyname";
    private static final String KEY_SCREEN_NAME = "keyscreenname";
    /**
     * Primary key of the text tables, so each phrase is stored at most once per account.
     */
    private static final String KEY_TEXT = "keytext";
    // 0 means the mute is enabled, 1 means it is disabled
    private static final String KEY_ENABLED = "keyenabled";
    private static final int DATABASE_VERSION = 1;
    /**
     * Lazily created shared instance returned by getHandler.
     */
    private static TwitterMuteHandler instance;

    /**
     * Builds the helper on the first call from the context that MyApp.getContext() returns; the
     * method is synchronized, so concurrent first calls create only one instance, and later calls
     * return that same object.
     */
    public static synchronized TwitterMuteHandler getHandler() {
        if (instance == null) {
            instance = new TwitterMuteHandler(MyApp.getContext());
        }
        return instance;

    }

    /**
     * The database file is opened by the first getWritableDatabase or getReadableDatabase call,
     * which runs onCreate if the file does not exist yet.
     */
    public TwitterMuteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates user, text and retweet mute tables for account numbers 0, 1 and 2; account numbers 3
     * and above get no tables here, and block tables are never made here. "if not exists" lets
     * deleteAll call this again to rebuild only the tables it dropped while leaving the other
     * accounts' tables untouched.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        /**
         create database for 3 accounts
         */
        for (int ACCOUNT_NO = 0; ACCOUNT_NO < 3; ACCOUNT_NO++) {
            // Screen name is the primary key, so addUserMute's CONFLICT_IGNORE skips a second row
            // for the same user.
            db.execSQL("CREATE TABLE if not exists " + TABLE_USER + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");
        }
        for (int ACCOUNT_NO = 0; ACCOUNT_NO < 3; ACCOUNT_NO++) {
            db.execSQL("CREATE TABLE if not exists " + TABLE_TEXT + ACCOUNT_NO + "("
                    + KEY_TEXT + " TEXT PRIMARY KEY," + KEY_ENABLED + " INTEGER)");
        }
        for (int ACCOUNT_NO = 0; ACCOUNT_NO < 3; ACCOUNT_NO++) {
            // Same schema as the user mute table; the retweet methods repeat this statement so
            // they work even when these tables are absent.
            db.execSQL("CREATE TABLE if not exists " + TABLE_USER_RETWEET + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION neither alters nor drops existing tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops one account's text, block and user mute tables, then calls onCreate, which recreates
     * the user and text tables empty. The retweet table is not dropped, so its rows survive, and
     * the block table stays absent until a block method recreates it. Example: deleteAll(1)
     * empties TwitterMuteText1 and TwitterMuteUser1 but keeps TwitterMuteReTweet1.
     */
    public void deleteAll(int ACCOUNT_NO) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            /**
             * deleting Table
             */
            db.execSQL("DROP TABLE if exists " + TABLE_TEXT + ACCOUNT_NO);
            db.execSQL("DROP TABLE if exists " + TABLE_BLOCK + ACCOUNT_NO);
            db.execSQL("DROP TABLE if exists " + TABLE_USER + ACCOUNT_NO);
        /*Create tables again*/
            onCreate(db);
        }
    }

    /**
     * Inserts a user mute as enabled (flag 0). With CONFLICT_IGNORE an existing row for the same
     * screen name is left as is, so a mute that was disabled stays disabled after a second add. It
     * relies on the table existing, which onCreate ensures only for accounts 0 to 2.
     */
    public void addUserMute(User user, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_SCREEN_NAME, user.getScreenName());
            values.put(KEY_ID, user.getId());
            values.put(KEY_NAME, user.getName());
            values.put(KEY_ENABLED, 0);
            // Inserting Row
            db.insertWithOnConflict(TABLE_USER + ACCOUNT_NO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close(); // Closing database connection
        }
    }

    /**
     * Same as addUserMute but on the retweet table, which is created first so the insert cannot
     * fail on a missing table.
     */
    public void addUserRetweetMute(User user, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_USER_RETWEET + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");
            ContentValues values = new ContentValues();
            values.put(KEY_SCREEN_NAME, user.getScreenName());
            values.put(KEY_ID, user.getId());
            values.put(KEY_NAME, user.getName());
            values.put(KEY_ENABLED, 0);
            // Inserting Row
            db.insertWithOnConflict(TABLE_USER_RETWEET + ACCOUNT_NO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close(); // Closing database connection
        }
    }

    /**
     * Adds a phrase as an enabled text mute; a phrase already stored keeps its row and flag. The
     * key uses SQLite's default case-sensitive comparison, so "Word" and "word" become separate
     * rows.
     */
    public void addTextMute(String text, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_TEXT, text);
            values.put(KEY_ENABLED, 0);

            // Inserting Row
            db.insertWithOnConflict(TABLE_TEXT + ACCOUNT_NO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close(); // Closing database connection
        }

    }

    /**
     * Adds one blocked user with no enabled column. The table is created on demand because
     * onCreate never makes block tables and deleteAll drops them.
     */
    public void addBlock(twitter4j.User user, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_BLOCK + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT)");

            ContentValues values = new ContentValues();
            values.put(KEY_SCREEN_NAME, user.getScreenName());
            values.put(KEY_ID, user.getId());
            values.put(KEY_NAME, user.getName());

            // Inserting Row
            db.insertWithOnConflict(TABLE_BLOCK + ACCOUNT_NO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close(); // Closing database connection
        }
    }

    /**
     * Deletes the block row whose screen name equals name; if none matches, nothing changes.
     * Creating the table first stops the delete from failing on an account with no block table
     * yet.
     */
    public void removeBlock(String name, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_BLOCK + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT)");
            /**
             * deleting Row
             */

            db.delete(TABLE_BLOCK + ACCOUNT_NO, KEY_SCREEN_NAME
                    + "=?", new String[]{String.valueOf(name)});
            db.close(); // Closing database connection
        }
    }

    /**
     * Replaces an account's whole block list: the table is dropped and recreated, then each user
     * in list is inserted in order. Plain insert is used, so if list holds two users with the same
     * screen name, SQLiteDatabase.insert returns -1 for the second and only the first is kept. An
     * empty list leaves an empty table.
     */
    public void renewBlockList(List<twitter4j.User> list, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();

            /**
             * deleting Table
             */
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCK + ACCOUNT_NO);
            db.execSQL("CREATE TABLE if not exists " + TABLE_BLOCK + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT)");
            for (User user : list) {
                ContentValues values = new ContentValues();
                values.put(KEY_SCREEN_NAME, user.getScreenName());
                values.put(KEY_ID, user.getId());
                values.put(KEY_NAME, user.getName());
                // Logs each stored user under the tag "block".
                Log.i("block", user.getName() + " " + user.getScreenName() + " ");
                // Inserting Row
                db.insert(TABLE_BLOCK + ACCOUNT_NO, null, values);
            }
            db.close(); // Closing database connection
        }
    }

    /**
     * Returns every stored block as AskTwitterUser objects built with an empty fourth argument.
     * The writable handle only runs the CREATE statement, so a fresh account yields an empty list
     * instead of a query error; the readable handle runs the query.
     */
    public List<AskTwitterUser> getBlockList(int ACCOUNT_NO) {
        synchronized (lock) {
            List<AskTwitterUser> list = new ArrayList<>();
            SQLiteDatabase db = this.getReadableDatabase();
            SQLiteDatabase db1 = this.getWritableDatabase();
            db1.execSQL("CREATE TABLE if not exists " + TABLE_BLOCK + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT)");

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_BLOCK + ACCOUNT_NO, null, null, null, null, null, null);

			/*
             * =======================================================================
             * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            // Walks rows by position: moveToFirst before the loop, then getCount iterations each
            // ending in moveToNext. With zero rows getCount is 0 and the body never runs.
            for (int i = 0; i < cursor.getCount(); i++) {


                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // so a table without these columns fails here rather than returning nulls.
                String screenName = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
                AskTwitterUser user = new AskTwitterUser(screenName, name, id, "");
                Log.i("block", name + " " + screenName + " ");
                list.add(user);
                cursor.moveToNext();
            }

            cursor.close();
            /**
             * closing database
             */
            db.close();

            // Logs how many blocks were read.
            Log.i("block", list.size() + " ");
            return list;
        }
    }

    /**
     * Lists every user mute for the account whatever its flag. Unlike the retweet getters it does
     * not create the table first, so it relies on onCreate having made it for this account number.
     */
    public List<UserMute> getAllUserMutes(int ACCOUNT_NO) {
        synchronized (lock) {
            List<UserMute> list = new ArrayList<>();


            SQLiteDatabase db = this.getReadableDatabase();

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_USER + ACCOUNT_NO, null, null, null, null, null, null);

			/*
			 * =======================================================================
			 * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String screenName = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
                // Inverted flag: a stored 0 becomes true and any other value, such as 1, becomes
                // false.
                Boolean is_enabled = cursor.getInt(cursor
                        .getColumnIndexOrThrow(KEY_ENABLED)) == 0;

                UserMute userMute = new UserMute(screenName, name, id, is_enabled);
                list.add(userMute);
                cursor.moveToNext();
            }

            cursor.close();

            /**
             * closing database
             */
            db.close();


        return list;
        }
    }

    /**
     * Lists all retweet mutes. The table is created through a writable handle that is closed
     * before a readable handle is opened for the query.
     */
    public List<UserMute> getAllUserRetweets(int ACCOUNT_NO) {
        synchronized (lock) {
            List<UserMute> list = new ArrayList<>();


            SQLiteDatabase db1 = this.getWritableDatabase();

            db1.execSQL("CREATE TABLE if not exists " + TABLE_USER_RETWEET + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");
            db1.close();


            SQLiteDatabase db = this.getReadableDatabase();

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_USER_RETWEET + ACCOUNT_NO, null, null, null, null, null, null);

			/*
			 * =======================================================================
			 * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String screenName = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
                // Same inversion as the user mutes: 0 gives true.
                Boolean is_enabled = cursor.getInt(cursor
                        .getColumnIndexOrThrow(KEY_ENABLED)) == 0;

                UserMute userMute = new UserMute(screenName, name, id, is_enabled);
                list.add(userMute);
                cursor.moveToNext();
            }

            cursor.close();

            /**
             * closing database
             */
            db.close();


        return list;
        }
    }

    /**
     * Lists every text mute with its flag mapped the same way, 0 to true.
     */
    public List<TextMute> getAllTextMutes(int ACCOUNT_NO) {
        synchronized (lock) {
            List<TextMute> list = new ArrayList<>();


            SQLiteDatabase db = this.getReadableDatabase();

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_TEXT + ACCOUNT_NO, null, null, null, null, null, null);

			/*
			 * =======================================================================
			 * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String text = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TEXT));
                Boolean is_enabled = cursor.getInt(cursor
                        .getColumnIndexOrThrow(KEY_ENABLED)) == 0;

                TextMute textMute = new TextMute(text, is_enabled);
                list.add(textMute);
                cursor.moveToNext();
            }

            cursor.close();

            /**
             * closing database
             */
            db.close();


        return list;
        }
    }

    /**
     * Returns only user mutes whose stored flag is 0; all rows are read and filtered in Java
     * rather than by a WHERE clause. Example: rows X with flag 0 and Y with flag 1 give a list
     * holding only X.
     */
    public List<UserMute> getEnabledUserMutes(int ACCOUNT_NO) {
        synchronized (lock) {
            List<UserMute> list = new ArrayList<>();


            SQLiteDatabase db = this.getReadableDatabase();

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_USER + ACCOUNT_NO, null, null, null, null, null, null);

			/*
			 * =======================================================================
			 * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String screenName = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
                Boolean is_enabled = cursor.getInt(cursor
                        .getColumnIndexOrThrow(KEY_ENABLED)) == 0;
                // Every kept item is therefore built with is_enabled true.
                if (is_enabled) {

                    UserMute userMute = new UserMute(screenName, name, id, is_enabled);
                    list.add(userMute);

                }
                cursor.moveToNext();
            }

            cursor.close();

            /**
             * closing database
             */
            db.close();


        return list;
        }
    }

    /**
     * Enabled retweet mutes, filtered the same way, with the table created first so a fresh
     * account returns an empty list.
     */
    public List<UserMute> getEnabledUserRetweets(int ACCOUNT_NO) {
        synchronized (lock) {
            List<UserMute> list = new ArrayList<>();

            SQLiteDatabase db1 = this.getWritableDatabase();

            db1.execSQL("CREATE TABLE if not exists " + TABLE_USER_RETWEET + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");
            db1.close();

            SQLiteDatabase db = this.getReadableDatabase();

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_USER_RETWEET + ACCOUNT_NO, null, null, null, null, null, null);

			/*
			 * =======================================================================
			 * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String screenName = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_NAME));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));
                Boolean is_enabled = cursor.getInt(cursor
                        .getColumnIndexOrThrow(KEY_ENABLED)) == 0;
                if (is_enabled) {

                    UserMute userMute = new UserMute(screenName, name, id, is_enabled);
                    list.add(userMute);

                }
                cursor.moveToNext();
            }

            cursor.close();

            /**
             * closing database
             */
            db.close();

        return list;
        }
    }

    /**
     * Enabled text mutes, filtered in Java on a stored flag of 0.
     */
    public List<TextMute> getEnabledTextMutes(int ACCOUNT_NO) {
        synchronized (lock) {
            List<TextMute> list = new ArrayList<>();


            SQLiteDatabase db = this.getReadableDatabase();

            /**
             * Query
             */
            Cursor cursor = db.query(TABLE_TEXT + ACCOUNT_NO, null, null, null, null, null, null);

			/*
			 * =======================================================================
			 * Display Records
			 * =======================================================================
			 */
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String text = cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TEXT));
                Boolean is_enabled = cursor.getInt(cursor
                        .getColumnIndexOrThrow(KEY_ENABLED)) == 0;
                if (is_enabled) {

                    TextMute textMute = new TextMute(text, is_enabled);
                    list.add(textMute);

                }
                cursor.moveToNext();
            }

            cursor.close();

            /**
             * closing database
             */
            db.close();


        return list;
        }
    }

    /**
     * Deletes the user mute with the same screen name. The result is 1 whether or not a row
     * matched, so callers cannot tell from it that an entry was missing.
     */
    public int removeUserMute(UserMute userMute, int ACCOUNT_NO) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_USER + ACCOUNT_NO, KEY_SCREEN_NAME + "=?",
                    new String[]{String.valueOf(userMute.getScreenName())});

            return 1;
        }
    }

    /**
     * Creates the retweet table if absent, then deletes by screen name; the result is 1 whether or
     * not a row was removed.
     */
    public int removeUserRetweet(UserMute userMute, int ACCOUNT_NO) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_USER_RETWEET + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");
            db.delete(TABLE_USER_RETWEET + ACCOUNT_NO, KEY_SCREEN_NAME + "=?",
                    new String[]{String.valueOf(userMute.getScreenName())});

            return 1;
        }
    }

    /**
     * Deletes by exact, case-sensitive text match; returns 1 whether or not a row was removed.
     */
    public int removeTextMute(TextMute textMute, int ACCOUNT_NO) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_TEXT + ACCOUNT_NO, KEY_TEXT + "=?",
                    new String[]{String.valueOf(textMute.getText())});

            return 1;
        }
    }

    /**
     * Writes the id, name and flag to the row matched by screen name, storing isEnabled true as 0
     * and false as 1. The written screen name equals the matched one, so the key never changes. If
     * no row has that screen name, nothing is updated and no row is added.
     */
    public void updateUserMute(UserMute userMute, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_SCREEN_NAME, userMute.getScreenName());
            values.put(KEY_ID, userMute.getId());
            values.put(KEY_NAME, userMute.getName());
            // Example: a UserMute with isEnabled false stores 1, and getEnabledUserMutes then
            // skips it.
            values.put(KEY_ENABLED, userMute.isEnabled() ? 0 : 1);
            db.update(TABLE_USER + ACCOUNT_NO, values, KEY_SCREEN_NAME
                    + "=?", new String[]{String.valueOf(userMute.getScreenName())});

            db.close();
        }
    }

    /**
     * Same as updateUserMute on the retweet table, created first so the update cannot fail on a
     * missing table.
     */
    public void updateUserRetweet(UserMute userMute, int ACCOUNT_NO) {
        synchronized (lock) {


            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_USER_RETWEET + ACCOUNT_NO + "("
                    + KEY_SCREEN_NAME + " TEXT PRIMARY KEY," + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_ENABLED + " INTEGER)");

            ContentValues values = new ContentValues();
            values.put(KEY_SCREEN_NAME, userMute.getScreenName());
            values.put(KEY_ID, userMute.getId());
            values.put(KEY_NAME, userMute.getName());
            values.put(KEY_ENABLED, userMute.isEnabled() ? 0 : 1);
            db.update(TABLE_USER_RETWEET + ACCOUNT_NO, values, KEY_SCREEN_NAME
                    + "=?", new String[]{String.valueOf(userMute.getScreenName())});

            db.close();
        }
    }

    /**
     * Sets the inverted flag on the row with this exact text; the text is written back unchanged,
     * so the key stays the same, and an unknown text updates nothing.
     */
    public void updateTextMute(TextMute textMute, int ACCOUNT_NO) {
        synchronized (lock) {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ENABLED, textMute.isEnabled() ? 0 : 1);
            values.put(KEY_TEXT, textMute.getText());
            db.update(TABLE_TEXT + ACCOUNT_NO, values, KEY_TEXT + "=?",
                    new String[]{String.valueOf(textMute.getText())});

            db.close();
        }
    }

}
