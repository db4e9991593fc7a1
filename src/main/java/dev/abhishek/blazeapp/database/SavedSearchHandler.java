/*
 * Keeps a per-account SQLite cache of saved searches, trend locations, trends per location and
 * typed searches, and merges them into search suggestions. Each table name is a base name with the
 * account number appended; onCreate creates the fixed tables for accounts 0, 1 and 2, while
 * renewTrends creates one trends table per location. Every public method takes the shared lock,
 * opens the database through the helper and closes it when done. getAllSearch reads all these
 * sources, plus the followings held by UsersHandler, into one list.
 */
package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.helpers.AskTwitterUser;
import dev.abhishek.blazeapp.ottoEvents.GotTrendsEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import twitter4j.SavedSearch;

public class SavedSearchHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "savesearchdatabase";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Base names only: each is used with the account number appended, so account 1's saved
	 * searches live in savedsearchtable1.
	 */
	private static final String SAVED_SEARCH_TABLE = "savedsearchtable";
	private static final String TRENDS_TABLE = "trendstable";
	private static final String TRENDS_LOCATION_TABLE = "trendslocationtable";

	private static final String KEY_ID = "keyid";

	private static final String KEY_NAME = "keyname";

	private static final String KEY_QUERY = "keyquery";
	private static final String KEY_CREATED_TIME = "keycreatedname";
	private static final String KEY_TEXT = "keytext";
	private static final String TEMP_SEARCH_TABLE = "tempsearchtableitisASK";

	/**
	 * One monitor for every method, so reads and rewrites for any account run one at a time. Java
	 * monitors are reentrant, so getAllSearch and getTrendList can call other locked methods while
	 * already holding it.
	 */
	private static final String lock = "LOCK";

	private static SavedSearchHandler instance;

	/**
	 * Creates the single instance lazily from the application context. The method is synchronized
	 * so two threads calling it at once cannot build two helpers.
	 */
	public static synchronized SavedSearchHandler getHandler() {
		if (instance == null) {
			instance = new SavedSearchHandler(MyApp.getContext());
		}
		return instance;
	}

	public SavedSearchHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// All statements use "if not exists", so deleteAll can call onCreate again to rebuild one
		// account's tables without touching the tables of the other accounts.
		db.execSQL("CREATE TABLE if not exists " + TRENDS_LOCATION_TABLE + 0
				+ "(" + KEY_NAME + " TEXT," + KEY_ID + " INTEGER UNIQUE"
				+ ")");
		db.execSQL("CREATE TABLE if not exists " + TRENDS_LOCATION_TABLE + 1
				+ "(" + KEY_NAME + " TEXT," + KEY_ID + " INTEGER UNIQUE"
				+ ")");
		db.execSQL("CREATE TABLE if not exists " + TRENDS_LOCATION_TABLE + 2
				+ "(" + KEY_NAME + " TEXT," + KEY_ID + " INTEGER UNIQUE"
				+ ")");

		db.execSQL("CREATE TABLE if not exists " + TEMP_SEARCH_TABLE + 0 + "("
				+ KEY_TEXT + " TEXT PRIMARY KEY" + ")");
		db.execSQL("CREATE TABLE if not exists " + TEMP_SEARCH_TABLE + 1 + "("
				+ KEY_TEXT + " TEXT PRIMARY KEY" + ")");
		db.execSQL("CREATE TABLE if not exists " + TEMP_SEARCH_TABLE + 2 + "("
				+ KEY_TEXT + " TEXT PRIMARY KEY" + ")");

		db.execSQL("CREATE TABLE if not exists " + SAVED_SEARCH_TABLE + 0 + "("
				+ KEY_NAME + " TEXT," + KEY_QUERY + " TEXT," + KEY_ID
				+ " INTEGER," + KEY_CREATED_TIME + " TIMESTAMP" + ")");

		db.execSQL("CREATE TABLE if not exists " + SAVED_SEARCH_TABLE + 1 + "("
				+ KEY_NAME + " TEXT," + KEY_QUERY + " TEXT," + KEY_ID
				+ " INTEGER," + KEY_CREATED_TIME + " TIMESTAMP" + ")");

		db.execSQL("CREATE TABLE if not exists " + SAVED_SEARCH_TABLE + 2 + "("
				+ KEY_NAME + " TEXT," + KEY_QUERY + " TEXT," + KEY_ID
				+ " INTEGER," + KEY_CREATED_TIME + " TIMESTAMP" + ")");

		// Every account's location list starts with WorldWide under id 1. The id is unique, so the
		// CONFLICT_IGNORE inserts leave a list that already has it as it is.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, "WorldWide");
		values.put(KEY_ID, 1);
		db.insertWithOnConflict(TRENDS_LOCATION_TABLE +0, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		db.insertWithOnConflict(TRENDS_LOCATION_TABLE + 1, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
		db.insertWithOnConflict(TRENDS_LOCATION_TABLE+2 , null, values,
				SQLiteDatabase.CONFLICT_IGNORE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


	/**
	 * Drops only this account's typed-search, saved-search and location tables, then rebuilds them
	 * as empty tables.
	 */
	public void deleteAll(int ACCOUNT_NO) {
		synchronized (lock) {

			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DROP TABLE if exists " + TEMP_SEARCH_TABLE + ACCOUNT_NO);
			db.execSQL("DROP TABLE if exists " + SAVED_SEARCH_TABLE
					+ ACCOUNT_NO);
			db.execSQL("DROP TABLE if exists " + TRENDS_LOCATION_TABLE
					+ ACCOUNT_NO);

			// For the other accounts, onCreate's "if not exists" and the ignored duplicate
			// WorldWide inserts leave their data as it is. For this account it recreates the
			// tables and seeds WorldWide again.
			onCreate(db);
		}
	}

	/**
	 * Replaces the stored saved searches with the given list by dropping and recreating the table
	 * before inserting. An empty list leaves an empty table.
	 */
	public void renewSavedSearchList(List<SavedSearch> savedSearches,
                                     int ACCOUNT_NO) {
		synchronized (lock) {

			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + SAVED_SEARCH_TABLE
					+ ACCOUNT_NO);

			db.execSQL("CREATE TABLE if not exists " + SAVED_SEARCH_TABLE
					+ ACCOUNT_NO + "(" + KEY_NAME + " TEXT," + KEY_QUERY
					+ " TEXT," + KEY_ID + " INTEGER," + KEY_CREATED_TIME
					+ " TIMESTAMP" + ")");
			db.close();

			db = this.getWritableDatabase();
			for (SavedSearch savedSearch : savedSearches) {
				ContentValues values = new ContentValues();

				values.put(KEY_NAME, savedSearch.getName());
				values.put(KEY_QUERY, savedSearch.getQuery());
				// Stored as epoch milliseconds from Date.getTime, which getSavedSearchList reads
				// back with getLong.
				values.put(KEY_CREATED_TIME, savedSearch.getCreatedAt()
						.getTime());
				values.put(KEY_ID, savedSearch.getId());

				db.insert(SAVED_SEARCH_TABLE + ACCOUNT_NO, null, values);
			}
			db.close();
		}
	}

	/**
	 * The woeid column is UNIQUE, so adding a woeid that is already stored is ignored and keeps
	 * the old row and name.
	 */
	public void addTrendLocations(AskTrendLocation location,
                                  int ACCOUNT_NO) {

		synchronized (lock) {

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put(KEY_NAME, location.getName());
			values.put(KEY_ID, location.getWoeid());

			db.insertWithOnConflict(TRENDS_LOCATION_TABLE + ACCOUNT_NO, null,
					values, SQLiteDatabase.CONFLICT_IGNORE);

			db.close();
		}
	}


	/**
	 * Deletes by name, so every row with that exact name is removed, whatever its woeid.
	 */
	public void removeTrendLocation(String locationName,
                                    int ACCOUNT_NO) {
		synchronized (lock) {

			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TRENDS_LOCATION_TABLE + ACCOUNT_NO, KEY_NAME + "=?",
					new String[]{String.valueOf(locationName)});
			db.close();
		}

	}

	/**
	 * Returns the locations in the table's row order. On an empty table getCount is 0, the loop
	 * never runs and an empty list is returned.
	 */
	public List<AskTrendLocation> getTrendLocations(int ACCOUNT_NO) {
		synchronized (lock) {

			List<AskTrendLocation> locations = new ArrayList<AskTrendLocation>();

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.query(TRENDS_LOCATION_TABLE + ACCOUNT_NO, null,
					null, null, null, null, null);

			cursor.moveToFirst();

			// The loop runs getCount times and steps with moveToNext, rather than testing what
			// moveToNext returns.
			for (int i = 0; i < cursor.getCount(); i++) {

				String locationName = cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_NAME));
				int locationID = cursor.getInt(cursor
						.getColumnIndexOrThrow(KEY_ID));

				AskTrendLocation location = new AskTrendLocation(locationName, locationID);

				locations.add(location);

				cursor.moveToNext();
			}

			cursor.close();
			db.close();

			return locations;
		}
	}


	/**
	 * For each location listed in the event, drops and recreates that location's trends table,
	 * then inserts the trends mapped to that name. Every listed location needs a non-null entry in
	 * the map, or the inner for-each throws a NullPointerException after the table has been
	 * emptied.
	 */
	public void renewTrends(GotTrendsEvent trendsCallBackEvent,
                            int ACCOUNT_NO) {
		synchronized (lock) {
			List<String> locations = trendsCallBackEvent.getLocations();
			HashMap<String, List<AskTrend>> trends = trendsCallBackEvent
					.getTrendsList();

			for (String locationName : locations) {
				SQLiteDatabase db = this.getWritableDatabase();
				// For example, location "New York" with account 1 gives the quoted table name
				// "trendstableNew_York1".
				String trendsTable = trendsTableName(locationName, ACCOUNT_NO);
				db.execSQL("DROP TABLE IF EXISTS " + trendsTable);

				db.execSQL("CREATE TABLE if not exists " + trendsTable + "("
						+ KEY_NAME + " TEXT," + KEY_QUERY + " TEXT" + ")");
				db.close();

				db = this.getWritableDatabase();

				for (AskTrend trend : trends.get(locationName)) {

					ContentValues values = new ContentValues();

					values.put(KEY_NAME, trend.getName());
					values.put(KEY_QUERY, trend.getQuery());

					db.insert(trendsTable, null, values);

				}
				db.close();
			}
		}
	}

	/**
	 * Reads the saved searches the same way getTrendLocations reads locations, turning each row
	 * into an AskSavedSearch.
	 */
	public List<AskSavedSearch> getSavedSearchList(
            int ACCOUNT_NO) {
		List<AskSavedSearch> savedSearchList;
		synchronized (lock) {
			SQLiteDatabase db = this.getReadableDatabase();
			savedSearchList = new ArrayList<AskSavedSearch>();
			Cursor cursor = db.query(SAVED_SEARCH_TABLE + ACCOUNT_NO, null,
					null, null, null, null, null);

			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {

				String name = cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_NAME));
				String query = cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_QUERY));
				long createdDate = cursor.getLong(cursor
						.getColumnIndexOrThrow(KEY_CREATED_TIME));
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID));

				AskSavedSearch savedSearch = new AskSavedSearch(name, query,
						id, createdDate);

				savedSearchList.add(savedSearch);

				cursor.moveToNext();
			}

			cursor.close();
			db.close();
		}
		return savedSearchList;
	}

	/**
	 * Rebuilds a GotTrendsEvent from stored data. Its location list follows the location table's
	 * order. The map gets an empty list when a location's trends table cannot be queried, and gets
	 * no entry at all when the table exists but is empty.
	 */
	public GotTrendsEvent getTrendList(int ACCOUNT_NO) {
		synchronized (lock) {

			List<String> locations = new ArrayList<String>();
			HashMap<String, List<AskTrend>> trendsList = new HashMap<String, List<AskTrend>>();

			// This nested call takes the lock again, which reentrancy allows, and opens and closes
			// the database itself.
			List<AskTrendLocation> trendLocations = getTrendLocations(ACCOUNT_NO);

			for (AskTrendLocation askTrendLocation : trendLocations) {

				locations.add(askTrendLocation.getName());

				SQLiteDatabase db = this.getReadableDatabase();
				Cursor cursor = null;
				try {
					// A location that was added but has had no renewTrends run for it has no
					// trends table, so the query throws SQLiteException. That case is caught
					// below.
					cursor = db.query(
							trendsTableName(askTrendLocation.getName(), ACCOUNT_NO),
							null, null, null, null, null,
							null);
				} catch (SQLiteException e) {

					e.printStackTrace();
					trendsList.put(askTrendLocation.getName(),
							new ArrayList<AskTrend>());
					continue;
				}

				// An empty trends table puts no key in the map. getAllSearch checks for this null
				// entry.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					List<AskTrend> trends = new ArrayList<AskTrend>();
					for (int i = 0; i < cursor.getCount(); i++) {

						String name = cursor.getString(cursor
								.getColumnIndexOrThrow(KEY_NAME));
						String query = cursor.getString(cursor
								.getColumnIndexOrThrow(KEY_QUERY));

						// The constructor takes the query first and the name second.
						AskTrend askTrend = new AskTrend(query, name);

						trends.add(askTrend);

						cursor.moveToNext();
					}
					trendsList.put(askTrendLocation.getName(), trends);
				}

				cursor.close();
				db.close();

			}

			return new GotTrendsEvent(ACCOUNT_NO, locations, trendsList);
		}
	}

	/**
	 * Builds the trends table name from the prefix, the location with spaces turned into
	 * underscores, and the account number. The result is wrapped in double quotes with inner
	 * quotes doubled, so names with other characters still form one SQLite identifier. For
	 * example, a"b with account 2 becomes "trendstablea""b2".
	 */
	private static String trendsTableName(String locationName, int accountNo) {
		String table = TRENDS_TABLE + locationName.replaceAll(" ", "_")
				+ accountNo;
		return "\"" + table.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The search text is the table's primary key, so adding the same text twice is ignored and
	 * leaves one row.
	 */
	public void addSearch(String name, int ACCOUNT_NO) {

		synchronized (lock) {

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put(KEY_TEXT, name);

			db.insertWithOnConflict(TEMP_SEARCH_TABLE + ACCOUNT_NO, null,
					values, SQLiteDatabase.CONFLICT_IGNORE);

			db.close();
		}
	}


	/**
	 * Removes only rows whose text matches the name exactly.
	 */
	public void removeSearch(String name, int ACCOUNT_NO) {
		synchronized (lock) {

			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TEMP_SEARCH_TABLE + ACCOUNT_NO, KEY_TEXT + "=?",
					new String[]{String.valueOf(name)});
			db.close();
		}

	}

	/**
	 * Builds suggestions in this order: typed searches, saved-search queries, trend names for each
	 * location, then "@" plus each followed user's screen name. Duplicates across these sources
	 * are not removed.
	 */
	public List<String> getAllSearch(int ACCOUNT_NO) {
		synchronized (lock) {

			SQLiteDatabase db = this.getReadableDatabase();

			List<String> suggestions = new ArrayList<String>();

			Cursor cursor = db.query(TEMP_SEARCH_TABLE + ACCOUNT_NO, null, null,
					null, null, null, null);

			cursor.moveToFirst();

			for (int i = 0; i < cursor.getCount(); i++) {

				String search = cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TEXT));

				suggestions.add(search);

				cursor.moveToNext();
			}

			// The typed-search cursor has been fully read by this point. These calls take the
			// reentrant lock and open and close the database on their own.
			List<AskSavedSearch> savedSearches = getSavedSearchList(ACCOUNT_NO);

			for (AskSavedSearch savedSearch : savedSearches) {

				suggestions.add(savedSearch.getQuery());

			}

			GotTrendsEvent trendsCallBackEvent = getTrendList(ACCOUNT_NO);

			for (String location : trendsCallBackEvent.getLocations()) {

				Log.i("locations", location + " ");

				List<AskTrend> locationTrends = trendsCallBackEvent.getTrendsList().get(
						location);
				// locations whose trends table is empty have no entry
				if (locationTrends == null) {
					continue;
				}

				for (AskTrend trend : locationTrends) {

					suggestions.add(trend.getName());

					Log.i("trends", trend.getName());

				}

			}

			// This call to UsersHandler runs while this class's lock is still held.
			for (AskTwitterUser following : UsersHandler.getHandler()
					.getAllFollowings(ACCOUNT_NO)) {
				suggestions.add("@" + following.getScreenName());
			}

			cursor.close();
			db.close();
			return suggestions;
		}
	}


}
