package ru.pelraro.amigo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;
import unnamed.AddressBar;
import unnamed.AppPreferences;
import unnamed.HistoryDao;
import unnamed.NavigationDrawerController;
import unnamed.TabInfo;
import unnamed.TabManager;
import unnamed.TabManager2;
import unnamed.UrlUtils;

/**
 * The browser screen: tabs of pages, the address bar with suggestions, the top tab drawer, the left
 * navigation drawer, the find bar and the sliding header.
 */
public class MainActivity extends FragmentActivity implements WebViewFragment.WebViewCallback,
        AddressBar.AddressBarListener, NavigationDrawerController.NavigationCallbacks {

    public TabManager2 tabs;
    public FindBar findBar;
    public AddressBar addressBar;
    public NavigationDrawerController navigation;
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
        tabs.restoreTabs();
        if (tabs.getTabCount() == 0) {
            tabs.newTab();
        }

        if (!AppPreferences.getInstance().isLicenseAccepted()) {
            AcceptLicenseDialog.newInstance().show(getFragmentManager(), "license");
        }
        openIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openIntent(intent);
    }

    /**
     * Opens the intent's URL: in a new tab whose referer is the current one when it asks for a
     * referer, else in the current tab. The app's own outgoing links are not reopened.
     */
    private void openIntent(Intent intent) {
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
    protected void onPause() {
        super.onPause();
        tabs.saveTabs();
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
            history.close2();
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
        history.close2();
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
}
