/*
 * Records page visits and reads browsing history, keeping url, title, favicon and visit_count in
 * webinfo and visit times in history, both keyed by the url's hashCode. recordVisit first makes
 * sure a webinfo row exists. It then either moves the current day's history row to the new time or
 * inserts one, and raises visit_count. HistoryEntry wraps a joined row or an in-memory visit and
 * works out its display title and date and time texts once, at construction. Paging and
 * top-visited queries join the two tables and build entries through queryList.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.ThisApplication;

public class HistoryDao extends BaseDao {
	public static class HistoryEntry extends WebInfoTable.WebInfo {
		private String dateText;
		private String displayTitle;
		private int id;
		private boolean recorded;
		private long time;
		private String timeText;

		/**
		 * The display title is the go-mail query when the url has one, with each date label string
		 * swapped for its search display string. Otherwise it is the host for a host-address url,
		 * or else the full url.
		 */
		private void init(int id2, long time2, boolean recorded2) {
			this.id = id2;
			if (UrlUtils.getGoMailRuQuery(getUrl()) != null) {
				this.displayTitle = UrlUtils.getGoMailRuQuery(getUrl());
				if (this.displayTitle.equals(ThisApplication.context.getResources().getString(R.string.dateLabelToday)))
					this.displayTitle = ThisApplication.context.getResources().getString(R.string.historySearchDisplayToday);
				else if (this.displayTitle.equals(ThisApplication.context.getResources().getString(R.string.dateLabelYesterday)))
					this.displayTitle = ThisApplication.context.getResources().getString(R.string.historySearchDisplayYesterday);
				else if (this.displayTitle.equals(ThisApplication.context.getResources().getString(R.string.dateLabelWeek)))
					this.displayTitle = ThisApplication.context.getResources().getString(R.string.historySearchDisplayWeek);
				else if (this.displayTitle.equals(ThisApplication.context.getResources().getString(R.string.dateLabelOlder)))
					this.displayTitle = ThisApplication.context.getResources().getString(R.string.historySearchDisplayOlder);
				else if (this.displayTitle.equals(ThisApplication.context.getResources().getString(R.string.dateLabelWeekUnited)))
					this.displayTitle = ThisApplication.context.getResources().getString(R.string.historySearchDisplayWeekUnited);
				else if (this.displayTitle.equals(ThisApplication.context.getResources().getString(R.string.dateLabelHalfYear)))
					this.displayTitle = ThisApplication.context.getResources().getString(R.string.historySearchDisplayHalfYear);
			} else if (UrlUtils.isHostAddressUrl(getUrl())) {
				this.displayTitle = Uri.parse(getUrl()).getHost();
			} else {
				this.displayTitle = getUrl();
			}
			// time is assigned before the two format calls because both read this.time.
			this.time = time2;
			this.dateText = formatDate();
			this.timeText = formatTime();
			this.recorded = recorded2;
		}

		public HistoryEntry(Cursor cursor) {
			super(cursor);
			// Database rows give the _id and time columns, and such entries are always marked
			// recorded.
			init(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getLong(cursor.getColumnIndex("time")), true);
		}

		public HistoryEntry(String url, String title, long time2, int faviconId) {
			super(title, url, faviconId);
			// An id of -1 marks an entry that has no history row yet.
			init(-1, time2, true);
		}

		public HistoryEntry(String url, String title, long time2, int faviconId, boolean recorded2) {
			super(title, url, faviconId);
			init(-1, time2, recorded2);
		}

		public int getId() {
			return this.id;
		}

		public String getDisplayTitle() {
			return this.displayTitle;
		}

		public long getTime() {
			return this.time;
		}

		private String formatTime() {
			// Formats as 24-hour hours and minutes in the device's default time zone.
			return new SimpleDateFormat("HH:mm").format(new Date(this.time)).toString();
		}

		private String formatDate() {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(this.time);
			// Calendar fields 5, 2 and 1 are day of month, zero-based month and year, giving the
			// day, month name and year separated by spaces.
			String formatedDate = cal.get(5) + " " + DateLabels.getMonthName(cal.get(2)) + " " + cal.get(1);
			String relativeLabel = DateLabels.getRelativeDayLabel(this.time);
			// A non-empty relative day label is put in front, followed by a comma.
			if (!relativeLabel.equals("")) {
				return relativeLabel + ", " + formatedDate;
			}
			return formatedDate;
		}

		public String getTimeText() {
			return this.timeText;
		}

		public String getDateText() {
			return this.dateText;
		}

		public boolean isRecorded() {
			return this.recorded;
		}
	}

	public HistoryDao(Context context) {
		super(context);
	}

	public boolean hasUrlEntry(String url, int faviconHash) {
		// Returns WebInfoTable.updateFavicon's result unchanged.
		return WebInfoTable.updateFavicon(getDatabase(), url, faviconHash);
	}

	public boolean updateTitle(String url, String title) {
		boolean result = false;
		// A null url or title returns false without touching the database.
		if (!(url == null || title == null)) {
			Cursor cursor = getDatabase().rawQuery("SELECT title FROM webinfo WHERE url_hash=" + url.hashCode() + ";", null);
			if (cursor.moveToFirst()) {
				String oldTitle = cursor.getString(cursor.getColumnIndex("title"));
				// Writes only when the stored title differs, so true means a row existed and its
				// title was changed.
				if (oldTitle == null || !oldTitle.equals(title)) {
					ContentValues values = new ContentValues();
					values.put("title", title);
					values.put("title_normalized", DeviceInfo.normalize(title));
					getDatabase().update("webinfo", values, "url_hash=?", new String[]{url.hashCode() + ""});
					result = true;
				}
			}
			cursor.close();
		}
		return result;
	}

	public void recordVisit(HistoryEntry entry) {
		boolean needsUpdate;
		// COUNT(*) always yields one row; when no webinfo row exists, visit_count is NULL and
		// reads as 0.
		Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) as count, visit_count  FROM webinfo WHERE url_hash=" + entry.getUrl().hashCode() + ";", null);
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		int visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
		if (count == 0) {
			// The webinfo row is created before any history row, since history reads join on
			// url_hash.
			WebInfoTable.insertWebInfo(getDatabase(), entry);
		}
		cursor.close();
		// Entries not marked recorded only get a webinfo row, and history and visit_count are left
		// untouched.
		if (entry.isRecorded()) {
			// Midnight of the current day
			Calendar date = Calendar.getInstance();
			// Fields 11, 12 and 13 are hour of day, minute and second; subtracting each one's
			// current value moves the time back to hour 0.
			date.add(11, -date.get(11));
			date.add(12, -date.get(12));
			date.add(13, -date.get(13));
			Cursor cursor2 = getDatabase().rawQuery("SELECT COUNT(*) as count, time FROM history WHERE url_hash=" + entry.getUrl().hashCode() + " AND time>" + date.getTimeInMillis() + ";", null);
			cursor2.moveToFirst();
			int count2 = cursor2.getInt(cursor2.getColumnIndex("count"));
			// With no row today, time is NULL and reads as 0, so the 5-second check below passes
			// for a first visit of the day.
			long lastVisitTime = cursor2.getLong(cursor2.getColumnIndex("time"));
			cursor2.close();
			if (count2 > 0) {
				needsUpdate = true;
			} else {
				needsUpdate = false;
			}
			if (needsUpdate) {
				ContentValues values = new ContentValues();
				values.put("time", Long.valueOf(entry.getTime()));
				try {
					// Moves today's rows for this url to the new visit time instead of adding a
					// row; a failure is printed and ignored.
					getDatabase().update("history", values, "time>=? AND url_hash=?", new String[]{date.getTimeInMillis() + "", entry.getUrl().hashCode() + ""});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ContentValues values2 = new ContentValues();
				values2.put("url_hash", Integer.valueOf(entry.getUrl().hashCode()));
				values2.put("time", Long.valueOf(entry.getTime()));
				try {
					getDatabase().insert("history", null, values2);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			// Visits less than 5 seconds apart are not counted again
			if (entry.getTime() - lastVisitTime > 5000) {
				ContentValues values3 = new ContentValues();
				// For example, with lastVisitTime 100000 a visit at 103000 is 3000 ms later and
				// leaves the count alone, while one at 106000 stores visitCount + 1, based on the
				// count read before any insert.
				values3.put("visit_count", Integer.valueOf(visitCount + 1));
				try {
					getDatabase().update("webinfo", values3, "url_hash=? ", new String[]{entry.getUrl().hashCode() + ""});
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
	}

	private ArrayList<HistoryEntry> queryList(String query) {
		ArrayList<HistoryEntry> result = new ArrayList<>();
		Cursor cursor = getDatabase().rawQuery(query, null);
		while (cursor.moveToNext()) {
			result.add(new HistoryEntry(cursor));
		}
		cursor.close();
		return result;
	}

	public int countHistory() {
		Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM history", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public void deleteHistory(int id) {
		// id is an int, so the concatenated SQL can only hold a number.
		getDatabase().execSQL("DELETE FROM history WHERE _id=" + id);
	}

	public void clearHistory() {
		getDatabase().delete("history", null, null);
	}

	public ArrayList<HistoryEntry> getHistoryPage(long limit, long offset) {
		// SQLite's LIMIT offset, count form skips offset rows and returns at most limit, newest
		// first; limit 20 with offset 40 gives the third page of 20.
		return queryList("SELECT * FROM webinfo, history WHERE webinfo.url_hash=history.url_hash ORDER BY time DESC LIMIT " + offset + ", " + limit + ";");
	}

	public ArrayList<HistoryEntry> getTopVisited(long limit, long offset) {
		// GROUP BY url_hash keeps one row per url, so each url is listed once, highest visit_count
		// first.
		return queryList("SELECT * FROM webinfo, history WHERE webinfo.url_hash=history.url_hash GROUP BY webinfo.url_hash ORDER BY visit_count DESC LIMIT " + offset + ", " + limit + ";");
	}
}
