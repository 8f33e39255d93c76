/*
 * Passes page lifecycle events of one tab's WebView to a WebClientListener and sends analytics
 * events when URLs match fixed patterns. errorCount links onReceivedError to onPageFinished: after
 * an error, success is reported again only once enough pages have finished. referrerUrl, set
 * through setReferrerUrl, is checked against the search pattern on the next page start only and
 * then cleared. Store links leave the WebView unless the tab keeps its state.
 */
package ru.pelraro.amigo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DebugLog;
import unnamed.NetworkUtils;
import unnamed.AnalyticsTracker;
import unnamed.UrlUtils;

public class CustomWebViewClient extends WebViewClient
{
	public interface WebClientListener
	{
		void onLoadSucceeded();

		void onLoadError(int error);

		void onUrlOverridden(WebView view);

		void onHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

		void onSslError(WebView view, SslErrorHandler handler, SslError error);

		void onPageStarted(WebView view, String url);

		void onTitleReceived(WebView view, String title);

		void onPageFinished(WebView view, String url);

	}

	/**
	 * The search pattern must match from the start of the URL, but find still lets it match
	 * anywhere; the counter and ad-click patterns allow any prefix.
	 */
	private static final Pattern searchPattern =
            Pattern.compile("https://go\\.mail\\.ru/(msearch|mimages|mvideo|mnews|manswer|mapps).*");
    private static final Pattern yandexCounterPattern = Pattern.compile(".*an\\.yandex\\.ru/count/.*");
    private static final Pattern adClickPattern =
            Pattern.compile("https://go\\.imgsmail\\.ru/(pxt)\\?.*(pxn=mya_d).*");

	private WebClientListener listener;
	private WebViewFragment navigator;
	private Context context;
	/**
	 * At 0, the next finished page reports success; an error raises it to 3.
	 */
	private int errorCount = 0;
    private String referrerUrl = "";

	public CustomWebViewClient(WebClientListener listener,
			WebViewFragment navigator, Context context)
    {
		this.listener = listener;
		this.navigator = navigator;
		this.context = context;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error)
	{
		listener.onSslError(view, handler, error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm)
	{
		listener.onHttpAuthRequest(view, handler, host, realm);
	}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        DebugLog.debugLog("CustomWebViewClient","onReceivedError errorCode = " + errorCode +
        " description = " + description + " failingUrl = " + failingUrl);

        // The listener gets 0 when the device is online and 1 when it is offline; the platform
        // error code is only logged.
        if (NetworkUtils.isOnline())
        {
            listener.onLoadError(0);
        }
        else
        {
            listener.onLoadError(1);
        }

        errorCount = 3;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Null becomes "", so the next onPageStarted still runs the check. Returns this for chaining.
     */
    CustomWebViewClient setReferrerUrl(String url)
    {
        this.referrerUrl = (url == null) ? "" : url;

        return this;
    }

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);

        // Example: with the referrer set to a search-results URL, a start at a URL that contains
        // the counter path sends ad_redirect_pass. The field is then nulled, so later starts skip
        // the check until it is set again.
        if (referrerUrl != null)
        {
            Matcher adPassMatcher = searchPattern.matcher(referrerUrl);

            if (adPassMatcher.find())
            {
                Matcher yandexCounterMatcher = yandexCounterPattern.matcher(url);

                if (yandexCounterMatcher.find())
                {
                    AnalyticsTracker.getInstance().sendMyTrackerEvent("ad_redirect_pass", null);
                }
            }

            referrerUrl = null;
        }

        Matcher searchMatcher = searchPattern.matcher(url);

        if (searchMatcher.find())
        {
            AnalyticsTracker.getInstance().sendMyTrackerEvent("search", null);
        }

        DebugLog.debugLog("ghbdtnhjvf[f","CustomWebViewClient:onPageStarted " + url);
        DebugLog.debugLog("CustomWebViewClient","onPageStarted: " + url
                + " for webView=" + view);

        listener.onPageStarted(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);

		DebugLog.debugLog("CustomWebViewClient","onPageFinished: " + url
				+ " with title " + view.getTitle() + " and icon "
				+ view.getFavicon() + " for webView=" + view);
		listener.onTitleReceived(view, view.getTitle());
		listener.onPageFinished(view, url);

		// Counts down once per finished page and never goes below zero. Example: after an error,
		// finishes take it to 2, 1 and 0, and only the third reports success; with no error, each
		// finish reports success.
		errorCount = (errorCount > 0) ? errorCount - 1 : 0;

		if (errorCount == 0)
		{
			listener.onLoadSucceeded();
		}
        DebugLog.debugLog("ghbdtnhjvf[f","CustomWebViewClient:onPageFinished " + url +
                " mIsError=" + errorCount);
	}

	/**
	 * Returns true, keeping the URL out of this WebView, only for an external market or store URL
	 * while the tab does not keep its state. Such URLs open in the package passed to openUrl and
	 * the listener is told; every other URL loads here.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
        DebugLog.debugLog("CustomWebViewClient","shouldOverrideUrlLoading url = " + url);

        boolean result = false;

		if (UrlUtils.isExternalUrl(url)
                && !navigator.tab.getKeepState())
		{
			if (UrlUtils.isMarketUrl(url)
                    || UrlUtils.isPlayStoreUrl(url))
			{
                if (UrlUtils.isMarketUrl(url)
                        || UrlUtils.isPlayStoreUrl(url))
                {
                    UrlUtils.openUrl(url, context, "com.android.vending");
                }
                else
                {
                    UrlUtils.openUrl(url, context);
                }

                listener.onUrlOverridden(view);
                result = true;
			}
		}

		return result;
	}

    /**
     * Every resource request is checked, so an ad click is counted even when it is not a top-level
     * navigation. The request itself goes on unchanged.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        Matcher adClickMatcher = adClickPattern.matcher(url);

        if (adClickMatcher.find())
        {
            AnalyticsTracker.getInstance().sendMyTrackerEvent("ad_click", null);
        }

        return super.shouldInterceptRequest(view, url);
    }
}
