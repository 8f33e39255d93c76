/*
 * Hosts one browser tab's WebView inside a support Fragment: it configures the view, forwards page
 * and chrome events to the host activity, and handles long-press menus, downloads, geolocation
 * prompts, SSL errors and HTTP authentication. onAttach casts the activity to WebViewCallback,
 * onCreateView inflates the layout, and onActivityCreated runs setupWebView; setupWebView needs
 * both the inflated rootView and a non-null tab, whose saved state and referer it reads. A long
 * press fills hitTestInfo, which onCreateContextMenu and onContextItemSelected then read to build
 * and act on the menu. onPause writes the WebView state back into tab, and the download receiver
 * is registered only between onResume and onPause.
 */
package ru.pelraro.amigo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.amigo.util.ThisApplication;

import unnamed.ActionSheet;
import unnamed.DataUri;
import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.PermissionTable;
import unnamed.TabInfo;
import unnamed.UrlUtils;
import unnamed.ViewUtils;

public class WebViewFragment extends Fragment {

    /**
     * Stays null until setupWebView looks it up in onActivityCreated, so anything that reaches it
     * earlier sees null.
     */
    public CustomWebView webView = null;
    /**
     * Supplies the saved WebView state, the fallback URL and the referer id that setupWebView
     * reads. It must be set before onActivityCreated, and saveState replaces its state with a
     * fresh Bundle on each pause.
     */
    public TabInfo tab;
    /**
     * Object exposed to page JavaScript. Its trusted flag is recomputed from the URL's host at
     * every page start, so it never carries over from the previous page.
     */
    private WebBridge bridge;

    // Private
    private ViewGroup contentContainer;

    /**
     * The host activity, set in onAttach. Every listener wired in setupWebView reports through it.
     */
    private WebViewCallback callback;
    private View rootView;

    // SSL dialog
    public boolean sslDialogShown = false;
    /**
     * sslDecided and sslProceed record the user's answer to the SSL dialog for the current page.
     * onPageStarted resets both, so each new page asks again.
     */
    public boolean sslDecided = false;
    public boolean sslProceed = false;
    /**
     * Collects every SslErrorHandler that arrives while the dialog is open, so that a single
     * answer proceeds or cancels all of them at once.
     */
    private ArrayList<SslErrorHandler> pendingSslHandlers = null;

    // Geolocation
    private ActionSheet geoDialog = null;
    /**
     * Held until the user answers the prompt and then set to null. onPause checks for null so that
     * only a prompt still waiting for an answer is denied.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    // Context Menu
    public HitTestInfo hitTestInfo;
    public final String tag = "WebViewFragment";

    // Chrome
    private CustomWebChromeClient chromeController;

    /**
     * Events the host activity must implement. Each listener built in setupWebView forwards to one
     * of these methods, sometimes to two of them.
     */
    public interface WebViewCallback {
        void onCustomViewHidden(ViewGroup contentContainer);
        void onProgressStarted(WebView webView);
        void onProgressChanged(WebView webView, int progress);
        void onIconReceived(WebView webView, Bitmap icon);
        void onCustomViewShown(WebView webView, ViewGroup contentContainer);
        void onTitleReceived(WebView webView, String title);
        void onPageCleared();
        void onUrlOverridden(WebView webView);
        void onPageLoaded(WebView webView, String url);
        void onDownloadStarted(WebView webView);
        void onPageFinished(WebView webView, String url);
        void onLoadError(int errorCode);
        void onLoadSucceeded();
    }

    // The host activity receives the fragment's events
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement WebViewCallback, the cast fails while the
            // fragment attaches, so the failure shows up before any WebView event could use the
            // callback.
            callback = (WebViewCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnEventListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tab, container, false);
        // This frame is handed to the host in onCustomViewShown and onCustomViewHidden.
        contentContainer = (ViewGroup) rootView.findViewById(R.id.webview_frame_layout);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupWebView runs before onPageCleared, so the host already sees a configured webView
        // when that event arrives.
        setupWebView();
        callback.onPageCleared();
    }

    private void setupWebView() {
        // The dialog flag and the pending list are reset on each setup, so no handler from an
        // earlier view survives into the new one.
        sslDialogShown = false;
        pendingSslHandlers = new ArrayList<SslErrorHandler>();
        final MainActivity mainActivity = (MainActivity)getActivity();
        webView = (CustomWebView) rootView.findViewById(R.id.webview);
        // The tab host and the main layout belong to the activity, not to this fragment. They are
        // passed to the chrome client below.
        final View tabhost = getActivity().findViewById(android.R.id.tabhost);
        ViewGroup mainView = (ViewGroup)getActivity().findViewById(R.id.main_layout);

        // WebSettings
        // Set default scale for pages whose viewports are not set.
        webView.setInitialScale(0);

        // Together with load-with-overview mode, a page that has no viewport tag is laid out at
        // desktop width and then zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Both setters exist only from API 11. Pinch zoom stays active, but the on-screen zoom
        // buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= 19) {
        }

        // Java script
        webView.getSettings().setJavaScriptEnabled(true);
        // Combined with setSupportMultipleWindows(true) below, requests for new windows go to the
        // chrome client instead of replacing the current page.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Scrollbars are drawn over the content, outside the padding
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Session
        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);

        // Geolocation
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation permissions granted through the WebView are stored under the app's private
        // files directory.
        webView.getSettings().setGeolocationDatabasePath(mainActivity.getFilesDir().getPath());

        // Set DOM storage on
        webView.getSettings().setDomStorageEnabled(true);

        // The same user agent is sent with context-menu downloads through startDownload, so
        // servers see one identity for pages and files.
        webView.getSettings().setUserAgentString(getUserAgent());
        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setDatabaseEnabled(true);

        // Image
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Download
        webView.getSettings().setAllowFileAccess(true);

        // Focus
        webView.getSettings().setNeedInitialFocus(false);

        // Text size chosen in the menu
        applyTextSize();

        // Caching
        webView.getSettings().setAppCacheEnabled(true);
        // The application cache goes in the app's own cache directory, built from the package
        // name.
        webView.getSettings().setAppCachePath("/data/data/" + ThisApplication.instance.getPackageName() + "/cache");
        // LOAD_DEFAULT uses a cached copy while it is valid and goes to the network otherwise.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// The plugin state and the app-cache size cap apply only below API 18. The cap is 8 * 1024
		// * 1024 = 8,388,608 bytes.
		if(Build.VERSION.SDK_INT < 18) {

			// Flash
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

			// Caching
			webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

		}

        if (Build.VERSION.SDK_INT >= 19) {
        }

        // WebView listeners
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is requested on press and on release so that tapped form fields can take
                // keyboard input. Returning false lets the WebView still handle the touch for
                // scrolling and clicks.
                ViewUtils.handleTouch(view);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                final WebView wv = (WebView) v;
                // The hit test can come back null, and in that case the long press is left to the
                // default handling.
                WebView.HitTestResult hitTestResult = wv.getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }

                // Only email, image, phone, link and image-inside-link hits produce a menu. Every
                // other type returns false, so the WebView keeps its own long-press behaviour.
                switch (hitTestResult.getType()) {

                    case WebView.HitTestResult.EMAIL_TYPE:
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.PHONE_TYPE:
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // image inside a link
                        // A new holder replaces the previous one on each press, and the context
                        // menu reads whatever is stored here.
                        hitTestInfo = new HitTestInfo();
                        hitTestInfo.setType(hitTestResult.getType());
                        // For the two image types the hit test's extra is the image source, which
                        // is why it is copied into src only in these cases.
                        if (hitTestInfo.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || hitTestInfo.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                            if (hitTestResult.getExtra() != null) {
                                hitTestInfo.setSrc(hitTestResult.getExtra());
                            }
                        }
                        // A plain image with a known source has everything it needs, so the menu
                        // opens at once. Registering, opening and unregistering around the call
                        // keeps ordinary long presses from raising the menu on their own.
                        if (hitTestInfo.getType() == WebView.HitTestResult.IMAGE_TYPE && hitTestInfo.getSrc() != null) {
                            getActivity().registerForContextMenu(webView);
                            getActivity().openContextMenu(webView);
                            getActivity().unregisterForContextMenu(webView);
                        } else {
                            // For links the address and title are not in the hit test.
                            // requestFocusNodeHref fills the message bundle with "url", "title"
                            // and "src", and this handler receives it later and only then opens
                            // the menu.
                            Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    String url = msg.getData().getString("url");
                                    hitTestInfo.setUrl(url);
                                    hitTestInfo.setTitle(msg.getData().getString("title"));
                                    String src = msg.getData().getString("src");
                                    if (src != null) {
                                        hitTestInfo.setSrc(src);
                                    }

                                    // Reclassifies an image inside a link. With no src it becomes
                                    // a plain link, and with no url it becomes a plain image. If
                                    // url equals src, as with a link "a.jpg" wrapping the image
                                    // "a.jpg", it also becomes an image, so only the image items
                                    // are offered.
                                    if (hitTestInfo.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE    && hitTestInfo.getSrc() == null) {
                                        hitTestInfo.setType(WebView.HitTestResult.SRC_ANCHOR_TYPE);
                                    }
                                    else if (hitTestInfo.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE    && hitTestInfo.getUrl() == null) {
                                        hitTestInfo.setType(WebView.HitTestResult.IMAGE_TYPE);
                                    }
                                    else if (hitTestInfo.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE    && hitTestInfo.getUrl() != null && hitTestInfo.getUrl().equals(hitTestInfo.getSrc())) {
                                        hitTestInfo.setType(WebView.HitTestResult.IMAGE_TYPE);
                                    }

                                    getActivity().registerForContextMenu(webView);
                                    getActivity().openContextMenu(webView);
                                    getActivity().unregisterForContextMenu(webView);
                                }
                            };
                            Message msg = handler.obtainMessage();
                            wv.requestFocusNodeHref(msg);
                        }
                        // Consuming the press stops the WebView's own long-press handling from
                        // running after the menu has been requested.
                        return true;
                    default:
                        return false;
                }
            }

        });

        // Chrome client
        CustomWebChromeClient.IconListener iconListener = new CustomWebChromeClient.IconListener() {
            @Override
            public void onIcon(WebView view, Bitmap icon) {
                callback.onIconReceived(view, icon);
            }
        };
        CustomWebChromeClient.TitleListener titleListener = new CustomWebChromeClient.TitleListener() {
            @Override
            public void onTitle(WebView view, String title) {
                callback.onTitleReceived(view, title);

            }
        };
        CustomWebChromeClient.ProgressListener progressListener = new CustomWebChromeClient.ProgressListener() {
            @Override
            public void onProgressStart(WebView view) {
                callback.onProgressStarted(view);
            }

            @Override
            public void onProgressEnd(WebView view) {
                // The end of loading is reported to the host as onCustomViewShown together with
                // the content container.
                callback.onCustomViewShown(view, contentContainer);
            }

            @Override
            public void onProgress(WebView view, int progress) {
                callback.onProgressChanged(view, progress);
            }
        };
        CustomWebChromeClient.ChromeCallback chromeCallback = new CustomWebChromeClient.ChromeCallback() {
        };
        CustomWebChromeClient.GeolocationListener geolocationListener = new CustomWebChromeClient.GeolocationListener() {
            @Override
            public void onPermissionPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The callback and origin are kept in fields because the dialog's buttons, the
                // backdrop and onPause answer the prompt later.
                geoCallback = callback;
                geoOrigin = origin;

                // The sheet is attached to this fragment's own layout, not to the activity's, so
                // it covers only this tab.
                geoDialog = new ActionSheet(getActivity(), (ViewGroup) rootView.findViewById(R.id.fragment_layout));
                geoDialog.setTitle(String.format(getResources().getString(R.string.dialog_location_message), origin))
                        .setBackdropListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the backdrop denies this one request without writing to
                                // PermissionTable. retain is false, so the WebView does not
                                // remember the answer either.
                                geoCallback.invoke(geoOrigin, false, false);
                                geoCallback = null;
                            }
                        })
                        .setSecondaryButton(getResources().getString(R.string.dialog_location_deny), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The denial is stored in PermissionTable, which is the lasting
                                // record, because the callback is invoked with retain set to
                                // false.
                                PermissionTable table = new PermissionTable(getActivity());
                                table.open();
                                table.deny(geoOrigin);
                                table.close();

                                geoCallback.invoke(geoOrigin, false, false);
                                geoCallback = null;
                            }
                        })
                        .setPrimaryButton(getResources().getString(R.string.dialog_location_allow), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // An allowed origin is recorded in PermissionTable before the
                                // WebView is told, and the answer is again given with retain
                                // false.
                                PermissionTable table = new PermissionTable(getActivity());
                                table.open();
                                table.allow(geoOrigin);
                                table.close();

                                geoCallback.invoke(geoOrigin, true, false);
                                geoCallback = null;
                            }
                        })
                        .show();
            }
        };

        // The chrome client gets all the listeners, along with the tab host, the main layout and
        // the WebView.
        chromeController = new CustomWebChromeClient(mainActivity,iconListener, titleListener, progressListener, chromeCallback, geolocationListener, tabhost, mainView, webView);
        chromeController.setCustomViewListener(new CustomWebChromeClient.CustomViewListener() {
            @Override
            public void onCustomViewToggled(boolean show) {
                if (show) {
                    // While a custom view is shown, the window goes fullscreen and keeps the
                    // screen on, and from API 14 the system bars are dimmed.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else if (getActivity() == null || getActivity().getWindow() == null || getActivity().getWindow().getAttributes() == null) {
                } else {
                    // Reached only when the activity, its window and the window attributes all
                    // exist. The same two flags are cleared and the system UI is made visible
                    // again.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(chromeController);

        // Client
        final CustomWebViewClient.WebClientListener webClientListener = new CustomWebViewClient.WebClientListener() {

            @Override
            public void onPageFinished(WebView view, String url) {
                callback.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url) {
                // A page started after a new choice in the menu gets it.
                applyTextSize();
                if (geoDialog != null) {
                    // A geolocation sheet belongs to the previous page, so it is hidden when
                    // navigation begins.
                    geoDialog.hide();
                }
                callback.onPageLoaded(view, url);
                bridge.trusted = UrlUtils.isMailRuHost(url);
                sslDecided = false;
                sslProceed = false;
            }

            @Override
            public void onTitleReceived(WebView view, String title) {
                // Besides the title, the host also receives onCustomViewShown with the content
                // container.
                callback.onTitleReceived(view, title);
                callback.onCustomViewShown(view, contentContainer);
            }

            @Override
            public void onUrlOverridden(WebView view) {
                callback.onUrlOverridden(view);
            }

            @Override
            public void onLoadError(int errorCode) {
                callback.onLoadError(errorCode);
            }

            @Override
            public void onLoadSucceeded() {
                callback.onLoadSucceeded();
            }

            @Override
            public void onSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                // Each handler joins the pending list first, so a dialog that is already open will
                // answer it as well.
                pendingSslHandlers.add(handler);
                // While the dialog is open, the handler waits in the list. After the user has
                // declined on this page, each new handler is cancelled at once. If the user chose
                // proceed and no dialog is open, this branch is skipped and the dialog opens
                // again.
                if (sslDialogShown || (sslDecided && !sslProceed)) {
                    if (sslDecided) {
                        if (sslProceed) {
                            handler.proceed();
                        } else {
                            handler.cancel();
                        }
                    }
                } else if (isAdded()) {
                    sslDialogShown = true;
                    String message = "";

                    // The message depends on the primary error. An error code not listed here
                    // leaves the text empty, so the dialog shows only the question.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_DATE_INVALID:
                            message = getResources().getString(R.string.ssl_dialog_warnings_ssl_certificate_expired);
                            break;
                        case SslError.SSL_EXPIRED:
                            message = getResources().getString(R.string.ssl_dialog_warnings_ssl_expired_certificate);
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = getResources().getString(R.string.ssl_dialog_warnings_ssl_mismatched_domain);
                            break;
                        case SslError.SSL_INVALID:
                            message = getResources().getString(R.string.ssl_dialog_warnings_ssl_certificate_invalid);
                            break;
                        case SslError.SSL_NOTYETVALID:
                            message = getResources().getString(R.string.ssl_dialog_warnings_ssl_certificate_not_yet_valid);
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = getResources().getString(R.string.ssl_dialog_warnings_ssl_certificate_untrusted);
                            break;
                    }
                    message = message + " " + getResources().getString(R.string.ssl_dialog_warnings_error_question);

                    // The dialog cannot be cancelled, so the user must pick one of the two
                    // buttons. Each button answers every pending handler, clears the list and
                    // records the decision.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getResources().getString(R.string.ssl_dialog_warnings_title))
                            .setMessage(message)
                            .setNegativeButton(getResources().getString(R.string.ssl_dialog_warnings_cancelled), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancels every handler that was queued while the dialog was
                                    // open, then stores the refusal so later errors on this page
                                    // are cancelled without asking.
                                    for (SslErrorHandler handler : pendingSslHandlers) {
                                        handler.cancel();
                                    }
                                    pendingSslHandlers.clear();
                                    sslDialogShown = false;
                                    sslProceed = false;
                                    sslDecided = true;
                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.ssl_dialog_warnings_proceed), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Lets every queued handler proceed and stores the acceptance
                                    // until the next page start.
                                    for (SslErrorHandler handler : pendingSslHandlers) {
                                        handler.proceed();
                                    }
                                    pendingSslHandlers.clear();
                                    sslDialogShown = false;
                                    sslProceed = true;
                                    sslDecided = true;
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // The fragment is not attached, so no dialog can be shown and the request is
                    // refused.
                    handler.cancel();
                }
            }

            @Override
            public void onHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
                // Credentials are asked for in a custom dialog, and its message is filled with the
                // host and the realm.
                final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog_Custom);
                dialog.setContentView(R.layout.login);
                dialog.setTitle(R.string.login_title);

                String message = String.format(getResources().getString(R.string.signin), host, realm);
                TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
                final EditText usernameEditText = (EditText) dialog.findViewById(R.id.username_edit);
                final EditText passwordEditText = (EditText) dialog.findViewById(R.id.password_edit);
                Button signInButton = (Button) dialog.findViewById(R.id.sign_in_button);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);

                messageTextView.setText(message);

                // Any real dismissal, such as the back key, cancels the request. hide() does not
                // fire this listener, which is why the sign-in path can proceed without also
                // cancelling.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog.dismiss();
                        try {
                            handler.cancel();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                passwordEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        // Submits only on key down, so one Enter press is not sent twice.
                        // Returning false still passes the key on to the field.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                dialog.hide();
                                handler.proceed(usernameEditText.getText().toString(), passwordEditText.getText().toString());
                            }
                        }
                        return false;
                    }
                });
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is hidden rather than dismissed, so the dismiss listener's
                        // cancel does not follow the proceed.
                        dialog.hide();
                        handler.proceed(usernameEditText.getText().toString(), passwordEditText.getText().toString());
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // hide() does not reach the dismiss listener, so the cancel has to be
                        // called here explicitly.
                        dialog.hide();
                        handler.cancel();
                    }
                });

                dialog.show();
            }
        };

        // The referer is the URL of the tab that opened this one. It becomes an empty string when
        // no such tab is found.
        TabInfo parentTab = mainActivity.tabs.getTab(tab.getRefererId());
        String referer = parentTab == null ? "" : parentTab.getUrl();
        CustomWebViewClient client = new CustomWebViewClient(webClientListener, this, mainActivity).setReferrerUrl(referer);
        webView.setWebViewClient(client);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
                // The href of the focused node arrives asynchronously. An Android package
                // ("application/vnd.android.package-archive") with a known href is handed to
                // ACTION_VIEW, and everything else goes to DownloadManager.
                Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        String href = msg.getData().getString("url");

                        if (href!=null && mimetype.equals("application/vnd.android.package-archive")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app can handle the package
                            }
                        } else {
                            downloadFile(url, contentDisposition, mimetype, userAgent);
                            // The host is told only on the DownloadManager path, not when a
                            // package link was handed to another app.
                            callback.onDownloadStarted(webView);
                        }
                    }
                };
                Message msg = handler.obtainMessage();
                webView.requestFocusNodeHref(msg);
            }
        });

        // A tab without saved state starts with an empty history.
        if (tab.getState() == null) {
            webView.clearHistory();
        } else {
            try {
                // If the saved Bundle cannot be restored, it is replaced with an empty one and the
                // tab loads its URL, or the bundled blank page when no URL is known.
                webView.restoreState(tab.getState());
            } catch (Exception e) {
                tab.setState(new Bundle());
                webView.clearHistory();

                if (tab.getUrl() != null) {
                    webView.loadUrl(tab.getUrl());
                } else {
                    webView.loadUrl("file:///android_asset/blank.html");
                }
            }
        }

        // The bridge is created and assigned in the same expression that exposes it to page
        // scripts under a fixed name.
        webView.addJavascriptInterface(bridge = new WebBridge(mainActivity), "MailRuApi");
    }

    /**
     * Registered in onResume for notification clicks and completed downloads, and removed in
     * onPause.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        public void onReceive(final Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (action != null && DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                // Only the first id is used when one click covers several downloads.
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null && ids != null && ids.length > 0) {
                    long id = ids[0];
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor cursor = downloadManager.query(query);
                    // A finished download opens by its local file name when a media type is known;
                    // otherwise it opens by its local URI without a type.
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                            if (mimeType != null) {
                                String localUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                if (localUrl != null) {
                                    Intent open = new Intent(Intent.ACTION_VIEW);
                                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    open.setDataAndType(Uri.fromFile(new File(localUrl)), mimeType);
                                    startActivity(open);
                                }
                            } else {
                                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                if (localUri != null) {
                                    Intent open = new Intent(Intent.ACTION_VIEW);
                                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    open.setData(Uri.parse(localUri));
                                    startActivity(open);
                                }
                            }
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }  else if (action != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                try {
                    // 0 is the default used when the extra is missing, and that case skips the
                    // query.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    if (id != 0) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(id);
                        Cursor cursor = downloadManager.query(query);
                        if (cursor.moveToFirst()) {
                            // Only the status reason is logged; nothing is shown to the user here.
                            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                            DebugLog.debugLog("DownloadManager", "REASON " + reason);
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Used by the context menu, where no user agent comes from the page, so the WebView's own user
     * agent is sent.
     */
    private void startDownload(String url, String contentDisposition, String mimetype) {
        downloadFile(url, contentDisposition, mimetype, getUserAgent());
    }

    @SuppressWarnings("deprecation")
    private void downloadFile(String url, String contentDisposition, String mimetype, String userAgent) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs is a no-op when the Downloads directory already exists.
        path.mkdirs();

        // An empty or missing guess falls back to a fixed base name.
        String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (filename == null || filename.equals("")) {
            filename = "downloadFile";
        }

        // Sanitize filename
        filename = filename.replaceAll("[^a-zA-Z0-9\\p{sc=Cyrillic}\\.\\-]", "_");

        // Drop a guessed ".bin" extension when no mime type is known
        if (filename.endsWith(".bin")) {
            // guessFileName can append ".bin" when it cannot tell the type. The extension is
            // removed only when no mime type was given, so "report.bin" with a null type is saved
            // as "report".
            if (mimetype == null || mimetype.equals("")) {
                filename = filename.substring(0, filename.lastIndexOf(".bin"));
            }
        }

        @SuppressWarnings("ConstantConditions")
        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager makes its own requests, so the WebView's cookies and the user agent are
        // copied into headers to keep logged-in downloads working.
        String cookie = CookieManager.getInstance().getCookie(url);
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setVisibleInDownloadsUi(true)
                    .setTitle(filename)
                    .setDescription(ThisApplication.instance.getResources().getString(R.string.download_description))
                    .setVisibleInDownloadsUi(true)
                    .setMimeType(mimetype)
                    .addRequestHeader("Cookie", cookie)
                    .addRequestHeader("User-Agent", userAgent)
                    .setDestinationUri(Uri.fromFile(new File(path, filename)));

            // Above API 13 the notification stays after completion. On API 11 to 13 it is only
            // visible while the download runs, and the media scanner may index the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                else
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

                request.allowScanningByMediaScanner();
            }

            // A confirmation bar is shown only after the request was queued.
            dm.enqueue(request);
            UndoBarController.show(getActivity(),
                    getResources().getString(R.string.download_started));
        }
        catch (IllegalArgumentException e) {
            // DownloadManager.Request rejects URIs that are not HTTP or HTTPS with
            // IllegalArgumentException. That failure is only logged, and no bar is shown.
            e.printStackTrace();
        }
    }

    private void showDownloadedNotification(String title, String path, String mime) {
        // Used for images saved from data URIs, which never pass through DownloadManager and so
        // get no system notification of their own.
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent appIntent = new Intent();
        appIntent.setAction(Intent.ACTION_VIEW);
        appIntent.setDataAndType(Uri.fromFile(new File(path)), mime);

        // Tapping the notification opens the saved file with ACTION_VIEW and its mime type.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getActivity())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_status_bar_blue)
                .setContentTitle((CharSequence) title)
                .setContentText(getResources().getString(R.string.notification_downloaded));
        notification.setContentIntent(pendingIntent);

        // The fixed id 2 means each new notification replaces the previous one.
        nm.notify(2, notification.build());
    }


    /**
     * Writes PNG only for the format "png" and JPEG at quality 100 for anything else, including
     * null. It returns true only after the buffer has been flushed and closed.
     */
    private boolean saveBitmap(Bitmap bitmap, String fullPath, String format) {
        boolean saved = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fullPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            if (format != null && format.equals("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.flush();
            bos.close();
            saved = true;
        } catch (FileNotFoundException fnf) {
            Log.w("TAG", "Error saving image file: " + fnf.getMessage());
        } catch (IOException ioe) {
            Log.w("TAG", "Error saving image file: " + ioe.getMessage());
        } finally {
            // The raw stream is also closed here, which covers failures that happen before the
            // buffered stream was closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }
            }
        }

        return saved;
    }

    /**
     * Registers the file in the external images table with its path, title, time and type, then
     * asks the media scanner to scan it. The completion callback does nothing.
     */
    private void addToMediaStore(String filename, String fullPath, String mimeType) {

        //insert into the media store
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, new File(fullPath).toString());
        values.put(MediaStore.MediaColumns.TITLE, filename);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        MediaScannerConnection.scanFile(getActivity(), new String[]{new File(fullPath).toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    private void saveImageFromDataUri(String uri) {
        DataUri data = DataUri.parse(uri);
        // Only a parsed URI that has both a mime type and data is saved; anything else is dropped
        // with no message.
        if (data!=null && data.getMimeType()!=null && data.getData()!=null) {
            Bitmap bitmap = data.getBitmap();

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = mime.getExtensionFromMimeType(data.getMimeType());

            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadDir.mkdirs();

            // A mime type with no known extension gives no suffix and a null format, so saveBitmap
            // writes JPEG.
            String suffix = extension != null ? ("." + extension) : "";
            String filename = "downloadFile";
            filename += suffix;
            int copy = 1;
            // Finds a free name. If "downloadFile.png" exists, "downloadFile-1.png" is tried next,
            // then "downloadFile-2.png", and so on.
            while (new File(downloadDir, filename).exists()) {
                filename = "downloadFile-" + copy++ + suffix;
            }

            String filepath = downloadDir.toString() + "/" + filename;

            // The media store entry and the notification are added only when the write succeeded;
            // a failure shows an error bar.
            if (saveBitmap(bitmap, filepath, extension)) {
                addToMediaStore(filename, filepath, data.getMimeType());

                showDownloadedNotification(filename, filepath, data.getMimeType());
            } else {
                UndoBarController.show(getActivity(), getResources().getString(R.string.undobar_error_message1));
            }
        }
    }

    /**
     * The text size chosen in the menu (ThisApplication.setTextSize, a WebSettings.TextSize name); none
     * chosen keeps the WebView's own.
     */
    public void applyTextSize() {
        // Called during setup and at every page start. The stored name must match a
        // WebSettings.TextSize constant, because valueOf throws for any other name.
        if (ThisApplication.textSize != null) {
            webView.getSettings().setTextSize(WebSettings.TextSize.valueOf(ThisApplication.textSize));
        }
    }

    private String getUserAgent() {
        return DeviceInfo.getUserAgent(getActivity());
    }

    @SuppressLint("NewApi")
	@Override
    public void onResume() {
		Log.d("ONSCREEN", "FRAGMENT RESUMED");
        // One receiver is registered twice, once per action. A single unregisterReceiver in
        // onPause removes both registrations.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_NOTIFICATION_CLICKED));
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		 try {
           // Resumes the WebView and its timers, and also calls onResume by reflection. Any
           // exception from this sequence is only logged.
           if (Build.VERSION.SDK_INT >= 11) {
               webView.onResume();
           }
           webView.resumeTimers();

           WebView.class.getMethod("onResume").invoke(webView);
       } catch(Exception ex){
           Log.e("TAG", "Didn't work");
       };
        super.onResume();
    }

    @SuppressLint("NewApi")
	@Override
    public void onPause() {
		Log.d("ONSCREEN", "FRAGMENT PAUSED");
        // A geolocation prompt still waiting for an answer is denied, so the page does not wait
        // for a sheet that is being left.
        if (geoDialog != null && geoDialog.isShown() && geoCallback != null) {
            geoCallback.invoke(geoOrigin, false, false);
            geoCallback = null;
            geoDialog.hide();
        }
        callback.onCustomViewHidden(contentContainer);
        // closeContextMenu is called between registering and unregistering the view, so any menu
        // opened from a long press is closed.
        getActivity().registerForContextMenu(webView);
        getActivity().closeContextMenu();
        getActivity().unregisterForContextMenu(webView);
        // Unregistering fails if the receiver was not registered; that failure is logged and
        // pausing continues.
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // State is saved before the WebView is paused.
        saveState();
		 try {
           // pauseTimers stops JavaScript timers for every WebView in the process, not just this
           // one; onResume starts them again.
           if (Build.VERSION.SDK_INT >= 11) {
               webView.onPause();
           }
           webView.pauseTimers();

           WebView.class.getMethod("onPause").invoke(webView);
       } catch(Exception ex){
           Log.e("TAG", "Didn't work");
       };
        super.onPause();
    }

    /**
     * A fresh Bundle replaces the previous state each time. setupWebView restores from it when the
     * fragment's view is built again.
     */
    public void saveState() {
        tab.setState(new Bundle());
        webView.saveState(tab.getState());
    }

    public boolean canGoBack() {
        // Returns whatever the chrome client's exitCustomView reports; the page history is not
        // consulted.
        return chromeController.exitCustomView();
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // On the exit animation the clients are detached, so page events stop reaching this
        // fragment, and CustomWebView is asked to pause audio and video.
        if (!enter) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.pauseAudio();
            webView.pauseVideo();
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }


    /**
     * Holds one long press: a WebView.HitTestResult type, the link URL, the link title and the
     * image source. It is filled in two steps, from the hit test and then from the focus-node
     * message.
     */
    public class HitTestInfo {

        int type;
        String url;
        String title;
        String src;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu shown depends on the type. The item ids 101 to 112 are matched in
        // onContextItemSelected, and the download items need API 9, where DownloadManager appears.
        if (hitTestInfo.getUrl() != null && hitTestInfo.getSrc() != null && hitTestInfo.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) { // link + image
            menu.setHeaderTitle(hitTestInfo.getUrl());

            menu.add(0, 101, 0, getResources().getString(R.string.context_menu_openintab));
            menu.add(0, 103, 0, getResources().getString(R.string.context_menu_copyurl));
            if (Build.VERSION.SDK_INT >= 9) {
                menu.add(0, 106, 0, getResources().getString(R.string.context_menu_download_link));
                menu.add(0, 107, 0, getResources().getString(R.string.context_menu_download_image));
            }
            menu.add(0, 109, 0, getResources().getString(R.string.context_menu_show_image_only));
            menu.add(0, 110, 0, getResources().getString(R.string.context_menu_open_image_in_new_tab));
            menu.add(0, 108, 0, getResources().getString(R.string.context_menu_copy_image_url));
        } else if (hitTestInfo.getUrl() != null && hitTestInfo.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) { // link
            menu.setHeaderTitle(hitTestInfo.getUrl());
            menu.add(0, 101, 0, getResources().getString(R.string.context_menu_openintab));
            menu.add(0, 103, 0, getResources().getString(R.string.context_menu_copyurl));
            menu.add(0, 105, 0, getResources().getString(R.string.context_menu_copy_text));
            if (Build.VERSION.SDK_INT >= 9) {
                menu.add(0, 106, 0, getResources().getString(R.string.context_menu_download_link));
            }
        } else if (hitTestInfo.getUrl() != null && hitTestInfo.getType() == WebView.HitTestResult.EMAIL_TYPE) { // email
            menu.setHeaderTitle(hitTestInfo.getUrl());
            menu.add(0, 112, 0, getResources().getString(R.string.context_menu_send_email));
            menu.add(0, 103, 0, getResources().getString(R.string.context_menu_copyurl));
            menu.add(0, 105, 0, getResources().getString(R.string.context_menu_copy_text));
        } else if (hitTestInfo.getUrl() != null && hitTestInfo.getType() == WebView.HitTestResult.PHONE_TYPE) { // tel
            menu.setHeaderTitle(hitTestInfo.getUrl());
            menu.add(0, 111, 0, getResources().getString(R.string.context_menu_call));
            menu.add(0, 103, 0, getResources().getString(R.string.context_menu_copyurl));
            menu.add(0, 105, 0, getResources().getString(R.string.context_menu_copy_text));
        } else if (hitTestInfo.getSrc() != null && hitTestInfo.getType() == WebView.HitTestResult.IMAGE_TYPE) { // image only
            // An image alone has no URL to use as a title, so the header is cleared.
            menu.clearHeader();
            if (Build.VERSION.SDK_INT >= 9) {
                menu.add(0, 107, 0, getResources().getString(R.string.context_menu_download_image));
            }
            menu.add(0, 109, 0, getResources().getString(R.string.context_menu_show_image_only));
            menu.add(0, 110, 0, getResources().getString(R.string.context_menu_open_image_in_new_tab));
            menu.add(0, 108, 0, getResources().getString(R.string.context_menu_copy_image_url));
        }
    }

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    private void copyToClipboard(String s) {
        // From API 11 the content clipboard is used with a plain-text clip, and a failure shows an
        // error bar. Older versions use the text clipboard.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", s);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                UndoBarController.show(getActivity(), getResources().getString(R.string.undobar_error_message2));
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(s);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 101: { // open link in new tab
                // Opens the link in a new MainActivity task with the current page as referer, in
                // the extras MainActivity reads.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("with_referer", true);
                intent.putExtra("referer_url", webView.getUrl());
                intent.setData(Uri.parse(hitTestInfo.getUrl()));
                intent.putExtra("intent_calling_this_app", true);
                startActivity(intent);
                return true;
            }

            case 103: { // copy link url
                if (hitTestInfo.getUrl() != null) {
                    copyToClipboard(hitTestInfo.getUrl());
                }
                return true;
            }

            case 105: { // copy link text
                if (hitTestInfo.getTitle() != null) {
                    copyToClipboard(hitTestInfo.getTitle());
                }
                return true;
            }

            case 106: { // download link
                String src = hitTestInfo.getUrl();
                if (src != null && URLUtil.isNetworkUrl(src)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(src);
                    startDownload(src, null, extension != null && !extension.equals("") ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : "");
                } else {
                    UndoBarController.show(getActivity(), getResources().getString(R.string.undobar_error_message1));
                }
                return true;
            }

            case 107: { // download image
                String src = hitTestInfo.getSrc();
                startDownloadFromContextMenu(src);
                return true;
            }

            case 109: { // show image only
                // The image replaces the current page, and the page's URL is sent as Referer when
                // one is known.
                if (webView.getUrl() != null) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", webView.getUrl());
                    webView.loadUrl(hitTestInfo.getSrc(), extraHeaders);
                } else {
                    webView.loadUrl(hitTestInfo.getSrc());
                }

                return true;
            }

            case 110: { // open image in new tab
                // Same as item 101, but the image source is opened instead of the link.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("with_referer", true);
                intent.setData(Uri.parse(hitTestInfo.getSrc()));
                intent.putExtra("referer_url", webView.getUrl());
                intent.putExtra("intent_calling_this_app", true);
                startActivity(intent);
                return true;
            }

            case 108: { // copy image url
                if (hitTestInfo.getSrc() != null) {
                    copyToClipboard(hitTestInfo.getSrc());
                }
                return true;
            }

            // Consumed without any action.
            case 102:
                return true;

            case 111: // phone
                // Phone and email entries are opened through openUrl with the URL taken from the
                // long press.
                openUrl(hitTestInfo.getUrl());
                return true;
            case 112: // email
                openUrl(hitTestInfo.getUrl());
                return true;

        }
        // Unknown ids return false, so other menu handlers still get a chance.
        return false;
    }

    public void openUrl(String url) {
        // Sends ACTION_VIEW in a new task, with an extra marking it as coming from this app. When
        // no app can handle the URL, nothing happens.
        Intent openLink = new Intent(Intent.ACTION_VIEW);
        openLink.setData(Uri.parse(url));
        openLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openLink.putExtra("INTENT_OF_AMIGO", true);

        try {
            startActivity(openLink);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void startDownloadFromContextMenu(String src) {
        // Network URLs go to DownloadManager and data URIs are decoded and saved on the device.
        // Anything else, including null, shows an error bar.
        if (src != null && URLUtil.isNetworkUrl(src)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = MimeTypeMap.getFileExtensionFromUrl(src);
            startDownload(src, null, extension != null && !extension.equals("") ? mime.getMimeTypeFromExtension(extension) : "");
        } else if (src != null && UrlUtils.isDataUri(src)) {
            saveImageFromDataUri(src);
        } else {
            UndoBarController.show(getActivity(), getResources().getString(R.string.undobar_error_message1));
        }
    }
}
