package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** What the page offers beyond loading: its long press menu, find on page and downloads. */
@Config(shadows = HostWebView.class)
public class PageActionsTest extends HostedTest {

    private static WebView page(MainActivity main) {
        return main.tabs.getCurrentTab().fragment.webView;
    }

    @Test
    public void aLongPressOnALinkShowsTheLinksMenuAndCopyLinkCopiesIt() {
        MainActivity main = Host.startAccepted("https://example.org/");
        Host.load(page(main), "Example");

        shadowOf(page(main)).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/news"));
        // WebView hands its long press to its engine, which has none here: the press as it reaches the page.
        shadowOf(page(main)).getOnLongClickListener().onLongClick(page(main));
        Host.idle();

        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList(main.getString(R.string.context_menu_openintab),
                main.getString(R.string.context_menu_copyurl), main.getString(R.string.context_menu_copy_text),
                main.getString(R.string.context_menu_download_link)), titles);

        shadowOf(menu).clickOnItem(1);
        Host.idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/news", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theSearchKeyOpensTheFindBar() {
        MainActivity main = Host.startAccepted("https://example.org/");
        Host.load(page(main), "Example");

        // The key's press and release as the window hands them on.
        View window = main.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        Host.idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.searchBar).getVisibility());
        assertTrue(main.findViewById(R.id.searchInput).isFocused());
    }

    @Test
    public void aDownloadIsQueuedUnderItsFileName() {
        MainActivity main = Host.startAccepted("https://example.org/");
        Host.load(page(main), "Example");

        shadowOf(page(main)).getDownloadListener().onDownloadStart("https://example.org/files/42",
                "Mozilla/5.0", "attachment; filename=\"отчёт 2015.pdf\"", "application/pdf", 1024);
        Host.idle();

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("отчёт_2015.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getTitle().toString());
    }
}
