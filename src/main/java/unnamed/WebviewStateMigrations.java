/*
 * Moves each tab's saved WebView state out of the webview_state blob in the tabs table and into
 * files managed by WebviewStateStore. It then rebuilds tabs without that column.
 * migrateTabWebviewStates must run first, since the rebuild discards the blobs. The transaction
 * helpers follow the same pattern as in HistoryDbMigrations, but with their own static flag.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;

import java.util.UUID;

public class WebviewStateMigrations {

    /**
     * This flag is true only while this class itself has issued a BEGIN that is not yet committed.
     */
    private static boolean transactionStarted = false;

    public static void beginTransaction(SQLiteDatabase db) {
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

    public static void migrateTabWebviewStates(SQLiteDatabase db) {
        final Cursor cursor = db.rawQuery("SELECT tabs.uuid_mostsigbits, tabs.uuid_leastsigbits, tabs.webview_state FROM tabs;", null);
        while (cursor.moveToNext()) {
            // The try sits inside the loop, so a RuntimeException while reading or unparceling one
            // row is printed and skipped, and the remaining tabs still migrate.
            try {
                Long uuidBitsMostSig = cursor.getLong(cursor.getColumnIndex("uuid_mostsigbits"));
                Long uuidBitsLeastSig = cursor.getLong(cursor.getColumnIndex("uuid_leastsigbits"));
                UUID uuid = new UUID(uuidBitsMostSig, uuidBitsLeastSig);
                byte[] stateBytes = cursor.getBlob(cursor.getColumnIndex("webview_state"));
                Bundle bundle = null;
                // A null or empty blob produces no bundle, so nothing is saved for that tab.
                if (stateBytes != null && stateBytes.length > 0) {
                    final Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(stateBytes, 0, stateBytes.length);
                    // unmarshall leaves the data position at the end of the bytes, so it must be
                    // rewound before readBundle.
                    parcel.setDataPosition(0);
                    bundle = parcel.readBundle();
                    parcel.recycle();
                }
                if (bundle != null) {
                    // The state is keyed by the tab's UUID string, the same key that
                    // WebviewStateStore.loadState takes.
                    WebviewStateStore.getInstance().saveState(uuid.toString(), bundle);
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        cursor.close();
    }

    public static void migrateTabsDropWebviewState(SQLiteDatabase db) {
        beginTransaction(db);
        db.execSQL("ALTER TABLE tabs RENAME TO tabs_backup;");
        db.execSQL("create table tabs ( " +
                "uuid_mostsigbits LONG," +
                "uuid_leastsigbits LONG," +
                "url_hash integer, " +
                "uuid_referer_mostsigbits LONG," +
                "uuid_referer_leastsigbits LONG," +
                "sort INTEGER)");
        // The INSERT names no target columns, so this list must follow the rebuilt table's order,
        // without webview_state.
        db.execSQL("INSERT INTO tabs SELECT " +
                "uuid_mostsigbits," +
                "uuid_leastsigbits," +
                "url_hash, " +
                "uuid_referer_mostsigbits," +
                "uuid_referer_leastsigbits," +
                "sort FROM tabs_backup;");
        db.execSQL("DROP TABLE tabs_backup;");
        commitTransaction(db);
    }
}
