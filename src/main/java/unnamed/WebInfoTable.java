/*
 * Stores a title, a URL and a favicon hash for each page in webinfo, keyed by the Java hashCode of
 * the URL string. Every lookup and write therefore turns the URL into that integer first. The
 * static methods work on a writable database supplied by the caller, while findByUrl reads through
 * BaseDao's getDatabase. A WebInfo object carries one row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WebInfoTable extends BaseDao {

    public WebInfoTable(Context context) {
        super(context);
    }

    /**
     * Returns true only when a row exists for the URL and its stored favicon hash differs, in
     * which case it writes the new hash. When no row exists, nothing is written and the result is
     * false.
     */
    public static boolean updateFavicon(SQLiteDatabase writabledb, String url, int faviconHash) {
        boolean updated = false;
        final Cursor c = writabledb.rawQuery("SELECT favicon_hash FROM webinfo WHERE url_hash=" + url.hashCode() + ";", null);
        if (c.moveToFirst()) {
            if (c.getInt(c.getColumnIndex("favicon_hash")) != faviconHash) {
                ContentValues cv = new ContentValues();
                cv.put("favicon_hash", faviconHash);
                writabledb.update("webinfo", cv, "url_hash=?", new String[]{"" + url.hashCode()});
                updated = true;
            }
        }
        c.close();
        return updated;
    }

    public static void insertWebInfo(SQLiteDatabase writabledb, WebInfo webInfo) {
        ContentValues cv = new ContentValues();
        cv.put("title", webInfo.getTitle());
        cv.put("title_normalized", DeviceInfo.normalize(webInfo.getTitle()));
        // url_hash is the primary key. For a URL that is already stored, insert adds no row,
        // because SQLiteDatabase.insert reports the conflict by returning -1 instead of throwing.
        cv.put("url_hash", webInfo.getUrl().hashCode());
        cv.put("url", webInfo.getUrl());
        // A hash of 0 means no favicon, so the column is left unset instead of being stored as 0.
        if (webInfo.getFaviconHash() != 0)
            cv.put("favicon_hash", webInfo.getFaviconHash());
        writabledb.insert("webinfo", null, cv);
    }

    public WebInfo findByUrl(String url) {
        WebInfo ret = null;
        // Returns null when no row exists for the URL's hash.
        Cursor c = getDatabase().rawQuery("SELECT *  FROM webinfo WHERE url_hash=" + url.hashCode() + " LIMIT 1;", null);
        if (c.moveToFirst())
            ret = new WebInfo(c);
        c.close();
        return ret;
    }

    public static class WebInfo {

        private String title;
        private String url;
        private int faviconHash;

        private void setFields(String title, String url, int faviconHash) {
            this.title = title;
            this.url = url;
            this.faviconHash = faviconHash;
        }

        public WebInfo(String title, String url, int faviconHash) {
            setFields(title, url, faviconHash);
        }

        /**
         * The cursor must already be positioned on a row that has the title, url and favicon_hash
         * columns.
         */
        public WebInfo(Cursor c) {
            setFields(c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("url")), c.getInt(c.getColumnIndex("favicon_hash")));
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public int getFaviconHash() {
            return faviconHash;
        }
    }
}
