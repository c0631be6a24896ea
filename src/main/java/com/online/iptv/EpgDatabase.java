/*
 * Creates and opens the local programme store that EpgLoader fills: one table, programm, keyed by
 * channel name, with start and end times and a day string.
 */
package com.online.iptv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Телепрограмма: передачи каналов с началом и концом на шкале toEpgTime и датой в GMT+03:00.
 */
public class EpgDatabase extends SQLiteOpenHelper {

    public SQLiteDatabase database;

    public EpgDatabase(Context context) {
        super(context, "epg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE programm (channel TEXT, title TEXT, start INTEGER, end INTEGER, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public EpgDatabase open() {
        // Kept in the public field for callers to use directly; each open must be paired with
        // close().
        database = getWritableDatabase();
        return this;
    }
}
