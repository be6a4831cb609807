/*
 * Creates and versions a local SQLite database holding one table, self_choice, of named entries
 * with an integer position. On first creation the table is built and then seeded with three market
 * pairs in a single transaction. On a version change the table is dropped and rebuilt, but the
 * seed rows are not added again.
 */
package com.brilazo.bittrex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bittrex_db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Builds one entry per pair, passing its array index to the constructor, then inserts every
     * row inside one transaction so the three inserts are written together.
     */
    private void seedDefaults(SQLiteDatabase db) {
        String[] defaultTickers = new String[]{
                "USDT-BTC",
                "USDT-ETH",
                "BTC-ETH"
        };
        List<TickerInfo> infos = new ArrayList<>();
        for (int i = 0; i < defaultTickers.length; i++) {
            infos.add(new TickerInfo(defaultTickers[i], i));
        }
        try {
            db.beginTransaction();
            for (TickerInfo info : infos) {
                ContentValues cv = new ContentValues();
                cv.put("name", info.marketKey);
                cv.put("pos", info.precision);
                db.insert("self_choice", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS self_choice( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pos INTEGER );";
        db.execSQL(sql);
        seedDefaults(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards all stored rows, and because seedDefaults is not called here
        // the rebuilt table starts empty.
        String sql = "DROP TABLE IF EXISTS self_choice";
        db.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS self_choice( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pos INTEGER );";
        db.execSQL(sql);
    }
}
