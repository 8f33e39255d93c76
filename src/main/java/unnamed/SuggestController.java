/*
 * Produces suggestions for the address bar text by starting two AsyncTasks for each new query:
 * LocalSuggestTask searches SuggestionDao, and SuggestFetchTask fetches a JSON completion response
 * over HTTP. Both write into the one results list that SuggestAdapter shows, and resultsLoaded
 * lets the first task to deliver clear the old rows while the second appends. Choosing a row turns
 * its Suggestion into a go-link or query plus tracking params built from queryState, and
 * SuggestListener reports it. The list is visible only while results exist and AddressBar is in
 * search mode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.amigo.HttpTransport;
import ru.pelraro.amigo.MainActivity;
import ru.pelraro.amigo.R;

public class SuggestController {

  private Context context;
  private final String tag = "Suggest";

  private ListView listView;
  private SuggestAdapter adapter;
  /**
   * Shared by reference with the adapter. It is changed only on the main thread, in the
   * onPostExecute paths through addResults, onRemoteResponse and clearResults.
   */
  private ArrayList<Suggestion> results = new ArrayList<Suggestion>();
  /**
   * Query the server echoed in terms.query of the last parsed response; startSearch skips
   * refetching when the new text equals it. It is reset to null when a search starts and before
   * each parse, so a failed parse leaves it null.
   */
  private String lastQuery = null;
  private SuggestionDao localStore;
  private LocalSuggestTask localTask;
  private SuggestFetchTask remoteTask;
  /**
   * False until a task of the current search delivers. The first clearResults of a search empties
   * the list and sets this flag, and later calls leave the rows in place.
   */
  private boolean resultsLoaded = false;
  /**
   * Replaced in each SuggestFetchTask.onPreExecute and filled in by parseResponse, so a click uses
   * the state of the most recently started fetch.
   */
  private SuggestQuery queryState;
  private SuggestListener listener;
  private AddressBar addressBar;
  public interface SuggestListener {

    public void onSuggestionSelected(String suggest);

    /**
     * suggestType is Suggestion's type code for the chosen row.
     */
    public void onSuggestionTyped(String url, int suggestType);

    public void onQuerySubmitted(String query, String params);
  }

  public SuggestController(MainActivity activity, AddressBar addressBar) {
    this.context = activity;
    this.addressBar = addressBar;
    listView = (ListView) activity.findViewById(R.id.suggest_list);
    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        DebugLog.debugLog(tag, "onItemClick" + position);
        // position indexes results directly, and the adapter shows the first maxCount entries in
        // the same order.
        onItemSelected(position);
      }
    });
    adapter = new SuggestAdapter(context, results);
    listView.setAdapter(adapter);
    localStore = new SuggestionDao(this.context);
  }

  public void setListener(SuggestListener listener) {
    this.listener = listener;
    adapter.setListener(listener);
  }

  public void hideList() {
    setListVisible(false);
  }

  public void onQueryChanged(String query) {
    startSearch(query);
  }

  /**
   * Runs on a background thread. It returns null on network errors, which parseResponse treats as
   * no remote rows. queryState is replaced on the main thread as each fetch starts and later read
   * by buildParams.
   */
  private String fetchRemote(final String query) {
    String responseBody = null;
    try {
      responseBody =
          HttpTransport.readBody(HttpTransport
              .doGet("https://completion.example/query?q="
                  + URLEncoder.encode(query, "utf-8"), null, null));
    } catch (ClientProtocolException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return responseBody;
  }

  private void updateListVisibility() {
    // Shown only while rows exist and AddressBar is in search mode, so late results cannot reopen
    // the list after search has closed.
    if (results.isEmpty() || !addressBar.isSearchActive()) {
      setListVisible(false);
    } else {
      setListVisible(true);
    }
  }

  private void addResults(ArrayList<Suggestion> si) {
    // An empty local result neither touches the rows nor takes the clear, so a remote response
    // arriving later still replaces the old rows.
    if (!si.isEmpty()) {
      // If the remote response arrived first, this clear does nothing and the local rows are
      // appended after the sorted remote rows without sorting again.
      clearResults();
      results.addAll(si);
      adapter.notifyDataSetChanged();
      updateListVisibility();
    }
  }

  private void onRemoteResponse(String responseBody) {
    // Clears only when local results have not arrived yet. Otherwise the remote rows join the
    // local ones, and parseResponse then sorts the whole list.
    clearResults();
    lastQuery = null;
    parseResponse(responseBody);
    updateListVisibility();
  }

  private void clearResults() {
    if (!resultsLoaded) {
      resultsLoaded = true;
      results.clear();
    }
  }

  private void setListVisible(boolean visible) {
    if (visible) {
      listView.setVisibility(View.VISIBLE);
    } else {
      listView.setVisibility(View.GONE);
    }
  }

  private void startSearch(String query) {
    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded task can no
    // longer change results.
    if (remoteTask != null) {
      remoteTask.cancel(true);
    }
    if (localTask != null) {
      localTask.cancel(true);
    }
    // Whitespace-only text hides the list without querying. Example: after a response echoed
    // "news", focusing the field again with "news" only reshows the existing rows.
    if (query.trim().length() > 0) {
      if (lastQuery != null && lastQuery.equals(query)) {
        updateListVisibility();
      } else {
        resultsLoaded = false;
        lastQuery = null;
        localTask = new LocalSuggestTask();
        localTask.execute(query);
        remoteTask = new SuggestFetchTask(query);
        remoteTask.execute();
      }
    } else {
      setListVisible(false);
    }
  }

  private void parseResponse(String responseBody) {
    DebugLog.debugLog(tag, "parsSuggest");
    // A failed fetch only refreshes the adapter, so any local rows already added stay in the list.
    if (responseBody == null) {
      adapter.notifyDataSetChanged();
    } else {
      try {
        // Reads qid, sites, items and terms.query. A missing key throws JSONException, which is
        // caught here, so rows added before the failure remain and the list is not sorted.
        JSONObject json = new JSONObject(responseBody);
        String qid = json.getString("qid");
        JSONArray sites = json.getJSONArray("sites");
        JSONArray items = json.getJSONArray("items");
        queryState.qid = qid;
        lastQuery = json.getJSONObject("terms").getString("query");
        queryState.hasSites = false;
        // hasSites ends true exactly when at least one site entry exists.
        for (int i = 0; i < sites.length(); i++) {
          queryState.hasSites = true;
          String link = sites.getJSONObject(i).getString("link");
          String goLink =
              sites.getJSONObject(i).getString("golink");
          String description = "";
          if (sites.getJSONObject(i).has("desc")) {
            description = sites.getJSONObject(i).getString("desc");
          }
          String type = sites.getJSONObject(i).getString("type");
          String favicon = sites.getJSONObject(i).getString("favicon");
          results.add(new Suggestion(type, description, "false", link,
              goLink, favicon));
        }
        for (int i = 0; i < items.length(); i++) {
          // Only items of type "lite" become rows. That type string is not site, favorited or
          // history, so the Suggestion constructor makes them query rows with type 1.
          if (items.getJSONObject(i).getString("type").toString()
              .equals("lite")) {
            String text =
                items.getJSONObject(i).getString("text");
            String type =
                items.getJSONObject(i).getString("type");

            String spcAuto =
                items.getJSONObject(i).optString("spcAuto", null);
            String autoComplete =
                items.getJSONObject(i).optString("autocomp", null);
            // Once any item carries autocomp, the flag stays set for this fetch. Each fetch starts
            // from a fresh SuggestQuery with the flag false.
            if (autoComplete != null) {
              queryState.hasAutocomplete = true;
            }
            String music = "false";
            if (items.getJSONObject(i).has("mus")) {
              music = items.getJSONObject(i).getString("mus");
            }
            results.add(new Suggestion(type, text, music)
                .setAutoCompleteSpec(spcAuto));
          }
        }
        // Collections.sort is stable, so site rows move ahead of all others while each group keeps
        // its order.
        Collections.sort(results, new SuggestComparator());
      } catch (JSONException ex) {
        ex.printStackTrace();
      }
      adapter.notifyDataSetChanged();
    }
  }

  private void onItemSelected(int position) {
    Suggestion suggestion = results.get(position);
    if (suggestion == null) {
      setListVisible(false);
    } else {
      // Site, favorited and history rows go to onSuggestionTyped with their go-link, and only site
      // rows get tracking params appended. Query rows go to onQuerySubmitted with their title and
      // params.
      if (suggestion.getType() == 0 || suggestion.getType() == 2
          || suggestion.getType() == 3) {
        if (listener != null) {
          String url = suggestion.getGoLink();
          if (suggestion.getType() == 0) {
            url += suggestion.buildParams(queryState, position);
          }
          listener.onSuggestionTyped(url, suggestion.getType());
        }
      } else {
        if (listener != null) {
          listener.onQuerySubmitted(suggestion.getTitle(),
              suggestion.buildParams(queryState, position));
        }
      }
      setListVisible(false);
    }
  }

  /**
   * Per-fetch state for tracking params: the typed text and its length, set before the request,
   * plus the qid and flags that parseResponse fills in from the response.
   */
  static final class SuggestQuery {

    private String text;
    private int length;
    private boolean hasSites = false;
    private boolean hasAutocomplete = false;
    private String qid;

    private void setText(String text) {
      this.text = text;
      this.length = text.length();
    }

    String getText() {
      return text;
    }

    String getLengthString() {
      return String.valueOf(length);
    }

    boolean isAutocomplete() {
      return hasAutocomplete;
    }

    /**
     * Returned as "1" or "0" because it is written straight into a URL parameter.
     */
    String hasNavig() {
      return hasSites ? "1" : "0";
    }

    String getQid() {
      return qid;
    }
  }

  public static class Suggestion {

    /**
     * 0 site, 1 any other type string, 2 favorited, 3 history, as mapped in the full constructor.
     */
    private int type;
    private boolean music;
    private String title;
    private String link;
    private String goLink;
    /**
     * Stored and returned by getScore, but SuggestComparator orders by type only.
     */
    private double score;
    private String favicon;
    private String autoCompleteSpec;

    public Suggestion(String type, String title, String music) {
      this(type, title, music, null, null, null, 0.0);
    }

    public Suggestion(String type, String title, String music, String link,
        String goLink, String favicon) {
      this(type, title, music, link, goLink, favicon, 0.0);
    }

    public Suggestion(String type, String title, String music, String link,
        String goLink, double score) {
      this(type, title, music, link, goLink, null, score);
    }

    public Suggestion(String type, String title, String music, String link,
        String goLink, String favicon, double score) {
      // Only the exact string "true" sets the flag. The music and type strings must be non-null,
      // because equals is called on them.
      this.music = music.equals("true");
      this.title = title;
      this.link = link;
      this.goLink = goLink;
      this.favicon = favicon;
      this.score = score;
      this.type = 1;
      if (type.equals("site")) {
        this.type = 0;
      } else if (type.equals("favorited")) {
        this.type = 2;
      } else if (type.equals("history")) {
        this.type = 3;
      }
    }

    public Suggestion setAutoCompleteSpec(String s) {
      this.autoCompleteSpec = s;
      return this;
    }

    public String getAutoCompleteSpec() {
      return this.autoCompleteSpec;
    }

    public int getType() {
      return type;
    }

    public boolean isMusic() {
      return music;
    }

    public String getTitle() {
      return title;
    }

    public String getLink() {
      return link;
    }

    public String getGoLink() {
      return goLink;
    }

    public String buildParams(SuggestQuery query, int position) {
      // A LinkedHashMap keeps insertion order, so the keys always come out in the order they are
      // put.
      Map<String, String> params = new LinkedHashMap<String, String>();
      String str = query.getText();
      try {
        str = URLEncoder.encode(str, "UTF-8");
        // URLEncoder replaces space to +
        // therefore we have to do : %20 instead of +
        str = str.replaceAll("\\+", "%20");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      params.put("usstr", str);
      params.put("us", query.getLengthString());
      params.put("hasnavig", query.hasNavig());
      params.put("usqid", query.getQid());
      if (isMusic()) {
        params.put("usmus", "1");
      }
      if (query.isAutocomplete()) {
        params.put("usau", "1");
      }
      if (getAutoCompleteSpec() != null) {
        params.put("ussp", getAutoCompleteSpec());
      }
      // Example: query "a b" (length 3) with one site in the response, qid "q1" and a plain row at
      // position 2 gives "&usstr=a%20b&us=3&hasnavig=1&usqid=q1&usln=3". usln is 1-based.
      params.put("usln", String.valueOf(position + 1));
      StringBuilder str1 = new StringBuilder();
      for (Map.Entry<String, String> param : params.entrySet()) {
        str1.append('&').append(param.getKey()).append('=')
            .append(param.getValue());
      }
      return str1.toString();
    }

    public Bitmap getFaviconBitmap() {
      // Decodes the base64 favicon from the response. BitmapFactory returns null for bytes that
      // are not an image, and the adapter then shows an empty badge.
      byte[] bytes = Base64.decode(favicon, Base64.DEFAULT);
      Bitmap param = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      return param;
    }

    public double getScore() {
      return score;
    }

  }

  public class SuggestComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
      return compareSuggestions((Suggestion) o1, (Suggestion) o2);
    }

    /**
     * Orders type 0 before other types; returns 0 when both or neither have type 0.
     */
    public int compareSuggestions(Suggestion o1, Suggestion o2) {
      if (o1.getType() == 0 && o2.getType() != 0) {
        return -1;
      } else if (o1.getType() != 0 && o2.getType() == 0) {
        return 1;
      } else {
        return 0;
      }
    }
  }

  class SuggestFetchTask extends AsyncTask<Void, Void, Void> {

    String query;
    String result;

    SuggestFetchTask(String query) {
      this.query = query;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Runs on the main thread when the task starts, so queryState is replaced as soon as a new
      // search begins, even if the response is later discarded.
      queryState = new SuggestQuery();
      queryState.setText(query);
      result = null;
    }

    protected Void doInBackground(Void... Urls) {
      // Runs off the main thread and only stores the body. All list changes wait for
      // onPostExecute.
      result = fetchRemote(query);
      return null;
    }

    protected void onPostExecute(Void params) {
      super.onPostExecute(params);
      onRemoteResponse(result);
    }
  }

  class LocalSuggestTask extends
      AsyncTask<String, Void, Void> {

    ArrayList<Suggestion> localResults = new ArrayList<Suggestion>();

    private LocalSuggestTask() {
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Reset before the background search fills it with the store's matches.
      localResults = null;
    }

    protected Void doInBackground(String... Urls) {
      // Urls[0] is the query passed to execute in startSearch.
      localResults = localStore.search(Urls[0]);
      return null;
    }

    protected void onPostExecute(Void params) {
      super.onPostExecute(params);
      addResults(localResults);
    }

  }
}
