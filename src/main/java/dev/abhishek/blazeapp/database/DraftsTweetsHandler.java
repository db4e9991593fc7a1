package dev.abhishek.blazeapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dev.abhishek.blazeapp.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftsTweetsHandler extends SQLiteOpenHelper {

    private static final String TABLE_NAME="tweetdraftstable";
    private static final String KEY_TEXT="text";
    private static final String KEY_SEND_TIME="sendtime";
    private static final String KEY_MEDIA_URL="mediaurl";
    private static final String KEY_TIME="time";
    private static final String DATABASE_NAME="draftstweetsdatabase";
    public static final String lock="Lock";

    private static DraftsTweetsHandler instance = null;

    public static synchronized  DraftsTweetsHandler getHandler() {
        if (instance == null)
            instance = new DraftsTweetsHandler(MyApp.getContext());

        return instance;
    }

    public DraftsTweetsHandler(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String create="CREATE TABLE if not exists "+TABLE_NAME+"("+KEY_TEXT+" TEXT,"+
                KEY_SEND_TIME+" TIMESTAMP,"+KEY_MEDIA_URL+" TEXT,"+KEY_TIME
                +" TIMESTAMP"+")";
        sqLiteDatabase.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void add(AskTweetDraft draft){
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_MEDIA_URL, draft.getMediaUrl());
            values.put(KEY_SEND_TIME, draft.getSendTime());
            values.put(KEY_TEXT, draft.getText());
            values.put(KEY_TIME, System.currentTimeMillis());
            db.insert(TABLE_NAME, null, values);
            db.close();
        }
    }

    public List<AskTweetDraft> getAll(){
        synchronized (lock) {
            SQLiteDatabase db = this.getReadableDatabase();
            List<AskTweetDraft> list = new ArrayList<AskTweetDraft>();
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, KEY_TIME + " DESC");
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                String text = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT));
                long time = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIME));
                long sendTime = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_SEND_TIME));
                String mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow(KEY_MEDIA_URL));
                int[] accounts = {0};
                AskTweetDraft draft = new AskTweetDraft(text, time, sendTime, mediaUrl, accounts);
                list.add(draft);
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        }
    }

    public int remove(AskTweetDraft draft){
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_NAME, KEY_TIME + "=" + draft.getTime(), null);
            db.close();
            if (draft.getMediaUrl().length() > 0) {
                File toRemove = new File(draft.getMediaUrl());
                if (toRemove.exists()) {
                    toRemove.delete();
                }
            }
            return 0;
        }
    }
}
