/*
 * Carries data out of the older history schema. Image blobs stored in the tabs, webinfo and
 * favorited rows are decoded and handed to the bitmap, favicon and image caches. Those three
 * tables are then rebuilt without the old columns: each is renamed, recreated and refilled by
 * copying rows. The export methods must run before the rebuilds, because the rebuilt tables lose
 * the screenshot and favicon columns. The two transaction methods share one static flag, so a
 * rebuild opens and commits its own transaction only when no transaction is already active.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.UUID;

public class HistoryDbMigrations {

    /**
     * This flag is set only when beginTransaction issued BEGIN itself, and it tells
     * commitTransaction whether the COMMIT belongs to this class. It is static and shared, so
     * begin and commit calls must be paired and never interleaved.
     */
    private static boolean transactionStarted = false;

    public static void beginTransaction(SQLiteDatabase db) {
        // When the database already reports a transaction, as inside SQLiteOpenHelper's onUpgrade,
        // no BEGIN is sent and the flag stays false. The matching commit then does nothing, and
        // the outer transaction commits or rolls back the whole upgrade.
        if (!db.inTransaction()) {
            transactionStarted = true;
            db.execSQL("BEGIN TRANSACTION;");
        }
    }

    public static void commitTransaction(SQLiteDatabase db) {
        if (transactionStarted) {
            transactionStarted = false;
            db.execSQL("COMMIT;");
        }
    }

    /**
     * Each tab's image is saved under the tab's UUID string, rebuilt from the two long halves
     * stored in separate columns.
     */
    public static void migrateTabScreenshots(SQLiteDatabase db) {
        final Cursor c = db.rawQuery("SELECT tabs.uuid_mostsigbits, tabs.uuid_leastsigbits, tabs.screenshot FROM tabs;", null);
        while (c.moveToNext()) {
            Long uuidBitsMostSig = c.getLong(c.getColumnIndex("uuid_mostsigbits"));
            Long uuidBitsLeastSig = c.getLong(c.getColumnIndex("uuid_leastsigbits"));
            UUID uuid = new UUID(uuidBitsMostSig, uuidBitsLeastSig);
            Bitmap screenshot = BitmapUtils.decodeBytes(c.getBlob(c.getColumnIndex("screenshot")));
            // A blob that decodes to null (missing or unreadable) is skipped, and no cache entry
            // is written for it.
            if (screenshot != null)
                BitmapLoader.getInstance().saveScaledBitmap(uuid.toString(), Bitmap.createBitmap(screenshot), null);
        }
        c.close();
    }

    public static void migrateFavicons(SQLiteDatabase db) {
        final Cursor c = db.rawQuery("SELECT favicon_hash, favicon FROM webinfo;", null);
        while (c.moveToNext()) {
            // Favicons are keyed by favicon_hash, so several pages that share a hash write to the
            // same key more than once.
            Integer faviconHash = c.getInt(c.getColumnIndex("favicon_hash"));
            Bitmap favicon = BitmapUtils.decodeBytes(c.getBlob(c.getColumnIndex("favicon")));
            if (favicon != null)
                FaviconCache.getInstance().saveIcon(faviconHash, Bitmap.createBitmap(favicon), null);
        }
        c.close();
    }

    public static void migrateFavoritedScreenshots(SQLiteDatabase db) {
        // This is an inner join on url_hash, so a favorited row with no matching webinfo row is
        // not exported. The image is keyed by the page URL.
        final Cursor c = db.rawQuery("SELECT url, favorited.screenshot FROM webinfo, favorited WHERE webinfo.url_hash=favorited.url_hash;", null);
        while (c.moveToNext()) {
            String url = c.getString(c.getColumnIndex("url"));
            Bitmap screenshot = BitmapUtils.decodeBytes(c.getBlob(c.getColumnIndex("screenshot")));
            if (screenshot != null)
                ImageLoader.getInstance().saveImage(url, Bitmap.createBitmap(screenshot), null);
        }
        c.close();
    }

    public static void migrateFavorited(SQLiteDatabase db) {
        // This is a rebuild by rename, create, copy and drop. The new table declares only four
        // columns, so any other column, such as screenshot, is left behind and dropped with the
        // backup.
        beginTransaction(db);
        db.execSQL("ALTER TABLE favorited RENAME TO favorited_backup;");
        db.execSQL("create table favorited ( url_hash integer primary key, title text,title_normalized text,sort long)");
        db.execSQL("INSERT INTO favorited SELECT url_hash, title,title_normalized,sort FROM favorited_backup;");
        db.execSQL("DROP TABLE favorited_backup;");
        commitTransaction(db);
    }

    public static void migrateTabs(SQLiteDatabase db) {
        beginTransaction(db);
        db.execSQL("ALTER TABLE tabs RENAME TO tabs_backup;");
        // The webview_state column is kept at this step; WebviewStateMigrations exports and
        // removes it at version 8.
        db.execSQL("create table tabs ( " +
                "uuid_mostsigbits LONG," +
                "uuid_leastsigbits LONG," +
                "url_hash integer, " +
                "webview_state BLOB, " +
                "uuid_referer_mostsigbits LONG," +
                "uuid_referer_leastsigbits LONG," +
                "sort INTEGER)");
        // The INSERT names no target columns, so the select list must follow the new table's
        // column order exactly.
        db.execSQL("INSERT INTO tabs SELECT " +
                "uuid_mostsigbits," +
                "uuid_leastsigbits," +
                "url_hash, " +
                "webview_state, " +
                "uuid_referer_mostsigbits," +
                "uuid_referer_leastsigbits," +
                "sort FROM tabs_backup;");
        db.execSQL("DROP TABLE tabs_backup;");
        commitTransaction(db);
    }

    public static void migrateWebinfo(SQLiteDatabase db) {
        beginTransaction(db);
        db.execSQL("ALTER TABLE webinfo RENAME TO webinfo_backup;");
        db.execSQL("create table webinfo ( url_hash integer primary key, title TEXT,title_normalized TEXT,url TEXT,favicon_hash integer,visit_count integer DEFAULT 0 )");
        // visit_count is not in the column list, so every copied row gets its default of 0.
        db.execSQL("INSERT INTO webinfo (url_hash, title,title_normalized,favicon_hash,url) SELECT url_hash, title,title_normalized,favicon_hash,url FROM webinfo_backup;");
        db.execSQL("DROP TABLE webinfo_backup;");
        commitTransaction(db);
    }
}
