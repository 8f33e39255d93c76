/*
 * Reads and writes per-origin geolocation decisions in the webpermission table, one row per
 * origin, with geo set to 1 for allowed and 0 for denied. allow and deny both go through
 * setPermission, which looks the origin up first and then inserts or updates. Those two methods
 * therefore never create a second row for the same origin. Lookups turn rows into Permission
 * objects. isGeolocationAllowed adds a third answer, null, for an origin that has never been
 * decided.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PermissionTable extends BaseDao {

    public PermissionTable(Context context) {
        super(context);
    }

    /**
     * Returns null when no row exists, otherwise the stored decision. Callers must check for null
     * before unboxing.
     */
    public Boolean isGeolocationAllowed(String origin) {
        final Permission permission = findPermission(origin);
        return permission == null ? null : permission.isAllowed();
    }

    public Permission findPermission(String origin) {
        Permission permission = null;
        // String.valueOf turns a null origin into the text "null", so the query never binds a null
        // argument.
        Cursor c = getDatabase().rawQuery("SELECT *  FROM webpermission WHERE origin=? LIMIT 1;", new String[]{String.valueOf(origin)});
        if (c.moveToFirst()) {
            String _origin = c.getString(c.getColumnIndex("origin"));
            Integer geo = c.getInt(c.getColumnIndex("geo"));
            permission = new Permission(_origin, geo);
        }
        c.close();
        return permission;
    }

    public void deleteByGeo(boolean geo) {
        // Deletes every allowed origin when geo is true ("1") and every denied origin when it is
        // false ("0").
        String[] whereArgs = {geo ? "1" : "0"};
        SQLiteDatabase db = getDatabase();
        db.delete("webpermission", "geo=?", whereArgs);
    }

    public void deleteByOrigin(String origin) {
        String[] whereArgs = {origin};
        SQLiteDatabase db = getDatabase();
        db.delete("webpermission", "origin=?", whereArgs);
    }

    public void deleteAll() {
        SQLiteDatabase db = getDatabase();
        db.delete("webpermission", null, null);
    }

    public void allow(String origin) {
        setPermission(origin, true);
    }

    public void deny(String origin) {
        setPermission(origin, false);
    }

    /**
     * An origin without a row is inserted; one with a row is updated in place. For example, allow
     * on a new origin inserts geo 1, and a later deny updates that same row to 0.
     */
    private void setPermission(String owner, boolean allow) {
        if (findPermission(owner) == null) {
            ContentValues cv = new ContentValues();
            cv.put("origin", owner);
            cv.put("geo", allow ? 1 : 0);
            SQLiteDatabase db = getDatabase();
            db.insert("webpermission", null, cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("geo", (allow ? 1 : 0));
            String whereArgs[] = {owner};
            SQLiteDatabase db = getDatabase();
            db.update("webpermission", cv, "origin=?", whereArgs);
        }
    }

    public ArrayList<Permission> getAllPermissions() {
        // Returns null, not an empty list, when the table has no rows; the list is created only
        // when the first row is read.
        ArrayList<Permission> out = null;
        Cursor c = getDatabase().rawQuery("SELECT *  FROM webpermission", null);
        while (c.moveToNext()) {
            String origin = c.getString(c.getColumnIndex("origin"));
            Integer geo = c.getInt(c.getColumnIndex("geo"));
            if (out == null)
                out = new ArrayList<>();
            out.add(new Permission(origin, geo));
        }
        c.close();
        return out;
    }

    public static class Permission {

        private String origin;
        private boolean allowed;

        public Permission(String origin, int geo) {
            this.origin = origin;
            // Any nonzero geo value counts as allowed, not only 1.
            allowed = geo != 0;
        }

        public String getOrigin() {
            return origin;
        }

        public boolean isAllowed() {
            return allowed;
        }
    }
}
