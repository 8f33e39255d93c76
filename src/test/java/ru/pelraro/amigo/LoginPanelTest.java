package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;
import ru.pelraro.amigo.settings.OAuthActivity;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import unnamed.AppPreferences;
import unnamed.LoginPanel;

/**
 * The result path of the login rows (LoginPanel): what the browser hands on from OAuthActivity, and
 * what a sign-in that is refused or abandoned leaves.
 */
@Config(shadows = HostWebView.class)
public class LoginPanelTest extends HostedTest {

    @Before
    public void serve() {
        ReplacementServer.start();
    }

    @Test
    public void onlyAnAnswerOfAProvidersSignInIsTakenAndOneWithoutACodeIsReportedAsNothing() {
        Host.startAccepted(null);
        List<BaseResponse> responses = new ArrayList<>();
        LoginPanel.getInstance().setResultListener(new LoginPanel.OnLoginResultListener() {
            @Override
            public void onResponse(BaseResponse result) {
                responses.add(result);
            }

            @Override
            public void onUpdated() {
                throw new AssertionError("no sign-in");
            }
        });
        LoginPanel panel = LoginPanel.getInstance();
        Intent code = new Intent().putExtra(OAuthActivity.EXTRA_CODE, "x1");

        assertFalse(panel.handleActivityResult(MainActivity.REQUEST_HISTORY, Activity.RESULT_OK, code));
        for (int provider : new int[] {OAuthActivity.REQUEST_VK, OAuthActivity.REQUEST_OK, OAuthActivity.REQUEST_MAIL}) {
            assertFalse(panel.handleActivityResult(provider, Activity.RESULT_CANCELED, null));
            assertTrue(panel.handleActivityResult(provider, Activity.RESULT_OK, null));
        }
        assertEquals(3, responses.size());
        assertNull(responses.get(0));
        Host.settle();
        assertNull(AppPreferences.getInstance().getString("recommends_user_id_v.1"));
    }

    @Test
    public void aSignInThatIsRefusedOrAbandonedLeavesTheLoginRowsAsTheyWere() {
        MainActivity main = Host.startAccepted(null);
        View row = SettingsScreensTest.menuLoginRow(main);

        // The provider refuses: its redirect names the error, and the screen closes with no answer.
        row.findViewById(R.id.scheme_logo_classmates).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OAuthActivity.REQUEST_OK, started.requestCode);
        OAuthActivity oauth = SettingsScreensTest.screen(OAuthActivity.class, started.intent);
        Host.waitFor(() -> shadowOf(oauth.webView).getLastLoadedUrl() != null);
        shadowOf(oauth.webView).getWebViewClient().onPageStarted(oauth.webView,
                "https://feed-api.example/oauth/ok/done?error=access_denied", null);
        SettingsScreensTest.handBack(main, started, oauth);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(oauth).getResultCode());

        // The user backs out of the provider's page.
        row.findViewById(R.id.scheme_logo_mail).performClick();
        started = shadowOf(main).getNextStartedActivityForResult();
        OAuthActivity abandoned = SettingsScreensTest.screen(OAuthActivity.class, started.intent);
        abandoned.onBackPressed();
        SettingsScreensTest.handBack(main, started, abandoned);

        Host.settle();
        assertNull(AppPreferences.getInstance().getString("recommends_user_id_v.1"));
        row = SettingsScreensTest.menuLoginRow(main);
        assertEquals(View.VISIBLE, row.findViewById(R.id.scheme_container).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.login_row).getVisibility());
    }
}
