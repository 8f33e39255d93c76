package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.my.tracker.MyTracker;

import greendao.FlurryEventEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.DaoSessionSingleton;

/**
 * Single entry point for GA, MyTracker, Flurry and the stats reporter. Most sends are skipped
 * while disabled is true.
 */
public class AnalyticsTracker {
    public static String LOG_TAG = "Trackers";
    public static String FLURRY_TAG = "Flurry";
    public static String GA_TAG = "GA";
    public static String MY_TRACKER_TAG = "MY_TRACKER";
    private static AnalyticsTracker instance = null;
    /**
     * Static, so Flurry session state is shared across instances. It decides whether an event goes
     * to Flurry now or into the database cache.
     */
    private static boolean sessionStarted = false;
    private boolean disabled = false;
    private Tracker gaTracker;
    private Context context;

    private AnalyticsTracker(Context context) {
        this.context = context;
    }

    /**
     * Built on the first call with the application context. Trackers are initialised once, right
     * after construction.
     */
    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker(ThisApplication.context);
            instance.initTrackers();
        }

        return instance;
    }

    /**
     * GA comes first. gaTracker stays null until initGoogleAnalytics runs, and every sendGa and
     * screen call dereferences it.
     */
    private void initTrackers() {
        initGoogleAnalytics();
        initMyTracker();
        initFlurry();
    }

    /**
     * Launch tracking is enabled between createTracker and initTracker, so it is already set when
     * the tracker initialises.
     */
    private void initMyTracker() {
        if (!disabled) {
            Log.d(LOG_TAG, "INIT " + MY_TRACKER_TAG);
            MyTracker.createTracker("YOUR_MYTRACKER_SDK_KEY", context);
            MyTracker.getTrackerParams().setTrackingLaunchEnabled(true);
            MyTracker.initTracker();
        }
    }

    public void sendMyTrackerStartActivity(Activity activity) {
        if (!disabled) {
            Log.d(LOG_TAG, "SEND_START_ACTIVITY " + MY_TRACKER_TAG + " " + activity.toString());
            MyTracker.onStartActivity(activity);
        }
    }

    public void sendMyTrackerStopActivity(Activity activity) {
        if (!disabled) {
            Log.d(LOG_TAG, "SEND_STOP_ACTIVITY " + MY_TRACKER_TAG + " " + activity.toString());
            MyTracker.onStopActivity(activity);
        }
    }


    /**
     * A null map sends the event without parameters.
     */
    public void sendMyTrackerEvent(String event, Map<String, String> value) {
        Log.i(LOG_TAG, "Sent to myTracker: " + event);
        if (value == null)
            MyTracker.trackEvent(event);
        else
            MyTracker.trackEvent(event, value);
    }

    /**
     * Flurry SDK logging is switched on here, so its output appears in logcat.
     */
    public void initFlurry() {
        Log.d(LOG_TAG, "INIT " + FLURRY_TAG);
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
    }

    /**
     * Location reporting is turned off before each Flurry call in this class.
     */
    public void startFlurrySession(Context context) {
        if (!disabled) {
            Log.d(LOG_TAG, "SEND_FLURRY_SESSION_START");
            FlurryAgent.setReportLocation(false);
            // Set before the cache replay below. Replayed events then go straight to Flurry and
            // are not cached again.
            sessionStarted = true;
            FlurryAgent.onStartSession(context);

            // Events stored while no session was active are sent now
            List<FlurryEventEntity> events = DaoSessionSingleton.getInstance().getFlurryEvents();
            // The list is read first and the cache cleared before sending. If sending throws
            // partway, the events not yet sent are lost, but none is sent twice.
            DaoSessionSingleton.getInstance().clearFlurryEvents();
            Log.d(LOG_TAG, "CLEAR_FLURRY_CACHE_START");
            for (FlurryEventEntity entity : events) {
                String event = entity.getName();
                String key = entity.getKey();
                String value = entity.getValue();
                // Rows missing either key or value replay as bare events. For example, a url event
                // cached with a null url comes back without its parameter.
                if (key != null && value != null) {
                    Map<String, String> mapValue = new HashMap<String, String>();
                    mapValue.put(key, value);
                    sendFlurryEvent(event, mapValue);
                } else {
                    sendFlurryBareEvent(event);
                }
            }
            Log.d(LOG_TAG, "CLEAR_FLURRY_CACHE_END");
        }
    }

    /**
     * After this, events are written to the cache until the next startFlurrySession.
     */
    public void endFlurrySession(Context context) {
        if (!disabled) {
            Log.d(LOG_TAG, "SEND_FLURRY_SESSION_END");
            FlurryAgent.setReportLocation(false);
            sessionStarted = false;
            FlurryAgent.onEndSession(context);
        }
    }

    /**
     * A non-null value must hold at least one entry: with no active session, an empty map makes
     * next() throw while caching.
     */
    private void sendFlurryEvent(String event, Map<String, String> value) {
        if (!disabled) {
            FlurryAgent.setReportLocation(false);
            // Without an active session the event is stored in the database and replayed by
            // startFlurrySession.
            if (sessionStarted) {
                Log.d(LOG_TAG, "SEND_EVENT " + FLURRY_TAG + " " + "SENDED" + " " + event + " value=" + (value != null ? value.toString() : value));
                if (value != null)
                    FlurryAgent.logEvent(event, value, false);
                else
                    FlurryAgent.logEvent(event, false);
            } else {
                Log.d(LOG_TAG, "SEND_EVENT " + FLURRY_TAG + " " + "SAVED TO CACHE" + " " + event + " value=" + (value != null ? value.toString() : value));
                // Only the first map entry is kept in the cache
                String key = null;
                String val = null;
                if (value != null) {
                    // Every map built in this class holds a single entry, so caching drops nothing
                    // for those calls.
                    Map.Entry<String, String> entry = value.entrySet().iterator().next();
                    key = entry.getKey();
                    val = entry.getValue();
                }
                DaoSessionSingleton.getInstance().saveFlurryEvent(event, key, val);
            }
        }
    }

    private void sendFlurryBareEvent(String event) {
        sendFlurryEvent(event, null);
    }

    public void sendFlurryWidgetInstall() {
        sendFlurryBareEvent("Widget_Install");
    }

    public void sendFlurryWidgetDelete() {
        sendFlurryBareEvent("Widget_Delete");
    }

    public void sendFlurryOpenAppUrl() {
        sendFlurryBareEvent("Open_App_Url");
    }

    public void sendFlurryOpenTab() {
        sendFlurryBareEvent("Open_Tab");
    }

    public void sendFlurryOpenWindow() {
        sendFlurryBareEvent("Open_Window");
    }

    public void sendFlurryCloseTab() {
        sendFlurryBareEvent("Close_Tab");
    }

    public void sendFlurryCloseWindow() {
        sendFlurryBareEvent("Close_Window");
    }

    public void sendFlurryOpenNews() {
        sendFlurryBareEvent("Open_News");
    }

    public void sendFlurryHomeBookmarkOpen(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Open_HomeBookmark", mapUrl);
    }

    /**
     * The stored ad id goes under the key "referer". If it is null and no session is active, the
     * event is cached and replayed as a bare event.
     */
    public void sendFlurrySearchText() {
        Map<String, String> mapReferer = new HashMap<String, String>();
        mapReferer.put("referer", DeviceInfo.getStoredAdId());
        sendFlurryEvent("Search_Text", mapReferer);
    }

    public void sendFlurrySearchVoice(String query) {
        Map<String, String> mapQuery = new HashMap<String, String>();
        mapQuery.put("query", query);
        sendFlurryEvent("Search_Voice", mapQuery);
    }

    public void sendFlurrySearchInputUrl(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Search_InputUrl", mapUrl);
    }

    public void sendFlurrySearchSuggest(String query) {
        Map<String, String> mapQuery = new HashMap<String, String>();
        mapQuery.put("query", query);
        sendFlurryEvent("Search_Suggest", mapQuery);
    }

    public void sendFlurrySearchSuggestNavigation(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Search_SuggestNavigation", mapUrl);
    }

    public void sendFlurryHistorySuggest(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("History_Suggest", mapUrl);
    }

    public void sendFlurryFavoritedSuggest(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Favorited_Suggest", mapUrl);
    }

    public void sendFlurryFavoritedAdd(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Favorited_Add", mapUrl);
    }

    public void sendFlurryFavoritedEdit() {
        sendFlurryBareEvent("Favorited_Edit");
    }

    public void sendFlurryFavoritedOpen(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Favorited_Open", mapUrl);
    }

    public void sendFlurryInstallShortcut(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("Install_Shortcut", mapUrl);
    }

    public void sendFlurryHistoryOpen(String url) {
        Map<String, String> mapUrl = new HashMap<String, String>();
        mapUrl.put("url", url);
        sendFlurryEvent("History_Open", mapUrl);
    }

    /**
     * accountsSize is sent as its decimal string, so 3 becomes "3". The other accountsSize events
     * here do the same.
     */
    public void sendFlurryAuthNotificationUseCurrent(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Notification_Use_Current", accountSizeMap);
    }

    public void sendFlurryAuthNotificationOther(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Notification_Other", accountSizeMap);
    }

    public void sendFlurryAuthNotificationAdd(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Notification_Add", accountSizeMap);
    }

    public void sendFlurryAuthWebview() {
        sendFlurryBareEvent("Auth_Webview");
    }

    public void sendFlurryAuthLoginDomainError(String domain) {
        Map<String, String> mapDomain = new HashMap<String, String>();
        mapDomain.put("domain", domain);
        sendFlurryEvent("Auth_Login_Domain_Error", mapDomain);
    }

    public void sendFlurryAuthLoginAddButton(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Login_Add_Button", accountSizeMap);
    }

    public void sendFlurryAuthLogout() {
        sendFlurryBareEvent("Auth_Logout");
    }

    public void sendFlurryAuthAccountsSelect(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Accounts_Select", accountSizeMap);
    }

    public void sendFlurryAuthAccountsOther(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Accounts_Other", accountSizeMap);
    }

    public void sendFlurryAuthSettingsFirstTime(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Settings_First_Time", accountSizeMap);
    }

    public void sendFlurryAuthSettingsWasLogged(int accountsSize) {
        Map<String, String> accountSizeMap = new HashMap<String, String>();
        accountSizeMap.put("accountsSize", accountsSize + "");

        sendFlurryEvent("Auth_Settings_Was_Logged", accountSizeMap);
    }

    public void sendFlurryQuickAccessFavorited() {
        sendFlurryBareEvent("Quick_Access_Favorited");
    }

    public void sendFlurryQuickAccessHistory() {
        sendFlurryBareEvent("Quick_Access_History");
    }

    public void sendFlurryQuickAccessRecommended() {
        sendFlurryBareEvent("Quick_Access_Recommended");
    }

    public void sendFlurryRnewsStartShow() {
        sendFlurryBareEvent("Rnews_Start_Show");
    }

    /**
     * The id is sent as a decimal string under the key "id", so 42 becomes "42".
     */
    public void sendFlurryRnewsStartOpen(long id) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("id", "" + id);
        sendFlurryEvent("Rnews_Start_Open", idsMap);
    }

    public void sendFlurryRnewsStartEnable() {
        sendFlurryBareEvent("Rnews_Start_Enable");
    }

    public void sendFlurryRnewsStartDisable() {
        sendFlurryBareEvent("Rnews_Start_Disable");
    }

    public void sendFlurryRnewsShare(long id) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("id", "" + id);
        sendFlurryEvent("Rnews_Share", idsMap);
    }

    public void sendFlurryRnewsLike(long id) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("id", "" + id);
        sendFlurryEvent("Rnews_Like", idsMap);
    }

    public void sendFlurryRnewsDislike(long id) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("id", "" + id);
        sendFlurryEvent("Rnews_Dislike", idsMap);
    }

    public void sendFlurryRnewsCategoryCheck(int category) {
        Map<String, String> categories = new HashMap<String, String>();
        categories.put("category", "" + category);
        sendFlurryEvent("Rnews_Category_Check", categories);
    }

    public void sendFlurryRnewsCategoryUncheck(int category) {
        Map<String, String> categories = new HashMap<String, String>();
        categories.put("category", "" + category);
        sendFlurryEvent("Rnews_Category_Uncheck", categories);
    }

    public void sendFlurryRnewsPromoShow() {
        sendFlurryBareEvent("Rnews_Promo_Show");
    }

    public void sendFlurryRnewsPromoCustomize() {
        sendFlurryBareEvent("Rnews_Promo_Customize");
    }

    public void sendFlurryRnewsPromoCancel() {
        sendFlurryBareEvent("Rnews_Promo_Cancel");
    }

    public void sendFlurryRnewsCategoriesMenu() {
        sendFlurryBareEvent("Rnews_Categories_Menu");
    }

    /**
     * The position goes under the one-letter key "i", so 5 is sent as i=5.
     */
    public void sendFlurryRnewsPostPosition(int position) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("i", "" + position);
        sendFlurryEvent("Rnews_Post_Position", idsMap);
    }

    public void sendFlurryRnewsRefresh() {
        sendFlurryBareEvent("Rnews_Refresh");
    }

    public void sendFlurryRnewsMaxPosition(int position) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("i", "" + position);
        sendFlurryEvent("Rnews_Max_Position", idsMap);
    }

    /**
     * A null id becomes the tag "EMPTY". The map then never carries a null value, which would
     * otherwise replay from the cache as a bare event.
     */
    public void sendFlurryNotifReceived(String notifId) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("tag", "" + (notifId == null ? "EMPTY" : notifId));
        sendFlurryEvent("Notif_Received", idsMap);
    }

    public void sendFlurryNotifShow(String notifId) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("tag", "" + (notifId == null ? "EMPTY" : notifId));
        sendFlurryEvent("Notif_Show", idsMap);
    }

    public void sendFlurryNotifOpen(String notifId) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("tag", "" + (notifId == null ? "EMPTY" : notifId));
        sendFlurryEvent("Notif_Open", idsMap);
    }

    public void sendFlurryNotifDismiss(String notifId) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("tag", "" + (notifId == null ? "EMPTY" : notifId));
        sendFlurryEvent("Notif_Dismiss", idsMap);
    }

    public void sendFlurryNotifAppActive(String notifId) {
        Map<String, String> idsMap = new HashMap<String, String>();
        idsMap.put("tag", "" + (notifId == null ? "EMPTY" : notifId));
        sendFlurryEvent("Notif_App_Active", idsMap);
    }

    public void initGoogleAnalytics() {
        Log.d(LOG_TAG, "INIT " + GA_TAG);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // The dispatch period is in seconds: 30 * 60 = 1800, so queued hits go out every 30
        // minutes.
        analytics.setLocalDispatchPeriod(30 * 60);
        gaTracker = analytics.newTracker("UA-XXXXXXXX-X");
    }

    /**
     * A null label sends the hit without a label. category and action are always given by the
     * callers here.
     */
    private void sendGaEvent(String category, String action, String label) {
        if (!disabled) {
            Log.d(LOG_TAG, "SEND_EVENT " + GA_TAG + " " + category + "/" + action + " value=" + label);
            gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    public void sendGaOpenAppUrl() {
        sendGaEvent("open", "app_url", null);
    }

    public void sendGaOpenTab() {
        sendGaEvent("open", "tab", null);
    }

    public void sendGaOpenWindow() {
        sendGaEvent("open", "window", null);
    }

    public void sendGaCloseTab() {
        sendGaEvent("open", "close_tab", null);
    }

    public void sendGaCloseWindow() {
        sendGaEvent("open", "close_window", null);
    }

    public void sendGaOpenNews() {
        sendGaEvent("open", "news", null);
    }

    public void sendGaOpenBookmarks(String url) {
        sendGaEvent("open", "bookmarks", url);
    }

    public void sendGaSearchText() {
        sendGaEvent("search", "text", DeviceInfo.getStoredAdId());
    }

    public void sendGaSearchInputUrl(String url) {
        sendGaEvent("search", "input_url", url);
    }

    public void sendGaSearchSuggest(String query) {
        sendGaEvent("search", "suggest", query);
    }

    public void sendGaSearchSuggestNavigation(String url) {
        sendGaEvent("search", "sug_navig", url);
    }

    public void sendGaHistorySuggest(String url) {
        sendGaEvent("history", "suggest", url);
    }

    public void sendGaFavoritedSuggest(String url) {
        sendGaEvent("favorited", "suggest", url);
    }

    public void sendGaSearchVoice(String query) {
        sendGaEvent("search", "voice", query);
    }

    public void sendGaWidgetInstall() {
        sendGaEvent("widget", "install", null);
    }

    public void sendGaWidgetDelete() {
        sendGaEvent("widget", "delete", null);
    }

    public void sendGaFavoritedAdd(String url) {
        sendGaEvent("favorited", "add", url);
    }

    public void sendGaFavoritedEdit() {
        sendGaEvent("favorited", "edit", null);
    }

    public void sendGaFavoritedOpen(String url) {
        sendGaEvent("favorited", "open", url);
    }

    public void sendGaFavoritedShortcut(String url) {
        sendGaEvent("favorited", "shortcut", url);
    }

    public void sendGaHistoryOpen(String url) {
        sendGaEvent("history", "open", url);
    }

    public void sendGaAuthNotificationUseCurrent(int accountsSize) {
        sendGaEvent("auth", "notification_use_current", accountsSize + "");
    }

    public void sendGaAuthNotificationOther(int accountsSize) {
        sendGaEvent("auth", "notification_other", accountsSize + "");
    }

    public void sendGaAuthNotificationAdd(int accountsSize) {
        sendGaEvent("auth", "notification_add", accountsSize + "");
    }

    public void sendGaAuthWebview() {
        sendGaEvent("auth", "webview", null);
    }

    public void sendGaAuthLoginDomainError(String domain) {
        sendGaEvent("auth", "login_domain_error", domain);
    }

    public void sendGaAuthLoginAddButton(int accountsSize) {
        sendGaEvent("auth", "login_add_button", accountsSize + "");
    }

    public void sendGaAuthLogout() {
        sendGaEvent("auth", "logout", null);
    }

    public void sendGaAuthAccountsSelect(int accountsSize) {
        sendGaEvent("auth", "accounts_select", accountsSize + "");
    }

    public void sendGaAuthAccountsOther(int accountsSize) {
        sendGaEvent("auth", "accounts_other", accountsSize + "");
    }

    public void sendGaAuthSettingsFirstTime(int accountsSize) {
        sendGaEvent("auth", "settings_first_time", accountsSize + "");
    }

    public void sendGaAuthSettingsWasLogged(int accountsSize) {
        sendGaEvent("auth", "settings_was_logged", accountsSize + "");
    }

    public void sendGaQuickAccessFavorited() {
        sendGaEvent("quick_access", "favorited", null);
    }

    public void sendGaQuickAccessHistory() {
        sendGaEvent("quick_access", "history", null);
    }

    public void sendGaQuickAccessRecommended() {
        sendGaEvent("quick_access", "recommended", null);
    }

    public void sendGaRnewsStartShow() {
        sendGaEvent("rnews", "start_show", null);
    }

    public void sendGaRnewsStartOpen(long id) {
        sendGaEvent("rnews", "start_open", id + "");
    }

    public void sendGaRnewsStartEnable() {
        sendGaEvent("rnews", "start_enable", null);
    }

    public void sendGaRnewsStartDisable() {
        sendGaEvent("rnews", "start_disable", null);
    }

    public void sendGaRnewsShare(long id) {
        sendGaEvent("rnews", "share", id + "");
    }

    public void sendGaRnewsLike(long id) {
        sendGaEvent("rnews", "like", id + "");
    }

    public void sendGaRnewsDislike(long id) {
        sendGaEvent("rnews", "dislike", id + "");
    }

    public void sendGaRnewsCategoryCheck(int category) {
        sendGaEvent("rnews", "category_check", category + "");
    }

    public void sendGaRnewsCategoryUncheck(int category) {
        sendGaEvent("rnews", "category_uncheck", category + "");
    }

    public void sendGaRnewsPromoShow() {
        sendGaEvent("rnews", "promo_show", null);
    }

    public void sendGaRnewsPromoCustomize() {
        sendGaEvent("rnews", "promo_customize", null);
    }

    public void sendGaRnewsPromoCancel() {
        sendGaEvent("rnews", "promo_cancel", null);
    }

    public void sendGaRnewsCategoriesMenu() {
        sendGaEvent("rnews", "categories_menu", null);
    }

    public void sendGaRnewsPostPosition(int position) {
        sendGaEvent("rnews", "post_position", position + "");
    }

    public void sendGaRnewsRefresh() {
        sendGaEvent("rnews", "refresh", null);
    }

    public void sendGaRnewsMaxPosition(int position) {
        sendGaEvent("rnews", "max_position", position + "");
    }

    /**
     * A null id becomes "EMPTY", the same value the Flurry notif events use.
     */
    public void sendGaNotifReceived(String notifId) {
        sendGaEvent("notif", "received", notifId == null ? "EMPTY" : notifId + "");
    }

    public void sendGaNotifShow(String notifId) {
        sendGaEvent("notif", "show", notifId == null ? "EMPTY" : notifId + "");
    }

    public void sendGaNotifOpen(String notifId) {
        sendGaEvent("notif", "open", notifId == null ? "EMPTY" : notifId + "");
    }

    public void sendGaNotifDismiss(String notifId) {
        sendGaEvent("notif", "dismiss", notifId == null ? "EMPTY" : notifId + "");
    }

    public void sendGaNotifAppActive(String notifId) {
        sendGaEvent("notif", "app_active", notifId == null ? "EMPTY" : notifId + "");
    }

    public void sendGaFloatieOpen() {
        sendGaEvent("floatie", "open", null);
    }

    public void sendGaFloatieEnable() {
        sendGaEvent("floatie", "enable", null);
    }

    public void sendGaFloatieDisable() {
        sendGaEvent("floatie", "disable", null);
    }

    /**
     * setScreenName stays on the tracker. Later event hits also carry this screen name until the
     * next screen view replaces it.
     */
    private void sendGaScreenView(String screenName) {
        if (!disabled) {
            Log.d(LOG_TAG, "SEND_SCREEN " + GA_TAG + " " + screenName);
            gaTracker.setScreenName(screenName);
            gaTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void sendScreenMain() {
        sendGaScreenView("MainActivity");
    }

    public void sendScreenAddToFavorited() {
        sendGaScreenView("AddToFavoritedActivity");
    }

    public void sendScreenMoreMailRu() {
        sendGaScreenView("MoreMailRuActivity");
    }

    public void sendScreenSettings() {
        sendGaScreenView("SettingsActivity");
    }

    public void sendScreenFavorited() {
        sendGaScreenView("FavoritedActivity");
    }

    public void sendScreenHistory() {
        sendGaScreenView("HistoryActivity");
    }

    public void sendScreenAccounts() {
        sendGaScreenView("AccountsActivity");
    }

    public void sendScreenLogin() {
        sendGaScreenView("LoginActivity");
    }

    public void sendScreenGeolocationSites() {
        sendGaScreenView("GeolocationSitesActivity");
    }

    public void sendScreenAbout() {
        sendGaScreenView("AboutActivity");
    }

    public void sendScreenCategories() {
        sendGaScreenView("CategoriesActivity");
    }

    public void sendScreenLikedFeed() {
        sendGaScreenView("LikedFeedActivity");
    }

    /**
     * Skipped while disabled. The product name "mobile_browser" is the same for every stats event.
     */
    private void sendStatsEvent(String event) {
        if (!disabled) {
            StatsReporter.start(context, "mobile_browser", event);
        }
    }

    public void sendStartEvent() {
        sendStatsEvent("start");
    }

    /**
     * Sends first_search at most once: the preference flag is cleared right after the send. While
     * disabled, neither the send nor the flag change happens.
     */
    public void sendFirstSearchEvent() {
        if (!disabled && AppPreferences.getInstance().isFirstSearch()) {
            sendStatsEvent("first_search");
            AppPreferences.getInstance().setFirstSearch(false);
        }
    }

}
