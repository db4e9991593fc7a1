package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import dev.abhishek.blazeapp.MyApp;
import dev.abhishek.blazeapp.helpers.DMConvoEntry;
import dev.abhishek.blazeapp.helpers.TwitterMediaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.DirectMessage;

public class DirectMessageHandler extends OrmLiteSqliteOpenHelper {


    public  static final String lock="LOCK";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "TwitterDirectMessageConvoList";
    private static final String TABLE_DIRECT_MESSAGES = "directmessage";
    private static final String TABLE_DIRECTMESSAGE_SENT = "directmessagesent";
    private static final String TABLE_DIRECTMESSAGE_RECEIVED = "directmessagereceived";
    private static final String TABLE_DIRECTMESSAGE_CONVERSATIONS="directmessageconvo";

    private static final String TABLE_DIRECTMESSAGE_UNREAD="directmessageunread";

    private static final String KEY_MSG_ID="keymsgid";
    private static final String KEY_SCREEN_NAME="screenname";
    private static final String KEY_TEXT="text";
    private static final String KEY_SENDER_SCREEN_NAME="profilescreenname";
    private static final String KEY_TIME="time";
    private static final String KEY_RECEIVED="received";
    private static final String KEY_PROFILE_PIC_URL="profilepicurl";
    private static final String KEY_UID="uid";
    private static final String KEY_URL_ENTITY="urlentity";
    private static final String KEY_MEDIA_ENTITY="mediaentity";




    private static DirectMessageHandler instance = null;

    public static synchronized   DirectMessageHandler getHandler() {
        if (instance == null)
            instance = new DirectMessageHandler(MyApp.getContext());

        return instance;
    }

    public DirectMessageHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        String CREATE_MESSAGE_TABLE_SENT=("CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_SENT+0+"("
                +KEY_MSG_ID+" INTEGER,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT,"+KEY_MEDIA_ENTITY+" TEXT,"+KEY_URL_ENTITY+" TEXT"+
                ","+KEY_SCREEN_NAME+" TEXT"+")");

        db.execSQL(CREATE_MESSAGE_TABLE_SENT);

        CREATE_MESSAGE_TABLE_SENT=("CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_SENT+1+"("
                +KEY_MSG_ID+" INTEGER,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT,"+KEY_MEDIA_ENTITY+" TEXT,"+KEY_URL_ENTITY+" TEXT"+
                ","+KEY_SCREEN_NAME+" TEXT"+")");

        db.execSQL(CREATE_MESSAGE_TABLE_SENT);

        CREATE_MESSAGE_TABLE_SENT=("CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_SENT+2+"("
                +KEY_MSG_ID+" INTEGER,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT,"+KEY_MEDIA_ENTITY+" TEXT,"+KEY_URL_ENTITY+" TEXT"+
                ","+KEY_SCREEN_NAME+" TEXT"+")");

        db.execSQL(CREATE_MESSAGE_TABLE_SENT);

        String CREATE_MESSAGE_TABLE_RECEIVED= ("CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_RECEIVED+0+"("
                +KEY_MSG_ID+" INTEGER,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT,"+KEY_MEDIA_ENTITY+" TEXT,"+KEY_URL_ENTITY+" TEXT"+
                ","+KEY_SCREEN_NAME+" TEXT"+")");
        db.execSQL(CREATE_MESSAGE_TABLE_RECEIVED);

        CREATE_MESSAGE_TABLE_RECEIVED= ("CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_RECEIVED+1+"("
                +KEY_MSG_ID+" INTEGER,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT,"+KEY_MEDIA_ENTITY+" TEXT,"+KEY_URL_ENTITY+" TEXT"+
                ","+KEY_SCREEN_NAME+" TEXT"+")");
        db.execSQL(CREATE_MESSAGE_TABLE_RECEIVED);

        CREATE_MESSAGE_TABLE_RECEIVED= ("CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_RECEIVED+2+"("
                +KEY_MSG_ID+" INTEGER,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT,"+KEY_MEDIA_ENTITY+" TEXT,"+KEY_URL_ENTITY+" TEXT"+
                ","+KEY_SCREEN_NAME+" TEXT"+")");
        db.execSQL(CREATE_MESSAGE_TABLE_RECEIVED);

        String CREATE_CONVERSATION_TABLE="CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_CONVERSATIONS+0+"("
                +KEY_UID+" INTEGER PRIMARY KEY,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT"+","+KEY_SCREEN_NAME+" TEXT"+")";

        db.execSQL(CREATE_CONVERSATION_TABLE);

        CREATE_CONVERSATION_TABLE="CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_CONVERSATIONS+1+"("
                +KEY_UID+" INTEGER PRIMARY KEY,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT"+","+KEY_SCREEN_NAME+" TEXT"+")";

        db.execSQL(CREATE_CONVERSATION_TABLE);

        CREATE_CONVERSATION_TABLE="CREATE TABLE if not exists "+TABLE_DIRECTMESSAGE_CONVERSATIONS+2+"("
                +KEY_UID+" INTEGER PRIMARY KEY,"+KEY_TIME+" TIMESTAMP,"+KEY_PROFILE_PIC_URL+" TEXT,"+
                KEY_TEXT+" TEXT"+","+KEY_SCREEN_NAME+" TEXT"+")";

        db.execSQL(CREATE_CONVERSATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public void deleteAll(int ACCOUNT_NO) {

        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE if exists " + TABLE_DIRECTMESSAGE_SENT + ACCOUNT_NO);
            db.execSQL("DROP TABLE if exists " + TABLE_DIRECTMESSAGE_RECEIVED + ACCOUNT_NO);
            db.execSQL("DROP TABLE if exists " + TABLE_DIRECTMESSAGE_CONVERSATIONS + ACCOUNT_NO);
            onCreate(db);
        }
    }
    public void addSentDm(DirectMessage dm,String json,int ACCOUNT_NO){
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();

            List<TwitterMediaEntity> mediaEntities = TwitterMediaEntity.createMediaEntity(dm);

            String mediaEntityJson = "";
            String urlEntityJson = "";

            try {
                JSONArray mediaArray = new JSONArray();
                for (int i = 0; i < mediaEntities.size(); i++) {
                    mediaArray.put(new JSONObject(mediaEntities.get(i).toString()));
                }
                mediaEntityJson = mediaArray.toString();

                JSONObject message = new JSONObject(json);

                if (message.optJSONObject("entities") != null) {
                    JSONObject entities = message.optJSONObject("entities");

                    if (entities.optJSONArray("urls") != null) {
                        urlEntityJson = entities.optJSONArray("urls").toString();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            ContentValues values = new ContentValues();

            values.put(KEY_MEDIA_ENTITY, mediaEntityJson);
            values.put(KEY_URL_ENTITY, urlEntityJson);

            values.put(KEY_MSG_ID, dm.getId());
            values.put(KEY_PROFILE_PIC_URL, dm.getRecipient().getBiggerProfileImageURL());
            values.put(KEY_SCREEN_NAME, dm.getRecipient().getScreenName());
            values.put(KEY_TIME, dm.getCreatedAt().getTime());
            values.put(KEY_TEXT, dm.getText());
            db.insert(TABLE_DIRECTMESSAGE_SENT + ACCOUNT_NO, null, values);

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_UID, dm.getRecipient().getId());
            contentValues.put(KEY_SCREEN_NAME, dm.getRecipient().getScreenName());
            contentValues.put(KEY_TIME, dm.getCreatedAt().getTime());
            contentValues.put(KEY_TEXT, dm.getText());
            contentValues.put(KEY_PROFILE_PIC_URL, dm.getRecipient().getBiggerProfileImageURL());
            db.insertWithOnConflict(TABLE_DIRECTMESSAGE_CONVERSATIONS + ACCOUNT_NO, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);


            db.close();
        }
    }

    public void cleanUp(int ACCOUNT_NO) {
        synchronized (lock) {
            long time;
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c1 = getReadableDatabase().query(TABLE_DIRECTMESSAGE_RECEIVED + ACCOUNT_NO, null, null, null, null, null,
                    KEY_TIME + " DESC LIMIT 1 OFFSET " + 500);
            if (c1.getCount() > 0) {
                c1.moveToFirst();
                time = c1.getLong(c1.getColumnIndexOrThrow(KEY_TIME));
                db.delete(TABLE_DIRECTMESSAGE_RECEIVED + ACCOUNT_NO, KEY_TIME + "<" + time, null);
            }

            c1.close();

            c1 = getReadableDatabase().query(TABLE_DIRECTMESSAGE_SENT + ACCOUNT_NO, null, null, null, null, null,
                    KEY_TIME + " DESC LIMIT 1 OFFSET " + 500);
            if (c1.getCount() > 0) {
                c1.moveToFirst();
                time = c1.getLong(c1.getColumnIndexOrThrow(KEY_TIME));
                db.delete(TABLE_DIRECTMESSAGE_SENT + ACCOUNT_NO, KEY_TIME + "<" + time, null);
            }
            c1.close();

            c1 = getReadableDatabase().query(TABLE_DIRECTMESSAGE_CONVERSATIONS + ACCOUNT_NO, null, null, null, null, null,
                    KEY_TIME + " DESC LIMIT 1 OFFSET " + 500);
            if (c1.getCount() > 0) {
                c1.moveToFirst();
                time = c1.getLong(c1.getColumnIndexOrThrow(KEY_TIME));
                db.delete(TABLE_DIRECTMESSAGE_CONVERSATIONS + ACCOUNT_NO, KEY_TIME + "<" + time, null);
            }
            c1.close();
            db.close();
        }
    }

    public void addReceivedDm(DirectMessage dm,String json,int ACCOUNT_NO){
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();

            List<TwitterMediaEntity> mediaEntities = TwitterMediaEntity.createMediaEntity(dm);

            String mediaEntityJson = "";
            String urlEntityJson = "";

            try {
                JSONArray mediaArray = new JSONArray();
                for (int i = 0; i < mediaEntities.size(); i++) {
                    mediaArray.put(new JSONObject(mediaEntities.get(i).toString()));
                }
                mediaEntityJson = mediaArray.toString();

                JSONObject message = new JSONObject(json);

                if (message.optJSONObject("entities") != null) {
                    JSONObject entities = message.optJSONObject("entities");

                    if (entities.optJSONArray("urls") != null) {
                        urlEntityJson = entities.optJSONArray("urls").toString();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            ContentValues values = new ContentValues();

            values.put(KEY_MEDIA_ENTITY, mediaEntityJson);
            values.put(KEY_URL_ENTITY, urlEntityJson);

            values.put(KEY_MSG_ID, dm.getId());
            values.put(KEY_PROFILE_PIC_URL, dm.getSender().getBiggerProfileImageURL());
            values.put(KEY_SCREEN_NAME, dm.getSender().getScreenName());
            values.put(KEY_TIME, dm.getCreatedAt().getTime());
            values.put(KEY_TEXT, dm.getText());
            db.insert(TABLE_DIRECTMESSAGE_RECEIVED + ACCOUNT_NO, null, values);

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_UID, dm.getSender().getId());
            contentValues.put(KEY_SCREEN_NAME, dm.getSender().getScreenName());
            contentValues.put(KEY_TIME, dm.getCreatedAt().getTime());
            contentValues.put(KEY_TEXT, dm.getText());
            contentValues.put(KEY_PROFILE_PIC_URL, dm.getSender().getBiggerProfileImageURL());
            db.insertWithOnConflict(TABLE_DIRECTMESSAGE_CONVERSATIONS + ACCOUNT_NO, null, contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE);
            addUnread(dm.getSender().getScreenName(),ACCOUNT_NO);
            db.close();
        }
    }

    public List<AskDirectMessage> getSentDirectMessagesList(int ACCOUNT_NO){
        synchronized (lock) {

            List<AskDirectMessage> list = new ArrayList<AskDirectMessage>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(TABLE_DIRECTMESSAGE_SENT + ACCOUNT_NO, null, null, null, null, null, null, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String text = c.getString(c.getColumnIndexOrThrow(KEY_TEXT));
                long msgId = c.getLong(c.getColumnIndexOrThrow(KEY_MSG_ID));
                String screenName = c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String mediaEntity = c.getString(c.getColumnIndexOrThrow(KEY_MEDIA_ENTITY));
                String urlEntity = c.getString(c.getColumnIndexOrThrow(KEY_URL_ENTITY));
                long time = c.getLong(c.getColumnIndexOrThrow(KEY_TIME));
                String profileUrl = c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_PIC_URL));
                AskDirectMessage dm = new AskDirectMessage(text, msgId, screenName, time, profileUrl, false, mediaEntity, urlEntity);
                list.add(dm);
                c.moveToNext();
            }
            c.close();
            db.close();
            return list;
        }
    }

    public List<AskDirectMessage> getReceivedDirectMessagesList(int ACCOUNT_NO) {
        synchronized (lock) {
            List<AskDirectMessage> list = new ArrayList<AskDirectMessage>();
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(TABLE_DIRECTMESSAGE_RECEIVED + ACCOUNT_NO, null, null, null, null, null, null, null);
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                String text = c.getString(c.getColumnIndexOrThrow(KEY_TEXT));
                long msgId = c.getLong(c.getColumnIndexOrThrow(KEY_MSG_ID));
                String screenName = c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_NAME));
                String mediaEntity = c.getString(c.getColumnIndexOrThrow(KEY_MEDIA_ENTITY));
                String urlEntity = c.getString(c.getColumnIndexOrThrow(KEY_URL_ENTITY));
                long time = c.getLong(c.getColumnIndexOrThrow(KEY_TIME));
                String profileUrl = c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_PIC_URL));
                AskDirectMessage dm = new AskDirectMessage(text, msgId, screenName, time, profileUrl, true, mediaEntity, urlEntity);
                list.add(dm);
                c.moveToNext();
            }
            c.close();
            db.close();
            return list;
        }
    }

    public List<DMConvoEntry>getAllDirectMsgConvoEntries(int ACCOUNT_NO){
        synchronized (lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(TABLE_DIRECTMESSAGE_CONVERSATIONS + ACCOUNT_NO, null, null, null, null, null, KEY_TIME + " DESC");
            c.moveToFirst();
            List<DMConvoEntry> entries = new ArrayList<DMConvoEntry>();

            for (int i = 0; i < c.getCount(); i++) {
                long uid = c.getLong(c.getColumnIndexOrThrow(KEY_UID));
                String screenname = c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_NAME));
                long time = c.getLong(c.getColumnIndexOrThrow(KEY_TIME));
                String latestText = c.getString(c.getColumnIndexOrThrow(KEY_TEXT));
                String profilePicUrl = c.getString(c.getColumnIndexOrThrow(KEY_PROFILE_PIC_URL));
                DMConvoEntry entry = new DMConvoEntry(screenname, uid, profilePicUrl, latestText, time);
                entries.add(entry);
                c.moveToNext();
            }
            c.close();
            db.close();
            return entries;
        }
    }

    public void addUnread(String screenName,int ACCOUNT_NO){
        synchronized (lock) {


            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_DIRECTMESSAGE_UNREAD + ACCOUNT_NO + "(" + KEY_SCREEN_NAME + " TEXT PRIMARY KEY" + ")");
            ContentValues values = new ContentValues();
            values.put(KEY_SCREEN_NAME, screenName);
            db.insertWithOnConflict(TABLE_DIRECTMESSAGE_UNREAD + ACCOUNT_NO, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close();
        }
    }

    public void deleteUnread(String screenname,int ACCOUNT_NO){
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_DIRECTMESSAGE_UNREAD + ACCOUNT_NO + "(" + KEY_SCREEN_NAME + " TEXT PRIMARY KEY" + ")");
            db.delete(TABLE_DIRECTMESSAGE_UNREAD + ACCOUNT_NO, KEY_SCREEN_NAME + "=?", new String[]{screenname});

            db.close();
        }
    }

    public List<String>getAllUnread(int ACCOUNT_NO){
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("CREATE TABLE if not exists " + TABLE_DIRECTMESSAGE_UNREAD + ACCOUNT_NO + "(" + KEY_SCREEN_NAME + " TEXT PRIMARY KEY" + ")");
            Cursor c = db.query(TABLE_DIRECTMESSAGE_UNREAD + ACCOUNT_NO, null, null, null, null, null, null);
            c.moveToFirst();
            List<String> unreads = new ArrayList<String>();
            for (int i = 0; i < c.getCount(); i++) {
                String screenName = c.getString(c.getColumnIndexOrThrow(KEY_SCREEN_NAME));
                unreads.add(screenName);
                c.moveToNext();
            }
            db.close();
            return unreads;
        }
    }
    public List<AskDirectMessage> getAllDirectMessage(String screen_name,int ACCOUNT_NO){
        synchronized (lock) {
            List<AskDirectMessage> list = new ArrayList<AskDirectMessage>();
            List<AskDirectMessage> sent = getSentDirectMessagesList(ACCOUNT_NO);
            List<AskDirectMessage> received = getReceivedDirectMessagesList(ACCOUNT_NO);
            for (int i = 0; i < sent.size(); i++) {
                AskDirectMessage temp = sent.get(i);
                if (temp.getSenderScreenName().equals(screen_name)) {
                    list.add(temp);
                }
            }

            for (int i = 0; i < received.size(); i++) {
                AskDirectMessage temp = received.get(i);
                if (temp.getSenderScreenName().equals(screen_name)) {
                    list.add(temp);
                }
            }
            Collections.sort(list, AskDirectMessage.timeComparator);

            return list;
        }
    }

 }
