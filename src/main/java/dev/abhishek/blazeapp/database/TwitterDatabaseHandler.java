/*
 * Caches timeline tweets and mentions as JSON rows in an SQLite database opened through an OrmLite
 * helper, with separate tables per account. The account number is appended to a base table name,
 * so account 1 uses tweetlist1 and mentionslist1, and onCreate makes tables for accounts 0 to 2.
 * The add methods store either a status's raw JSON or, for load-more placeholder statuses, a
 * LoadMoreObject's JSON, each with a time in milliseconds. Readers return rows newest-first by
 * that time column, which is also the key that updates and deletes match on. The add, remove,
 * update, query and cleanup methods all hold the shared lock monitor for their whole body, so
 * those calls never overlap one another.
 */
package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.ottoEvents.LoadMoreObject;
import dev.abhishek.blazeapp.ottoEvents.MinStatusId;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.TwitterObjectFactory;

/**
 * getHandler builds one instance lazily from the application context returned by MyApp and hands
 * the same object back on every later call.
 */
public class TwitterDatabaseHandler extends OrmLiteSqliteOpenHelper {

	private static TwitterDatabaseHandler instance;

	public static synchronized TwitterDatabaseHandler getHandler() {
		if (instance == null) {
			instance = new TwitterDatabaseHandler(MyApp.getContext());
		}
		return instance;
	}

	/**
	 * Java interns string literals, so this monitor is the same object as any other "LOCK" literal
	 * in the program, including the lock in TwitterListHandler.
	 */
	public static final String lock = "LOCK";
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "tweetlistdatabase";

	// Tweets table name
	private static final String TABLE_NAME = "tweetlist";

	private static final String TABLE_MENTIONS = "mentionslist";

	private static final String TABLE_DIRECTMESSAGES = "directmessageconvo";

	// Table column names
	private static final String KEY_ID = "_id";

	private static final String KEY_TEXT = "text";

	private static final String KEY_NAME = "name";

	private static final String KEY_SCREEN_NAME = "screenname";

	private static final String KEY_BLOB = "blob";

	private static final String KEY_NUM = "num";

	private static final String KEY_JSON = "json";

	private static final String KEY_TIME = "time";

	private static final String KEY_UID = "uid";

	public TwitterDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Tweet tables keep JSON as TEXT while mention tables declare it BLOB; neither has a key
		// column, so rows are found by their time value.
		db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + 0 + "(" + KEY_JSON + " TEXT," + KEY_TIME + " TIMESTAMP" + ")");
		db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + 1 + "(" + KEY_JSON + " TEXT," + KEY_TIME + " TIMESTAMP" + ")");
		db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + 2 + "(" + KEY_JSON + " TEXT," + KEY_TIME + " TIMESTAMP" + ")");

		db.execSQL("CREATE TABLE if not exists " + TABLE_MENTIONS + 0 + "(" + KEY_JSON + " BLOB," + KEY_TIME + " TIMESTAMP" + ")");
		db.execSQL("CREATE TABLE if not exists " + TABLE_MENTIONS + 1 + "(" + KEY_JSON + " BLOB," + KEY_TIME + " TIMESTAMP" + ")");
		db.execSQL("CREATE TABLE if not exists " + TABLE_MENTIONS + 2 + "(" + KEY_JSON + " BLOB," + KEY_TIME + " TIMESTAMP" + ")");

		// Direct message tables hold a user id, time and screen name rather than JSON.
		db.execSQL("CREATE TABLE if not exists " + TABLE_DIRECTMESSAGES + 0 + "(" + KEY_UID + " INTEGER," + KEY_TIME + " TIMESTAMP," + KEY_SCREEN_NAME + " TEXT)");
		db.execSQL("CREATE TABLE if not exists " + TABLE_DIRECTMESSAGES + 1 + "(" + KEY_UID + " INTEGER," + KEY_TIME + " TIMESTAMP," + KEY_SCREEN_NAME + " TEXT)");
		db.execSQL("CREATE TABLE if not exists " + TABLE_DIRECTMESSAGES + 2 + "(" + KEY_UID + " INTEGER," + KEY_TIME + " TIMESTAMP," + KEY_SCREEN_NAME + " TEXT)");

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {}

	// Dropping and recreating all tables of an account
	public void deleteAll(final int ACCOUNT_NUMBER) {
		// Only this account's three tables are dropped; onCreate then recreates them empty and
		// leaves the other accounts' existing tables alone because of "if not exists".
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DROP TABLE if exists " + TABLE_MENTIONS + ACCOUNT_NUMBER);
			db.execSQL("DROP TABLE if exists " + TABLE_DIRECTMESSAGES + ACCOUNT_NUMBER);
			db.execSQL("DROP TABLE if exists " + TABLE_NAME + ACCOUNT_NUMBER);
			onCreate(db);
		}
	}

	// For adding statuses to the database.
	public void addStatus(Status status, final int ACCOUNT_NUMBER) throws SQLException, IOException {
		synchronized (lock) {
			// Load-more placeholders carry their ids and time as query parameters
			if (status.getText().startsWith("appuser-twitter-loadmore")) {
				Uri mUri = Uri.parse(status.getText());
				long sinceId = Long.parseLong(mUri.getQueryParameter("sinceid"));
				long maxId = Long.parseLong(mUri.getQueryParameter("maxid"));
				long time = Long.parseLong(mUri.getQueryParameter("time"));
				LoadMoreObject loadMore = new LoadMoreObject(maxId, sinceId, time);
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(KEY_JSON, loadMore.getJsonString());
				// The placeholder row is ordered by the time from its own query string, not by a
				// creation date.
				values.put(KEY_TIME, time);
				db.insert(TABLE_NAME + ACCOUNT_NUMBER, null, values);
				db.close(); // Closing database connection
			} else {
				// Inserting Row
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				// getRawJSON only has JSON for statuses built from a raw response; the stored time
				// is the creation date in milliseconds.
				values.put(KEY_JSON, TwitterObjectFactory.getRawJSON(status));
				values.put(KEY_TIME, status.getCreatedAt().getTime());
				db.insert(TABLE_NAME + ACCOUNT_NUMBER, null, values);
				db.close(); // Closing database connection
			}
		}
	}

	// Keeps only the newest rows of the tweet and mention tables
	public void cleanUp(final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			// LIMIT 1 OFFSET 500 fetches the 501st newest row; with 600 rows of distinct times,
			// its time T marks the cutoff and the 99 rows older than T are deleted.
			Cursor c = getReadableDatabase().query(TABLE_NAME + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT 1 OFFSET 500");
			if (c.getCount() > 0) {
				c.moveToFirst();
				long time = c.getLong(c.getColumnIndexOrThrow(KEY_TIME));
				// The comparison is strict, so rows sharing the cutoff time survive and slightly
				// more than 501 rows can remain.
				db.delete(TABLE_NAME + ACCOUNT_NUMBER, KEY_TIME + "<" + time, null);
			}
			c.close();
			// The mentions table gets the same 501-row cutoff independently of the tweet table.
			c = getReadableDatabase().query(TABLE_MENTIONS + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT 1 OFFSET 500");
			if (c.getCount() > 0) {
				c.moveToFirst();
				long time = c.getLong(c.getColumnIndexOrThrow(KEY_TIME));
				db.delete(TABLE_MENTIONS + ACCOUNT_NUMBER, KEY_TIME + "<" + time, null);
			}
			c.close();
			db.close();
		}

	}

	public void removeStatus(final long time, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			// Every row with this exact time is deleted, so two statuses created in the same
			// millisecond go together.
			db.delete(TABLE_NAME + ACCOUNT_NUMBER, KEY_TIME + "='" + time + "'", null);
			db.close();
		}

	}

	public void removeMention(final long time, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(TABLE_MENTIONS + ACCOUNT_NUMBER, KEY_TIME + "='" + time + "'", null);
			db.close();
		}

	}

	/**
	 * Mirrors addStatus but writes into the account's mentions table.
	 */
	public void addMention(Status status, final int ACCOUNT_NUMBER) throws IOException {
		synchronized (lock) {
			// Load-more placeholders carry their ids and time as query parameters
			if (status.getText().startsWith("appuser-twitter-loadmore")) {
				Uri mUri = Uri.parse(status.getText());
				long sinceId = Long.parseLong(mUri.getQueryParameter("sinceid"));
				long maxId = Long.parseLong(mUri.getQueryParameter("maxid"));
				long time = Long.parseLong(mUri.getQueryParameter("time"));
				LoadMoreObject loadMore = new LoadMoreObject(maxId, sinceId, time);
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(KEY_JSON, loadMore.getJsonString());
				values.put(KEY_TIME, time);
				db.insert(TABLE_MENTIONS + ACCOUNT_NUMBER, null, values);
				db.close(); // Closing database connection
			} else {
				// Inserting Row
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(KEY_JSON, TwitterObjectFactory.getRawJSON(status));
				values.put(KEY_TIME, status.getCreatedAt().getTime());
				db.insert(TABLE_MENTIONS + ACCOUNT_NUMBER, null, values);
				db.close(); // Closing database connection
			}
		}
	}

	public List<Status> getAllMentionsAsList(int count, int OFFSET, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			// Pages newest-first; count 20 with OFFSET 40 returns at most the 41st to 60th newest
			// rows.
			Cursor c = db.query(TABLE_MENTIONS + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT " + count + " OFFSET " + OFFSET);
			c.moveToFirst();
			List<Status> statuses = new ArrayList<Status>();
			for (int i = 0; i < c.getCount(); i++) {
				try {
					String json = c.getString(c.getColumnIndexOrThrow(KEY_JSON));
					// Null or empty JSON rows are skipped and JSON that fails to parse is logged
					// and skipped, so the list can be shorter than count.
					if (json != null && json.length() > 0) {
						Status status = TwitterObjectFactory.createStatus(json);
						statuses.add(status);
					}
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			return statuses;
		}
	}

	/**
	 * Same paging and skipping rules as getAllMentionsAsList, applied to the tweet table.
	 */
	public List<Status> getAllStatusesAsResponseList(int count, int OFFSET, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.query(TABLE_NAME + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT " + count + " OFFSET " + OFFSET);
			c.moveToFirst();
			List<Status> statuses = new ArrayList<Status>();
			for (int i = 0; i < c.getCount(); i++) {
				try {
					String json = c.getString(c.getColumnIndexOrThrow(KEY_JSON));
					if (json != null && json.length() > 0) {
						Status status = TwitterObjectFactory.createStatus(json);
						statuses.add(status);
					}
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			return statuses;
		}
	}

	public String getStatus(long time, long id, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			// The row is found by time alone; the JSON of the first matching row is returned, or
			// null when none matches.
			Cursor cursor = db.query(TABLE_NAME + ACCOUNT_NUMBER, null, KEY_TIME + "='" + time + "'", null, null, null, null);
			String status = null;
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				status = cursor.getString(cursor.getColumnIndexOrThrow(KEY_JSON));
				Log.e("status", "" + status);
				db.close();
			} else {
				db.close();
			}
			cursor.close();
			return status;
		}
	}

	public Cursor getAllMentions(final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			// The returned cursor is left on the first of the two newest rows, and the caller must
			// close it.
			Cursor cursor = db.query(TABLE_MENTIONS + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT 2");
			if (cursor != null)
				cursor.moveToFirst();
			return cursor;
		}
	}

	public Cursor getAllStatuses(final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT 2");
			if (cursor != null)
				cursor.moveToFirst();

			return cursor;
		}
	}

	public MinStatusId getMinStatusId(final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			Status status = null;
			Status status2 = null;
			// Reads the two newest rows. An empty table, or a newest row that fails to parse, yields
			// (-1, -1), and a single row yields its id twice.
			Cursor mCursor = db.query(TABLE_NAME + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT 2");
			// The cursor is returned empty here without reading any row.
			if (mCursor.getCount() == 0) {
				return new MinStatusId(-1L, -1L);
			}
			mCursor.moveToFirst();
			try {
				status = TwitterObjectFactory.createStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_JSON)));
				mCursor.moveToNext();
				try {
					status2 = TwitterObjectFactory.createStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_JSON)));
				} catch (CursorIndexOutOfBoundsException | TwitterException e) {
					// Only one row present, or the second fails to parse
					status2 = status;
				}
			} catch (TwitterException e2) {
				e2.printStackTrace();
			}
			mCursor.close();
			db.close();
			// With rows of ids 900 (newest) and 850 the result is (900, 850); one row of id 900
			// gives (900, 900).
			return status == null ? new MinStatusId(-1L, -1L) : new MinStatusId(status.getId(), status2.getId());
		}
	}

	public MinStatusId getMinMentionId(int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getReadableDatabase();
			Status status = null;
			Status status2 = null;
			// Same two-newest-rows logic as getMinStatusId, applied to the mentions table.
			Cursor mCursor = db.query(TABLE_MENTIONS + ACCOUNT_NUMBER, null, null, null, null, null, KEY_TIME + " DESC LIMIT 2");
			if (mCursor.getCount() == 0) {
				return new MinStatusId(-1L, -1L);
			}
			mCursor.moveToFirst();
			try {
				status = TwitterObjectFactory.createStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_JSON)));
				mCursor.moveToNext();
				try {
					status2 = TwitterObjectFactory.createStatus(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_JSON)));
				} catch (CursorIndexOutOfBoundsException | TwitterException e) {
					// Only one row present, or the second fails to parse
					status2 = status;
				}
			} catch (TwitterException e2) {
				e2.printStackTrace();
			}
			mCursor.close();
			db.close();
			return status == null ? new MinStatusId(-1L, -1L) : new MinStatusId(status.getId(), status2.getId());
		}
	}

	public void upDateStatus(Status oldStatus, Status newStatus, LoadMoreObject loadMore, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues mContentValues = new ContentValues();
			// Without a load-more object the new status replaces the row; otherwise the
			// placeholder JSON and its own time are written instead.
			if (loadMore == null) {
				mContentValues.put(KEY_JSON, TwitterObjectFactory.getRawJSON(newStatus));
				mContentValues.put(KEY_TIME, newStatus.getCreatedAt().getTime());
			} else {
				String lmJson = loadMore.getJsonString();
				// Load-more JSON of five characters or fewer leaves the row untouched and returns
				// at once.
				if (lmJson.length() > 5) {
					mContentValues.put(KEY_JSON, lmJson);
					mContentValues.put(KEY_TIME, loadMore.getTime());
				} else
					return;
			}
			// Rows are matched on the old status's creation time, so every row with that time is
			// overwritten, and a missing match changes nothing.
			db.update(TABLE_NAME + ACCOUNT_NUMBER, mContentValues, KEY_TIME + "='" + oldStatus.getCreatedAt().getTime() + "'", null);
			db.close();
		}

	}

	public void upDateMention(Status oldStatus, Status newStatus, LoadMoreObject loadMore, final int ACCOUNT_NUMBER) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues mContentValues = new ContentValues();
			if (loadMore == null) {
				mContentValues.put(KEY_JSON, TwitterObjectFactory.getRawJSON(newStatus));
				mContentValues.put(KEY_TIME, newStatus.getCreatedAt().getTime());
			} else {
				String lmJson = loadMore.getJsonString();
				if (lmJson.length() > 5) {
					mContentValues.put(KEY_JSON, lmJson);
					mContentValues.put(KEY_TIME, loadMore.getTime());
				} else
					return;
			}
			// Same replacement rule as upDateStatus, matched against the mentions table.
			db.update(TABLE_MENTIONS + ACCOUNT_NUMBER, mContentValues, KEY_TIME + "='" + oldStatus.getCreatedAt().getTime() + "'", null);
			db.close();
		}
	}

}
