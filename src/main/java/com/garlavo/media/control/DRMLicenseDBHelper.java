/*
 * Keeps DRM offline license records in an SQLite table keyed by content URL, with an activation
 * time, a downloaded file path and a key set id for each row. insertLicense creates a row with
 * activation -1 and an empty path, and updateDownloadFilePath then attaches the file path.
 * Queries, deletion and activation all look rows up by that path, and updateLicenseActivation
 * records activation only once. queryLicenseDetails combines the stored row with the remaining
 * durations from OfflineLicenseHelper to build a LicenseDetails with an expiry date.
 */
package com.garlavo.media.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import com.garlavo.media.core.OfflineLicenseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * @ClassName DRMLicenseDBHelper
 * @Description Datasheet access utilities for DRM offline license
 */

class DRMLicenseDBHelper extends SQLiteOpenHelper {

    private static class LicenseTable implements BaseColumns {
        static final String TABLE_NAME = "license";
        static final String COLUMN_URL = "url";
        static final String COLUMN_ACTIVATION_TIME = "activation_time";
        static final String COLUMN_OFFLINE_PATH = "offline_path";
        static final String COLUMN_KEYSET_ID = "keyset_id";
    }

    private static final String QUERY_WHERECLAUSE_URL = LicenseTable.COLUMN_URL + "=?";
    private static final String QUERY_WHERECLAUSE_FILE = LicenseTable.COLUMN_OFFLINE_PATH + "=?";
    private static final String[] QUERY_COLUMNS = {LicenseTable.COLUMN_URL, LicenseTable.COLUMN_ACTIVATION_TIME, LicenseTable.COLUMN_OFFLINE_PATH, LicenseTable.COLUMN_KEYSET_ID};

    /**
     * URL is the primary key, so the table holds at most one row per URL.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + LicenseTable.TABLE_NAME + " (" +
                    LicenseTable.COLUMN_URL + " TEXT PRIMARY KEY NOT NULL," +
                    LicenseTable.COLUMN_ACTIVATION_TIME + " INTEGER," +
                    LicenseTable.COLUMN_OFFLINE_PATH + " TEXT," +
                    LicenseTable.COLUMN_KEYSET_ID + " TEXT )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + LicenseTable.TABLE_NAME;

    /**
     * Marks a row whose activation time has not been recorded. updateLicenseActivation matches on
     * this value.
     */
    private static final int DEFAULT_UNSET_VALUE = -1;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "drm.db";

    DRMLicenseDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Upgrading drops and recreates the table, so every stored license is lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public long insertLicense(String dataSourceUrl, String licenseKeySetId) {
        if (TextUtils.isEmpty(dataSourceUrl) || TextUtils.isEmpty(licenseKeySetId))
            return -1;

        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(LicenseTable.COLUMN_URL, dataSourceUrl);
        values.put(LicenseTable.COLUMN_ACTIVATION_TIME, DEFAULT_UNSET_VALUE);
        values.put(LicenseTable.COLUMN_OFFLINE_PATH, "");
        values.put(LicenseTable.COLUMN_KEYSET_ID, licenseKeySetId);

        // CONFLICT_REPLACE makes inserting an existing URL replace the whole row, which resets its
        // activation to -1 and its path to empty. Returns the row id, or -1 for empty input.
        return db.insertWithOnConflict(LicenseTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public int deleteLicense(String downloadedFilePath) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row with this path and returns how many were removed.
        return db.delete(LicenseTable.TABLE_NAME, QUERY_WHERECLAUSE_FILE, new String[]{downloadedFilePath});
    }

    public String queryLicenseKeySetId(String downloadedFilePath) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(LicenseTable.TABLE_NAME, new String[]{LicenseTable.COLUMN_KEYSET_ID}, QUERY_WHERECLAUSE_FILE, new String[]{downloadedFilePath}, null, null, null);

        if (c == null)
            return null;

        if (c.getCount() <= 0) {
            c.close();
            return null;
        }

        String licenseKeySetIdString;

        // The path is not unique, so several rows may match. Only the last row in cursor order is
        // used.
        c.moveToLast();
        licenseKeySetIdString = c.getString(c.getColumnIndex(LicenseTable.COLUMN_KEYSET_ID));
        c.close();

        return licenseKeySetIdString;
    }

    public LicenseDetails queryLicenseDetails(String downloadedFilePath) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query(LicenseTable.TABLE_NAME, QUERY_COLUMNS, QUERY_WHERECLAUSE_FILE, new String[]{downloadedFilePath}, null, null, null);

        if (c == null)
            return null;

        if (c.getCount() <= 0) {
            c.close();
            return null;
        }

        LicenseDetails details = null;
        String dataSourceUrl;
        long activationTime;
        byte[] licenseKeySetId;

        c.moveToLast();
        dataSourceUrl = c.getString(c.getColumnIndex(LicenseTable.COLUMN_URL));
        // Read with getInt and widened to long.
        activationTime = c.getInt(c.getColumnIndex(LicenseTable.COLUMN_ACTIVATION_TIME));
        String licenseKeySetIdString = c.getString(c.getColumnIndex(LicenseTable.COLUMN_KEYSET_ID));
        c.close();


        if (TextUtils.isEmpty(licenseKeySetIdString))
            return null;

        // Converts the stored string to bytes with the platform default charset, and these bytes
        // are used as the key set id.
        licenseKeySetId = licenseKeySetIdString.getBytes();

        OfflineLicenseHelper licenseHelper = new OfflineLicenseHelper();

        // The pair's first value is passed to getExpiryDate as remaining seconds, and its second
        // is stored as playTime. A null pair gives no details.
        Pair<Long, Long> pair = licenseHelper.getLicenseDurationRemainingSec(licenseKeySetId);

        if (pair == null)
            return null;

        details = new LicenseDetails(getExpiryDate(pair.first));
        // Only a positive activation time counts as active, so both the -1 sentinel and 0 are
        // inactive.
        details.active = activationTime <= 0 ? false : true;
        details.keySetId = licenseKeySetId;
        details.playTime = pair.second;

        return details;
    }

    /**
     * Returns the current time when no duration remains. For example, 3600 seconds becomes
     * 3,600,000 ms added to now. If the multiplication or the addition would overflow, the result
     * clamps to Long.MAX_VALUE.
     */
    private Date getExpiryDate(long licenseDurationRemainingSec) {
        if (licenseDurationRemainingSec <= 0) {
            return new Date();
        }

        long remainingMs;
        try {
            remainingMs = multiplyExact(licenseDurationRemainingSec, 1000L);
        } catch (ArithmeticException e) {
            return new Date(Long.MAX_VALUE);
        }
        long currentMs = System.currentTimeMillis();
        if (Long.MAX_VALUE - currentMs > remainingMs) {
            return new Date(currentMs + remainingMs);
        } else {
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * If both absolute values fit in 31 bits, the product cannot overflow and is returned without
     * a check. Otherwise dividing back must give x. For example, x = 2^40 and y = 2^30 wraps to r
     * = 0, and 0 / 2^30 != x, so it throws.
     */
    public static long multiplyExact(long x, long y) {
        long r = x * y;
        long ax = Math.abs(x);
        long ay = Math.abs(y);
        if (((ax | ay) >>> 31 != 0)) {
            // Some bits greater than 2^31 that might cause overflow
            // Check the result using the divide operator
            // and check for the special case of Long.MIN_VALUE * -1
            if (((y != 0) && (r / y != x)) ||
                    (x == Long.MIN_VALUE && y == -1)) {
                throw new ArithmeticException("long overflow");
            }
        }
        return r;
    }

    public void updateDownloadFilePath(String dataSourceUrl, String downloadedFilePath) {
        if (TextUtils.isEmpty(dataSourceUrl) || TextUtils.isEmpty(downloadedFilePath))
            return;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LicenseTable.COLUMN_OFFLINE_PATH, downloadedFilePath);
        // Sets the path on the row with this URL. Empty arguments leave the table unchanged.
        db.updateWithOnConflict(LicenseTable.TABLE_NAME, values, QUERY_WHERECLAUSE_URL, new String[]{dataSourceUrl}, SQLiteDatabase.CONFLICT_REPLACE);
    }


    public void updateLicenseActivation(String downloadedFilePath, long keySetActivationTime) {

        if (TextUtils.isEmpty(downloadedFilePath) || keySetActivationTime < 0)
            return;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(LicenseTable.COLUMN_ACTIVATION_TIME, keySetActivationTime);
        // The extra condition matches only rows whose activation is still -1, so the first
        // recorded time is never overwritten. Negative times are rejected, so -1 cannot be written
        // back.
        String whereClause = QUERY_WHERECLAUSE_FILE + " AND " + LicenseTable.COLUMN_ACTIVATION_TIME + "=" + DEFAULT_UNSET_VALUE;
        db.updateWithOnConflict(LicenseTable.TABLE_NAME, values, whereClause, new String[]{downloadedFilePath}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Parses a UTC timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss'Z'. Returns null for empty or
     * unparsable input.
     */
    private Date parseServerDate(String utcTime) {
        Date parsed = null;
        if (!TextUtils.isEmpty(utcTime)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(UTC);
            try {
                parsed = sdf.parse(utcTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return parsed;
    }
}
