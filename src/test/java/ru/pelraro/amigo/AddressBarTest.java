package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

public class AddressBarTest extends HostedTest {

    private static void type(MainActivity main, String text) {
        EditText field = (EditText) main.findViewById(R.id.url_input);
        field.requestFocus();
        field.setText(text);
        Host.idle();
    }

    private static String loaded(MainActivity main) {
        return shadowOf(main.tabs.getCurrentTab().fragment.webView).getLastLoadedUrl();
    }

    @Test
    public void aTypedAddressOpensInTheCurrentTab() {
        MainActivity main = Host.startAccepted(null);
        type(main, "example.com");
        ((EditText) main.findViewById(R.id.url_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();

        assertEquals("http://example.com", loaded(main));
        assertTrue(!main.addressBar.isSearchActive());
    }

    @Test
    public void oneEnterLoadsTheTypedAddressOnly() {
        MainActivity main = Host.startAccepted("https://kino.ru/");
        Host.load(main.tabs.getCurrentTab().fragment.webView, "Kino");
        type(main, "kino.ru/films?year=2015");
        EditText field = (EditText) main.findViewById(R.id.url_input);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Host.idle();

        assertEquals("http://kino.ru/films?year=2015", loaded(main));
    }

    @Test
    public void typedTextBecomesASearch() {
        MainActivity main = Host.startAccepted(null);
        type(main, "black cats");
        ((EditText) main.findViewById(R.id.url_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle();

        assertTrue(loaded(main), loaded(main).startsWith("http://go.pelraro.ru/search?"));
        assertTrue(loaded(main), loaded(main).contains("q=black%20cats"));
    }

    @Test
    public void aRecordedVisitIsSuggestedAndPickingItOpensIt() {
        MainActivity main = Host.startAccepted("https://example.org/news");
        Host.load(main.tabs.getCurrentTab().fragment.webView, "News");

        type(main, "example.o");
        ListView list = (ListView) main.findViewById(R.id.suggest_list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle();
        assertEquals("https://example.org/news", loaded(main));
    }

    @Test
    public void aDrawerItemOpensItsUrl() {
        MainActivity main = Host.startAccepted(null);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int news = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof unnamed.NavigationDrawerController.NavigationItem
                    && "http://touch.news.portal.example/".equals(((unnamed.NavigationDrawerController.NavigationItem) item).getPrefKey())) {
                news = i;
            }
        }
        drawer.performItemClick(drawer.getAdapter().getView(news, null, drawer), news, news);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("http://touch.news.portal.example/", loaded(main));
    }

    @Test
    public void theCompletionServerSuggestsWordsAndPickingOneSearchesIt() {
        replacement.ReplacementServer.start();
        MainActivity main = Host.startAccepted(null);

        type(main, "wik");
        ListView list = (ListView) main.findViewById(R.id.suggest_list);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Host.idle();

        assertTrue(loaded(main), loaded(main).startsWith("http://go.pelraro.ru/search?"));
        assertTrue(loaded(main), loaded(main).contains("q=wikipedia"));
    }
}
