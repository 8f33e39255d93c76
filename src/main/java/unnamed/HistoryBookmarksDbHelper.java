/*
 * Opens the history and bookmarks SQLite database at schema version 8. On a fresh install it
 * creates every table in its current shape; on an older install it moves the schema forward one
 * version at a time. onCreate builds the final schema directly, so it must always match what
 * running every upgrade step produces. Each public step method wraps helpers from other classes
 * and is meant to run from onUpgrade in version order.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryBookmarksDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. A new step
     * must then be added there, and the new schema must also be written into onCreate.
     */
    private static final int CURRENT_VERSION = 8;

    public HistoryBookmarksDbHelper(Context context) {
        super(context, "MailRuBrowser_HistoryBookmarks", null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        DebugLog.debugLog("WebInfoDbOpenHelper", "onCreate");
        db.execSQL("create table webinfo ( url_hash integer primary key, title TEXT,title_normalized TEXT,url TEXT,favicon_hash integer,visit_count integer DEFAULT 0 )");
        // This tabs table has no webview_state column, which matches the shape left by
        // migrateWebviewTables at the end of the upgrade path.
        db.execSQL("create table tabs ( " +
                "uuid_mostsigbits LONG," +
                "uuid_leastsigbits LONG," +
                "url_hash integer, " +
                "uuid_referer_mostsigbits LONG," +
                "uuid_referer_leastsigbits LONG," +
                "sort INTEGER)");
        db.execSQL("create table history ( _id integer primary key autoincrement, url_hash integer,time long)");
        db.execSQL("create table favorited ( url_hash integer primary key, title text,title_normalized text,sort long)");
        db.execSQL("create table quick_access ( _id integer primary key autoincrement, type integer, url text, color integer, position integer unique)");
        db.execSQL("create table webpermission ( origin TEXT primary key, geo INTEGER)");
        // Fresh installs get the same default quick access rows that upgraded installs get through
        // createQuickAccessTable.
        QuickAccessDefaults.insertDefaults(db);
    }

    /**
     * The order matters: the first three calls read image blob columns that the following table
     * rebuilds no longer carry.
     */
    public void migrateHistoryTables(final SQLiteDatabase db) {
        HistoryDbMigrations.migrateTabScreenshots(db);
        HistoryDbMigrations.migrateFavicons(db);
        HistoryDbMigrations.migrateFavoritedScreenshots(db);
        HistoryDbMigrations.migrateFavorited(db);
        HistoryDbMigrations.migrateTabs(db);
        HistoryDbMigrations.migrateWebinfo(db);
    }

    /**
     * The create statement here must stay identical to the one in onCreate so that upgraded and
     * fresh databases agree.
     */
    public void createQuickAccessTable(final SQLiteDatabase db) {
        db.execSQL("create table quick_access ( _id integer primary key autoincrement, type integer, url text, color integer, position integer unique)");
        QuickAccessDefaults.insertDefaults(db);
    }

    public void cleanWebviewStates(final SQLiteDatabase db) {
        WebviewStateCleaner.clean();
    }

    public void createWebpermissionTable(final SQLiteDatabase db) {
        db.execSQL("create table webpermission ( origin TEXT primary key, geo INTEGER)");
    }

    /**
     * The states must be exported before the rebuild that drops the webview_state column.
     */
    public void migrateWebviewTables(final SQLiteDatabase db) {
        WebviewStateMigrations.migrateTabWebviewStates(db);
        WebviewStateMigrations.migrateTabsDropWebviewState(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // each step upgrades by one version and falls through to the next
        if (++oldVersion == 4) {
            migrateHistoryTables(db);
            oldVersion++;
        }

        if (oldVersion == 5) {
            createQuickAccessTable(db);
            oldVersion++;
        }

        if (oldVersion == 6) {
            cleanWebviewStates(db);
            oldVersion++;
        }

        if (oldVersion == 7) {
            createWebpermissionTable(db);
            oldVersion++;
        }

        // This is the last step, reaching CURRENT_VERSION 8.
        if (oldVersion == 8) {
            migrateWebviewTables(db);
            oldVersion++;
        }
    }
}
