/*
 * Outlook variant of the OAuth access token screen. It adds no extra authorization URL parameters
 * and no login hint, returning empty strings for both. It resolves the account email for an access
 * token via OutlookGetEmailRequest.
 */
package ru.pelraro.auth.webview;

import ru.pelraro.auth.request.GetEmailRequest;
import ru.pelraro.auth.request.OutlookGetEmailRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiResult;

@LogConfig (logLevel = Level.V, logTag = "OutlookOauth2AccessTokenActivity")
public class OutlookOauth2AccessTokenActivity extends OAuthAccessTokenActivity{
    private static final Log LOG = Log.getLog(OutlookOauth2AccessTokenActivity.class);

    @Override
    protected String getSpecificAuthUrlParams() {
        return "";
    }

    @Override
    protected String getLoginHintFromIntent() {
        return "";
    }

    @Override
    protected String requestEmail(String accessToken) {
        // Only a NullableResult counts as success, and its data is cast to GetEmailRequest.Result
        // to read the email. Any other result yields null.
        ApiResult result = (ApiResult) new OutlookGetEmailRequest (this,accessToken).execute ();
        if (result instanceof ApiResult.NullableResult) {
            GetEmailRequest.Result realResult = (GetEmailRequest.Result) result.getData ();
            return realResult.getEmail ();
        }
        return null;
    }
}
