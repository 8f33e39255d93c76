/*
 * Opens the widget settings database at version 1 and creates its single widget_settings table the
 * first time it is used. _id is the autoincrement key; widget lookups go by w_id, which has no
 * uniqueness constraint.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetSettingsDbHelper extends SQLiteOpenHelper {

    private static final int CURRENT_VERSION = 1;

    public WidgetSettingsDbHelper(Context context) {
        super(context, "MailRuBrowser_WidgetSettings", null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        DebugLog.debugLog("WidgetSettingsDbOpenHelper", "onCreate");
        db.execSQL("create table widget_settings ( _id integer primary key autoincrement, w_id integer,news integer,color TEXT,up_time integer)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
    }
}
