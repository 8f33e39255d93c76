package ru.pelraro.amigo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.amigo.authorization.AccountsActivity;
import ru.pelraro.amigo.customviews.homeview.HomeView;
import ru.pelraro.amigo.favorited.AddToFavoritedActivity;
import ru.pelraro.amigo.favorited.FavoritedActivity;
import ru.pelraro.amigo.history.HistoryActivity;
import ru.pelraro.amigo.homescreen.GetFromFavoritedAndHistoryActivity;
import ru.pelraro.amigo.settings.GeolocationSitesActivity;
import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;
import ru.pelraro.tapped.LoggerService;
import ru.pelraro.tapped.prefs.MainPreferences;
import ru.pelraro.tapped.retrofit.SiliconeNotificationServer;
import ru.pelraro.tapped.retrofit.model.SiliconeNotificationAction;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.FeedItem;
import unnamed.AnalyticsTracker;
import unnamed.AddressBar;
import unnamed.AppPreferences;
import unnamed.AuthManager;
import unnamed.CardList;
import unnamed.HistoryDao;
import unnamed.LoginPanel;
import unnamed.MenuAdapter;
import unnamed.MenuItem2;
import unnamed.NavigationDrawerController;
import unnamed.RetentionTracker;
import unnamed.PushRegistrar;
import unnamed.TabInfo;
import unnamed.TabManager;
import unnamed.TabManager2;
import unnamed.UrlUtils;

/**
 * The browser screen: tabs of pages, the start page of a new tab (speed dial and news feed), the
 * address bar with suggestions, the top tab drawer, the left navigation drawer, the find bar and the
 * sliding header.
 */
public class MainActivity extends FragmentActivity implements WebViewFragment.WebViewCallback,
        AddressBar.AddressBarListener, NavigationDrawerController.NavigationCallbacks,
        MenuAdapter.ActionListener {

    /** Request codes of the screens the browser opens for a result. */
    static final int REQUEST_HISTORY = 1, REQUEST_FAVORITES = 2, REQUEST_ADD_FAVORITE = 3,
            REQUEST_CATEGORIES = 4, REQUEST_LIKED = 5, REQUEST_EDIT_SLOT = 6, REQUEST_ACCOUNTS = 7,
            REQUEST_MORE_APPS = 8;

    public TabManager2 tabs;
    public FindBar findBar;
    public AddressBar addressBar;
    public NavigationDrawerController navigation;
    public HomeView homeView;
    public View menu;
    private HeaderSlideController header;

    /** A URL to open once the current tab's page view exists, with its extra headers or null. */
    private String pendingUrl;
    private Map<String, String> pendingHeaders;
    /** The media URL the page reports through WebBridge. */
    private String referer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        header = new HeaderSlideController(this);
        findBar = new FindBar(this, new FindBar.FindBarCallbacks() {
            @Override
            public void onShow() {
                header.show();
            }

            @Override
            public void onHide() {
            }
        });
        tabs = new TabManager2(this);
        tabs.setDrawerCallback(new TabManager2.DrawerCallback() {
            @Override
            public void showPreview(ViewGroup view) {
                if (view != null) {
                    tabs.updatePreview(view, currentWebView());
                }
            }

            @Override
            public void onDrawerOpened() {
                findBar.hide();
            }

            @Override
            public void onDrawerClosed() {
            }
        });
        addressBar = new AddressBar(this);
        addressBar.setListener(this);
        tabs.setProgressListener(addressBar);
        navigation = new NavigationDrawerController(this, new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == R.id.left_drawer) {
                    addressBar.hideKeyboard();
                    navigation.setBanners(AppwallAdManager.getInstance().getTopBanners());
                    AppwallAdManager.getInstance().showBanners(AppwallAdManager.getInstance().getTopBanners());
                }
            }
        }, this);
        AppwallAdManager.getInstance().load();
        homeView = new HomeView((ViewGroup) findViewById(R.id.home_container), this);
        ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(menuAction(MenuItem2.ACTION_0, R.string.add_to_favorited_title));
        items.add(menuAction(MenuItem2.ACTION_10, R.string.menu_favorited));
        items.add(menuAction(MenuItem2.ACTION_20, R.string.history));
        items.add(menuAction(MenuItem2.ACTION_30, R.string.category));
        items.add(new MenuItem2().setViewType(MenuItem2.ACTION_AUTH_VIEW));
        items.add(menuAction(MenuItem2.ACTION_50, R.string.menu_accounts));
        items.add(menuChoice(MenuItem2.ACTION_40, R.string.menu_text_size, R.array.text_size_labels,
                R.array.text_size_values, ThisApplication.textSize != null ? ThisApplication.textSize : "NORMAL"));
        items.add(menuChoice(MenuItem2.ACTION_70, R.string.menu_geolocation, R.array.geolocation_labels,
                R.array.geolocation_values, AppPreferences.getInstance().getGeolocationPermission()));
        items.add(menuAction(MenuItem2.ACTION_80, R.string.menu_geolocation_sites));
        items.add(menuAction(MenuItem2.ACTION_60, R.string.label_more_mail_ru));
        items.add(menuAction(MenuItem2.ACTION_90, R.string.about));
        final MenuAdapter menuAdapter = new MenuAdapter(this, items);
        menuAdapter.setListener(this);
        menu = findViewById(R.id.main_menu);
        // The floating search head (ChatHeadService) is turned on and off by a row under the menu's own.
        View floatingWidget = getLayoutInflater().inflate(R.layout.menu_item, (ViewGroup) menu, false);
        ((android.widget.TextView) floatingWidget.findViewById(R.id.title)).setText(R.string.floating_widget);
        floatingWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFloatingWidget();
            }
        });
        ((android.widget.ListView) menu).addFooterView(floatingWidget);
        ((android.widget.ListView) menu).setAdapter(menuAdapter);
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        // The login rows of the feed and the menu (LoginPanel): a feed login updates the categories,
        // then the start page and the menu show the signed-in provider.
        LoginPanel.getInstance().setResultListener(new LoginPanel.OnLoginResultListener() {
            @Override
            public void onResponse(BaseResponse result) {
            }

            @Override
            public void onUpdated() {
                homeView.refresh();
                menuAdapter.notifyDataSetChanged();
            }
        });
        LoginPanel.getInstance().setHeaderClickListener(new LoginPanel.OnHeaderClickListener() {
            @Override
            public void onHeaderClick() {
                AppPreferences.getInstance().setAuthCloseClicked(true);
                homeView.refreshAdapter();
            }
        });
        // The event log is sent to the stat server while the browser runs.
        startService(new Intent(this, LoggerService.class));
        // Push notifications: the token is registered with the notification server (again after an
        // upgrade or a token refresh), then the feed's user hash is sent.
        PushRegistrar.getInstance().registerIfNeeded();
        tabs.restoreTabs();
        if (tabs.getTabCount() == 0) {
            tabs.newTab();
        }

        if (!AppPreferences.getInstance().isLicenseAccepted()) {
            AcceptLicenseDialog.newInstance().show(getFragmentManager(), "license");
        }
        if (savedInstanceState == null) {
            openIntent(getIntent());
            reportNotificationOpen(getIntent());
            // A start of the browser: the stats ping "start" (with the partner attribution after it)
            // and the retention day of this opening.
            AnalyticsTracker.getInstance().sendStartEvent();
            RetentionTracker.checkRetention(this, new RetentionTracker.RetentionListener() {
                @Override
                public void onRetention(long dayDiff) {
                    Map<String, String> day = new HashMap<>();
                    day.put("day", String.valueOf(dayDiff));
                    AnalyticsTracker.getInstance().sendMyTrackerEvent("retention", day);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openIntent(intent);
        reportNotificationOpen(intent);
    }

    /**
     * A tap on a push notification (MyGcmListenerService) opened the browser: reported to analytics
     * and, as "clicked", to the notification server.
     */
    private void reportNotificationOpen(Intent intent) {
        if (!intent.getBooleanExtra("from_notification", false)) {
            return;
        }
        String id = intent.getStringExtra("notify_id");
        String tag = intent.getStringExtra("notify_tag");
        AnalyticsTracker.getInstance().sendGaNotifOpen(tag);
        AnalyticsTracker.getInstance().sendFlurryNotifOpen(tag);
        String regId = AppPreferences.getInstance().getNotifRegId();
        if (regId != null) {
            SiliconeNotificationServer.getInstance().actionNotificationActivity(regId, id, tag,
                    SiliconeNotificationAction.NOTIFY_STATUS_CLICKED, new SiliconeNotificationServer.Callback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onError(String result) {
                        }
                    });
        }
    }

    /**
     * Opens the intent's URL: in a new tab whose referer is the current one when it asks for a
     * referer, else in the current tab. The app's own outgoing links are not reopened.
     */
    private void openIntent(Intent intent) {
        // The chat head opens the browser to type a search: the address bar takes the focus.
        if ("TEXT_SEARCH".equals(intent.getStringExtra("element"))) {
            addressBar.focusUrlField();
            return;
        }
        String url = intent.getDataString();
        if (url == null || intent.getBooleanExtra("INTENT_OF_AMIGO", false)
                || intent.getBooleanExtra("IGNORE_VIEW_INTENT", false)) {
            return;
        }
        Map<String, String> headers = null;
        if (intent.getBooleanExtra("with_referer", false)) {
            UUID parentId = tabs.getCurrentTabId();
            UUID id = tabs.addTab(new TabManager.TabInfoBuilder().setParentId(parentId));
            tabs.getTab(id).setRefererId(parentId);
            String refererUrl = intent.getStringExtra("referer_url");
            if (refererUrl != null) {
                headers = new HashMap<>();
                headers.put("Referer", refererUrl);
            }
        }
        load(url, headers);
    }

    private void load(String url, Map<String, String> headers) {
        homeView.hide();
        CustomWebView webView = currentWebView();
        if (webView == null) {
            pendingUrl = url;
            pendingHeaders = headers;
        } else if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void openUrl(String url) {
        load(url, null);
    }

    // The start page's speed-dial slots (HomeView).

    public void openCard(String url) {
        if (url != null) {
            openUrl(url);
        }
    }

    public void openBookmark(String url) {
        AnalyticsTracker.getInstance().sendFlurryHomeBookmarkOpen(url);
        AnalyticsTracker.getInstance().sendGaOpenBookmarks(url);
        openUrl(url);
    }

    public void doNotRecommend(int position) {
        CardList.getInstance().resetItem(position);
        homeView.bindSlot(position);
    }

    public void removeBookmark(int position) {
        CardList.getInstance().resetItem(position);
        homeView.bindSlot(position);
    }

    private CustomWebView currentWebView() {
        TabInfo tab = tabs.getCurrentTab();
        return tab == null || tab.fragment == null ? null : tab.fragment.webView;
    }

    public void setAddressText(String text) {
        addressBar.setInputText(text);
    }

    public void setReferer(String url) {
        referer = url;
    }

    public void clearReferer() {
        referer = null;
    }

    @Override
    public void onBackPressed() {
        if (menu.getVisibility() == View.VISIBLE) {
            toggleMenu();
            return;
        }
        if (navigation.isDrawerOpen()) {
            navigation.closeDrawer();
            return;
        }
        if (tabs.closeDrawerIfOpen()) {
            return;
        }
        if (addressBar.isSearchActive()) {
            leaveSearch();
            return;
        }
        if (findBar.isShowing()) {
            findBar.hide();
            return;
        }
        TabInfo tab = tabs.getCurrentTab();
        if (tab != null && tab.fragment != null && tab.fragment.webView != null) {
            if (tab.fragment.canGoBack()) {
                return;
            }
            if (tab.fragment.webView.canGoBack()) {
                tab.fragment.webView.goBack();
                return;
            }
            if (tabs.closeTabForView(tab.fragment.webView)) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        homeView.resume();
        // The time the app was last in use: a push shows a notification only after 8 idle hours.
        MainPreferences.getInstance().putAppOnline(System.currentTimeMillis());
    }

    @Override
    protected void onPause() {
        super.onPause();
        homeView.pause();
        MainPreferences.getInstance().putAppOnline(System.currentTimeMillis());
        tabs.saveTabs();
    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, LoggerService.class));
        super.onDestroy();
    }

    // WebViewFragment.WebViewCallback

    @Override
    public void onPageCleared() {
        CustomWebView webView = currentWebView();
        if (webView == null) {
            return;
        }
        findBar.setWebView(webView);
        header.bindWebView(webView);
        addressBar.setUrl(webView.getUrl());
        navigation.setNavigationState(webView.getUrl() != null, webView.getUrl() != null);
        // A tab with no page shows the start page.
        if (webView.getUrl() == null && pendingUrl == null) {
            homeView.show();
        } else {
            homeView.hide();
        }
        if (pendingUrl != null) {
            String url = pendingUrl;
            pendingUrl = null;
            load(url, pendingHeaders);
        }
    }

    @Override
    public void onCustomViewHidden(ViewGroup contentContainer) {
        if (currentWebView() != null) {
            tabs.updatePreview(contentContainer, currentWebView());
        }
    }

    @Override
    public void onCustomViewShown(WebView webView, ViewGroup contentContainer) {
        tabs.updatePreview(contentContainer, webView);
    }

    @Override
    public void onProgressStarted(WebView webView) {
        tabs.onLoadingChanged(webView);
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        tabs.onLoadingChanged(webView);
    }

    @Override
    public void onIconReceived(WebView webView, Bitmap icon) {
        tabs.updateFavicon(webView.getUrl(), tabs.findTabId(webView), icon);
    }

    @Override
    public void onTitleReceived(WebView webView, String title) {
        tabs.onTitleReceived(webView, title);
        if (webView.getUrl() != null && title != null) {
            HistoryDao history = new HistoryDao(this);
            history.open();
            history.updateTitle(webView.getUrl(), title);
            history.close();
        }
    }

    @Override
    public void onUrlOverridden(WebView webView) {
        tabs.onUrlChanged(webView);
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        tabs.updateTabFromUrl(tabs.findTabId(webView), url);
        header.show();
        if (webView == currentWebView()) {
            addressBar.setUrl(url);
            addressBar.setLoading(true);
            navigation.setNavigationState(true, true);
        }
    }

    @Override
    public void onDownloadStarted(WebView webView) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        tabs.onUrlChanged(webView);
        tabs.onLoadingChanged(webView);
        if (webView == currentWebView()) {
            addressBar.setUrl(url);
            addressBar.setLoading(false);
        }
        if (url == null || !URLUtil.isNetworkUrl(url)) {
            return;
        }
        TabInfo tab = tabs.getTab(tabs.findTabId(webView));
        HistoryDao history = new HistoryDao(this);
        history.open();
        history.recordVisit(new HistoryDao.HistoryEntry(url, tabs.getTitle(webView),
                System.currentTimeMillis(), tab == null ? 0 : tab.getPosition()));
        history.close();
    }

    @Override
    public void onLoadError(int errorCode) {
        addressBar.setLoading(false);
    }

    @Override
    public void onLoadSucceeded() {
    }

    /** Closes the address bar's search mode: the field gives its focus back to the page. */
    private void leaveSearch() {
        addressBar.hideKeyboard();
        findViewById(R.id.url_input).clearFocus();
        if (currentWebView() != null) {
            currentWebView().requestFocus();
        }
    }

    private void share(String url) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(send, null));
    }

    // AddressBar.AddressBarListener

    /** A search for the typed or suggested text, with the suggestion's parameters if any. */
    @Override
    public void onNavigate(String query, String params) {
        AnalyticsTracker.getInstance().sendFirstSearchEvent();
        openUrl(UrlUtils.buildGoMailRuUrl("search", Uri.encode(query)) + (params == null ? "" : params));
        leaveSearch();
    }

    /** A typed address or a picked site, favourite or history suggestion. */
    @Override
    public void onUrlPreview(String url) {
        openUrl(url);
        leaveSearch();
    }

    @Override
    public void onSearchActiveChanged(boolean active) {
    }

    @Override
    public void onClearClicked() {
    }

    @Override
    public void onStopClicked() {
        if (currentWebView() != null) {
            currentWebView().stopLoading();
        }
        addressBar.setLoading(false);
    }

    @Override
    public void onReloadClicked() {
        if (currentWebView() != null) {
            currentWebView().reload();
        }
    }

    @Override
    public void onBackClicked() {
        if (currentWebView() != null && currentWebView().canGoBack()) {
            currentWebView().goBack();
        }
    }

    @Override
    public void onForwardClicked() {
        if (currentWebView() != null && currentWebView().canGoForward()) {
            currentWebView().goForward();
        }
    }

    @Override
    public void onSearchClosed() {
    }

    // NavigationDrawerController.NavigationCallbacks

    @Override
    public void onUrlSelected(String url) {
        openUrl(url);
    }

    @Override
    public void onBannerClick(NativeAppwallBanner banner) {
        String link = AppwallAdManager.getInstance().prepareBannerLink(banner);
        if (link != null) {
            openUrl(link);
        }
    }

    @Override
    public void onShareClicked() {
        if (currentWebView() != null && currentWebView().getUrl() != null) {
            share(currentWebView().getUrl());
        }
    }

    @Override
    public void onPlayClicked() {
    }

    @Override
    public void onPauseClicked() {
    }

    @Override
    public void onRefreshClicked() {
        onReloadClicked();
    }

    // The main menu (MenuAdapter) and the screens it opens

    private MenuItem2 menuAction(int action, int title) {
        return new MenuItem2().setViewType(MenuItem2.ACTION_ACTION).setActionType(action).setTitle(getString(title));
    }

    /** A row that shows the current choice and offers the others in a dialog: labels and their values. */
    private MenuItem2 menuChoice(int action, int title, int labels, int values, String value) {
        MenuItem2 item = new MenuItem2().setViewType(MenuItem2.ACTION_SUBTITLE).setActionType(action).setTitle(getString(title));
        String[] names = getResources().getStringArray(labels);
        String[] keys = getResources().getStringArray(values);
        for (int i = 0; i < names.length; i++) {
            item.addOption(names[i], keys[i]);
            if (keys[i].equals(value)) {
                item.setCurrentValue(names[i]);
            }
        }
        return item;
    }

    void toggleMenu() {
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return onSearchRequested();
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The page's long press menu is the current tab's: its fragment builds it. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        TabInfo tab = tabs.getCurrentTab();
        if (tab != null && tab.fragment != null) {
            tab.fragment.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /** The device's search key opens the find bar on the current page. */
    @Override
    public boolean onSearchRequested() {
        findBar.show();
        return true;
    }

    private void openForResult(Class<?> screen, int requestCode) {
        menu.setVisibility(View.GONE);
        startActivityForResult(new Intent(this, screen), requestCode);
    }

    /** Adds the current page to the favourites, with its tab preview as the screenshot. */
    @Override
    public void onAction0() {
        if (currentWebView() == null || currentWebView().getUrl() == null) {
            return;
        }
        menu.setVisibility(View.GONE);
        startActivityForResult(new Intent(this, AddToFavoritedActivity.class)
                .putExtra("url", currentWebView().getUrl())
                .putExtra("screenshot", tabs.getCurrentTabId().toString()), REQUEST_ADD_FAVORITE);
    }

    @Override
    public void onAction10() {
        openForResult(FavoritedActivity.class, REQUEST_FAVORITES);
    }

    @Override
    public void onAction20() {
        openForResult(HistoryActivity.class, REQUEST_HISTORY);
    }

    @Override
    public void onAction30() {
        openForResult(CategoriesListActivity.class, REQUEST_CATEGORIES);
    }

    @Override
    public void onAction50() {
        openForResult(AccountsActivity.class, REQUEST_ACCOUNTS);
    }

    @Override
    public void onAction60() {
        openForResult(MoreMailRuActivity.class, REQUEST_MORE_APPS);
    }

    @Override
    public void onAction80() {
        menu.setVisibility(View.GONE);
        GeolocationSitesActivity.start(this);
    }

    @Override
    public void onAction90() {
        menu.setVisibility(View.GONE);
        startActivity(new Intent(this, AboutActivity.class));
    }

    /** The floating search head: turned on, once the overlay may be drawn; turned off, it goes. */
    private void toggleFloatingWidget() {
        menu.setVisibility(View.GONE);
        if (ChatHeadService.HeadControl.isOffsetPositive()) {
            ChatHeadService.HeadControl.setOffsetDown();
            stopService(new Intent(this, ChatHeadService.class));
            AnalyticsTracker.getInstance().sendGaFloatieDisable();
        } else {
            ChatHeadService.HeadControl.setOffsetUp();
            ChatHeadService.requestOverlayPermission(this);
        }
    }

    /** The start page's slot menu: a site picked from favourites, history or the catalog. */
    public void editSlot(int position) {
        startActivityForResult(new Intent(this, GetFromFavoritedAndHistoryActivity.class)
                .putExtra("position", position), REQUEST_EDIT_SLOT);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings answer with no result: the head starts if the overlay is allowed now.
        if (ChatHeadService.onPermissionResult(this, requestCode)) {
            return;
        }
        // The OAuth screen started by a login row (LoginPanel) answers here.
        if (LoginPanel.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_HISTORY:
                if (data.getStringExtra("history_url") != null) {
                    openUrl(data.getStringExtra("history_url"));
                }
                break;
            case REQUEST_FAVORITES:
                if (data.getSerializableExtra("favorited_data") != null) {
                    homeView.updateBookmarks((ArrayList<Document>) data.getSerializableExtra("favorited_data"));
                }
                if (data.getStringExtra("favorited_url") != null) {
                    openUrl(data.getStringExtra("favorited_url"));
                }
                break;
            case REQUEST_CATEGORIES:
                homeView.refresh();
                break;
            case REQUEST_LIKED:
                FeedItem item = (FeedItem) data.getSerializableExtra("FEED_ITEM");
                if (item != null) {
                    openUrl(item.getDestMobileUrl() != null ? item.getDestMobileUrl() : item.getDestUrl());
                }
                break;
            case REQUEST_EDIT_SLOT:
                // The slot's colour comes from nothing picked here; white draws as the plain slot grey.
                CardList.getInstance().replaceWithText(data.getIntExtra("position", -1),
                        data.getStringExtra("url"), android.graphics.Color.WHITE);
                break;
            case REQUEST_ACCOUNTS:
                // An account signed in or out in the shared WebView session: the page reloads with it.
                if (data.getIntExtra(AuthManager.AUTHORISED_VALUE, AuthManager.STATE_IDLE) != AuthManager.STATE_IDLE) {
                    onReloadClicked();
                }
                break;
            case REQUEST_MORE_APPS:
                if (data.getStringExtra("more_url") != null) {
                    openUrl(data.getStringExtra("more_url"));
                }
                break;
        }
    }
}
