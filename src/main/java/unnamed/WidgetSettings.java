/*
 * Holds one widget's settings (news, color and update time), backed by a row in widget_settings
 * keyed by w_id. The constructor loads that row, or writes the defaults when there is none, so a
 * row exists once construction finishes. Each setter writes at once through save. Every database
 * use opens a writable database and closes it before returning.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WidgetSettings {
    private Integer widgetId;
    private Integer news = 0;
    /**
     * These defaults stay in effect until the constructor loads a stored row or a setter replaces
     * them.
     */
    private String color = "#997EBB00";
    private Integer updateTime = 9000000;
    private WidgetSettingsDbHelper dbHelper;
    private SQLiteDatabase database;
    private Context context;

    public WidgetSettings(Integer widgetId, Context context) {
        this.widgetId = widgetId;
        this.context = context;
        dbHelper = new WidgetSettingsDbHelper(this.context);
        database = dbHelper.getWritableDatabase();
        // The widget id is inlined into the SQL text, so it must be a plain integer for the query
        // to match.
        Cursor c = database.rawQuery("SELECT news, color, up_time FROM widget_settings WHERE w_id=" + this.widgetId + ";", null);
        if (c.moveToNext()) {
            news = c.getInt(c.getColumnIndex("news"));
            color = c.getString(c.getColumnIndex("color"));
            updateTime = c.getInt(c.getColumnIndex("up_time"));
        } else {
            save();
        }
        c.close();
        database.close();
    }

    public void setNews(Integer codeAction) {
        news = codeAction;
        save();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
        save();
    }

    /**
     * Looks for the widget's row, then either inserts it with w_id or updates it in place. After
     * construction a row always exists, so the setters normally take the update path.
     */
    private void save() {
        database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery("SELECT news, color, up_time FROM widget_settings WHERE w_id=" + widgetId + ";", null);
        ContentValues cv = new ContentValues();
        cv.put("news", news);
        cv.put("color", color);
        cv.put("up_time", updateTime);
        if (!c.moveToNext()) {
            cv.put("w_id", widgetId);
            database.insert("widget_settings", null, cv);
        } else {
            database.update("widget_settings", cv, "w_id=" + widgetId, null);
        }
        c.close();
        database.close();
    }

    /**
     * Deletes the row only when one exists; otherwise it just opens and closes the database.
     */
    public void delete() {
        database = dbHelper.getWritableDatabase();
        Cursor c = database.rawQuery("SELECT news, color, up_time FROM widget_settings WHERE w_id=" + widgetId + ";", null);
        if (c.moveToNext()) {
            database.delete("widget_settings", "w_id=" + widgetId, null);
        }
        c.close();
        database.close();
    }
}
