package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import replacement.AdsHost;
import replacement.FeedHost;
import replacement.ReplacementServer;
import replacement.StatLogHost;
import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.FeedAdapter;
import ru.pelraro.tapped.LoggerService;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.model.Category;
import ru.pelraro.tapped.retrofit.model.Document;
import unnamed.AppPreferences;
import unnamed.CardList;

/**
 * The start page as MainActivity shows it in a new tab (its HomeView): speed dial, the ad slot, the
 * news feed and its event log, against the server replacement (feed-api.example, statlog.example,
 * ads.example of stubs/server, whose state a test reads through their static accessors).
 */
public class HomeViewTest extends HostedTest {

    /** The documents of the store (stubs/server/data/feed.json) in the categories a new user gets, by page. */
    private static final List<Long> FIRST_PAGE = Arrays.asList(101L, 102L, 103L, 104L, 105L, 106L, 108L, 109L, 110L, 111L);
    private static final List<Long> LAST_PAGES = Arrays.asList(112L, 113L, 114L, 116L, 117L, 118L, 119L, 120L, 121L,
            123L, 124L, 125L);
    private static final List<Integer> DEFAULT_CATEGORIES = Arrays.asList(60, 55, 43, 31, 23, 17, 12, 9, 4);

    @Before
    public void aNewProcess() throws ReflectiveOperationException {
        ReplacementServer.start();
        // Requests that a test run before (of another class) left under way end first (see below).
        Host.settle();
        // The feed client (its cookies: the feed session) and the event log (its database) are made
        // when their classes load, so they outlive Host.freshInstall; a new install makes them anew.
        makeAnew(MailRuFeed.class);
        makeAnew(DaoSessionSingleton.class);
    }

    /**
     * Lets the start page's requests end within the test: a feed request still under way would
     * answer into the next test, through the singletons it reaches (CategoriesStorage, MailRuFeed).
     */
    @After
    public void letTheRequestsEnd() {
        Host.settle();
    }

    @Test
    public void theEightSlotsShowTheirSitesOpenThemAndTheSlotMenuEmptiesThem() {
        MainActivity main = Host.startAccepted(null);
        Host.waitFor(() -> slot(main, 3).findViewById(R.id.bookmark_normal).getVisibility() == View.VISIBLE);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            shown.add(slotText(main, i));
        }
        assertEquals(Arrays.asList("PORTAL.EXAMPLE", "SOCIAL.EXAMPLE", "PROFILE.PORTAL.EXAMPLE profile",
                "EVENTS.PORTAL.EXAMPLE events",
                "VK.COM", "FACEBOOK.COM", "TWITTER.COM", "empty"), shown);

        main.removeBookmark(1);
        main.doNotRecommend(3);
        assertEquals("empty", slotText(main, 1));
        assertEquals("empty", slotText(main, 3));
        assertEquals(0, new CardList().getItems().get(1).getType());
        assertEquals(0, new CardList().getItems().get(3).getType());

        slot(main, 2).performClick();
        Host.idle();
        assertEquals("http://profile.portal.example/", shadowOf(page(main)).getLastLoadedUrl());
        assertFalse(main.homeView.isShown());
    }

    @Test
    public void withNoAdTheAdSlotKeepsItsOwnSiteAndColour() {
        int asked = AdsHost.asks("6359");
        MainActivity main = Host.startAccepted(null);
        View slot = slot(main, 3);
        Host.waitFor(() -> slot.findViewById(R.id.bookmark_normal).getVisibility() == View.VISIBLE);

        assertTrue(AdsHost.asks("6359") > asked);
        assertEquals(View.GONE, slot.findViewById(R.id.progressBar_loadbookmark).getVisibility());
        assertEquals("EVENTS.PORTAL.EXAMPLE events", slotText(main, 3));
        assertEquals(Color.parseColor("#54B2F1"),
                ((ColorDrawable) slot.findViewById(R.id.card_panel).getBackground()).getColor());
        slot.performClick();
        Host.idle();
        assertEquals("https://events.portal.example/", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void onAnErrorCodeTheFeedClientLogsInSubscribesTheDefaultsAndAsksAgain() {
        assertNull(AppPreferences.getInstance().getRecommendsUserHash());
        MainActivity main = start();

        // account_info without a session got -1: login, edit_categories, then account_info again.
        String user = AppPreferences.getInstance().getRecommendsUserHash();
        assertEquals(DEFAULT_CATEGORIES, FeedHost.user(user).get("categories"));
        List<Integer> subscribed = new ArrayList<>();
        for (Category category : CategoriesStorage.getInstance().getCategories()) {
            if (category.isSubscribed()) {
                subscribed.add(category.getId());
            }
        }
        assertEquals(DEFAULT_CATEGORIES.stream().sorted().toList(), subscribed.stream().sorted().toList());
        assertEquals(FIRST_PAGE, ids(main.homeView.documents).subList(0, 10));
    }

    @Test
    public void theFeedShowsTheFirstPageThenTheNextOnScrollAndTheFirstAgainOnPullToRefresh() {
        MainActivity main = start();
        ListView list = list(main);
        assertEquals(FIRST_PAGE, ids(main.homeView.documents).subList(0, 10));
        View row = row(list, main.homeView.documents.get(0));
        assertEquals("Parliament passes the budget in its third reading", text(row, R.id.title));
        assertEquals("PORTAL NEWS", text(row, R.id.sourceTextView));
        assertEquals("POLITICS", text(row, R.id.categoryTextView));

        Host.waitFor(() -> {
            list.scrollListBy(list.getHeight());
            return main.homeView.documents.size() == FIRST_PAGE.size() + LAST_PAGES.size();
        });
        assertEquals(LAST_PAGES, ids(main.homeView.documents).subList(10, 22));

        Document before = main.homeView.documents.get(0);
        pullToRefresh(main);
        Host.waitFor(() -> main.homeView.documents.get(0) != before);
        assertEquals(FIRST_PAGE, ids(main.homeView.documents).subList(0, 10));
    }

    @Test
    public void aLikeAndABookmarkOnARowReachTheReplacementAndComeBackOnRefresh() {
        MainActivity main = start();
        ListView list = list(main);
        Document first = main.homeView.documents.get(0);
        row(list, first).findViewById(R.id.octLikesFlipper).performClick();
        row(list, first).findViewById(R.id.octFavsFlipper).performClick();

        String user = AppPreferences.getInstance().getRecommendsUserHash();
        Host.waitFor(() -> StatLogHost.received(user).containsAll(Arrays.asList("LIKE 101", "FAVORITES 101")));
        Host.waitFor(() -> FeedHost.user(user).get("bookmarks").equals(Arrays.asList(101L)));

        pullToRefresh(main);
        Host.waitFor(() -> main.homeView.documents.get(0) != first);
        Document again = main.homeView.documents.get(0);
        assertEquals(first, again);
        assertTrue(again.isLiked() && again.isBookmarked());
    }

    @Test
    public void aFeedOfOneDocumentShowsItBelowTheLoginRow() {
        MainActivity main = start();
        Document first = main.homeView.documents.get(0);
        main.homeView.documents.retainAll(List.of(first));
        ListView list = list(main);
        ((FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        list.setSelection(list.getCount() - 1);
        Host.idle();

        assertEquals(first.getTitle(), text(row(list, first), R.id.title));
    }

    @Test
    public void tappingARowOpensItsUrlInTheCurrentTab() {
        MainActivity main = start();
        Document second = main.homeView.documents.get(1);
        row(list(main), second).findViewById(R.id.rootClickable).performClick();
        Host.idle();

        assertEquals("https://touch.sport.portal.example/news/102/", second.getUrl());
        assertEquals(second.getUrl(), shadowOf(page(main)).getLastLoadedUrl());
        assertFalse(main.homeView.isShown());
    }

    @Test
    public void theEventUploadClearsTheTableOnlyWhenTheStatHostTakesIt() {
        MainActivity main = start();
        DaoSessionSingleton log = DaoSessionSingleton.getInstance();
        Document first = main.homeView.documents.get(0);
        log.saveEvent(WebLogger.EventAction.SHARE, first);
        Host.waitFor(() -> !log.getEvents().isEmpty());

        // LoggerService sends the log 100 ms after it starts.
        ServiceController<LoggerService> service = Robolectric.buildService(LoggerService.class).create();
        Host.waitFor(() -> log.getEvents().isEmpty());
        service.destroy();
        assertTrue(StatLogHost.received(AppPreferences.getInstance().getRecommendsUserHash()).contains("SHARE 101"));

        // An event the stat host does not know: it answers 400, and the table keeps the events.
        log.saveEvent("PRINT", first);
        Host.waitFor(() -> !log.getEvents().isEmpty());
        String[] answer = new String[1];
        WebLogger.getInstance().sendStat(new WebLogger.LoggerListener() {
            @Override
            public void onSuccess(String status) {
                answer[0] = "sent " + status;
            }

            @Override
            public void onError(String status) {
                answer[0] = "failed " + status;
            }
        });
        Host.waitFor(() -> answer[0] != null);
        assertEquals("failed Bad Request", answer[0]);
        assertTrue(log.getEvents().stream().anyMatch(event -> event.getAction().equals("PRINT")));
    }

    /** Starts the browser on a new tab's start page and waits for the feed's first page. */
    private static MainActivity start() {
        MainActivity main = Host.startAccepted(null);
        Host.waitFor(() -> main.homeView.documents.size() >= 10);
        // The first page is followed at once by a second, unasked: the scroll listener that the first
        // page sets is called at once, with the list's item count from before the page.
        Host.settle();
        return main;
    }

    private static void makeAnew(Class<?> type) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = type.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    private static WebView page(MainActivity main) {
        return main.tabs.getCurrentTab().fragment.webView;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.home_container).findViewById(R.id.home);
    }

    /**
     * A pull on the list's top (where the layout lets a pull start) calls the layout's listener. On
     * the top, the feed's own scroll to the top after the refresh ends at once (a smooth scroll from
     * further down never ends under Robolectric, whose looper plays its frames without end).
     */
    private static void pullToRefresh(MainActivity main) {
        list(main).setSelection(0);
        Host.idle();
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The speed-dial slot's view: four to a row of the list's header. */
    private static View slot(MainActivity main, int index) {
        ListView list = list(main);
        list.setSelection(0);
        Host.idle();
        ViewGroup header = (ViewGroup) list.getChildAt(0);
        int[] ids = {R.id.wrap_bookmarks1, R.id.wrap_bookmarks2, R.id.wrap_bookmarks3, R.id.wrap_bookmarks4};
        return header.getChildAt(index / 4).findViewById(ids[index % 4]);
    }

    /** What the slot shows: its domain and subdomain, or "card" while a card loads, or "empty". */
    private static String slotText(MainActivity main, int index) {
        View slot = slot(main, index);
        if (slot.findViewById(R.id.text_slot).getVisibility() == View.VISIBLE) {
            return (text(slot, R.id.text_domain) + " " + text(slot, R.id.text_subdomain)).trim();
        } else if (slot.findViewById(R.id.bookmark_slot).getVisibility() == View.VISIBLE) {
            return slot.findViewById(R.id.bookmark_normal).getVisibility() != View.VISIBLE ? "card"
                    : (text(slot, R.id.card_domain) + " " + text(slot, R.id.card_subdomain)).trim();
        }
        return slot.findViewById(R.id.empty_slot).getVisibility() == View.VISIBLE ? "empty" : "none";
    }

    /**
     * Scrolls the feed to the document's row and gives its view, once the list shows it there (a
     * page that arrives meanwhile lays the list out again).
     */
    private static View row(ListView list, Document document) {
        FeedAdapter feed = (FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View[] row = new View[1];
        Host.waitFor(() -> {
            for (int position = 0; position < feed.getCount(); position++) {
                if (feed.getItemViewType(position) == 0 && feed.getItem(position).equals(document)) {
                    list.setSelection(position + list.getHeaderViewsCount());
                    Host.idle();
                    row[0] = list.getChildAt(0);
                    return row[0].findViewById(R.id.rootClickable) != null
                            && document.getTitle().equals(text(row[0], R.id.title));
                }
            }
            return false;
        });
        return row[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<Long> ids(List<Document> documents) {
        List<Long> ids = new ArrayList<>();
        for (Document document : documents) {
            ids.add(document.getId());
        }
        return ids;
    }
}
