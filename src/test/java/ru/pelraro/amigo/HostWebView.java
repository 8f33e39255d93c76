package ru.pelraro.amigo;

import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView for the pages the app signs in through (WebView pages do not load under
 * Robolectric): a shadow that keeps what the app posts (Robolectric's own drops {@code postUrl}), and
 * {@link #browse} that plays the load of the WebView's last request as the engine does it: the request
 * goes to the server replacement, server redirects are followed (each offered to
 * {@code shouldOverrideUrlLoading}), cookies are kept in the CookieManager, and the client's callbacks
 * fire for the page it lands on: started, progress 100, finished (a failed connection reports
 * {@code onReceivedError} after the start).
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    /** The WebView last asked to load or post. */
    private static WebView lastAsked;

    @RealObject
    private WebView realView;
    private String postUrl;
    private byte[] postData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        this.postUrl = url;
        this.postData = postData;
        lastAsked = realView;
    }

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        postUrl = null;
        postData = null;
        lastAsked = realView;
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** The engine answers with the link of the node last touched: the hit test's. */
    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        WebView.HitTestResult hit = getHitTestResult();
        hrefMsg.getData().putString("url", hit == null ? null : hit.getExtra());
        hrefMsg.sendToTarget();
    }

    /** The WebView that was last asked to load or post a page (a hidden one too). */
    static WebView lastAsked() {
        return lastAsked;
    }

    /** Loads what the WebView was last asked to post or load; returns the URL it lands on. */
    public static String browse(WebView view) {
        HostWebView shadow = Shadow.extract(view);
        String url = shadow.postUrl != null ? shadow.postUrl : shadow.getLastLoadedUrl();
        byte[] body = shadow.postUrl != null ? shadow.postData : null;
        shadow.postUrl = null;
        shadow.postData = null;
        WebViewClient client = shadow.getWebViewClient();
        IOException failure = null;
        try {
            for (int redirects = 0; ; redirects++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = connection.getResponseCode();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                        for (String cookie : header.getValue()) {
                            CookieManager.getInstance().setCookie(url, cookie);
                        }
                    }
                }
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (status / 100 != 3 || location == null || redirects == 10) {
                    break;
                }
                url = new URL(new URL(url), location).toString();
                body = null;
                if (client.shouldOverrideUrlLoading(view, url)) {
                    Host.idle();
                    return url;
                }
            }
        } catch (IOException e) {
            failure = e;
        }
        shadow.pushEntryToHistory(url);
        client.onPageStarted(view, url, null);
        if (failure != null) {
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, failure.toString(), url);
        }
        if (shadow.getWebChromeClient() != null) {
            shadow.getWebChromeClient().onProgressChanged(view, 100);
        }
        client.onPageFinished(view, url);
        Host.idle();
        return url;
    }
}
