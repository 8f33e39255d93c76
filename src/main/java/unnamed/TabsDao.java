/*
 * Persists open tabs. Each tab's UUID, referer UUID, url hash and order go to the tabs table, and
 * its WebView state Bundle goes to WebviewStateStore under the tab's UUID string. saveTabs clears
 * the stored states, inserts the tabs in map order and closes the database. loadTabs joins tabs
 * with webinfo and rebuilds a LinkedHashMap in the saved order, restoring each Bundle. Url and
 * title come from webinfo on load, so a tab whose url has no webinfo row is not restored.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class TabsDao extends BaseDao {
    public TabsDao(Context context) {
        super(context);
    }

    public void saveTabs(LinkedHashMap<UUID, TabInfo> tabs) {
        // Stored states are cleared first so only the tabs saved now keep a Bundle; this method
        // does not delete tabs rows.
        WebviewStateStore.getInstance().clearAll();
        // Positions follow the map's iteration order and become the sort column.
        int position = 0;
        for (Map.Entry<UUID, TabInfo> tab : tabs.entrySet()) {
            insertTab(tab.getKey(), tab.getValue(), position++);
        }
        // Closes the shared handle; a later getDatabase call reopens it.
        getDatabase().close();
    }

    public void insertTab(UUID id, TabState state, int position) {
        // A tab with no url is skipped entirely, including its state.
        if (state.getUrl() != null) {
            ContentValues values = new ContentValues();
            // A UUID is stored as its two 64-bit halves and rebuilt with new UUID(msb, lsb) in
            // loadTabs.
            values.put("uuid_mostsigbits", Long.valueOf(id.getMostSignificantBits()));
            values.put("uuid_leastsigbits", Long.valueOf(id.getLeastSignificantBits()));
            WebviewStateStore.getInstance().saveState(id.toString(), state.getState());
            // A null referer stores NULL in both referer columns.
            values.put("uuid_referer_mostsigbits", state.getRefererId() != null ? Long.valueOf(state.getRefererId().getMostSignificantBits()) : null);
            values.put("uuid_referer_leastsigbits", state.getRefererId() != null ? Long.valueOf(state.getRefererId().getLeastSignificantBits()) : null);
            // url_hash links the tab to webinfo; insertTab does not write webinfo itself.
            values.put("url_hash", Integer.valueOf(state.getUrl().hashCode()));
            values.put("sort", Integer.valueOf(position));
            getDatabase().insert("tabs", null, values);
        }
    }

    /**
     * Static so it can read any database passed in, not only this DAO's handle.
     */
    public static LinkedHashMap<UUID, TabInfo> loadTabs(SQLiteDatabase db) {
        LinkedHashMap<UUID, TabInfo> tabMap = new LinkedHashMap<>();
        Cursor cursor = db.rawQuery("SELECT tabs.uuid_mostsigbits, tabs.uuid_leastsigbits, tabs.uuid_referer_mostsigbits, tabs.uuid_referer_leastsigbits, webinfo.title, webinfo.favicon_hash, webinfo.url FROM tabs, webinfo WHERE tabs.url_hash=webinfo.url_hash ORDER BY tabs.sort;", null);
        while (cursor.moveToNext()) {
            Long msb = Long.valueOf(cursor.getLong(cursor.getColumnIndex("uuid_mostsigbits")));
            Long lsb = Long.valueOf(cursor.getLong(cursor.getColumnIndex("uuid_leastsigbits")));
            UUID id = new UUID(msb.longValue(), lsb.longValue());
            Bundle state = WebviewStateStore.getInstance().loadState(id.toString());
            // A tab without a referer has NULL in both columns, which getLong would read as 0.
            Long refmsb = cursor.isNull(cursor.getColumnIndex("uuid_referer_mostsigbits")) ? null : Long.valueOf(cursor.getLong(cursor.getColumnIndex("uuid_referer_mostsigbits")));
            Long reflsb = cursor.isNull(cursor.getColumnIndex("uuid_referer_leastsigbits")) ? null : Long.valueOf(cursor.getLong(cursor.getColumnIndex("uuid_referer_leastsigbits")));
            // Both halves must be present to form a referer; otherwise the referer is null.
            UUID refid = (refmsb != null && reflsb != null) ? new UUID(refmsb.longValue(), reflsb.longValue()) : null;
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            // A NULL favicon_hash reads as 0.
            Integer position = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("favicon_hash")));
            TabInfo tabState = new TabInfo();
            tabState.setTitle(title);
            tabState.setUrl(url);
            tabState.setRefererId(refid);
            tabState.setState(state);
            tabState.setPosition(position != null ? position.intValue() : 0);
            // The LinkedHashMap keeps insertion order, which is the tabs.sort order of the query.
            tabMap.put(id, tabState);
        }
        cursor.close();
        return tabMap;
    }

    public LinkedHashMap<UUID, TabInfo> getTabs() {
        return loadTabs(getDatabase());
    }

    public void clearTabs() {
        getDatabase().delete("tabs", null, null);
    }

    public static class TabState implements Serializable {
        private Bundle state;
        /**
         * Holds the favicon hash: loadTabs fills it from webinfo.favicon_hash, and TabManager2 and
         * TabListAdapter keep the tab's favicon under it.
         */
        private int position;
        private UUID refererId;
        private String title;
        private String url;

        public TabState() {
        }

        /**
         * The copy gets a new Bundle built from the source's Bundle, so entries added to or
         * removed from one do not show in the other; the immutable UUID is shared.
         */
        public TabState(TabState tabState) {
            this.setTitle(tabState.getTitle());
            this.setUrl(tabState.getUrl());
            this.setState(tabState.getState() != null ? new Bundle(tabState.getState()) : null);
            this.setRefererId(tabState.getRefererId());
            this.setPosition(tabState.getPosition());
        }

        public void setTitle(String title2) {
            this.title = title2;
        }

        public void setUrl(String url2) {
            this.url = url2;
        }

        public void setState(Bundle state2) {
            this.state = state2;
        }

        public void setRefererId(UUID refererId2) {
            this.refererId = refererId2;
        }

        public void setPosition(int position2) {
            this.position = position2;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        public Bundle getState() {
            return this.state;
        }

        public UUID getRefererId() {
            return this.refererId;
        }

        public int getPosition() {
            return this.position;
        }
    }
}
