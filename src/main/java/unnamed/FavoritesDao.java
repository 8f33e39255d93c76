/*
 * Stores favorites in the favorited table and reads them back joined with webinfo for the url and
 * favicon. Every row is keyed by the Java hashCode of its url, so updates, removals and lookups
 * match on that hash alone. addFavorite computes the next sort value before inserting. Reads go
 * through queryOne or queryList, which wrap each cursor row in a FavoriteEntry and close the
 * cursor.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class FavoritesDao extends BaseDao {
    /**
     * Reads the shared columns through the WebInfo constructor and keeps favorited.title, which
     * both favorite queries select, as the title getTitle returns.
     */
    public static class FavoriteEntry extends WebInfoTable.WebInfo {
        private String title;

        public FavoriteEntry(Cursor cursor) {
            super(cursor);
            setTitle(cursor.getString(cursor.getColumnIndex("title")));
        }

        private void setTitle(String title2) {
            this.title = title2;
        }

        @Override
        public String getTitle() {
            return this.title;
        }
    }

    public FavoritesDao(Context context) {
        super(context);
    }

    /**
     * A new favorite's sort is one more than the highest existing sort (0 when empty), so with
     * sort DESC the newest favorite is listed first. For example, with sorts 0, 1, 2 it gets sort 3.
     */
    public void addFavorite(String url, String title) {
        Cursor cursor = getDatabase().rawQuery("SELECT IFNULL(MAX(sort) + 1, 0) FROM favorited", null);
        cursor.moveToFirst();
        ContentValues values = new ContentValues();
        values.put("url_hash", Integer.valueOf(url.hashCode()));
        values.put("title", title);
        values.put("title_normalized", DeviceInfo.normalize(title));
        // The value comes from the single aggregate row, which exists even when the table is
        // empty, so reading column 0 after moveToFirst is valid.
        values.put("sort", Integer.valueOf(cursor.getInt(0)));
        cursor.close();
        getDatabase().insert("favorited", null, values);
    }

    public void updateFavorite(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("title_normalized", DeviceInfo.normalize(title));
        // Only the title fields change; a url with no favorite row updates nothing.
        getDatabase().update("favorited", values, "url_hash=?", new String[]{url.hashCode() + ""});
    }

    public void removeFavorite(String url) {
        getDatabase().delete("favorited", "url_hash=?", new String[]{url.hashCode() + ""});
    }

    public void clearFavorites() {
        getDatabase().delete("favorited", null, null);
    }

    private FavoriteEntry queryOne(String query) {
        Cursor cursor = getDatabase().rawQuery(query, null);
        // Only the first row is used, and null is returned when no favorite matches.
        if (cursor.moveToNext()) {
            FavoriteEntry entry = new FavoriteEntry(cursor);
            cursor.close();
            return entry;
        }
        cursor.close();
        return null;
    }

    private ArrayList<FavoriteEntry> queryList(String query) {
        ArrayList<FavoriteEntry> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            list.add(new FavoriteEntry(cursor));
        }
        cursor.close();
        return list;
    }

    public ArrayList<FavoriteEntry> getAllFavorites() {
        // The inner join leaves out favorites whose url_hash has no webinfo row.
        return queryList("SELECT favorited.title, favicon_hash, url FROM webinfo, favorited WHERE webinfo.url_hash=favorited.url_hash ORDER BY sort DESC;");
    }

    public FavoriteEntry getFavorite(String url) {
        return queryOne("SELECT favorited.title, favicon_hash, url FROM webinfo, favorited WHERE webinfo.url_hash=favorited.url_hash AND favorited.url_hash=" + url.hashCode() + " LIMIT 1;");
    }

    public boolean isFavorited(String url) {
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and any count above 0
        // means the url is favorited.
        Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM favorited WHERE url_hash=" + url.hashCode() + " LIMIT 1;", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if (count > 0) {
            return true;
        }
        return false;
    }
}
