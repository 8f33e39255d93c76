/*
 * Extends WebView to forward touch and scroll events to one listener and to keep a loading flag
 * set by CustomWebChromeClient. It also registers a script bridge before the first page load.
 * Setting a chrome client turns JavaScript on and keeps the client when it is a
 * CustomWebChromeClient, so the bridge can reach its hide path when a page reports that video
 * ended. pauseAudio and pauseVideo run their scripts through loadUrl.
 */
package ru.pelraro.amigo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Map;

/**
 * A WebView that reports touch and scroll events to a listener and lets page scripts
 * report the end of HTML5 video playback.
 */
public class CustomWebView extends WebView
{
    public interface CustomWebViewListener
    {
        void onTouch(MotionEvent event);

        void onScrolled(int l, int t, int oldl, int oldt);
    }

    private CustomWebViewListener listener = null;
    private CustomWebChromeClient chromeClient;
    private boolean loading = false;
    /**
     * Set on the first load call, so the bridge is added only once per view.
     */
    private boolean jsInjected = false;

    public CustomWebView(Context context)
    {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Any client enables JavaScript, which the injected video script and the pause scripts need.
     * The kept reference is what the bridge calls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setWebChromeClient(WebChromeClient client)
    {
        getSettings().setJavaScriptEnabled(true);
        if (client instanceof CustomWebChromeClient)
        {
            chromeClient = (CustomWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding)
    {
        injectJsInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl)
    {
        injectJsInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url)
    {
        injectJsInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    {
        injectJsInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Runs before every load path, because an object added with addJavascriptInterface only
     * appears to scripts from the next page load on.
     */
    private void injectJsInterface()
    {
        if (!jsInjected)
        {
            addJavascriptInterface(new VideoJsBridge(), "_VideoEnabledWebView");
            jsInjected = true;
        }
    }

    public class VideoJsBridge
    {
        /**
         * Page scripts call this on a WebView background thread, so the hide is posted to the main
         * looper before it touches views.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void notifyVideoEnd()
        {
            (new Handler(Looper.getMainLooper())).post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (chromeClient != null)
                    {
                        chromeClient.onHideCustomView();
                    }
                }
            });
        }
    }

    /**
     * Pauses every audio element on the current page. The javascript: URL also goes through
     * loadUrl, so the bridge check runs first.
     */
    public void pauseAudio()
    {
        String jsCommand = "javascript:";
        jsCommand += "var audioElems = document.getElementsByTagName('audio');";
        jsCommand += "for(var i = 0;  i < audioElems.length; i++) {";
        jsCommand += "     audioElems[i].pause();";
        jsCommand += "}";
        loadUrl(jsCommand);
    }

    public void pauseVideo()
    {
        String jsCommand = "javascript:";
        jsCommand += "var videoElems = document.getElementsByTagName('video');";
        jsCommand += "for(var i = 0;  i < videoElems.length; i++) {";
        jsCommand += "     videoElems[i].pause();";
        jsCommand += "}";
        loadUrl(jsCommand);
        loadUrl(jsCommand);
    }

    public void setListener(CustomWebViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * The listener sees each event before the WebView handles it, and the result returned is the
     * WebView's own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        if (listener != null)
        {
            listener.onTouch(event);
        }
        handled = super.onTouchEvent(event);

        return handled;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if (listener != null)
        {
            listener.onScrolled(l, t, oldl, oldt);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Below API 17 nothing is registered, so the bridge and its video-end callback exist only from
     * API 17 up.
     */
    @Override
    public void addJavascriptInterface(Object object, String name)
    {
        if (Build.VERSION.SDK_INT >= 17)
        {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * Written by CustomWebChromeClient from page progress: true below 100 and false at 100.
     */
    public void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    public boolean isLoading()
    {
        return loading;
    }
}
