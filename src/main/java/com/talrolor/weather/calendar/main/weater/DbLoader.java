/*
 * Unpacks the bundled location database from a 7z asset into the app's database directory, once
 * per database version. unpackDatabase guards the work with a lock file placed beside the
 * databases. It skips the work when a one-byte version file matches and the database already
 * exists. Otherwise it deletes the old file, extracts the archive, checks that the result opens
 * and holds at least one table, and only then writes the version file. preload swallows every
 * exception, while preloadLocationDb lets IOException reach its caller.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.solnevik.zip.SevenZipExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DbLoader {

    public static final String DREAMS_DB_NAME = "dreams.db";
    public static final String LOCATION_DB_NAME = "location.db";
    public static final String SAA_DB_NAME = "saa.db";
    public static final int LOCATION_DB_VERSION = 30;
    public static final int DREAMS_DB_VERSION = 31;
    public static final int SAA_DB_VERSION = 30;
    private static final String TAG = "DBLoader";
    static final Boolean DEBUG = false;

    /**
     * Opens the file read-only and counts the rows of sqlite_master whose type is 'table'. Zero
     * tables, or any exception such as a missing or corrupt file, gives false. A null file counts
     * as valid.
     */
    private static boolean isDatabaseValid(File dbFile) {
        if (dbFile == null) {
            return true;
        }

        boolean isValid = false;

        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            // Both the cursor and the database handle are closed below.
            database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY);

            cursor = database.rawQuery("select * from sqlite_master where type=?", new String[]{"table"});

            if (cursor != null) {
                isValid = cursor.getCount() > 0;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return isValid;
    }

    /**
     * 预读数据库
     */
    public static void preload(Context context) {
        // Failures are only logged, so an unpack that goes wrong does not reach the caller. The
        // version file is written only after a successful unpack, so a later call tries again.
        try {
            preloadLocationDb(context);
        } catch (Exception ex) {
            Log.e(TAG, "preload", ex);
        }

    }

    private static boolean isLockStale(File lockFile) {
        // A lock whose timestamp is more than one minute away from now, in either direction,
        // counts as left behind. It is deleted so that a new unpack can start.
        boolean stale = lockFile != null && lockFile.exists() && Math.abs(lockFile.lastModified() - System.currentTimeMillis()) > DateUtils.MINUTE_IN_MILLIS;
        if (stale)
            lockFile.delete();
        return stale;
    }

    public static void preloadLocationDb(Context context) throws IOException {
        unpackDatabase(context, LOCATION_DB_NAME, "databases/location.7z",
                LOCATION_DB_VERSION);
    }


    /**
     * 释放数据库
     *
     * @param dbName     数据库名称
     * @param assetPath  压缩包路径
     * @param dbVersion  数据库版本
     */
    private static void unpackDatabase(Context context, String dbName, String assetPath,
                                       int dbVersion) throws IOException {
        if (DEBUG) {
            Log.i(TAG, "释放数据库  " + dbName);
        }
        // Takes the text before the first dot; for example, "location.db" gives "location", which
        // names the "locationdbpreload.lock" and "location.version" files. A name without a dot
        // throws StringIndexOutOfBoundsException.
        String name = dbName.substring(0, dbName.indexOf("."));
        File lockFile = null;

        // Resolves to a path inside the app's database directory. That directory is the parent of
        // the lock and version files and is also the extraction target.
        File dbPathFile = context.getDatabasePath(".");
        //尝试锁文件
        try {
            lockFile = new File(dbPathFile, name + "dbpreload.lock");
            if (lockFile.exists() && !isLockStale(lockFile)) {
                Log.i(TAG, "别人在放数据库" + dbName);
                return;
            }
            // Only the caller that creates the lock goes on; one that loses the race returns.
            if (!lockFile.createNewFile()) {
                return;
            }
            // Stamps the lock with the current time, so isLockStale measures its age from this
            // moment.
            if (lockFile.exists()) {
                lockFile.setLastModified(System.currentTimeMillis());
            }
        } catch (Exception ex) {
            //创建锁文件失败。 无视掉
        }


        try {
            File verFile = new File(dbPathFile, name + ".version");
            File dbPath = context.getDatabasePath(dbName);
            if (verFile.exists()) {
                int version;
                try (FileInputStream in = new FileInputStream(verFile)) {
                    // Reads a single byte, 0 to 255, or -1 for an empty file. It is compared with
                    // the byte written after a successful unpack, for example 30 for
                    // LOCATION_DB_VERSION.
                    version = in.read();
                }
                if (version == dbVersion && dbPath.exists()) {
                    //无需释放。
                    if (DEBUG) {
                        Log.i(TAG, "无需释放数据库" + dbName + " ver:" + version + " path:" + dbPath);
                    }
                    return;
                }
            }


            if (DEBUG) {
                Log.i(TAG, "开始解压数据库" + dbName);
            }

            // Removing the old file first means a failed extraction leaves nothing at dbPath.
            // isDatabaseValid then returns false, and the old version file does not get refreshed.
            if (dbPath.exists()) {
                dbPath.delete();
            }

            // Unpack required databases.
            boolean copySuccess = SevenZipExtractor.extractAsset(context, assetPath, dbPathFile.getAbsolutePath()) == 0;

            // Validity is checked on dbPath, so the archive must yield a file named dbName in the
            // database directory. On failure no version file is written, so the next call unpacks
            // again.
            if (copySuccess && isDatabaseValid(dbPath)) {
                if (DEBUG) {
                    Log.i(TAG, "释放数据库---成功" + dbName);
                }
                try (FileOutputStream out = new FileOutputStream(verFile)) {
                    // Only the low byte is stored, which matches the single-byte read above.
                    out.write(dbVersion & 0xFF);
                }
            } else {
                if (DEBUG) {
                    Log.i(TAG,
                            "释放数据库---失败：" + dbPathFile.getAbsolutePath() + " " + dbName + " "
                                    + SevenZipExtractor.extractAsset(context, assetPath, dbPathFile.getAbsolutePath()));
                }
            }
        } finally {
            // Only the caller that created the lock reaches here, or one whose lock could not be
            // made at all.
            if (lockFile != null && lockFile.exists()) {
                lockFile.delete();
            }
        }


    }
}
