/*
 * Runs an OAuth sign-in in a WebView for one of three login types and returns the resulting
 * authorization code to the activity that started it. start() passes the type as a string extra
 * and chooses a request code for it. onCreate sets the title and prepares the progress bars, the
 * WebView and the error panel, and then loadOAuthUrl fetches the global settings asynchronously.
 * When the settings arrive, the URL for the current type is stored in oauthUrl and loaded.
 * AuthWebViewClient checks every page start: an access_denied URL closes the screen without a
 * result, and a URL with a code parameter closes it with that code set as RESULT_OK. The error
 * panel's retry action either reloads the stored URL or fetches the settings again.
 */
package ru.pelraro.amigo.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.GlobalSettingsResponse;

import unnamed.PanelSwitcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OAuthActivity extends ActionBarActivity {
	
	/**
	 * Key under which the caller reads the code from the result intent.
	 */
	public static String EXTRA_CODE = "CODE";
	private static String EXTRA_TYPE = "TYPE";

	/**
	 * These codes let the caller tell which login type has returned. A type that matches none of
	 * them is started with code 0.
	 */
	public static int REQUEST_VK = 23123;
	public static int REQUEST_OK = 23124;
	public static int REQUEST_MAIL = 23125;

	private PanelSwitcher errorHandler;

	public WebView webView;
	public ProgressBar webProgressBar;
	public ProgressBar loadingBar;

    LoginExternalType loginType;

	public String oauthUrl = "";

	public OAuthActivity() {
		super(R.layout.activity_oauth);

	}

    public static void start(Activity activity, LoginExternalType type) {
        Intent intent = new Intent(activity, OAuthActivity.class);
        // The type travels as its toString form, and onCreate parses it back with fromString.
        intent.putExtra(EXTRA_TYPE, type.toString());

        int requestCode = 0;
        if (type.equals(LoginExternalType.VK)) {
            requestCode = REQUEST_VK;
        } else if (type.equals(LoginExternalType.MAIL)) {
            requestCode = REQUEST_MAIL;
        } else if (type.equals(LoginExternalType.OK)) {
            requestCode = REQUEST_OK;
        }

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_open_enter, R.anim.slide_open_exit);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        loginType = LoginExternalType.fromString(getIntent().getStringExtra(EXTRA_TYPE));

        String title = "";
        // A type that matches none of the three branches leaves the title empty.
        if (loginType.equals(LoginExternalType.VK)) {
            title = ThisApplication.getContext().getResources().getString(R.string.auth_title_vk);
        } else if (loginType.equals(LoginExternalType.OK)) {
            title = ThisApplication.getContext().getResources().getString(R.string.auth_title_ok);
        } else if (loginType.equals(LoginExternalType.MAIL)) {
            title = ThisApplication.getContext().getResources().getString(R.string.auth_title_mail);
        }

		setActionBarTitle(title);

		// Retry from the panel goes through openAuthPage. The secondary action does nothing.
		errorHandler = new PanelSwitcher(this, new PanelSwitcher.PanelListener() {

			@Override
			public void onPrimaryAction() {
				openAuthPage();
			}

			@Override
			public void onSecondaryAction() {
			}

		});

		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);
		loadingBar.setVisibility(View.VISIBLE);

		webProgressBar = (ProgressBar) findViewById(R.id.web_progress);
		webProgressBar.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.oauth_web_view);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new AuthWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is visible only while progress is below 100; a value of 100 hides it.
				if (progress >= 100) webProgressBar.setVisibility(View.INVISIBLE);
				else webProgressBar.setVisibility(View.VISIBLE);
				webProgressBar.setProgress(progress);
			}
		});

		loadOAuthUrl();
	}

	public void loadOAuthUrl() {
		loadingBar.setVisibility(View.VISIBLE);
		
		// The result arrives in a callback, and both branches hide loadingBar. A failure shows
		// panel 1, the same panel that page load errors use.
		MailRuFeed.getInstance().getGlobalSettings(new MailRuFeed.Callback() {
			@Override
			public void onSuccess(BaseResponse response) {
				handleSettings((GlobalSettingsResponse) response);
			}

			@Override
			public void onError(BaseResponse response) {
				loadingBar.setVisibility(View.GONE);
                showError(1);
			}

            public void handleSettings(GlobalSettingsResponse response) {
                loadingBar.setVisibility(View.GONE);
                if (loginType.equals(LoginExternalType.VK)) {
                    oauthUrl = response.getVKOAuthUrl();
                } else if (loginType.equals(LoginExternalType.OK)) {
                    oauthUrl = response.getOKOAuthUrl();
                } else if (loginType.equals(LoginExternalType.MAIL)) {
                    oauthUrl = response.getMailRuOAuthUrl();
                }

                // The URL is kept in oauthUrl so that a retry can load it again without fetching
                // the settings a second time.
                webView.loadUrl(oauthUrl);
            }
		});
	}

	public void openAuthPage() {
		// An empty oauthUrl means the settings never arrived, so the panel is hidden and the
		// settings are fetched again. Otherwise the stored URL is reloaded and the panel is left
		// for onPageFinished to hide.
		if (!oauthUrl.equals("")) webView.loadUrl(oauthUrl);
		else {
			clearError();
			loadOAuthUrl();
		}
	}

	public void showError(int errorCode) {
		errorHandler.showPanel(errorCode);
	}

	public void clearError() {
		errorHandler.hideAll();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The error panel is reset whenever a configuration change is delivered to this activity.
		errorHandler.reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers affects every WebView in the process, not just this one, and onResume undoes
		// it.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	class AuthWebViewClient extends WebViewClient {
		// page loads still to finish before the error panel is hidden again
		private int pendingLoads = 0;

		private AuthWebViewClient() {}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED and
			// no code.
			if (url.contains("error=access_denied")) {
				finish();
			} else {
				// Matches code= placed after ?, & or #, and takes the value up to the next &. For
				// example, ...?state=x&code=abc&y=1 gives abc. The value is passed on as it
				// appears in the URL, without decoding.
				Matcher codeMatcher = Pattern.compile("[?&#]code=([^&]*)").matcher(url);
				if (codeMatcher.find()) {
					// hand the authorization code from the redirect back to the caller
					String code = codeMatcher.group(1);

					Intent intent = new Intent();
					intent.putExtra(EXTRA_CODE, code);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The counter never drops below 0. With no errors it stays at 0, so every finished
			// page hides the panel. After an error sets it to 2, the next finished load leaves it
			// at 1 and the panel stays up; the load after that brings it to 0 and hides the panel.
			pendingLoads = pendingLoads > 0 ? pendingLoads - 1 : 0;
			if (pendingLoads == 0) {
				clearError();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showError(1);
			pendingLoads = 2;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
