/*
 * Google variant of the OAuth access token screen. It adds Google-specific query parameters to the
 * authorization URL, including a login hint read from the launching intent. It also resolves the
 * account email for an access token through GoogleGetEmailRequest.
 */
package ru.pelraro.auth.webview;

import android.net.Uri;

import ru.pelraro.auth.request.GetEmailRequest;
import ru.pelraro.auth.request.GoogleGetEmailRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiResult;

@LogConfig (logLevel = Level.V, logTag = "GoogleOauth2AccessTokenActivity")
public class GoogleOauth2AccessTokenActivity extends OAuthAccessTokenActivity {
    private static final Log LOG = Log.getLog(GoogleOauth2AccessTokenActivity.class);

    @Override
    protected String getSpecificAuthUrlParams () {
        StringBuilder stringBuilder = new StringBuilder ();
        // Requests offline access and forces the approval prompt. Each parameter begins with '&',
        // so the result only fits after an existing query string.
        stringBuilder.append("&access_type=offline&approval_prompt=force");
        // For login hint
        stringBuilder.append("&login_hint=").append(Uri.encode(getLoginHintFromIntent()));
        return stringBuilder.toString ();
    }

    @Override
    protected String getLoginHintFromIntent () {
        // Falls back to the empty string when there is no intent, no extras or no
        // oauth2_login_hint extra, so the result is never null. An empty hint makes the URL end in
        // '&login_hint='.
        String login_hint = "";
        if(getIntent() != null && getIntent().getExtras() != null) {
            login_hint = getIntent().getExtras().getString("oauth2_login_hint");
            if (login_hint == null)
                login_hint = "";
        }
        return login_hint;
    }

    @Override
    protected String requestEmail (String accessToken) {
        // execute() returns the result directly. Only a NullableResult counts as success, and its
        // data is cast to GetEmailRequest.Result; any other result gives null.
        ApiResult result = (ApiResult) new GoogleGetEmailRequest (this,accessToken).execute ();
        if (result instanceof ApiResult.NullableResult) {
            GetEmailRequest.Result realResult = (GetEmailRequest.Result) result.getData ();
            return realResult.getEmail ();
        }
        return null;
    }
}
