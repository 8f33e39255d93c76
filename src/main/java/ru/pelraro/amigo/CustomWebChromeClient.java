/*
 * Connects a page's browser-chrome events to the activity. Icon, title and progress go to listener
 * interfaces, new-window requests become child tabs in the activity's tab manager, and fullscreen
 * video is moved into a separate container and back. Showing and hiding share customViewShowing,
 * fullscreenView and customViewCallback, so a hide only acts after a show and resets all three.
 * Video end reaches the hide path three ways: a VideoView completion, the script bridge that
 * CustomWebView registers, or exitCustomView. Geolocation prompts are answered from a stored
 * per-origin table first, then from the app preference.
 */
package ru.pelraro.amigo;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.AppPreferences;
import unnamed.PermissionTable;
import unnamed.TabInfo;
import unnamed.TabManager;
import unnamed.DebugLog;
import unnamed.AnalyticsTracker;
import unnamed.UrlUtils;

public class CustomWebChromeClient extends WebChromeClient implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{
	/**
	 * Gives access to the tab manager for opening windows. It is also the context for the
	 * permission table and for opening outside URLs.
	 */
	private MainActivity activity;

	public IconListener iconListener;
	public TitleListener titleListener;
	public ProgressListener progressListener;
	public ChromeCallback chromeCallback;
	public GeolocationListener geolocationListener;
	private CustomViewListener customViewListener;

	/**
	 * Hidden while fullscreen video shows. This and fullscreenContainer may each be null, and the
	 * show and hide paths then skip them.
	 */
	private View contentView;
	private CustomWebView webView;
	private ViewGroup fullscreenContainer;
	private CustomViewCallback customViewCallback;
	private FrameLayout fullscreenView;

	private View loadingView;
	/**
	 * True between a handled onShowCustomView and the next onHideCustomView; it keeps the hide
	 * path from running twice.
	 */
	private boolean customViewShowing;

	public interface IconListener
	{
		void onIcon(WebView view, android.graphics.Bitmap icon);
	}

	public interface TitleListener
	{
		void onTitle(WebView view, String title);
	}

	public interface ProgressListener
	{
		void onProgressStart(WebView view);
		void onProgress(WebView view, int newProgress);
		void onProgressEnd(WebView view);
	}

	public interface ChromeCallback
	{

	}

	public interface GeolocationListener
	{
		void onPermissionPrompt(String origin, GeolocationPermissions.Callback callback);
	}

	public interface CustomViewListener
	{
		void onCustomViewToggled(boolean isShowing);
	}

	public CustomWebChromeClient(MainActivity activity,
			IconListener iconListener, TitleListener titleListener,
			ProgressListener progressListener, ChromeCallback chromeCallback,
			GeolocationListener geolocationListener, View contentView,
			ViewGroup fullscreenContainer, CustomWebView webView)
	{
		this.activity = activity;
		this.iconListener = iconListener;
		this.titleListener = titleListener;
		this.progressListener = progressListener;
		this.chromeCallback = chromeCallback;
		this.geolocationListener = geolocationListener;

		this.contentView = contentView;
		this.fullscreenContainer = fullscreenContainer;
        this.loadingView = null;
		this.webView = webView;
		customViewShowing = false;
	}

	/**
	 * Устанавливает слушатель событий CustomViewListener.
	 * 
	 * @param listener
	 *            - слушатель
	 */
	public void setCustomViewListener(CustomViewListener listener)
	{
		customViewListener = listener;
	}

	/**
	 * Handles a page's request for a new window. When the hit test under the touch is a link, the
	 * URL is taken from it. An external URL opens outside, and any other URL opens in a new child
	 * tab with the opener's URL as Referer; false then tells the WebView that no window was
	 * supplied. Otherwise a new tab's WebView is handed back through the WebViewTransport in
	 * resultMsg, and true is returned.
	 */
	@Override
    public boolean onCreateWindow(WebView webView, boolean isDialog,
			boolean isUserGesture, Message resultMsg)
    {
        AnalyticsTracker.getInstance().sendFlurryOpenWindow();
        AnalyticsTracker.getInstance().sendGaOpenWindow();

		final WebView.HitTestResult hitResult = webView.getHitTestResult();
		String url = null;

        if (hitResult != null)
        {
            int hitResultType = hitResult.getType();

            // && binds tighter than ||, so plain anchors always qualify, while image anchors
            // qualify only below KitKat.
            if (WebView.HitTestResult.SRC_ANCHOR_TYPE == hitResultType
                    || WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE == hitResultType
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                url = hitResult.getExtra();
            }

            DebugLog.debugLog("CustomWebChromeClient", "onCreateWindow url = " + url);

            if (url != null)
            {
                if (UrlUtils.isExternalUrl(url))
                {
                    UrlUtils.openUrl(url, activity);
                }
                else
                {
                    // The new tab records the opener's tab id both as parent and as referer id,
                    // and its history is cleared before anything loads into it.
                    UUID parentId = activity.tabs.findTabId(webView);
                    UUID id = activity.tabs.addTab(
                            new TabManager.TabInfoBuilder().setParentId(parentId).setTitle("clear"));

                    WebViewFragment fragment = activity.tabs.getTab(id).fragment;
                    fragment.webView.clearHistory();

                    activity.tabs.getTab(id).setRefererId(parentId);

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", webView.getUrl());

                    fragment.webView.loadUrl(url, headers);
                }

                return false;
            }
        }

        UUID parentId = activity.tabs.findTabId(webView);
        UUID id = activity.tabs.addTab(
                new TabManager.TabInfoBuilder().setParentId(parentId).setTitle("clear"));
        activity.tabs.getTab(id).fragment.webView.clearHistory();

        activity.tabs.getTab(id).setRefererId(parentId);

        ((WebView.WebViewTransport) resultMsg.obj).setWebView(activity.tabs.getTab(id).fragment.webView);

        // The message is sent only after the transport holds the new tab's WebView, which the
        // WebView then uses for the requested window.
        resultMsg.sendToTarget();
        return true;
    }

	@Override
	public void onCloseWindow(WebView window)
	{
	    DebugLog.debugLog("CustomWebChromeClient","onCloseWindow");
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon)
	{
		super.onReceivedIcon(view, icon);
		iconListener.onIcon(view, icon);
	}

	@Override
	public void onReceivedTitle(WebView view, String title)
	{
		super.onReceivedTitle(view, title);
		DebugLog.debugLog("CustomWebChromeClient","Received title " + title + " for " + view);
		titleListener.onTitle(view, title);
	}

    /**
     * Counts progress updates since the last one at 100, so onProgressStart fires only for the
     * first update of each load.
     */
    public int loadStartCount = 0;

	@Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        DebugLog.debugLog("ghbdtnhjvf[f","CustomWebChromeClient:onProgressChanged " + newProgress);
        DebugLog.debugLog("CustomWebChromeClient", "progress = " + newProgress);

        // Progress 100 ends a load: the counter resets, the view is marked not loading, and
        // listeners get a final onProgress before onProgressEnd. Example: updates 10, 40, 100 give
        // start, 10, 40, 100, end.
        if (newProgress == 100)
        {
            loadStartCount = 0;
            webView.setLoading(false);
            progressListener.onProgress(view, newProgress);
            progressListener.onProgressEnd(view);
        }
        else
        {
            webView.setLoading(true);
            if (loadStartCount == 0)
            {
                progressListener.onProgressStart(view);
            }
            loadStartCount++;
            progressListener.onProgress(view, newProgress);
        }
    }

	@Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        super.onShowCustomView(view, callback);

        // Only a FrameLayout is taken as the fullscreen view. Anything else is ignored and
        // customViewShowing stays false, so a later hide does nothing.
        if (view == null || (!(view instanceof FrameLayout)))
        {
            DebugLog.debugLog("CustomWebChromeClient", "here in on ShowCustomView");
            return;
        }

        FrameLayout frameLayout = (FrameLayout) view;
        // The focused child is read before the frame is added to the container, and it decides how
        // the end of the video is detected.
        View focusedChild = frameLayout.getFocusedChild();

        customViewShowing = true;
        fullscreenView = frameLayout;
        customViewCallback = callback;
        if (contentView != null)
        {
            contentView.setVisibility(View.INVISIBLE);
        }
        if (fullscreenContainer != null)
        {
            if (fullscreenView != null)
            {
                fullscreenContainer.addView(fullscreenView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        // A VideoView reports preparation, completion and errors back to this client, and
        // completion hides the fullscreen view.
        if (focusedChild != null && focusedChild instanceof VideoView)
        {
            final VideoView videoView = (VideoView) focusedChild;
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
        }
        else if (webView != null && webView.getSettings().getJavaScriptEnabled()
                && (focusedChild instanceof SurfaceView))
        {
            // For a SurfaceView with JavaScript enabled, a script shows controls on the first
            // video element and plays it. It also hooks the element's ended event to the
            // _VideoEnabledWebView bridge, whose notifyVideoEnd calls onHideCustomView;
            // _ytrp_html5_video_last stops the listener being added twice to the same element.
            String jsCommand = "javascript:";

            jsCommand += "var _ytrp_html5_video_last;";
            jsCommand += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
            jsCommand += "_ytrp_html5_video.controls = true; ";
            jsCommand += "_ytrp_html5_video.play();";
            jsCommand += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
            jsCommand += "_ytrp_html5_video_last = _ytrp_html5_video;";
            jsCommand += "function _ytrp_html5_video_ended() {";
            jsCommand += "_VideoEnabledWebView.notifyVideoEnd();";
            jsCommand += "}";
            jsCommand += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
            jsCommand += "}";

            webView.loadUrl(jsCommand);
        }

        if(customViewListener != null)
        {
            customViewListener.onCustomViewToggled(true);
        }

        DebugLog.debugLog("CustomWebChromeClient", "here in on ShowCustomView");
    }

	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback)
	{
		// The requested orientation is ignored.
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView()
	{
        // Undoes onShowCustomView: the container is hidden and emptied, and the content is shown
        // again.
        if (customViewShowing)
        {
            if (fullscreenContainer != null)
            {
                fullscreenContainer.setVisibility(View.INVISIBLE);
                if (fullscreenView != null)
                {
                    fullscreenContainer.removeView(fullscreenView);
                }
            }
            if (contentView != null)
            {
                contentView.setVisibility(View.VISIBLE);
            }
            // A callback whose class name contains ".chromium." is not told that the view was
            // hidden; any other callback is.
            if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium."))
            {
                customViewCallback.onCustomViewHidden();
            }

            // Clearing these drops the references to the video view and callback, and a second
            // hide call now does nothing.
            customViewShowing = false;
            fullscreenView = null;
            customViewCallback = null;

            if(customViewListener != null)
            {
                customViewListener.onCustomViewToggled(false);
            }
        }

		DebugLog.debugLog("CustomWebChromeClient", "here in on onHideCustomView");
	}

	@Override
	public View getVideoLoadingProgressView()
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		else
		{
			return super.getVideoLoadingProgressView();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning false makes MediaPlayer call onCompletion next, which hides the fullscreen
		// view.
		return false; // говорим, что ошибку не обработали
	}

	/**
	 * Скрывает полноэкранный вид, если он показан; возвращает true, если он был скрыт.
	 */
	public boolean exitCustomView()
	{
        boolean isExited = false;

        if (customViewShowing)
        {
            onHideCustomView();
            isExited = true;
        }

        return isExited;
	}

	/**
	 * A stored answer for the origin wins and is passed on without being retained. Otherwise the
	 * app preference decides: ask first goes to geolocationListener, and always allow or always
	 * block answers at once. Any other preference value leaves the callback uninvoked.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback)
	{
		PermissionTable table = new PermissionTable(activity);
		// The table is opened only for this lookup and is closed before the callback runs.
		table.open();

		Boolean result = table.isGeolocationAllowed(origin);
		table.close();

		if (result != null)
		{
			callback.invoke(origin, result, false);
		}
		else
		{
			String perm = AppPreferences.getInstance()
					.getGeolocationPermission();

			if (perm.equals("GEOLOCATION_PERMISSION_ASK_FIRST"))
			{
				geolocationListener.onPermissionPrompt(origin, callback);
			}
			else if (perm.equals("GEOLOCATION_PERMISSION_ALWAYS_ALLOW"))
			{
				callback.invoke(origin, true, false);
			}
			else if (perm.equals("GEOLOCATION_PERMISSION_ALWAYS_BLOCK"))
			{
				callback.invoke(origin, false, false);
			}
		}
	}
}
