/*
 * Tries a device-account Google login before the web-view flow inherited through
 * GoogleAuthStrategy: for an account present in the AccountManager it runs
 * AuthorizeTask.googleAuthorize and turns the returned refresh and access tokens into an auth
 * bundle. Excluded account types, a null name, or an account not on the device go straight to
 * super.authenticate. Play Services and permission problems arrive as exceptions; each either
 * returns a login-activity intent carrying the intent that resolves it or falls back to the
 * web-view flow.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.util.List;

import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.auth.request.OAuthSendAgentCommand;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.OauthParams;
import unnamed.ApiResult;

@LogConfig(logTag = "GoogleAuthHoneycombStrategy", logLevel = Level.V)
public class GoogleAuthHoneycombStrategy extends GoogleAuthStrategy {
    private final static Log LOG = Log.getLog(GoogleAuthHoneycombStrategy.class);

    // Эти типы аккаунтов всегда авторизуются через базовую стратегию
    private final Authenticator.ValidAccountTypes[] mExcludedAccountTypes = new Authenticator.ValidAccountTypes[]
            {Authenticator.ValidAccountTypes.HOTMAIL_COM, Authenticator.ValidAccountTypes.ITALIA_ONLINE,
                    Authenticator.ValidAccountTypes.WIRTUALNA_PL};

    public GoogleAuthHoneycombStrategy(final Authenticator.AuthVisitor visitor, OauthParamsProvider oauthParamsProvider, String authServerUrl) {
        super(visitor, oauthParamsProvider, authServerUrl);
    }

    @Override
    public Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException {
        // API levels below 11 throw IllegalArgumentException instead of falling back.
        if (Build.VERSION.SDK_INT < 11) {
            throw new IllegalArgumentException("Can't use OAuthHoneycombStrategy on android version " + Build.VERSION.SDK_INT);
        }
        // isUnsupportedAccount runs first and calls equals on account.type, so the type must be
        // non-null even when the name is null.
        if (isUnsupportedAccount(account) || account.name == null || !Authenticator.isAccountExistsInAccountManager(context, account.name)) {
            return super.authenticate(context, account, options);
        }
        Bundle bundle;
        String refreshToken = null;
        String accessToken = null;
        try {
            final OauthParams params = getOauthParamsProvider().getParams(account.type, context);
            final String code = Authenticator.getPassword(options);
            final AuthorizeRequest request = AuthorizeTask.googleAuthorize(context, createHostProvider(context, options), account.name,
                    code, params, options);

            // A null request is reported to the caller as NetworkErrorException.
            if(request == null) {
                throw new NetworkErrorException("Auth failed due to network error");
            }

            final ApiResult result = (ApiResult) request.getResult();
            // Any other result leaves both tokens null, and processAuthResponse is still called
            // with a null refresh token.
            if (result instanceof ApiResult.NullableResult) {
                final OAuthSendAgentCommand.Result googleTokens = (OAuthSendAgentCommand.Result) result.getData();
                refreshToken = googleTokens.getRefreshToken();
                accessToken = googleTokens.getAccessToken();
            }

            bundle = processAuthResponse(context, account, refreshToken, request);
            bundle = !TextUtils.isEmpty(accessToken) ? appendAccessToken(accessToken, bundle) : bundle;
        } catch (GooglePlayServicesAvailabilityException e) {
            final Intent playServicesIntent = e.getIntent();
            // The Play Services intent is offered only if some activity can handle it; with none,
            // the web-view flow is used.
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(playServicesIntent, 0);
            if (activities.size() > 0) {
                bundle = new Bundle();
                // The Play Services intent, tagged with the account name, travels inside the
                // login-activity intent under LOGIN_EXTRA_NO_PLAY_SERVICES.
                bundle.putParcelable(AccountManager.KEY_INTENT, Authenticator.getLoginActivityIntent(context.getPackageName())
                        .putExtra("LOGIN_EXTRA_NO_PLAY_SERVICES", playServicesIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)));
            } else {
                bundle = super.authenticate(context, account, options);
            }
        } catch (UserRecoverableAuthException permissionException) {
            // Once options carry PERMISSION_GRANTED as true, a further permission failure goes to
            // the web-view flow instead of returning the permission intent again.
            if (options.getBoolean("PERMISSION_GRANTED", false)) {
                bundle = super.authenticate(context, account, options);
            } else {
                bundle = new Bundle();
                bundle.putParcelable(AccountManager.KEY_INTENT, Authenticator.getLoginActivityIntent(context.getPackageName())
                        .putExtra("permission_intent", permissionException.getIntent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)));
            }
        }
        return bundle;
    }

    /**
     * Linear scan comparing account.type with each excluded type's value; true on the first match,
     * false for an account of any other type.
     */
    private boolean isUnsupportedAccount(MailAccount account) {
        boolean result = false;
        for (Authenticator.ValidAccountTypes type : mExcludedAccountTypes) {
            if (account.type.equals(type.getValue())) {
                result = true;
                break;
            }
        }
        return result;
    }
}
