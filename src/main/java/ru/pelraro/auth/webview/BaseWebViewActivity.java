/*
 * Base for web-view screens: it inflates the oauth_screen layout and sets up the action bar, then
 * makes both the system back key and the toolbar home button step back through the web view's
 * history first. The normal activity behaviour runs only when the web view has no page to go back
 * to.
 */
package ru.pelraro.auth.webview;

import android.os.Bundle;
import android.webkit.WebView;

import ru.pelraro.auth.BaseToolbarActivity;

import ru.pelraro.amigo.R;

public abstract class BaseWebViewActivity extends BaseToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.oauth_screen);
        initActionBar ();
    }

    /**
     * Called on every back or home press, so it must return the live view once onCreate has run; a
     * null return would throw in webViewGoBack.
     */
    protected abstract WebView getWebView ();

    @Override
    public void onBackPressed() {
        if (!webViewGoBack ())
            super.onBackPressed ();
    }

    @Override
    protected void onToolbarHomeButtonClicked () {
        if (!webViewGoBack ())
            super.onToolbarHomeButtonClicked ();
    }

    /**
     * @return true if webview can call goBack (), false otherwise
     */
    private boolean webViewGoBack() {
        WebView webView = getWebView();
        // Returning true marks the press as handled, so the activity is not closed or navigated
        // up.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
