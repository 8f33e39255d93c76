package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import ru.pelraro.amigo.favorited.AddToFavoritedActivity;
import ru.pelraro.amigo.favorited.FavoritedActivity;
import ru.pelraro.amigo.history.HistoryActivity;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.prefs.LikedStorage;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.model.Category;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.FeedItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;
import unnamed.FavoritesDao;
import unnamed.HistoryDao;

public class MenuScreensTest extends HostedTest {

    private static WebView page(MainActivity main) {
        return main.tabs.getCurrentTab().fragment.webView;
    }

    /** Opens a page in the current tab and lets the host load it. */
    private static void visit(MainActivity main, String url, String title) {
        main.openUrl(url);
        Host.idle();
        Host.load(page(main), title);
    }

    /** Opens the main menu and taps its row with this title; the screen it starts for a result. */
    private static ShadowActivity.IntentForResult openFromMenu(MainActivity main, int title) {
        main.findViewById(R.id.menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView menu = (ListView) main.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView label = (TextView) row.findViewById(R.id.title);
            if (label != null && main.getString(title).equals(label.getText().toString())) {
                row.findViewById(R.id.container).performClick();
                Host.idle();
                return shadowOf(main).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no menu row " + main.getString(title));
    }

    private static <T extends Activity> T screen(Class<T> type, ShadowActivity.IntentForResult started) {
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        Host.idle();
        return screen;
    }

    /** Hands the finished screen's result back to the browser. */
    private static void handBack(MainActivity main, ShadowActivity.IntentForResult started, Activity screen) {
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        Host.idle();
    }

    /** The rows the history list shows: for each, its date header (null under the one above) and title. */
    private static ArrayList<String[]> historyRows(HistoryActivity history) {
        StickyListHeadersListView list = (StickyListHeadersListView) history.findViewById(R.id.list);
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getListChildCount(); i++) {
            if (!(list.getListChildAt(i) instanceof WrapperView)) {
                continue;
            }
            WrapperView row = (WrapperView) list.getListChildAt(i);
            String header = row.hasHeader() ? ((TextView) row.getHeader().findViewById(R.id.title)).getText().toString() : null;
            rows.add(new String[]{header, ((TextView) row.getItem().findViewById(R.id.title)).getText().toString()});
        }
        return rows;
    }

    @Test
    public void aVisitIsListedInHistoryUnderTodayAndTappingItOpensItInTheBrowser() {
        MainActivity main = Host.startAccepted("https://example.org/news");
        Host.load(page(main), "News");
        visit(main, "https://example.org/sport", "Sport");

        ShadowActivity.IntentForResult started = openFromMenu(main, R.string.history);
        HistoryActivity history = screen(HistoryActivity.class, started);
        ArrayList<String[]> rows = historyRows(history);
        assertEquals(2, rows.size());
        assertEquals("Today, " + new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(new Date()),
                rows.get(0)[0]);
        assertEquals("Sport", rows.get(0)[1]);
        assertNull(rows.get(1)[0]);
        assertEquals("News", rows.get(1)[1]);

        ListView list = ((StickyListHeadersListView) history.findViewById(R.id.list)).getWrappedList();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        handBack(main, started, history);

        assertEquals("https://example.org/news", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void theCurrentPageIsAddedToFavouritesAndOpensFromTheirGrid() {
        MainActivity main = Host.startAccepted("https://example.org/recipes");
        Host.load(page(main), "Recipes");

        ShadowActivity.IntentForResult adding = openFromMenu(main, R.string.add_to_favorited_title);
        AddToFavoritedActivity add = screen(AddToFavoritedActivity.class, adding);
        assertEquals("Recipes", ((TextView) add.findViewById(R.id.title)).getText().toString());
        add.findViewById(R.id.save_button).performClick();
        Host.waitFor(add::isFinishing);
        handBack(main, adding, add);
        visit(main, "https://example.org/weather", "Weather");

        ShadowActivity.IntentForResult started = openFromMenu(main, R.string.menu_favorited);
        FavoritedActivity favourites = screen(FavoritedActivity.class, started);
        GridView grid = (GridView) favourites.findViewById(R.id.favoritesGrid);
        assertEquals(1, grid.getChildCount());
        assertEquals("Recipes", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        handBack(main, started, favourites);

        assertEquals("https://example.org/recipes", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void aLikedItemTappedInTheLikedFeedOpensInTheBrowser() {
        MainActivity main = Host.startAccepted(null);
        LikedStorage.getInstance().restore();
        LikedStorage.getInstance().like(new Gson().fromJson("{\"id\":7,\"type\":\"news\",\"title\":\"Liked news\","
                + "\"dest_url\":\"https://example.org/liked\",\"dest_murl\":\"https://m.example.org/liked\","
                + "\"video\":{\"url\":\"https://example.org/liked.mp4\",\"youtube\":{\"yt_id\":\"x7\"}}}", FeedItem.class));
        LikedStorage.getInstance().save();

        main.startActivityForResult(new Intent(main, LikedFeedActivity.class), MainActivity.REQUEST_LIKED);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LikedFeedActivity liked = screen(LikedFeedActivity.class, started);
        ListView list = (ListView) liked.findViewById(R.id.list_view);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.rootClickable).performClick();
        Host.idle();

        assertTrue(liked.isFinishing());
        assertEquals(7, ((FeedItem) shadowOf(liked).getResultIntent().getSerializableExtra("FEED_ITEM")).getId());
        // The system parcels the result on its way back.
        shadowOf(liked).getResultIntent().writeToParcel(Parcel.obtain(), 0);
        handBack(main, started, liked);
        assertEquals("https://m.example.org/liked", shadowOf(page(main)).getLastLoadedUrl());
    }

    // The rules the screens rest on

    private static void recordVisit(HistoryDao history, String url, String title, long time) {
        history.recordVisit(new HistoryDao.HistoryEntry(url, title, time, 0));
    }

    @Test
    public void historyShowsAHundredVisitsAPageAndLoadsTheRestOnRequest() {
        HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
        history.open();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 250; i++) {
            recordVisit(history, "https://example.org/" + i, "Page " + i, now - i * 1000L);
        }
        history.close();

        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = ((StickyListHeadersListView) screen.findViewById(R.id.list)).getWrappedList();
        assertEquals(100, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // A tap on the footer beside its button opens nothing.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 100, list.getItemIdAtPosition(100));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.load_more).performClick();
        Host.waitFor(() -> screen.findViewById(R.id.load_more).getVisibility() == View.VISIBLE);
        assertEquals(200, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(1, list.getFooterViewsCount());

        screen.findViewById(R.id.load_more).performClick();
        Host.waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(250, list.getAdapter().getCount());
    }

    @Test
    public void aNewFavouriteIsListedFirstAfterAnOlderOneIsRemoved() {
        HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
        FavoritesDao favourites = new FavoritesDao(RuntimeEnvironment.getApplication());
        history.open();
        favourites.open();
        for (String page : new String[]{"a", "b", "c", "d"}) {
            recordVisit(history, "https://example.org/" + page, page, System.currentTimeMillis());
        }
        favourites.addFavorite("https://example.org/a", "A");
        favourites.addFavorite("https://example.org/b", "B");
        favourites.addFavorite("https://example.org/c", "C");
        favourites.removeFavorite("https://example.org/a");
        favourites.addFavorite("https://example.org/d", "D");

        assertEquals("D", favourites.getAllFavorites().get(0).getTitle());
        favourites.close();
        history.close();
    }

    @Test
    public void historyGroupsVisitsUnderTodayYesterdayAndTheirDate() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assumeTrue("yesterday is in this year", yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR));
        Calendar older = Calendar.getInstance();
        older.set(2015, Calendar.MARCH, 10, 12, 0);
        HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
        history.open();
        long now = System.currentTimeMillis();
        recordVisit(history, "https://example.org/a", "A", now);
        recordVisit(history, "https://example.org/b", "B", now - 1000);
        recordVisit(history, "https://example.org/c", "C", yesterday.getTimeInMillis());
        recordVisit(history, "https://example.org/d", "D", older.getTimeInMillis());
        history.close();

        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ArrayList<String[]> rows = historyRows(screen);

        SimpleDateFormat date = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
        assertEquals(4, rows.size());
        assertEquals("Today, " + date.format(now), rows.get(0)[0]);
        assertNull(rows.get(1)[0]);
        assertEquals("Yesterday, " + date.format(yesterday.getTime()), rows.get(2)[0]);
        assertEquals("10 March 2015", rows.get(3)[0]);
        assertEquals("D", rows.get(3)[1]);
    }

    /** Taps the item with this title in the popup menu on screen. */
    private static void clickPopupItem(int title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = findList(content);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (RuntimeEnvironment.getApplication().getString(title).equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + RuntimeEnvironment.getApplication().getString(title)
                + " among " + items.getChildCount());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void aRemovedFavouriteComesBackOnUndo() {
        MainActivity main = Host.startAccepted("https://example.org/recipes");
        Host.load(page(main), "Recipes");
        FavoritesDao favourites = new FavoritesDao(main);
        favourites.open();
        favourites.addFavorite("https://example.org/recipes", "Recipes");

        FavoritedActivity screen = Robolectric.buildActivity(FavoritedActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.favoritesGrid);
        grid.getChildAt(0).findViewById(R.id.container).performClick();
        clickPopupItem(R.string.favorite_remove);
        Host.waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals(0, favourites.getAllFavorites().size());

        screen.findViewById(com.cocosw.undobar.R.id.undobar_button).performClick();
        Host.idle();

        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("https://example.org/recipes", favourites.getAllFavorites().get(0).getUrl());
        favourites.close();
    }

    @Test
    public void aFavouriteWithNoIconGetsAHomeScreenShortcut() {
        MainActivity main = Host.startAccepted("https://example.org/recipes");
        Host.load(page(main), "Recipes");
        FavoritesDao favourites = new FavoritesDao(main);
        favourites.open();
        favourites.addFavorite("https://example.org/recipes", "Recipes");
        favourites.close();

        FavoritedActivity screen = Robolectric.buildActivity(FavoritedActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.favoritesGrid);
        grid.getChildAt(0).findViewById(R.id.container).performClick();
        clickPopupItem(R.string.favorite_add_to_home);
        Host.waitFor(() -> !shadowOf(main.getApplication()).getBroadcastIntents().isEmpty());

        Intent shortcut = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Recipes", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("https://example.org/recipes",
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
        assertTrue(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof android.graphics.Bitmap);
    }

    /** The category the list shows under this title: its group header, or its tile in an open group. */
    private static View category(CategoriesListActivity screen, String title) {
        ListView list = (ListView) screen.findViewById(R.id.collection_view);
        // Scrolled to the top, then down, as a user looks for it.
        for (int scroll : new int[]{0, -10000, list.getHeight() / 2, list.getHeight() / 2, 10000}) {
            list.scrollListBy(scroll);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View category = shownCategory(list, title);
            if (category != null) {
                return category;
            }
        }
        throw new AssertionError("no category " + title);
    }

    private static View shownCategory(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean header = row.findViewById(R.id.category_check_imageview) != null;
            int cells = header ? 1 : ((ViewGroup) row).getChildCount();
            for (int j = 0; j < cells; j++) {
                View cell = header ? row : ((ViewGroup) row).getChildAt(j);
                TextView label = (TextView) cell.findViewById(R.id.title);
                if (cell.getVisibility() == View.VISIBLE && label != null
                        && title.toUpperCase().equals(label.getText().toString())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** Stars or unstars a category with its check mark (a group's) or its picture (a category's). */
    private static void toggle(CategoriesListActivity screen, String title) {
        View category = category(screen, title);
        View check = category.findViewById(R.id.category_check_imageview);
        (check != null ? check : category.findViewById(R.id.categorySourceImageView)).performClick();
        Host.idle();
    }

    private static boolean starred(CategoriesListActivity screen, String title) {
        View category = category(screen, title);
        ImageView check = (ImageView) category.findViewById(R.id.category_check_imageview);
        return check != null ? shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_button_check_checked
                : category.findViewById(R.id.category_source_check_viewgroup).getVisibility() == View.VISIBLE;
    }

    /** The categories the app keeps as subscribed (and sends to the feed server). */
    private static Set<Integer> storedCategories() {
        Set<Integer> ids = new HashSet<>();
        for (Category category : CategoriesStorage.getInstance().getCategories()) {
            if (category.isSubscribed()) {
                ids.add(category.getId());
            }
        }
        return ids;
    }

    private static Set<Long> startPage(MainActivity main) {
        Set<Long> ids = new HashSet<>();
        for (Document document : main.homeView.documents) {
            ids.add(document.getId());
        }
        return ids;
    }

    /**
     * Starts the browser on its start page with the news of a fresh user's categories from the feed server.
     * MailRuFeed is made when its class loads, so Host.freshInstall() leaves it, and with it the feed session
     * cookie of an earlier test; a fresh install starts without one.
     */
    private static MainActivity startWithTheFeed() {
        try {
            Constructor<MailRuFeed> make = MailRuFeed.class.getDeclaredConstructor();
            make.setAccessible(true);
            Field instance = MailRuFeed.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, make.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        replacement.ReplacementServer.start();
        MainActivity main = Host.startAccepted(null);
        Host.waitFor(() -> !main.homeView.documents.isEmpty());
        return main;
    }

    @Test
    public void starredAndUnstarredCategoriesReachTheFeedServerAndTheStartPageOnReturn() {
        MainActivity main = startWithTheFeed();
        assertTrue(startPage(main).contains(102L)); // sport
        assertFalse(startPage(main).contains(107L)); // horoscopes

        ShadowActivity.IntentForResult started = openFromMenu(main, R.string.category);
        CategoriesListActivity screen = screen(CategoriesListActivity.class, started);
        Host.settle();
        category(screen, "Life").performClick();
        toggle(screen, "Horoscopes");
        category(screen, "News").performClick();
        toggle(screen, "Sport");
        assertTrue(starred(screen, "Horoscopes"));
        assertFalse(starred(screen, "Sport"));

        screen.onBackPressed();
        handBack(main, started, screen);

        Host.waitFor(() -> startPage(main).contains(107L));
        assertFalse(startPage(main).contains(102L));
    }

    @Test
    public void theLastStarredCategoryGroupCannotBeUnstarred() {
        startWithTheFeed();
        CategoriesListActivity screen = Robolectric.buildActivity(CategoriesListActivity.class).setup().get();
        Host.settle();

        toggle(screen, "News");
        toggle(screen, "Leisure");
        toggle(screen, "Life");

        assertFalse(starred(screen, "News"));
        assertFalse(starred(screen, "Leisure"));
        assertTrue(starred(screen, "Life"));
        assertEquals(screen.getString(R.string.category_must_be_at_least_1),
                ((TextView) screen.findViewById(com.cocosw.undobar.R.id.undobar_message)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList(43, 55, 60)), storedCategories());
    }
}
