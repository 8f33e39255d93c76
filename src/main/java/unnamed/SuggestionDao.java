/*
 * Builds address-bar suggestions from favorites and history for a typed query. search clears the
 * shared collector, stores the query in lastQuery, runs collectFavorites and then collectHistory,
 * and returns the best two suggestions by score. Each source query matches the url against a LIKE
 * pattern built from escapeQuery, and the title against the normalized query. The collector skips
 * url hashes it has already seen, so a favorite takes the place of the same url from history. It
 * scores each row from its match position and visit count, reading lastQuery, which search sets
 * before collecting.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SuggestionDao extends BaseDao {
	public class SuggestionComparator implements Comparator {
		public SuggestionComparator() {
			super();
		}
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareScore((SuggestController.Suggestion) lhs, (SuggestController.Suggestion) rhs);
		}
		
		public int compareScore(SuggestController.Suggestion lhs, SuggestController.Suggestion rhs) {
			// Orders by descending score; the difference is truncated to int, so scores less than
			// 1 apart compare as equal.
			return (int) (rhs.getScore() - lhs.getScore());
		}
	}

	class SuggestionCollector {
		private ArrayList<SuggestController.Suggestion> suggestions;
		private ArrayList<String> urls;

		private SuggestionCollector() {

			this.urls = new ArrayList<String>();
			this.suggestions = new ArrayList<SuggestController.Suggestion>();
		}

		public ArrayList<SuggestController.Suggestion> getTopSuggestions() {
			Collections.sort(this.suggestions, new SuggestionComparator());
			// Keeps at most two suggestions and copies them out of the subList view, so the result
			// stays intact after the next clear.
			ArrayList result = new ArrayList(this.suggestions
					.subList(0, Math.min(2, this.suggestions.size())));
			return result;
		}

		public void add(
			final String source,
			final String urlHash,
			String title,
			final String normalUrl,
			final String url,
			final int visitCount
		) {
			// Only the first add for a url hash counts.
			if(!containsUrl(urlHash)) {
				float score = calcScore(matchPosition(url, title, lastQuery), visitCount);

				if(title != null) {
					
				} else {
		            title = "";
		        }
				this.urls.add(urlHash);

	            this.suggestions.add(new SuggestController.Suggestion(source, title, "false", normalUrl ,url, score));

			}
		}

		// Earliest position of the query in the url or the title, -1 if absent
		private int matchPosition(
			final String url,
			final String title,
			String query
		) {
			int urlPosition;
			String tmpQ = escapeQuery(query);
			query = DeviceInfo.normalize(query);
			String cleanUrl = escapeQuery(url);
			int titlePosition = -1;
			if (title != null) {
				titlePosition = DeviceInfo.normalize(title).indexOf(query);
			}

			// The url is searched in escaped form and the title in normalized form, and the
			// earlier hit wins; a title position of 5 and a url position of 2 give 2.
			urlPosition = cleanUrl.indexOf(tmpQ);

			if (urlPosition != -1) {
				if (titlePosition == -1)
					titlePosition = urlPosition;
				else if (urlPosition < titlePosition)  titlePosition = urlPosition;
			}
			return titlePosition;
		}

		public boolean containsUrl(String urlHash) {
			// Linear search over the hashes added since the last clear.
			return this.urls.indexOf(urlHash) != -1;
		}

		public void clear() {
			this.urls.clear();
			this.suggestions.clear();
		}

		/**
		 * Relevance is 10 - 3.1622 * sqrt(10 - v) below 10 visits, for example about 0 at v = 0
		 * and 6.84 at v = 9. From 10 visits on it is 50 - 40 / (1 + (v - 10) / 13), for example 10
		 * at v = 10 and 30 at v = 23, growing toward 50. The match term is 50 at position 0 and
		 * about 0.98 at position 30; position -1 gives about -75.
		 */
		private float calcScore(float matchPosition, float visitCount) {
			float relevance;
			if (visitCount < 10.0f) {
				relevance = (float) ((Math.sqrt(Math.abs(visitCount - 10.0f)) * -3.1622) + 10.0d);
			} else {
				relevance = (-40.0f / (1.0f + (((visitCount) - 10.0f) / 13.0f))) + 50.0f;
			}
			return (1.0f / ((matchPosition / 30.0f) + 0.02f)) + relevance;
		}
	}

	private SuggestionCollector collector;
	private String lastQuery;

	public SuggestionDao(Context context) {
		super(context);
		this.lastQuery = "";
		this.collector = new SuggestionCollector();
	}

	public ArrayList<SuggestController.Suggestion> search(String query) {
		this.collector.clear();
		// A query that normalizes to empty collects nothing, keeps the previous lastQuery and
		// yields an empty list.
		if (DeviceInfo.normalize(query).length() >= 1) {
			this.lastQuery = query;
			collectFavorites(query);
			collectHistory(query);
		}
		return this.collector.getTopSuggestions();
	}

	public void collectFavorites(String query) {
		String match = toLikePattern(escapeQuery(query));
		String normalized = DeviceInfo.normalize(query);
		// The url pattern lets the query follow any scheme and prefix, with the backslash escapes
		// made by escapeQuery; the favorite title is matched as a substring of its normalized
		// form.
		Cursor cursor = getDatabase()
				.rawQuery("SELECT webinfo.url_hash, webinfo.title, webinfo.url, webinfo.visit_count, favorited.title as favorite_title "
								+ " FROM webinfo, favorited WHERE webinfo.url_hash=favorited.url_hash AND (webinfo.url LIKE ? ESCAPE '\\'"
								+ " OR favorited.title_normalized LIKE ?) ORDER BY visit_count DESC;",
						new String[]{match + "%", "%" + normalized + "%"});
		while (cursor.moveToNext()) {
			final String hash = cursor.getString(cursor.getColumnIndex("url_hash"));
			final String url = cursor.getString(cursor.getColumnIndex("url"));
			final String normalUrl = UrlUtils.stripScheme(url);
			// Favorites show their own favorited title rather than the webinfo title.
			final String title = cursor.getString(cursor.getColumnIndex("favorite_title"));
			final int visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
			DebugLog.debugLog("SuggestWebinfo", "url = " + url + " VISIT_COUNT = " + visitCount);
			this.collector.add("favorited" , hash, title, normalUrl, url, visitCount);
		}
		cursor.close();
	}

	public void collectHistory(String query) {
		String match = toLikePattern(escapeQuery(query));
		String normalized = DeviceInfo.normalize(query);
		// Urls matching the redir pattern are excluded, and urls on that host that contain the
		// query match only through their title. GROUP BY gives one row per url, and LIMIT caps the
		// result at ten.
		Cursor cursor = getDatabase()
				.rawQuery("SELECT * FROM webinfo, history WHERE webinfo.url_hash=history.url_hash AND (webinfo.url LIKE ? ESCAPE '\\'"
							+ " AND webinfo.url NOT LIKE ?"
							+ "   OR webinfo.title_normalized LIKE ?) AND webinfo.url NOT LIKE \"http%://go.pelraro.ru/redir%\" GROUP BY webinfo.url_hash ORDER BY visit_count DESC LIMIT 10;",
						new String[]{match + "%", "http%://go.pelraro.ru/%" + normalized + "%", "%" + normalized + "%"});
		while (cursor.moveToNext()) {
			String hash = cursor.getString(cursor.getColumnIndex("url_hash"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			final String normalUrl = UrlUtils.stripScheme(url);
			String title = cursor.getString(cursor.getColumnIndex("title"));
			int visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
			this.collector.add("history", hash, title, normalUrl, url, visitCount);
		}
		cursor.close();
	}

	private String escapeQuery(String query) {
		// Double quotes are removed, the rest is percent-encoded, and each "%" becomes "\%". The
		// same form is used in the LIKE pattern and in matchPosition.
		return UrlUtils.stripScheme(Uri.encode(UrlUtils.stripScheme(query).replaceAll("\"", ""), "utf-8"))
            .replace("%", "\\%");
	}

	private String toLikePattern(String query) {
		// A query "abc" becomes "http%://%abc%", and the caller appends one more "%".
		return "http%://%" + query + "%";
	}
}
