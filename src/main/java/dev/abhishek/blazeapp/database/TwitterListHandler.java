/*
 * Caches an account's Twitter user lists in SQLite, one table per account number with the list id
 * as primary key, and onCreate makes tables for accounts 0 to 2. adduserList stores one twitter4j
 * UserList and replaces any row with the same id, while renewUserLists drops the table and
 * rewrites it from AskUserList objects. getAllUserLists and getUserList map rows back into
 * AskUserList objects. The public flag is written as 0 for public and 1 otherwise, and read back
 * as public only when it is 0. The data methods synchronize on the lock string, which is the same
 * interned object TwitterDatabaseHandler uses.
 */
package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dev.abhishek.blazeapp.MyApp;

import java.util.ArrayList;
import java.util.List;

import twitter4j.UserList;

/**
 * getHandler lazily builds one instance from MyApp's context and returns that same object on every
 * later call.
 */
public class TwitterListHandler extends SQLiteOpenHelper {
	private static TwitterListHandler instance;

	public static synchronized TwitterListHandler getHandler() {
		if (instance == null) {
			instance = new TwitterListHandler(MyApp.getContext());
		}
		return instance;
	}

	// All Static variables
	private static final String lock = "LOCK";

	private static final String TABLE_USER_LISTS = "userlists";

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "TwitterUserListDatabase";

	private static final String KEY_FULL_NAME = "fullname";

	private static final String KEY_DESC = "description";

	private static final String KEY_ID = "id";

	private static final String KEY_MEM_COUNT = "membercount";

	private static final String KEY_SUB_COUNT = "subscribercount";

	/**
	 * Holds 0 for a public list and 1 for any other list.
	 */
	private static final String KEY_IS_PUBLIC = "ispublic";

	private static final String KEY_SCREEN_NAME = "screenname";

	private static final String KEY_SLUG = "slug";

	public TwitterListHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists " + TABLE_USER_LISTS + 0 + "(" + KEY_FULL_NAME + " TEXT," + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SLUG + " TEXT," + KEY_SCREEN_NAME
				+ " TEXT," + KEY_MEM_COUNT + " INTEGER," + KEY_SUB_COUNT + " INTEGER," + KEY_IS_PUBLIC + " INTEGER," + KEY_DESC + " TEXT" + ")");

		db.execSQL("CREATE TABLE if not exists " + TABLE_USER_LISTS + 1 + "(" + KEY_FULL_NAME + " TEXT," + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SLUG + " TEXT," + KEY_SCREEN_NAME
				+ " TEXT," + KEY_MEM_COUNT + " INTEGER," + KEY_SUB_COUNT + " INTEGER," + KEY_IS_PUBLIC + " INTEGER," + KEY_DESC + " TEXT" + ")");

		db.execSQL("CREATE TABLE if not exists " + TABLE_USER_LISTS + 2 + "(" + KEY_FULL_NAME + " TEXT," + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SLUG + " TEXT," + KEY_SCREEN_NAME
				+ " TEXT," + KEY_MEM_COUNT + " INTEGER," + KEY_SUB_COUNT + " INTEGER," + KEY_IS_PUBLIC + " INTEGER," + KEY_DESC + " TEXT" + ")");

	}

	// Dropping and recreating the user list table of an account
	public void deleteAll(final int ACCOUNT_NO) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			// Only this account's table is dropped; onCreate recreates it empty and skips tables
			// that still exist.
			db.execSQL("DROP TABLE if exists " + TABLE_USER_LISTS + ACCOUNT_NO);
			onCreate(db);
		}
	}

	public List<AskUserList> getAllUserLists(final int ACCOUNT_NO) {
		synchronized (lock) {
			List<AskUserList> userLists = new ArrayList<AskUserList>();
			SQLiteDatabase mSQLiteDatabase = getReadableDatabase();
			// Creating the table first lets an account whose table was never made still query
			// successfully and get an empty list back.
			final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_USER_LISTS + ACCOUNT_NO + "(" + KEY_FULL_NAME + " TEXT," + KEY_ID + " INTEGER PRIMARY KEY,"
					+ KEY_SLUG + " TEXT," + KEY_SCREEN_NAME + " TEXT," + KEY_MEM_COUNT + " INTEGER," + KEY_SUB_COUNT + " INTEGER," + KEY_IS_PUBLIC + " INTEGER," + KEY_DESC + " TEXT" + ")";
			mSQLiteDatabase.execSQL(CREATE_TABLE);
			Cursor mCursor = mSQLiteDatabase.query(TABLE_USER_LISTS + ACCOUNT_NO, null, null, null, null, null, null);
			mCursor.moveToFirst();
			// The loop walks getCount() rows in the order SQLite returns them, with no sort
			// applied.
			for (int i = 0; i < mCursor.getCount(); i++) {
				String fullName = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_FULL_NAME));
				String slug = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SLUG));
				long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ID));
				int memCount = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_MEM_COUNT));
				int subCount = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_SUB_COUNT));
				// Stored as 0 for public lists
				boolean isPublic = (mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_IS_PUBLIC)) == 0) ? true : false;
				String desc = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DESC));
				String screenName = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SCREEN_NAME));
				AskUserList userList = new AskUserList(fullName, slug, id, memCount, subCount, isPublic, desc, screenName);
				userLists.add(userList);
				mCursor.moveToNext();
			}
			mCursor.close();
			return userLists;
		}
	}

	public void removeList(final long id, final int ACCOUNT_NO) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			// Removing an id that is not stored deletes nothing.
			db.delete(TABLE_USER_LISTS + ACCOUNT_NO, KEY_ID + "='" + id + "'", null);
			db.close();
		}

	}

	public AskUserList getUserList(final long id, final int ACCOUNT_NO) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			// The id is the primary key, so at most one row matches; null is returned when none
			// does.
			Cursor mCursor = db.query(TABLE_USER_LISTS + ACCOUNT_NO, null, KEY_ID + "=" + id, null, null, null, null);
			AskUserList userList = null;
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				String fullName = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_FULL_NAME));
				String slug = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SLUG));
				long id2 = mCursor.getLong(mCursor.getColumnIndexOrThrow(KEY_ID));
				int memCount = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_MEM_COUNT));
				int subCount = mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_SUB_COUNT));
				boolean isPublic = (mCursor.getInt(mCursor.getColumnIndexOrThrow(KEY_IS_PUBLIC)) == 0) ? true : false;
				String desc = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DESC));
				String screenName = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SCREEN_NAME));
				userList = new AskUserList(fullName, slug, id2, memCount, subCount, isPublic, desc, screenName);
			}
			mCursor.close();
			return userList;
		}
	}

	public void adduserList(UserList userList, final int ACCOUNT_NO) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			final String CREATE_TABLE = "CREATE TABLE if not exists " + TABLE_USER_LISTS + ACCOUNT_NO + "(" + KEY_FULL_NAME + " TEXT," + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SLUG
					+ " TEXT," + KEY_SCREEN_NAME + " TEXT," + KEY_MEM_COUNT + " INTEGER," + KEY_SUB_COUNT + " INTEGER," + KEY_IS_PUBLIC + " INTEGER," + KEY_DESC + " TEXT" + ")";
			// The table is created on demand, so adding to an account without a table still works.
			db.execSQL(CREATE_TABLE);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put(KEY_FULL_NAME, userList.getFullName());
			mContentValues.put(KEY_SLUG, userList.getSlug());
			mContentValues.put(KEY_ID, userList.getId());
			mContentValues.put(KEY_MEM_COUNT, userList.getMemberCount());
			mContentValues.put(KEY_SUB_COUNT, userList.getSubscriberCount());
			mContentValues.put(KEY_IS_PUBLIC, (userList.isPublic() == true) ? 0 : 1);
			mContentValues.put(KEY_DESC, userList.getDescription());
			// The owner's screen name comes from the list's user object, so getUser() must not be
			// null.
			mContentValues.put(KEY_SCREEN_NAME, userList.getUser().getScreenName());
			// Because id is the primary key, CONFLICT_REPLACE overwrites an existing list with the
			// same id instead of failing.
			db.insertWithOnConflict(TABLE_USER_LISTS + ACCOUNT_NO, null, mContentValues, SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// Replacing all stored user lists of an account
	public void renewUserLists(List<AskUserList> userLists, final int ACCOUNT_NO) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			// Dropping first discards every stored list for the account, including ones missing
			// from the new input.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LISTS + ACCOUNT_NO);
			// Columns are named on insert and read back by name, so their declared order here does
			// not affect the getters.
			db.execSQL("CREATE TABLE if not exists " + TABLE_USER_LISTS + ACCOUNT_NO + "(" + KEY_FULL_NAME + " TEXT," + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SLUG
					+ " TEXT," + KEY_MEM_COUNT + " INTEGER," + KEY_SCREEN_NAME + " TEXT," + KEY_SUB_COUNT + " INTEGER," + KEY_IS_PUBLIC + " INTEGER," + KEY_DESC + " TEXT" + ")");
			db.close();
			db = getWritableDatabase();
			for (AskUserList list : userLists) {

				ContentValues mContentValues = new ContentValues();
				mContentValues.put(KEY_FULL_NAME, list.getFullName());
				mContentValues.put(KEY_SLUG, list.getSlug());
				mContentValues.put(KEY_ID, list.getId());
				mContentValues.put(KEY_MEM_COUNT, list.getMemberCount());
				mContentValues.put(KEY_SUB_COUNT, list.getSubscriberCount());
				mContentValues.put(KEY_IS_PUBLIC, (list.isPublic() == true) ? 0 : 1);
				mContentValues.put(KEY_DESC, list.getDescription());
				mContentValues.put(KEY_SCREEN_NAME, list.getScreenName());
				// Plain insert, so a second entry with an id already inserted fails for that row
				// and the earlier row stays.
				db.insert(TABLE_USER_LISTS + ACCOUNT_NO, null, mContentValues);
			}
			db.close();
		}

	}

}
