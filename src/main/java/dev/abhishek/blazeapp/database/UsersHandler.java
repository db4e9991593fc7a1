/*
 * Stores lists of users for up to three accounts in a local SQLite database. Each account number
 * 0, 1 and 2 gets one table for followers, one for followings and one for temporary users, so
 * there are nine tables with the same four columns. Callers get the shared object through
 * getHandler, add rows one at a time with the add methods, and read whole tables back as lists of
 * AskTwitterUser with the get methods. Every public data method runs inside the same static lock
 * and opens the database; all but deleteAll close it again before returning.
 */
package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;

import java.util.ArrayList;
import java.util.List;

//one followings, one followers and one temp users table for each of the accounts 0,1,2
public  class UsersHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "usersdatabase";

    // following users table name
    private static final String FOLLOWINGS_TABLE = "followingstable";

    // followers table name
    private static final String FOLLOWERS_TABLE = "followersusertable";

    // temp user table name
    private static final String TEMP_USER_TABLE = "temptabletable";



    /**
     * Column names used by every table. None of the nine tables has a key or uniqueness
     * constraint, so adding the same user twice gives two rows.
     */
    private static final String KEY_NAME = "keyname";
    private static final String KEY_ID = "keyid";
    private static final String KEY_PROFILE_PIC_URL = "keyprofilepicurl";
    private static final String KEY_SCREEN_NAME = "keyscreenname";


    /**
     * Lazily created shared object returned by getHandler. The constructor stays public, so other
     * objects can still be built alongside it.
     */
    private static UsersHandler instance = null;

    /**
     * Static monitor taken by every read, write and drop below, so even separate UsersHandler
     * objects take turns on it. It also stops one method here from closing the database while
     * another is using it.
     */
    private static final String lock="LOCK";



    /**
     * Synchronised on the class rather than on lock, so two first calls cannot both create an
     * instance. It is built with the context from MyApp, not an activity's.
     */
    public static synchronized UsersHandler getHandler()
    {
        if(instance==null) instance=new UsersHandler(MyApp.getContext());
        return instance;
    }





    public UsersHandler(Context context) {
        // Passes a null cursor factory, so the platform's default cursors are used. onCreate runs
        // when the database file is first created.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQL query to create first table for following users
        String CREATE_FOLLOWINGS_TABLE0 = "CREATE TABLE if not exists " + FOLLOWINGS_TABLE + 0 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        // Each table name is the base name with the account digit appended, for example
        // followingstable plus 0 gives followingstable0. Because of "if not exists", deleteAll can
        // call this method again to rebuild only the tables it dropped while leaving other
        // accounts' tables intact.
        db.execSQL(CREATE_FOLLOWINGS_TABLE0);

        // creating second following users table
        String CREATE_FOLLOWINGS_TABLE1 = "CREATE TABLE if not exists " + FOLLOWINGS_TABLE + 1 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_FOLLOWINGS_TABLE1);

        //creating third following user table
        String CREATE_FOLLOWINGS_TABLE2 = "CREATE TABLE if not exists " + FOLLOWINGS_TABLE + 2 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_FOLLOWINGS_TABLE2);


        // creating 1st follower user table

        String CREATE_FOLLOWERS_TABLE0 = "CREATE TABLE if not exists " + FOLLOWERS_TABLE + 0 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_FOLLOWERS_TABLE0);

        // creating 2nd follower user table
        String CREATE_FOLLOWERS_TABLE1 = "CREATE TABLE if not exists " + FOLLOWERS_TABLE + 1 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_FOLLOWERS_TABLE1);

        //creating third follower user table
        String CREATE_FOLLOWERS_TABLE2 = "CREATE TABLE if not exists " + FOLLOWERS_TABLE + 2 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_FOLLOWERS_TABLE2);


        //creating temp user table 0
        String CREATE_TEMP_USER_TABLE0 = "CREATE TABLE if not exists " + TEMP_USER_TABLE + 0 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_TEMP_USER_TABLE0);


        //creating other two table
        String CREATE_TEMP_USER_TABLE1 = "CREATE TABLE if not exists " + TEMP_USER_TABLE + 1 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_TEMP_USER_TABLE1);

        //creating other two table
        String CREATE_TEMP_USER_TABLE2 = "CREATE TABLE if not exists " + TEMP_USER_TABLE + 2 + "("
                + KEY_NAME + " TEXT,"
                + KEY_ID + " INTEGER,"
                + KEY_SCREEN_NAME+ " TEXT,"
                + KEY_PROFILE_PIC_URL + " TEXT)";

        db.execSQL(CREATE_TEMP_USER_TABLE2);
    }


    //delete everything
    public void deleteAll(int ACCOUNT_NO)
    {
        // Drops one account's three tables and recreates them empty through onCreate, which skips
        // the other six tables because they still exist. For example, ACCOUNT_NO 1 empties
        // followersusertable1, followingstable1 and temptabletable1 only. The database is left
        // open here.
        synchronized (lock) {
            SQLiteDatabase db=this.getWritableDatabase();

            //delete follower table
            db.execSQL("DROP TABLE if exists "+FOLLOWERS_TABLE+ACCOUNT_NO);
            //delete following table
            db.execSQL("DROP TABLE if exists "+FOLLOWINGS_TABLE+ACCOUNT_NO);

            //delete temp table
            db.execSQL("DROP TABLE if exists "+TEMP_USER_TABLE+ACCOUNT_NO);
            onCreate(db);
        }
    }



    /**
     * Empty, so a higher DATABASE_VERSION would keep existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    //add a follower in the Database
    public void addFollower(AskTwitterUser user,int ACCOUNT_NO)
    {
        // The account number is appended to the table name, so only 0, 1 and 2 name existing
        // tables. insert reports failure by returning -1 rather than throwing, and that result is
        // ignored here.
        synchronized (lock) {
            SQLiteDatabase db= this.getWritableDatabase();

            ContentValues contentValues=new ContentValues();
            contentValues.put(KEY_ID, user.getId());
            contentValues.put(KEY_NAME, user.getName());
            contentValues.put(KEY_PROFILE_PIC_URL, user.getProfilePicUrl());
            contentValues.put(KEY_SCREEN_NAME,user.getScreenName());

            db.insert(FOLLOWERS_TABLE + ACCOUNT_NO, null, contentValues);
            // Closing after each insert means the next call reopens the database. The shared lock
            // keeps other methods of this class off the connection while it is closed.
            db.close();

        }

    }

    //add a following in the Database
    public void addFollowing(AskTwitterUser user,int ACCOUNT_NO)
    {
        // Same steps as addFollower, writing to the followings table of the given account.
        synchronized (lock) {
            SQLiteDatabase db= this.getWritableDatabase();

            ContentValues contentValues=new ContentValues();
            contentValues.put(KEY_ID, user.getId());
            contentValues.put(KEY_NAME, user.getName());
            contentValues.put(KEY_PROFILE_PIC_URL, user.getProfilePicUrl());
            contentValues.put(KEY_SCREEN_NAME, user.getScreenName());

            db.insert(FOLLOWINGS_TABLE+ACCOUNT_NO,null,contentValues);
            db.close();

        }
    }

    //add a temp user in the database
    public void addTempUser(AskTwitterUser user,int ACCOUNT_NO)
    {
        // Same steps as addFollower, writing to the temp users table of the given account.
        synchronized (lock) {
            SQLiteDatabase db= this.getWritableDatabase();

            ContentValues contentValues=new ContentValues();
            contentValues.put(KEY_ID, user.getId());
            contentValues.put(KEY_NAME, user.getName());
            contentValues.put(KEY_PROFILE_PIC_URL,user.getProfilePicUrl());
            contentValues.put(KEY_SCREEN_NAME, user.getScreenName());

            db.insert(TEMP_USER_TABLE + ACCOUNT_NO, null, contentValues);
            db.close();


        }
    }



    // we got all followers
    public List<AskTwitterUser> getAllFollowers(int ACCOUNT_NO)
    {

        synchronized (lock) {


            // Reads every row in storage order, with no sorting or filtering. An account number
            // with no matching table makes query throw.
            SQLiteDatabase db = this.getReadableDatabase();


            List<AskTwitterUser> users = new ArrayList<AskTwitterUser>();

            Cursor cursor = db.query(FOLLOWERS_TABLE + ACCOUNT_NO,null,null,null,null,null,null);
            // looping through all rows and adding to list
            cursor.moveToFirst();


            // On an empty table, moveToFirst returns false and getCount is 0, so the body never
            // reads the cursor and an empty list is returned. With n rows it reads rows 0 to n-1,
            // advancing once per pass.
            for (int i = 0; i < cursor.getCount(); i++) {
                // Constructor order is screen name, name, id, picture URL, which differs from the
                // table's column order. Columns are looked up by name, so their position does not
                // matter.
                AskTwitterUser user = new AskTwitterUser(
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCREEN_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROFILE_PIC_URL))
                        );



                // Adding user to list
                users.add(user);

                cursor.moveToNext();
            }

            cursor.close();
            // The cursor is closed before the database; by then every row has already been copied
            // into users.
            db.close();
            return users;
        }

    }


    //return all followings
    public List<AskTwitterUser> getAllFollowings(int ACCOUNT_NO)
    {
        synchronized (lock) {


            SQLiteDatabase db = this.getReadableDatabase();


            List<AskTwitterUser> users = new ArrayList<AskTwitterUser>();

            // Same read as getAllFollowers, against the followings table of the account.
            Cursor cursor = db.query(FOLLOWINGS_TABLE + ACCOUNT_NO,null,null,null,null,null,null);
            // looping through all rows and adding to list
            cursor.moveToFirst();


            for (int i = 0; i < cursor.getCount(); i++) {
                AskTwitterUser user = new AskTwitterUser(
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCREEN_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROFILE_PIC_URL))
                );



                // Adding user to list
                users.add(user);

                cursor.moveToNext();
            }

            cursor.close();
            db.close();
            return users;

        }
    }

    //return all temp users
    public List<AskTwitterUser> getAllTempUser(int ACCOUNT_NO)
    {
        synchronized (lock){


        SQLiteDatabase db = this.getReadableDatabase();


        List<AskTwitterUser> users = new ArrayList<AskTwitterUser>();

        // Same read as getAllFollowers, against the temp users table of the account.
        Cursor cursor = db.query(TEMP_USER_TABLE + ACCOUNT_NO,null,null,null,null,null,null);
        // looping through all rows and adding to list
        cursor.moveToFirst();


        for (int i = 0; i < cursor.getCount(); i++) {
            AskTwitterUser user = new AskTwitterUser(
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCREEN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROFILE_PIC_URL)));



            // Adding user to list
            users.add(user);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();
        return users;
    }
    }








}
