package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.AppPreferences;
import unnamed.HistoryDao;
import unnamed.TabInfo;

public class MainActivityTest extends HostedTest {

    private static WebView page(MainActivity main) {
        return main.tabs.getCurrentTab().fragment.webView;
    }

    @Test
    public void launcherUrlOpensInTheCurrentTab() {
        MainActivity main = Host.startAccepted("https://example.org/a");

        assertEquals(1, main.tabs.getTabCount());
        assertEquals("https://example.org/a", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void refererIntentOpensANewTabWithThatReferer() {
        MainActivity main = Host.startAccepted("https://example.org/a");
        UUID first = main.tabs.getCurrentTabId();

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/b"))
                .putExtra("with_referer", true).putExtra("referer_url", "https://example.org/a"));
        Host.idle();

        assertEquals(2, main.tabs.getTabCount());
        assertEquals(first, main.tabs.getCurrentTab().getRefererId());
        assertEquals("https://example.org/b", shadowOf(page(main)).getLastLoadedUrl());
        assertEquals("https://example.org/a", shadowOf(page(main)).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void theAppsOwnLinksAreNotReopened() {
        MainActivity main = Host.startAccepted(null);

        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/own"))
                .putExtra("INTENT_OF_AMIGO", true));
        Host.idle();

        assertNull(shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void aFinishedPageUpdatesItsTabAndIsRecordedInHistory() {
        MainActivity main = Host.startAccepted("https://example.org/news");
        Host.load(page(main), "News");

        TabInfo tab = main.tabs.getCurrentTab();
        assertEquals("News", tab.getTitle());
        assertEquals("https://example.org/news", tab.getUrl());
        HistoryDao history = new HistoryDao(main);
        history.open();
        ArrayList<HistoryDao.HistoryEntry> visits = history.getHistoryPage(100, 0);
        history.close();
        assertEquals(1, visits.size());
        assertEquals("https://example.org/news", visits.get(0).getUrl());
        assertEquals("News", visits.get(0).getTitle());
    }

    @Test
    public void aRecreatedBrowserOpensItsIntentNoMore() {
        ActivityController<MainActivity> controller = Host.start("https://example.org/a");
        Host.click(R.id.positive_button);
        Host.load(page(controller.get()), "A");
        controller.get().openUrl("https://example.org/b");
        Host.load(page(controller.get()), "B");

        // A rotation: the activity is made anew with its saved state and the same intent.
        controller.recreate();
        Host.idle();

        assertEquals("https://example.org/b", controller.get().tabs.getCurrentTab().getUrl());
        assertNull(shadowOf(page(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void tabsAreSavedOnPauseAndRestoredWithTheirRefererOnTheNextStart() {
        ActivityController<MainActivity> first = Host.start("https://example.org/a");
        Host.click(R.id.positive_button);
        MainActivity main = first.get();
        Host.load(page(main), "A");
        UUID parent = main.tabs.getCurrentTabId();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/b"))
                .putExtra("with_referer", true).putExtra("referer_url", "https://example.org/a"));
        Host.idle();
        Host.load(page(main), "B");
        UUID child = main.tabs.getCurrentTabId();
        first.pause().stop().destroy();

        MainActivity again = Host.startAccepted(null);

        assertEquals(2, again.tabs.getTabCount());
        assertEquals("https://example.org/b", again.tabs.getTab(child).getUrl());
        assertEquals(parent, again.tabs.getTab(child).getRefererId());
        assertNull(again.tabs.getTab(parent).getRefererId());
    }

    @Test
    public void aClosedTabComesBackOnUndo() {
        MainActivity main = Host.startAccepted("https://example.org/a");
        Host.load(page(main), "A");
        main.tabs.newTab();
        Host.settle();
        // The start page's own undo-bar message (a feed it could not load) goes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, main.tabs.getTabCount());

        main.tabs.removeTab(1);
        Host.idle();
        assertEquals(1, main.tabs.getTabCount());

        View undo = main.findViewById(com.cocosw.undobar.R.id.undobar_button);
        assertNotNull(undo);
        undo.performClick();
        Host.idle();
        assertEquals(2, main.tabs.getTabCount());
    }

    @Test
    public void theLicenceMustBeAcceptedAndTwoNoesCloseTheApp() {
        MainActivity main = Host.start(null).get();
        assertFalse(AppPreferences.getInstance().isLicenseAccepted());

        Host.click(R.id.negative_button);
        assertFalse(main.isFinishing());
        Host.click(R.id.negative_button);
        assertTrue(main.isFinishing());
        assertFalse(AppPreferences.getInstance().isLicenseAccepted());
    }

    @Test
    public void backHidesTheFindBarThenGoesBackThenClosesTheTabToItsReferer() {
        MainActivity main = Host.startAccepted("https://example.org/a");
        UUID parent = main.tabs.getCurrentTabId();
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/b"))
                .putExtra("with_referer", true).putExtra("referer_url", "https://example.org/a"));
        Host.idle();
        shadowOf(page(main)).setCanGoBack(true);
        main.findBar.show();

        main.onBackPressed();
        assertFalse(main.findBar.isShowing());

        main.onBackPressed();
        assertEquals(1, shadowOf(page(main)).getGoBackInvocations());
        assertEquals(2, main.tabs.getTabCount());

        shadowOf(page(main)).setCanGoBack(false);
        main.onBackPressed();
        Host.idle();
        assertEquals(1, main.tabs.getTabCount());
        assertEquals(parent, main.tabs.getCurrentTabId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theTopDrawerListsTheTabsSwitchesAndClosesThemAll() {
        MainActivity main = Host.startAccepted("https://example.org/a");
        Host.load(page(main), "A");
        main.tabs.newTab();
        Host.idle();

        main.findViewById(R.id.drawerToggleButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.tabs.isDrawerOpen());
        ListView list = (ListView) main.findViewById(R.id.tabs_list);
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("A", main.tabs.getCurrentTab().getTitle());
        assertFalse(main.tabs.isDrawerOpen());

        main.tabs.showCloseAllDialog();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, main.tabs.getTabCount());
        assertNull(main.tabs.getCurrentTab().getUrl());
    }

    @Test
    public void theHeaderSlidesAwayWhenThePageIsScrolledDown() {
        MainActivity main = Host.startAccepted("https://example.org/a");
        CustomWebView webView = (CustomWebView) page(main);
        View header = main.findViewById(R.id.header);
        assertTrue(header.getHeight() > 0);

        webView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
        webView.scrollTo(0, header.getHeight() + 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(-header.getHeight(), header.getTranslationY(), 0.5f);
    }
}
