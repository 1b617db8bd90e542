/*
 * Keeps the app's SQLite database in step with a prebuilt database shipped in the APK assets,
 * whose version is read from the leading digits of the asset's filename. The single shared
 * instance probes the on-disk database once at construction to learn its version. Each
 * getReadableDatabase or getWritableDatabase call then goes through initializeDb. initializeDb
 * copies the asset over the on-disk file when that file is missing or its version differs, reopens
 * it in the requested mode and caches the handle. existingDb and existingDbVersion are the state
 * shared across calls, and after a replacement the stored virtual suggestion table count in shared
 * preferences is cleared.
 */
package com.dorlavex.core.utils.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import com.dorlavex.core.R;
import com.dorlavex.core.utils.L;
import com.dorlavex.core.utils.volley.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbAssetHelper {

    /**
     * Created lazily by getInstance and kept for the process lifetime.
     */
    private static DbAssetHelper instance;
    /**
     * Cached handle, which may be left closed rather than null, so every check also tests isOpen.
     */
    private SQLiteDatabase existingDb;
    /**
     * User version read from the on-disk file, or DOES_NOT_EXIST when the file is absent or cannot
     * be opened.
     */
    private int existingDbVersion;
    private String dbName;
    /**
     * Asset filename and version, resolved once here and used by the synchronous copy path.
     */
    private AssetDbInfo assetDbInfo;

    private final static int DOES_NOT_EXIST = -1;

    /**
     * The probe handle is closed in the finally block, so after construction existingDb is either
     * null or closed, and initializeDb opens its own handle later.
     */
    private DbAssetHelper(final Context context) {
        dbName = context.getString(R.string.dbName);
        assetDbInfo = getAssetDbInfoFromFile(context);
        //if we don't already have a connection to the db & version number, attempt to open the db & version from the filesystem
        if (existingDb == null || existingDbVersion == 0) {
            // open the db if it exists, validate it & and get the version num
            File existingDbFile = context.getDatabasePath(dbName);
            if (!existingDbFile.exists()) {
                existingDb = null;
                existingDbVersion = DOES_NOT_EXIST;
            } else {
                try {
                    existingDb = SQLiteDatabase.openDatabase(existingDbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    existingDbVersion = existingDb.getVersion();
                } catch (SQLiteCantOpenDatabaseException sqLiteCantOpenDatabaseException) {
                    existingDbVersion = DOES_NOT_EXIST;
                } finally {
                    if (existingDb != null) {
                        existingDb.close();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; holding the application context
     * keeps the singleton from retaining an Activity.
     */
    public static synchronized DbAssetHelper getInstance(final Context myContext) {
        if (instance == null) {
            instance = new DbAssetHelper(myContext.getApplicationContext());
        }
        return instance;
    }

    public SQLiteDatabase getReadableDatabase(final Context myContext) {
        return initializeDb(myContext, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getWritableDatabase(final Context myContext) {
        return initializeDb(myContext, SQLiteDatabase.OPEN_READWRITE);
    }


    /**
     * Synchronized so the version check, any copy and the open happen as one step per instance.
     * For example, with 2044 on disk and 2045 in assets, onUpgrade copies the asset, dbChanged
     * becomes true, the new file is opened and its version read, and the preference count is
     * cleared. A read-write handle that is already open is returned even to readers, since only
     * the read-only case is closed below.
     */
    private synchronized SQLiteDatabase initializeDb(final Context myContext, int readWriteType) {
        boolean dbChanged = false;
        int assetDbVersion = assetDbInfo.dbVersion;

        // Any mismatch, higher or lower, leads to the same full copy through one of the three
        // hooks.
        if (existingDbVersion == DOES_NOT_EXIST) {
            onCreate(myContext);
            dbChanged = true;
        } else if (existingDbVersion < assetDbVersion) {
            onUpgrade(myContext, existingDbVersion, assetDbInfo.dbVersion);
            dbChanged = true;
        } else if (existingDbVersion > assetDbVersion) {
            onDowngrade(myContext, existingDbVersion, assetDbInfo.dbVersion);
            dbChanged = true;
        }
        // a handle opened read-only for a reader is closed when a writer asks, and reopened below
        if (existingDb != null && existingDb.isOpen() && existingDb.isReadOnly()
                && readWriteType == SQLiteDatabase.OPEN_READWRITE) {
            existingDb.close();
        }
        /*if we don't have a valid db ref, create one*/
        if (existingDb == null || !existingDb.isOpen()) {
            final File existingDbFile = myContext.getDatabasePath(dbName);
            if (!existingDbFile.exists()) {
                // give the db file time to appear before opening it
                try {
                    // The wait is a fixed 4.5 seconds on the calling thread; an interrupt is only
                    // printed, and the open goes ahead regardless.
                    Thread.sleep(4500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            existingDb = SQLiteDatabase.openDatabase(existingDbFile.getAbsolutePath(), null, readWriteType);
            // Reading the version back from the opened file means the next call compares the asset
            // version with what was actually copied.
            existingDbVersion = existingDb.getVersion();
        }
        if (dbChanged) {
            SharedPreferenceHelper.clearVirtualSuggestionTableCountInfo(myContext);
        }
        return existingDb;
    }

    /**
     * All three hooks perform the same full replacement, and the version arguments are not used.
     */
    public void onCreate(final Context context) {
        copyDbFromAssetSync(context);
    }

    public void onUpgrade(final Context context, int oldVersion, int newVersion) {
        copyDbFromAssetSync(context);
    }


    public void onDowngrade(final Context context, int oldVersion, int newVersion) {
        copyDbFromAssetSync(context);
    }

    /**
     * The cached handle is closed and dropped before its file is deleted, so initializeDb reopens
     * the fresh copy; the path returned by the copy is discarded.
     */
    private void copyDbFromAssetSync(final Context context) {
        if (existingDb != null && existingDb.isOpen()) {
            existingDb.close();
        }
        existingDb = null;   //prevent others from using the db's we're getting rid of...
        replaceSystemDbWithAssetDb(context, assetDbInfo.dbFilename, dbName);
    }

    /**
     * Runs the replacement on a new single-thread executor and looks up the asset info and db name
     * itself rather than using the fields; unlike the sync path it does not close or clear
     * existingDb.
     */
    private void copyDbFromAssetAsync(final Context context) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final AssetDbInfo assetDbInfo = getAssetDbInfoFromFile(context);
                String dbName = context.getString(R.string.dbName);
                replaceSystemDbWithAssetDb(context, assetDbInfo.dbFilename, dbName);
            }
        };
        Executors.newSingleThreadExecutor().execute(runnable);
    }

    /**
     * Scans the root of assets in listing order and takes the first name starting with 20 followed
     * by digits. For a file named 2045_transit.db, group() is the whole name and group(1) is 2045,
     * which becomes the version. A digit run beyond int range makes Integer.valueOf throw
     * NumberFormatException, and no match, including an empty listing from listFiles, ends in an
     * AssertionError.
     */
    public static AssetDbInfo getAssetDbInfoFromFile(Context context) {
        AssetDbInfo assetDbInfo = null;
        String[] dbAssetFilenames = listFiles(context, "");

        for (String filename : dbAssetFilenames) {
            Pattern pattern = Pattern.compile("^(20[0-9]+).*$");  //filename starting with the db version number
            Matcher matcher = pattern.matcher(filename);
            if (matcher.find()) {
                String dbFilename = matcher.group();
                int databaseVersion = Integer.valueOf(matcher.group(1));
                assetDbInfo = new AssetDbInfo(dbFilename, databaseVersion);
                break;
            }
        }
        if (assetDbInfo == null) {
            throw new AssertionError("db Asset file not found");
        }
        return assetDbInfo;
    }

    /**
     * Deletes the on-disk file, recreates it empty and streams the asset into it. A copy
     * IOException removes the file and is rethrown as SQLiteException. Otherwise the output is
     * synced to storage before closing, so an immediate open sees the whole file. Returns the file
     * path, or null if the file no longer exists afterwards.
     */
    @Nullable
    private String replaceSystemDbWithAssetDb(final Context context, final String assetDbFilename, final String systemDbName) {
        final File systemDbFile = context.getDatabasePath(systemDbName);
        systemDbFile.delete();
        try {
            systemDbFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        InputStream stream = null;
        try {
            stream = context.getAssets().open(assetDbFilename);
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        // Parent directories are created before the output stream opens, since on a fresh install
        // the databases directory may not exist yet.
        systemDbFile.getParentFile().mkdirs();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(systemDbFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            FileUtils.CopyStream(stream, fileOutputStream);
        } catch (IOException e) {
            // The partial copy is removed so it is never opened as the database, and the failure
            // reaches the caller. The next call copies again.
            systemDbFile.delete();
            throw new SQLiteException("copying the asset database " + assetDbFilename + " failed", e);
        } finally {
            try {
                fileOutputStream.getFD().sync();
                fileOutputStream.flush();
            } catch (Exception exception) {
                L.printStackTrace(exception);
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception exception) {
                L.printStackTrace(exception);
            }
        }
        if (!systemDbFile.exists()) {
            return null;
        }
        return systemDbFile.getAbsolutePath();
    }

    /**
     * Returns a two-element array whose second element is the last slash-separated segment of the
     * path.
     */
    private static String[] splitToFilename(File file) {
        String[] path = file.getPath().split("/");
        StringBuilder filename = new StringBuilder();
        int lastFile = path.length - 1;

        for (int i = 0; i < lastFile; i++) {
            filename.append(path[i] + File.separator);
        }
        filename.deleteCharAt(lastFile);
        return new String[]{filename.toString(), path[lastFile]};
    }

    /**
     * An IOException from AssetManager is printed and an empty array is returned, so callers see
     * no files instead of an error.
     */
    private static String[] listFiles(final Context context, final String assetPath) {
        final AssetManager myAssets = context.getAssets();
        String[] filenames = new String[0];
        try {
            filenames = myAssets.list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filenames;
    }

    /**
     * Filename and version parsed from the asset name; both fields are public and mutable.
     */
    public static class AssetDbInfo {
        public int dbVersion;
        public String dbFilename;

        public AssetDbInfo(String dbFilename, int dbVersion) {
            this.dbFilename = dbFilename;
            this.dbVersion = dbVersion;
        }
    }

}
