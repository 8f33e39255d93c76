/*
 * Reads and writes quick-access slots in the quick_access table, each slot holding a type, url,
 * color and position. Rows are addressed by position: updateItem rewrites whatever row sits at an
 * item's position, while insertItem adds a new row. The static forms take an explicit
 * SQLiteDatabase, and the instance updateItem passes the DAO's own handle. getAllItems returns
 * every slot in position order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.ArrayList;

public class QuickAccessDao extends BaseDao {
    /**
     * Items built in memory carry id -1; only items read from a cursor get the row's _id.
     */
    public static class QuickAccessItem {
        private int color;
        private int id;
        private int position;
        private int type;
        private String url;

        private void init(int id2, int type2, String url2, int color2, int position2) {
            this.id = id2;
            this.type = type2;
            this.url = url2;
            this.color = color2;
            this.position = position2;
        }

        public QuickAccessItem(Cursor cursor) {
            init(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("url")), cursor.getInt(cursor.getColumnIndex("color")), cursor.getInt(cursor.getColumnIndex("position")));
        }

        public QuickAccessItem(int type2, String url2, int color2, int position2) {
            init(-1, type2, url2, color2, position2);
        }

        public QuickAccessItem(int type2, String url2, String color2, int position2) {
            // Color.parseColor turns a string such as #RRGGBB into an int and throws
            // IllegalArgumentException for a string it cannot parse.
            init(-1, type2, url2, Color.parseColor(color2), position2);
        }

        public QuickAccessItem(int type2, int position2) {
            // A slot created with only a type and position gets an empty url and color 0.
            init(-1, type2, "", 0, position2);
        }

        public int getType() {
            return this.type;
        }

        public int getPosition() {
            return this.position;
        }

        public String getUrl() {
            return this.url;
        }

        public int getColor() {
            return this.color;
        }
    }

    public QuickAccessDao(Context context) {
        super(context);
    }

    public static void updateItem(SQLiteDatabase db, QuickAccessItem item) {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(item.getType()));
        values.put("url", item.getUrl());
        values.put("color", Integer.valueOf(item.getColor()));
        // Position is the key: every row at that position gets the new type, url and color, and a
        // position with no row changes nothing.
        db.update("quick_access", values, "position=?", new String[]{item.getPosition() + ""});
    }

    public void updateItem(QuickAccessItem item) {
        updateItem(getDatabase(), item);
    }

    public static void insertItem(SQLiteDatabase db, QuickAccessItem item) {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(item.getType()));
        values.put("url", item.getUrl());
        values.put("color", Integer.valueOf(item.getColor()));
        values.put("position", Integer.valueOf(item.getPosition()));
        // Adds a new row with the given position; unlike updateItem it does not match rows that
        // already exist.
        db.insert("quick_access", null, values);
    }

    private ArrayList<QuickAccessItem> queryList(String query) {
        ArrayList<QuickAccessItem> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            list.add(new QuickAccessItem(cursor));
        }
        cursor.close();
        return list;
    }

    public ArrayList<QuickAccessItem> getAllItems() {
        return queryList("SELECT * FROM quick_access ORDER BY position;");
    }
}
