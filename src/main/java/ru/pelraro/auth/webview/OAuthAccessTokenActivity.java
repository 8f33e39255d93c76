package ru.pelraro.auth.webview;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.auth.oauth2.TokenResponse;

import java.io.IOException;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Log;

/**
 * A provider's OAuth page for the OAuth strategies' intent (extras oauth2_*): the user signs in on
 * the page, the code of its redirect is exchanged for the tokens, and the screen ends with the
 * account's e-mail (KEY_ACCOUNT_NAME), its refresh token (KEY_PASSWORD, what the strategies sign in
 * with) and its access token (login_extra_access_token). A refused sign-in or a failed exchange ends
 * it cancelled.
 */
public abstract class OAuthAccessTokenActivity extends BaseWebViewActivity {
    private static final Log LOG = Log.getLog(OAuthAccessTokenActivity.class);

    private WebView mWebView;
    private OAuth2Helper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mHelper = new OAuth2Helper(getSharedPreferences("oauth2_credentials", MODE_PRIVATE), new Oauth2Params(
                intent.getStringExtra("oauth2_client_id"), intent.getStringExtra("oauth2_secret_id"),
                intent.getStringExtra("oauth2_auth_url"), intent.getStringExtra("oauth2_token_url"),
                intent.getStringExtra("oauth2_redirect_uri"), intent.getStringExtra("oauth2_scope")));
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(mHelper.getRedirectURI())) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(mHelper.getAuthorizationUrl() + getSpecificAuthUrlParams());
    }

    @Override
    protected WebView getWebView() {
        return mWebView;
    }

    private void onRedirect(Uri uri) {
        final String code = uri.getQueryParameter("code");
        if (code == null) {
            LOG.w("Authorization refused: " + uri.getQueryParameter("error"));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = null;
                try {
                    final TokenResponse tokens = mHelper.retrieveAndStoreAccessToken(code);
                    final String email = requestEmail(tokens.getAccessToken());
                    if (email != null) {
                        result = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email)
                                .putExtra(AccountManager.KEY_PASSWORD, tokens.getRefreshToken())
                                .putExtra("login_extra_access_token", tokens.getAccessToken())
                                .putExtra("oauth2_account_type", getIntent().getStringExtra("oauth2_account_type"));
                    }
                } catch (IOException e) {
                    LOG.e("Token exchange failed", e);
                }
                final Intent data = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(data != null ? RESULT_OK : RESULT_CANCELED, data);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Appended to the authorization address.
     */
    protected abstract String getSpecificAuthUrlParams();

    protected abstract String getLoginHintFromIntent();

    /**
     * The e-mail of the token's owner, from the provider; null if it has none. Called off the main
     * thread.
     */
    protected abstract String requestEmail(String accessToken);
}
