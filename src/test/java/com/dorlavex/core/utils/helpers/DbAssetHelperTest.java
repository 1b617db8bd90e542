/*
 * Tests DbAssetHelper's installed copy of the bundled database: it is replaced when its version
 * differs from the asset's and kept when the versions match, and a writable handle can still be
 * had after a readable one. The helper is a singleton, so its static "instance" field is cleared
 * by reflection, both after each test and whenever a test opens the database as a new app process
 * would.
 */
package com.dorlavex.core.utils.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlavex.core.AppTest;
import com.dorlavex.core.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class DbAssetHelperTest extends AppTest {

    @After
    public void forget() {
        // Clearing the singleton keeps one test's helper from being reused by the next.
        ReflectionHelpers.setStaticField(DbAssetHelper.class, "instance", null);
    }

    /** Opens the installed database as a new process of the app would. */
    private static SQLiteDatabase openInNewProcess(Context context) {
        // Clearing the singleton first makes getInstance build a new helper that looks at the
        // installed file again.
        ReflectionHelpers.setStaticField(DbAssetHelper.class, "instance", null);
        return DbAssetHelper.getInstance(context).getWritableDatabase(context);
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            // A count query always returns exactly one row.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void installedCopyIsReplacedOnlyWhenTheAssetVersionChanged() {
        Context context = context();
        int assetVersion = DbAssetHelper.getAssetDbInfoFromFile(context).dbVersion;
        // The file sits in the app's database directory under the name from R.string.dbName;
        // mkdirs lets openOrCreateDatabase create it.
        File installed = context.getDatabasePath(context.getString(R.string.dbName));
        installed.getParentFile().mkdirs();

        // the copy left by an older release: older version, different content
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(installed, null);
        old.execSQL("CREATE TABLE left_over (x)");
        // One below the asset's version, for example 4 when the asset is 5, marks the copy as
        // outdated.
        old.setVersion(assetVersion - 1);
        old.close();

        SQLiteDatabase db = openInNewProcess(context);
        assertEquals(assetVersion, db.getVersion());
        // The replaced copy holds the asset's three routes.
        assertEquals(3, count(db, "SELECT count(*) FROM routes"));
        // The extra table is gone, so the whole file was replaced rather than upgraded in place.
        assertEquals(0, count(db, "SELECT count(*) FROM sqlite_master WHERE name = 'left_over'"));

        // same version: what the app added to its copy stays
        db.execSQL("CREATE TABLE left_over (x)");
        // At the same version, reopening must keep the table the app added.
        db = openInNewProcess(context);
        assertEquals(1, count(db, "SELECT count(*) FROM sqlite_master WHERE name = 'left_over'"));
    }

    @Test
    public void aWriterAfterAReaderGetsAWritableDatabase() {
        Context context = context();
        DbAssetHelper helper = DbAssetHelper.getInstance(context);
        // Opens a readable database first so the writable request follows a reader on the same
        // helper.
        helper.getReadableDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase(context);
        db.execSQL("CREATE TABLE written (x)");
        assertEquals(1, count(db, "SELECT count(*) FROM sqlite_master WHERE name = 'written'"));
    }
}
