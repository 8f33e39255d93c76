/*
 * Owns the navigation drawer. It builds its items from an XML resource, tracks their visibility,
 * and creates the NavigationAdapter that renders them. The constructor finds the DrawerLayout and
 * the list in the Activity, attaches the adapter, and routes row taps to NavigationCallbacks. The
 * adapter calls back into countVisibleItems and getVisibleItem for every position, so the items
 * list, its visibility flags and the banner rows inserted by setBanners are state shared by both
 * classes. Each setter here calls notifyDataSetChanged so the list redraws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.amigo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;

public class NavigationDrawerController {

    /**
     * Implemented by the host; NORMAL rows report their pref value as a URL, banner rows report
     * their banner, and the button bar reports its taps.
     */
    public static interface NavigationCallbacks {
        void onUrlSelected(String url);

        public void onBannerClick(NativeAppwallBanner banner);

        public void onShareClicked();
        public void onPlayClicked();
        public void onPauseClicked();
        public void onRefreshClicked();
    }


    /**
     * Holds every item, hidden or not. The adapter reaches it through the visible-item methods
     * rather than by direct index.
     */
    private ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();

    private NavigationAdapter adapter;

    private Context context;

    public NavigationCallbacks callbacks;

    private DrawerLayout drawerLayout;

    private ListView drawerList;

    public NavigationDrawerController(
            Activity activity,
            DrawerLayout.DrawerListener drawerListener,
            NavigationCallbacks callbacks) {
        context = activity;
        this.callbacks = callbacks;
        // Items are loaded before the adapter is created, because the adapter constructor reads
        // getItems.
        items = loadItemsFromXml();

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        drawerList = (ListView) activity.findViewById(R.id.left_drawer);

        // Needs this controller and its items in place; the adapter's callbacks are the same
        // object that receives item clicks.
        adapter = new NavigationAdapter(context, this, callbacks);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_alternative, GravityCompat.START);
        drawerList.setAdapter(adapter);
        // Row taps go to the inner listener, which resolves the tapped position against visible
        // items.
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    public ArrayList<NavigationItem> getItems() {
        return items;
    }

    // возвращает количество видимых пунктов списка
    public int countVisibleItems() {
        // Linear in the total item count, and called on each getCount.
        int visible = 0;
        for (NavigationItem item : items) {
            if (item.isVisible()) {
                visible++;
            }
        }
        return visible;
    }

    // позволяет получить видимый пункт списка по индексу
    public NavigationItem getVisibleItem(int index) {
        // Rebuilds the visible list on every call, so the result always reflects current flags. An
        // index outside 0 to the visible count minus one throws IndexOutOfBoundsException.
        ArrayList<NavigationItem> visibleItems = new ArrayList<NavigationItem>();
        for (NavigationItem item : items) {
            if (item.isVisible()) {
                visibleItems.add(item);
            }
        }
        return visibleItems.get(index);
    }

    // позволяет установить свойство видимости для пункта в меню
    public void setItemVisible(String prefKey, boolean visible) {
        // Updates every item with a matching pref key, not just the first, and notifies the
        // adapter once per match. Items without a key are skipped, and an unknown key changes
        // nothing.
        for (NavigationItem item : items) {
            if (item.getPrefKey() != null && item.getPrefKey().equals(prefKey)) {
                item.setVisible(visible);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the item XML resource into a new list and returns it; a parse or construction failure
     * is printed, and the items built before it are still returned.
     */
    private ArrayList<NavigationItem> loadItemsFromXml() {
        ArrayList<NavigationItem> list = new ArrayList<NavigationItem>();
        list.clear();

        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = ThisApplication.app.getResources().getXml(R.xml.navigation_items);

            String name = null;
            String type = null;
            String prefKey = null;
            int iconRes = 0;

            // Processes the current event, then advances with next() at the bottom until
            // END_DOCUMENT.
            while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (xmlResourceParser.getEventType()) {
                    case XmlPullParser.END_TAG:

                        // An item is built on its end tag, from values gathered since its start
                        // tag. Name, type and pref are reset for the next item, while iconRes is
                        // overwritten at the next start tag.
                        if (xmlResourceParser.getName().equals("item")) {
                            list.add(new NavigationItem(name, type, prefKey, iconRes));
                            name = null;
                            type = null;
                            prefKey = null;
                        }
                        break;

                    case XmlPullParser.START_TAG:
                        if (xmlResourceParser.getName().equals("item")) {
                            // A missing type attribute gives null, and the NavigationItem
                            // constructor then throws, which ends parsing.
                            type = xmlResourceParser.getAttributeValue(null, "type");
                            prefKey = xmlResourceParser.getAttributeValue(null, "pref");
                            // The icon attribute is turned into a resource id through
                            // ResourceUtils.
                            iconRes = ResourceUtils.getResourceId(context, xmlResourceParser.getAttributeValue(null, "icon"));
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Any text event sets the name, resolved through ResourceUtils from the
                        // text as a string reference; the last text before the end tag wins.
                        name = ResourceUtils.getStringByRef(context, xmlResourceParser.getText());
                        break;
                }
                xmlResourceParser.next();
            }

        } catch (Throwable ex) {
            // Catching Throwable means errors as well as exceptions stop the loop quietly.
            ex.printStackTrace();
        } finally {
            // Closes the parser whether parsing ended normally or not.
            if (xmlResourceParser != null) xmlResourceParser.close();
        }
        return list;
    }


    /**
     * Проверяет, открыт ли дровер
     *
     * @return открыт ли дровер
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerList);
    }

    /**
     * Переключает состояние дровера на открыто-закрыто.
     * Закрывается, если открыт. Открывается, если закрыт.
     */
    public void toggleDrawer() {
        // Closes when open; otherwise opens and gives the layout focus.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            closeDrawer();
        } else {
            drawerLayout.openDrawer(drawerList);
            drawerLayout.requestFocus();
        }
    }

    /**
     * Просто закрывает дровер, если он открыт.
     */
    public void closeDrawer() {
        // Calling this when the drawer is closed does nothing.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        }
    }


    /**
     * Задает состояние кнопок, доступных пользователю
     *
     * @param leftEnabled доступна ли левая кнопка
     * @param rightEnabled доступна ли правая кнопка
     */
    public void setNavigationState(boolean leftEnabled, boolean rightEnabled) {
        // The adapter stores the flags and then rebinds the button bar.
        adapter.setButtonsEnabled(leftEnabled, rightEnabled);
        adapter.notifyDataSetChanged();
    }

    /**
     * Задаёт состояние воспроизведения для кнопки «воспроизвести» в дравере
     */
    public void setPlaybackState(int playbackState) {
        // The values understood are 0, 1 and 2; the adapter rebinds the play button to match.
        adapter.setPlaybackState(playbackState);
        adapter.notifyDataSetChanged();
    }

    /**
     * Задаёт рекламные баннеры
     */
    public void setBanners(List<NativeAppwallBanner> banners) {
        // удаляем старые баннеры
        boolean inAppDrawerSection = false;
        // Counts the items up to and including the first section header, so new banners go right
        // after it; with normal, normal, header first, the index ends at 3.
        int insertBannersIndex = 0;
        Iterator<NavigationItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            // The count only grows before the header is found.
            if (!inAppDrawerSection)
                insertBannersIndex++;
            NavigationItem item = iterator.next();
            if (!inAppDrawerSection && item.getType() == NavigationItem.SECTION_HEADER) {
                inAppDrawerSection = true;
            }
            // Every old banner row is removed wherever it sits.
            if (item.getType() == NavigationItem.SECTION_BODY) {
                iterator.remove();
            }
        }

        // добавляем новые баннеры
        if (banners != null) for (NativeAppwallBanner banner : banners) {
            // Banner items have no name, pref key or icon; the string is turned into the
            // SECTION_BODY type.
            NavigationItem item = new NavigationItem(null, "section_body", null, 0);
            item.setPayload(banner);
            // Incrementing after each insert keeps the banners in the order given. A null list
            // just leaves the old banners removed.
            items.add(insertBannersIndex++, item);
        }

        // Visible counts and positions shift, so the list must redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Включает или выключает возможность открывать дровер жестом
     *
     * @param enabled разрешить ли открытие дровера жестом
     */
    public void setDrawerGestureEnabled(boolean enabled) {
        // Locked closed stops gesture opening; toggleDrawer can still open it in code.
        if (enabled)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Возвращает true если открытие дровера жестом разблокировано.
     */
    public boolean isDrawerUnlocked() {
        // Checks the left edge only; any mode other than locked closed counts as unlocked.
        return drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    public class NavigationItem {

        /**
         * These values double as the adapter's view types, which is why it reports four.
         */
        static final int BACKFORWARDSHARE = 0;
        static final int NORMAL = 1;
        static final int SECTION_HEADER = 2;
        static final int SECTION_BODY = 3;

        private String name;
        private String prefKey;
        private int type;
        private int iconRes;
        /**
         * Items start visible; only setItemVisible changes this.
         */
        private boolean visible = true;
        private Object payload;

        public NavigationItem(String name, String type, String prefKey, int iconRes) {
            this.name = name;
            this.prefKey = prefKey;
            this.iconRes = iconRes;
            // An unrecognized type string matches none of the branches and leaves the type at 0,
            // the button-bar type.
            if (type.equals("backforwardshare")) {
                this.type = BACKFORWARDSHARE;
            } else if (type.equals("normal")) {
                this.type = NORMAL;
            } else if (type.equals("section_header")) {
                this.type = SECTION_HEADER;
            } else if (type.equals("section_body")) {
                this.type = SECTION_BODY;
            }
        }

        public int getType() {
            return type;
        }

        public String getPrefKey() {
            return prefKey;
        }

        public String getName() {
            return name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public Object getPayload() {
            return payload;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    class DrawerItemClickListener implements
            AdapterView.OnItemClickListener {

        private DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // NORMAL rows use their pref key as the URL handed to the callback.
            if (getVisibleItem(position).getType() == NavigationItem.NORMAL) {
                String url = getVisibleItem(position).getPrefKey();
                if (callbacks != null) callbacks.onUrlSelected(url);

                toggleDrawer();
            }

            // Banner rows hand their banner payload to the callback and then toggle the drawer.
            // Header rows are disabled by the adapter, and tapped button-bar rows match neither
            // branch.
            if (getVisibleItem(position).getType() == NavigationItem.SECTION_BODY) {
                NativeAppwallBanner banner = (NativeAppwallBanner) getVisibleItem(position).getPayload();

                if (callbacks != null) callbacks.onBannerClick(banner);

                toggleDrawer();
            }


        }
    }

}
