/*
 * Reads and writes the self_choice table through one process-wide instance backed by
 * DatabaseHelper. Every public method takes the same lock, opens a writable database, does its
 * work and closes the database again, so calls on this instance run one at a time. Rows are
 * matched by name, and the pos column sets their order, which getAllTickers returns ascending.
 */
package com.brilazo.bittrex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.ArrayList;
import java.util.List;

public class SelfChoiceDao {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SelfChoiceDao instance;
    private DatabaseHelper dbHelper;
    /**
     * Shared by every database method, so reads and writes made through this instance never
     * interleave.
     */
    private Object lock = new Object();

    private SelfChoiceDao(Context context) {
        // Keeping the application context means the helper does not hold on to a shorter-lived
        // context such as an activity.
        this.dbHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public static SelfChoiceDao getInstance(Context context) {
        if (null == instance) {
            synchronized (SelfChoiceDao.class) {
                if (null == instance) {
                    instance = new SelfChoiceDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void addTicker(TickerInfo tickerInfo) {
        synchronized (lock) {
            // new entry goes after the current highest position
            String sql = "values(?" +
                    ",(select case when max(pos) is null then 0 else max(pos) end from self_choice)+1)";

            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                // The subquery yields 0 on an empty table, so the first entry gets pos 1; if
                // positions 0, 1 and 2 exist, the new row gets 3. Only marketName is bound, and a
                // failed insert is logged and swallowed.
                db.execSQL("insert into self_choice(name,pos)" + sql, new Object[]{tickerInfo.marketName});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeResources(db, null);
            }
        }
    }

    /**
     * For each entry, sets pos on every row whose name matches; when no row matched, inserts a new
     * row with that name and pos. All entries share one transaction.
     */
    public void upsertTickers(List<TickerInfo> tickerInfos) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (TickerInfo info : tickerInfos) {
                    ContentValues cv = new ContentValues();
                    cv.put("pos", info.precision);
                    int updatedRows = db.update("self_choice", cv, "name = ? ", new String[]{info.marketName});
                    if (updatedRows <= 0) {
                        cv = new ContentValues();
                        cv.put("name", info.marketName);
                        cv.put("pos", info.precision);
                        db.insert("self_choice", null, cv);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeResources(db, null);
            }
        }
    }

    /**
     * Deletes the rows matching each entry's name in one transaction; a name with no row is simply
     * skipped.
     */
    public void removeTickers(List<TickerInfo> tickerInfos) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (TickerInfo info : tickerInfos) {
                    db.delete("self_choice", "name = ?", new String[]{info.marketName});
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeResources(db, null);
            }
        }
    }

    public void removeTicker(TickerInfo tickerInfo) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("self_choice", "name = ?", new String[]{tickerInfo.marketName});
            db.close();
        }
    }

    public List<TickerInfo> getAllTickers() {
        // Stays null when the table is empty or the query throws, so callers get null rather than
        // an empty list.
        List<TickerInfo> allTickers = null;
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query("self_choice", null, null, null, null, null, "pos ASC");
                if (cursor == null || cursor.getCount() <= 0) {
                    return allTickers;
                }
                allTickers = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    TickerInfo info = new TickerInfo();
                    info.marketName = cursor.getString(cursor.getColumnIndex("name"));
                    info.precision = cursor.getInt(cursor.getColumnIndex("pos"));
                    info.marketKey = info.marketName;
                    // Keeps the text after the first dash, so USDT-BTC gives BTC; with no dash
                    // indexOf returns -1, so the whole name is kept.
                    info.quoteCurrency = info.marketKey.substring(info.marketKey.indexOf("-") + 1);
                    info.priceText = "--";
                    allTickers.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeResources(db, cursor);
            }
            return allTickers;
        }
    }

    public boolean hasTicker(String marketName) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.query("self_choice", null, "name = ?", new String[]{marketName}, null, null, null);
            boolean isExist = false;
            // Any matching row counts, so duplicate names still give true.
            if (null != cursor && cursor.getCount() > 0) {
                isExist = true;
            }
            closeResources(db, cursor);
            return isExist;
        }
    }

    /**
     * Either argument may be null; each non-null one is closed, the database first.
     */
    private void closeResources(SQLiteDatabase db, Cursor cursor) {
        if (null != db) {
            db.close();
        }
        if (null != cursor) {
            cursor.close();
        }
    }
}
