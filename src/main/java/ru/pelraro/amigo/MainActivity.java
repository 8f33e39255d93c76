package ru.pelraro.amigo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.AppPreferences;
import unnamed.HistoryDao;
import unnamed.TabInfo;
import unnamed.TabManager;
import unnamed.TabManager2;

/**
 * The browser screen: tabs of pages, the top tab drawer, the find bar and the sliding header.
 */
public class MainActivity extends FragmentActivity implements WebViewFragment.WebViewCallback {

    public TabManager2 tabs;
    public FindBar findBar;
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
        ((EditText) findViewById(R.id.url_input)).setText(text);
    }

    public void setReferer(String url) {
        referer = url;
    }

    public void clearReferer() {
        referer = null;
    }

    @Override
    public void onBackPressed() {
        if (tabs.closeDrawerIfOpen()) {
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
    }

    @Override
    public void onDownloadStarted(WebView webView) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        tabs.onUrlChanged(webView);
        tabs.onLoadingChanged(webView);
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
    }

    @Override
    public void onLoadSucceeded() {
    }
}
