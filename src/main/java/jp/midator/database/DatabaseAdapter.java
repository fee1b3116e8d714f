/*
 * Keeps an SQLite table holding a passcode and a flag for whether it has been entered. On first
 * open the table is created with one default row; checkPasscode compares a string with the stored
 * passcode and on a match sets the flag, which isEntered then reports. Each method opens its own
 * database handle and closes it before returning.
 */
package jp.midator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseAdapter extends SQLiteOpenHelper {

    private final String TABLE_NAME_PASSCODE     = "passcode";
    private static final String DATABASE_NAME    = "midator.db";
    /**
     * Methods read columns by position (1 for passcode, 2 for entered), so this order must match
     * the table definition.
     */
    private final String[] COLUMNS_PASSCODE      = { "id", "passcode", "entered" };

    public DatabaseAdapter(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising the version leaves the existing
        // table unchanged.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String CREATE_TABLE    = 
                "CREATE TABLE "     + TABLE_NAME_PASSCODE + 
                " ("                +
                "id INTEGER "       + "PRIMARY KEY AUTOINCREMENT, " + 
                "passcode TEXT, "   + 
                "entered INTEGER"   + 
                ")";
        db.execSQL(CREATE_TABLE);

        // Seeds one row with entered 0, so isEntered is false until a matching passcode has been
        // checked.
        final String INSERT_DEFAULT_DATA = "INSERT INTO "+TABLE_NAME_PASSCODE+" (passcode, entered) VALUES (\"0118\", 0)";
        db.execSQL(INSERT_DEFAULT_DATA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) { 
        // none
    }
    
    public boolean isEntered() {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_PASSCODE, COLUMNS_PASSCODE, null, null, null, null, null);
        // Only the first row is read; an empty table gives false.
        if(cursor.moveToFirst()) {
            if (cursor.getInt(2) == 1) {
                result = true;
            }
        }
        if(cursor.isClosed() == false || cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }

    private void updateIsEntered() {
        Log.d("Video Sticker", "UPdateing");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // SQLite's INTEGER affinity stores the string "1" as the integer 1, which isEntered reads
        // with getInt.
        values.put(COLUMNS_PASSCODE[2], "1");
        // No where clause, so every row in the table is marked entered.
        db.update(TABLE_NAME_PASSCODE, values, null, null);
        db.close();
    }
    
    public boolean checkPasscode(String passcode) {
        boolean result = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME_PASSCODE, COLUMNS_PASSCODE, null, null, null, null, null);
        if(cursor.moveToFirst()) {
            // Exact, case-sensitive comparison; on a match the flag is written while this cursor
            // is still open.
            if (cursor.getString(1).equals(passcode)) {
                updateIsEntered();
                result = true;
            } else {
                result = false;
            }
        }
        if(cursor.isClosed() == false || cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }
}
