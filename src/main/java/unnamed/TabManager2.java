/*
 * Keeps a browser's open tabs in step across three views of them: a TabHost that shows each tab's
 * fragment, a ListView in a top drawer that lists them, and a history of selected tab ids. tabIds
 * fixes the list order and tabs maps each id to its TabInfo; the TabManager store adds and removes
 * tabs, and onTabAdded, registered as its listener, inserts each new id into tabIds. The newest
 * history entry counts as the current tab, so selecting pushes an id and closing removes one,
 * leaving the next newest to be shown. WebView callbacks are traced back to a tab by scanning for
 * the fragment that owns the WebView, and they update title, URL, favicon hash and preview bitmap,
 * refreshing the list unless a swipe-dismiss animation is running. Tabs are stored with TabsDao by
 * saveTabs and reloaded by restoreTabs.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;
import com.cocosw.undobar.UndoBarStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.WebViewFragment;
import ru.pelraro.amigo.customviews.TopDrawerLayout;

/**
 * Ties the tab store, the drawer list adapter, the swipe-to-dismiss helper and the selection
 * history together, and serves as both the store's add listener and the adapter's per-row menu
 * listener.
 */
public class TabManager2 implements TabManager.TabAddedListener, TabListAdapter.TabClickListener {
    private DrawerCallback drawerCallback;
    private ProgressListener progressListener;

    /**
     * Display order of the tabs; list positions used throughout, such as selectTab(index) or
     * removeTab(index), are indexes into this list.
     */
    public List<UUID> tabIds = new ArrayList<>();
    /**
     * Every open tab by id; the same map instance is handed to the adapter and to the store, so
     * all three see the same entries.
     */
    public LinkedHashMap<UUID, TabInfo> tabs = new LinkedHashMap<>();
    public TabHost tabHost;
    public TabManager tabStore;
    /**
     * Ids in selection order, newest last; the newest entry is what getCurrentTabId reports.
     */
    public TabHistory tabHistory;

    private Context context;
    private LinearLayout drawerPanel;
    private View menuButton;
    private ListView tabList;
    private TabListAdapter tabAdapter;
    private RelativeLayout actionButton;
    private RelativeLayout drawerToggleButton;
    private TextView tabCountView;
    private TabPreviewTask previewTask;
    /**
     * Adapter position of the row whose popup menu is open; stays -1 until onTabMenuClick sets it.
     */
    private int contextPosition = -1;

    private TabMenuListener tabMenuListener;
    private SwipeDismissTouchListener tabDragHelper;

    private TopDrawerLayout drawerLayout;

    private FragmentActivity activity;
    /**
     * Looks up all views, wires their listeners, then restores the history before building the
     * store, so history is ready before restoreTabs runs; the drawer callback is null until
     * setDrawerCallback, and onDrawerOpened and onDrawerClosed need it set.
     */
    public TabManager2(final FragmentActivity activity) {
        this.context = activity;
        this.activity = activity;
        this.drawerCallback = null;
        drawerLayout = (TopDrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerPanel = (LinearLayout)activity.findViewById(R.id.drawer_linear_panel);

        // Reads the top drawer's drag helper through reflection and triples its edge size,
        // widening the strip where a drag can start; if either field is absent the stack trace is
        // printed and the default edge is kept.
        try {
            Field mTopField = drawerLayout.getClass().getDeclaredField("mTopDragger");
            mTopField.setAccessible(true);
            ViewDragHelper mTopDragger = (ViewDragHelper) mTopField.get(drawerLayout);
            Field edgeSize = mTopDragger.getClass().getDeclaredField("mEdgeSize");
            edgeSize.setAccessible(true);
            int edge = edgeSize.getInt(mTopDragger);
            edgeSize.setInt(mTopDragger, edge * 3);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        menuButton = activity.findViewById(R.id.tab_info_wrapper);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabManager2.this.drawerLayout.closeDrawer();
            }
        });

        tabList = (ListView) activity.findViewById(R.id.tabs_list);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The layout's left drawer reports here too; only the tab drawer is handled.
                if (drawerView != drawerPanel) {
                    return;
                }
                // Passes the current fragment's content container for the preview, or null when
                // the current tab has no fragment yet.
                TabManager2.this.drawerCallback.showPreview(getCurrentTab().fragment != null ? getCurrentTab().fragment.getContentContainer() : null);
                TabManager2.this.drawerCallback.onDrawerOpened();
                ViewUtils.hideKeyboard(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView != drawerPanel) {
                    return;
                }
                TabManager2.this.drawerCallback.onDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // 1 = the drawer is being dragged
                if (newState == 1) {
                    tabDragHelper.setSwipeEnabled(false);
                } else {
                    tabDragHelper.setSwipeEnabled(true);
                }
            }
        });
        // The select listener starts the dismiss animation on a row; the progress listener
        // forwards to any outside listener and writes the tab count on the toggle button.
        tabAdapter = new TabListAdapter(activity, tabIds, tabs, new TabSelectListener() {
            @Override
            public void onTabSelected(int index) {
                startDragAt(index);
            }
        }, new ProgressListener() {
            @Override
            public void onProgressChanged(int currentPercent, int countTab) {
                if (TabManager2.this.progressListener != null) {
                    TabManager2.this.progressListener.onProgressChanged(currentPercent, countTab);
                }

                // The badge shows at most two digits: 42 tabs shows "42", while 100 or more shows
                // "99".
                if (countTab < 100) {
                    tabCountView.setText(countTab + "");
                }
                else
                {
                    tabCountView.setText("99");
                }
            }
        });
        actionButton = (RelativeLayout) activity.findViewById(R.id.closeAll);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        switch (item.getItemId()) {
                            case R.id.closeTabs:
                                // With several tabs a confirmation dialog is asked for first; with
                                // one tab it is closed at once, which makes removeTabAt open a
                                // fresh tab in its place.
                                if (tabIds.size() > 1) {
                                    showCloseAllDialog();
                                } else {
                                    removeTab(0);

                                    AnalyticsTracker.getInstance().sendFlurryCloseTab();
                                    AnalyticsTracker.getInstance().sendGaCloseTab();
                                }
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.getMenuInflater().inflate(R.menu.context_close_all, popupMenu.getMenu());
                popupMenu.show();
            }
        });


        drawerToggleButton = (RelativeLayout) activity.findViewById(R.id.drawerToggleButton);
        drawerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });
        tabCountView = (TextView) activity.findViewById(R.id.tabCount);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        tabList.setAdapter(tabAdapter);
        tabAdapter.setClickListener(this);
        // A plain tap on a row selects that tab, which also closes the drawer.
        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTab(position);
            }
        });

        // A completed swipe closes the first position reported, with the undo bar, and sends the
        // close-tab analytics.
        tabDragHelper = new SwipeDismissTouchListener(
                tabList,
                new SwipeDismissTouchListener.DismissCallback() {
                    @Override
                    public void onDismissed(ListView listView, int[] reverseSortedPositions) {
                        if (reverseSortedPositions.length > 0) {
                            AnalyticsTracker.getInstance().sendFlurryCloseTab();
                            AnalyticsTracker.getInstance().sendGaCloseTab();

                            int hitposition = reverseSortedPositions[0];
                            removeTab(hitposition);
                        }
                    }
                }
        );
        tabList.setOnTouchListener(tabDragHelper);
        // The scroll listener from the helper is installed too, in addition to the touch listener
        // on the same list.
        tabList.setOnScrollListener(tabDragHelper.createScrollListener());

        tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setup();

        tabHistory = new TabHistory();
        tabHistory.restoreHistory();

        tabStore = new TabManager(activity, tabHost, R.id.container, tabs);
        tabStore.setListener(this);
    }

    /**
     * The dialog can't be dismissed by tapping outside it; only Yes or No end it.
     */
    public void showCloseAllDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.question_close_all_opened_tabs)).setCancelable(false).setPositiveButton(activity.getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // removeTabAt returns true once the last tab has been replaced by a new one
                while (!TabManager2.this.removeTabAt(0, true, false)) {
                    AnalyticsTracker.getInstance().sendFlurryCloseTab();
                    AnalyticsTracker.getInstance().sendGaCloseTab();
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Only a row currently on screen can be animated; an off-screen index does nothing.
     */
    private void startDragAt(int index) {
        View view = getTabViewAt(index);
        if (view != null) {
            startDragFor(view, index);
        }
    }

    public void setDrawerCallback(DrawerCallback callback) {
        this.drawerCallback = callback;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerPanel);
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * A builder with no parent or position puts the new tab at the top of the list, since
     * onTabAdded falls back to index 0.
     */
    public UUID newTab() {
        return addTab(new TabManager.TabInfoBuilder());
    }

    /**
     * The parent id is a fresh random UUID that matches no tab, so onTabAdded finds no parent and
     * places the tab at index 0.
     */
    public UUID newPrivateTab() {
        UUID parentId = UUID.randomUUID();
        return addTab(new TabManager.TabInfoBuilder().setParentId(parentId).setVisible(true).setKeepState(true));
    }

    public UUID newTabInBackground() {
        UUID parentId = UUID.randomUUID();
        return addTab(new TabManager.TabInfoBuilder().setParentId(parentId).setVisible(true));
    }

    /**
     * The current tab's id becomes the parent, so onTabAdded inserts the new tab at the parent's
     * index, just above it: with [A, B, C] and B current the list becomes [A, new, B, C].
     */
    public UUID duplicateTab() {
        UUID parentId = getCurrentTabId();
        return addTab(new TabManager.TabInfoBuilder().setParentId(parentId));
    }

    public UUID duplicatePrivateTab() {
        UUID parentId = getCurrentTabId();
        return addTab(new TabManager.TabInfoBuilder().setParentId(parentId).setKeepState(true));
    }

    /**
     * Makes a random id from two random longs, hands the builder to the store, refreshes the list,
     * scrolls it back to the top once layout runs, and selects the new tab.
     */
    public UUID addTab(TabManager.TabInfoBuilder builder) {
        TabInfo initialTabInfo = new TabInfo();

        Random random = new Random();
        UUID uuid = new UUID(random.nextLong(), random.nextLong());
        tabStore.addTab(builder.setId(uuid).setTabInfo(initialTabInfo));

        tabAdapter.notifyDataSetChanged();

        tabList.post(new Runnable() {
            @Override
            public void run() {
                tabList.setSelectionAfterHeaderView();
            }
        });

        // selectTab needs the id to be in tabIds already; an index of -1 from indexOf would make
        // tabIds.get throw.
        selectTab(tabIds.indexOf(uuid));

        return uuid;
    }

    /**
     * Stored tabs are cleared first, so the saved set matches the open tabs exactly and closed
     * tabs don't come back; the history is saved as well.
     */
    public void saveTabs() {
        TabsDao tabsDao = new TabsDao(context);
        tabsDao.clearTabs();

        tabsDao.saveTabs(tabs);
        tabsDao.close();
        tabHistory.saveHistory();
    }
    /**
     * Adds the stored tabs to the store and then picks one to show; with nothing restored, no tab
     * is selected.
     */
    public void restoreTabs() {
        TabsDao tabsDao = new TabsDao(context);
        LinkedHashMap<UUID, TabInfo> restoredTabs = tabsDao.getTabs();
        tabsDao.close();

        tabStore.addTabs(restoredTabs);

        if (restoredTabs.size() > 0) {
            if (tabHistory.peekLast() == null) {
                selectTab(0);
            }
            else
            {
                // History ids whose tab wasn't restored are dropped from the newest end; for
                // history [A, X] with only A restored, X is removed and A is selected, and if
                // every entry goes, index 0 is used.
                while (tabHistory.size() > 0 && tabIds.indexOf(tabHistory.peekLast()) == -1) {
                    tabHistory.removeEntry(tabHistory.peekLast());
                }

                if (tabHistory.size() > 0) {
                    int tabIndex = tabIds.indexOf(tabHistory.peekLast());
                    selectTab(tabIndex);
                } else {
                    selectTab(0);
                }
            }
        }
    }

    /**
     * The store's current tab, which can differ from the tab named by getCurrentTabId.
     */
    public TabInfo getCurrentTab() {
        return tabStore.currentTab;
    }

    public UUID getCurrentTabId() {
        return tabHistory.peekLast();
    }

    /**
     * Linear scan for the tab whose fragment owns this WebView; returns null when none does, and
     * callers then look up null in tabs, which gives null and makes them stop.
     */
    public UUID findTabId(WebView webView) {
        for (Map.Entry<UUID, TabInfo> tab: tabs.entrySet()) {
            if (tab.getValue().fragment != null) {
                if (tab.getValue().fragment.webView != null) {
                    if (tab.getValue().fragment.webView.equals(webView)) {
                        return tab.getKey();
                    }
                }
            }
        }

        return null;
    }

    public TabInfo getTab(UUID id) {
        return tabs.get(id);
    }

    private int indexOfTab(UUID id) {
        return tabIds.indexOf(id);
    }

    /**
     * Only tabs with a referer id can be closed this way. For a tab that isn't visible, the
     * referer is pushed onto the history first, so once the closed tab's entry is removed the
     * referer is the one shown.
     */
    public boolean closeTabForView(WebView webView) {
        UUID id = findTabId(webView);
        TabInfo currentTab = getTab(id);

        if (currentTab != null && currentTab.getRefererId() != null) {
            int tabIndex = indexOfTab(id);

            if (tabIndex != -1) {
                if (!currentTab.getVisible()) {
                    if (indexOfTab(currentTab.getRefererId()) != -1) {
                        tabHistory.add(currentTab.getRefererId());
                    }
                }

                removeTabAt(tabIndex, false, false);

                AnalyticsTracker.getInstance().sendFlurryCloseWindow();
                AnalyticsTracker.getInstance().sendGaCloseWindow();

                // True only when a hidden tab was closed; a visible tab, an unknown view or a tab
                // without a referer gives false.
                if (!currentTab.getVisible()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Pushes the id onto the history, shows its TabHost tab by the id's string tag, highlights its
     * row and closes the drawer; the index must lie within tabIds.
     */
    private void selectTab(int index) {
        tabHistory.add(tabIds.get(index));

        tabHost.setCurrentTabByTag(
                tabIds.get(index).toString());

        tabAdapter.setSelectedId(tabIds.get(index));
        DebugLog.debugLog("TABS", "notifyDataSetChanged2");
        tabAdapter.notifyDataSetChanged();

        closeDrawerIfOpen();
    }
    public void updatePreview(ViewGroup previewView, WebView webView) {
        capturePreview(previewView, webView, null);
    }

    /**
     * Draws the preview view into a bitmap sized to it; the bitmap is made in the constructor and
     * the drawing happens in onPostExecute, so all view work stays on the UI thread and
     * doInBackground does nothing.
     */
    public class TabPreviewTask extends AsyncTask<Void, Void, Void> {
        private UUID tabId;
        private final ViewGroup previewView;
        Bitmap preview;
        Canvas canvas;
        private BitmapLoader.ImageCallback callback;

        public TabPreviewTask(ViewGroup previewView,  UUID tabId, BitmapLoader.ImageCallback callback) {
            this.previewView = previewView;
            this.tabId = tabId;
            this.callback = callback;

            preview = Bitmap.createBitmap(previewView.getWidth(), previewView.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(preview);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The view is drawn only if the tab is still open; the bitmap is saved either way,
            // blank if the tab was closed meanwhile.
            TabInfo currentTab = tabs.get(tabId);

            if (currentTab != null) {
                try {
                    previewView.draw(canvas);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
            }

            savePreview(preview, tabId, callback);
        }
    }

    /**
     * Needs a positive width and height, because the task creates its bitmap from them; any
     * running task is cancelled first, so only the newest capture reaches savePreview.
     */
    public void capturePreview(ViewGroup previewView, WebView webView, BitmapLoader.ImageCallback callback) {
        UUID tabId = findTabId(webView);

        if (previewView != null && previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            if (previewTask != null) {
                previewTask.cancel(true);
                previewTask = null;
            }

            previewTask = new TabPreviewTask(previewView, tabId, callback);
            previewTask.execute();
        }
    }

    /**
     * Saves the preview at half size, for example 1080x1920 becomes 540x960, under the tab id's
     * string; the caller's callback still runs when saving throws or runs out of memory.
     */
    public void savePreview(Bitmap preview, UUID tabId, final BitmapLoader.ImageCallback callback) {
        if (preview != null) {
            try {
                BitmapLoader.getInstance().saveScaledBitmap(tabId.toString(), Bitmap.createScaledBitmap(preview, preview.getWidth() / 2, preview.getHeight() / 2, true), new BitmapLoader.ImageCallback() {
                    @Override
                    public void onComplete() {
                        // The list isn't refreshed while a row is animating, since redrawing rows
                        // would disturb the swipe animation.
                        if (!tabDragHelper.animating) {
                            tabAdapter.notifyDataSetChanged();
                        }

                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onComplete();
                }
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

    /**
     * Returns 0 for special (not http or https) URLs without touching the tab. The icon is stored
     * only when its hash differs from the tab's current one.
     */
    public int updateFavicon(String url, final UUID tabId, Bitmap icon) {
        int hash = 0;

        if (URLUtil.isNetworkUrl(url)) {
            DebugLog.debugLog("TABS", "onReceivedIcon");

            hash = BitmapUtils.hashBitmap(icon);

            // The favicon hash is stored in the tab's position field; a new copy of the icon is
            // cached only when that hash changes, and the list is refreshed on the UI thread
            // afterwards.
            TabInfo tabInfo = tabs.get(tabId);

            if (tabInfo != null) {
                if (tabInfo.getPosition() != hash) {
                    tabInfo.setPosition(hash);

                    FaviconCache.getInstance().saveIcon(hash, Bitmap.createBitmap(icon), new FaviconCache.IconCallback() {
                        @Override
                        public void onDone() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!tabDragHelper.animating) {
                                        DebugLog.debugLog("TABS", "notifyDataSetChanged4");
                                        tabAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }

        return hash;
    }
    /**
     * A null or empty title leaves the old one in place; the list is refreshed only when a
     * previous title existed and differs from the one received.
     */
    public void onTitleReceived(WebView view, String title) {
        UUID tabId = findTabId(view);

        if (tabs.get(tabId) == null) {
            return;
        }

        DebugLog.debugLog("TABS", "onReceivedTitle");
        String previousTitle = tabs.get(tabId).getTitle();

        if (title != null && !title.equals("")) {
            tabs.get(tabId).setTitle(title);
        }


        if (previousTitle != null && !previousTitle.equals(title) && !tabDragHelper.animating) {
            DebugLog.debugLog("TABS", "notifyDataSetChanged5");
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty string when the view belongs to no tab.
     */
    public String getTitle(WebView view) {
        UUID tabId = findTabId(view);
        if (tabs.get(tabId) != null) {
            return tabs.get(tabId).getTitle();
        } else {
            return "";
        }
    }

    public void onLoadingChanged(WebView webView) {
        UUID tabId = findTabId(webView);

        if (tabs.get(tabId) == null) {
            return;
        }

        if (!tabDragHelper.animating) {
            DebugLog.debugLog("TABS", "notifyDataSetChanged6");
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the tab from the WebInfoTable record for this URL when one exists, taking its title,
     * URL and favicon hash; otherwise the URL itself becomes the title for http(s) addresses and
     * the favicon hash is reset to 0.
     */
    public void updateTabFromUrl(final UUID tabId, final String url) {
        if (tabs.get(tabId) == null) {
            return;
        }

        WebInfoTable webInfoTable = new WebInfoTable(context);
        webInfoTable.open();
        WebInfoTable.WebInfo webInfo = webInfoTable.findByUrl(url);
        webInfoTable.close();

        if (tabs.get(tabId) != null) {
            if (webInfo != null) {
                tabs.get(tabId).setTitle(webInfo.getTitle());
                tabs.get(tabId).setUrl(webInfo.getUrl());
                tabs.get(tabId).setPosition(webInfo.getFaviconHash());
            } else {
                if (URLUtil.isNetworkUrl(url)) {
                    tabs.get(tabId).setTitle(url);
                }

                tabs.get(tabId).setUrl(url);
                tabs.get(tabId).setPosition(0);
            }

            // The refresh is posted with runOnUiThread, which runs it at once when already on the
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!tabDragHelper.animating) {
                        DebugLog.debugLog("TABS", "notifyDataSetChanged7");
                        tabAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Copies the WebView's current URL into the tab's info.
     */
    public void onUrlChanged(WebView webView) {
        UUID tabId = findTabId(webView);

        if (tabs.get(tabId) != null) {
            tabs.get(tabId).setUrl(webView.getUrl());

            if (!tabDragHelper.animating) {
                DebugLog.debugLog("TABS", "notifyDataSetChanged8");
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Animates the row out as a dismissal; when it finishes the dismiss callback closes the tab.
     */
    public void startDragFor(View tabView, int index) {
        tabDragHelper.animateDismiss(tabView, index, true);
    }

    /**
     * Selects the current tab again. Nothing happens when the newest history id has
     * no tab.
     */
    public void reselectCurrentTab() {
        int index = indexOfTab(getCurrentTabId());
        if (index >= 0) {
            selectTab(index);
        }
    }

    /**
     * The usual single-tab close: the history moves to the previous tab and an undo bar is
     * offered.
     */
    public void removeTab(int index) {
        removeTabAt(index, false, true);
    }

    /**
     * Returns true only when the closed tab was the last one and a fresh tab was opened to replace
     * it; an index past the end does nothing and returns false.
     */
    public boolean removeTabAt(int index, boolean isClosingAll, boolean showUndobar) {
        boolean resetTabs = false;
        DebugLog.debugLog("TABS", "removeTab");

        if (tabIds.size() > index) {
            final UUID tabId = tabIds.get(index);
            WebViewFragment oldFragment = tabs.get(tabId).fragment;

            if (oldFragment != null && oldFragment.webView != null) {
                oldFragment.saveState();
            }

            // The copy is taken after saveState, so whatever saveState records in the tab's info
            // is part of the undo snapshot.
            final TabInfo deletedTabInfo = new TabInfo(tabs.get(tabId));


            // Clearing both clients and loading a blank page stops the WebView of the closed tab
            // from sending further events into this manager.
            if (oldFragment != null && oldFragment.webView != null) {
                oldFragment.webView.setWebChromeClient(null);
                oldFragment.webView.setWebViewClient(null);
                oldFragment.webView.loadUrl("about:blank");
            }


            // The history entry goes first, so the newest remaining entry names the tab to show
            // next.
            tabHistory.removeEntry(tabId);

            tabStore.removeTab(tabId);

            tabAdapter.remove(tabAdapter.getItem(index));

            if (tabHistory.peekLast() != null) {
                // The next tab is shown only if the store's current tab isn't already it, and not
                // while closing all, when the tab at index 0 is about to be closed anyway.
                if (tabStore.currentTab != tabs.get(tabHistory.peekLast())) {
                    if (!isClosingAll) {
                        tabHost.setCurrentTabByTag(
                                tabHistory.peekLast().toString());

                        tabAdapter.setSelectedId(tabHistory.peekLast());

                    }
                }
            }

            if (tabIds.size() == 0) {
                newTab();
                resetTabs = true;
            }

            // The bundle carries the id, the snapshot and the old index so onUndo can rebuild the
            // tab at the same place.
            if (showUndobar) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("uuid", tabId);
                bundle.putSerializable("tabinfo", deletedTabInfo);
                bundle.putInt("position", index);

                // An empty title falls back to the URL. A missing URL or an http(s) one gives
                // null, and then no undo bar is shown. A start-page URL shows the "new tab" label
                // instead.
                String tabTitle = deletedTabInfo.getTitle();
                if (tabTitle == null || tabTitle.equals("")) {
                    tabTitle = deletedTabInfo.getUrl();
                    if (tabTitle == null || tabTitle.equals("") || URLUtil.isNetworkUrl(tabTitle)) {
                        tabTitle = null;
                    } else {
                        if (UrlUtils.isBlankAssetUrl(deletedTabInfo.getUrl())) {
                            tabTitle = context.getResources().getString(R.string.tab_options_menu_option_new_tab);
                        }
                    }
                }

                // Long titles are cut to 25 characters plus "...": a 30-character title becomes
                // its first 25 characters followed by "...", 28 in all.
                if (tabTitle != null && tabTitle.length() > 25) {
                    try
                    {
                        tabTitle = tabTitle.substring(0, 25);
                        tabTitle += "...";
                    }
                    catch (Exception ex)
                    {}
                }

                if (tabTitle != null) {
                    new UndoBarController.UndoBar(activity)
                            .message(String.format(context.getResources().getString(R.string.tab_close_title), tabTitle))
                            .token(bundle)
                            .style(new UndoBarStyle(R.drawable.undobar_ic_close, R.string.undo_bar_button_text))
                            .listener(new UndoBarController.AdvancedUndoListener() {
                                        @Override
                                        public void onUndo(Parcelable token) {
                                            if (token != null) {
                                                Bundle bundle = (Bundle) token;

                                                UUID tabId = (UUID) bundle.getSerializable("uuid");
                                                TabInfo tabInfo = (TabInfo) bundle.getSerializable("tabinfo");
                                                int position = bundle.getInt("position");

                                                // The restored id goes back onto the history before
                                                // the tab is re-added at its old position with its
                                                // parent, visibility and keep-state flags.
                                                tabHistory.add(tabId);

                                                tabStore.addTab(new TabManager.TabInfoBuilder().setId(tabId).setTabInfo(tabInfo).setPosition(position)
                                                        .setParentId(tabInfo.getRefererId()).setVisible(tabInfo.getVisible()).setKeepState(tabInfo.getKeepState()));
                                                // Shown again too, so the newest history entry stays the tab on
                                                // screen.
                                                tabHost.setCurrentTabByTag(tabId.toString());
                                                tabAdapter.setSelectedId(tabId);

                                                tabAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onHide(Parcelable token) {
                                            if (token != null) {
                                                Bundle bundle = (Bundle) token;

                                                UUID tabId = (UUID) bundle.getSerializable("uuid");
                                                BitmapLoader.getInstance().removeImage(tabId.toString(), null);
                                            }
                                        }

                                        @Override
                                        public void onClear(Parcelable[] tokens) {
                                        }
                                    }
                            ).show();
                } else {
                    BitmapLoader.getInstance().removeImage(tabId.toString(), null);
                    tabAdapter.notifyDataSetChanged();
                }

            } else {
                BitmapLoader.getInstance().removeImage(tabId.toString(), null);
                tabAdapter.notifyDataSetChanged();
            }
        }

        return resetTabs;
    }

    public boolean closeDrawerIfOpen() {
        boolean wasOpen = drawerLayout.isDrawerOpen(drawerPanel);

        if (wasOpen) {
            drawerLayout.closeDrawer();
        }

        return wasOpen;
    }

    @Override
    public void onTabAdded(TabManager.TabInfoBuilder builder) {
        int position = builder.position == null ? 0 : builder.position;

        if (builder.position == null && builder.parentId != null) {
            int parentIndex = tabIds.indexOf(builder.parentId);
            if (parentIndex != -1) {
                position = parentIndex;
            }
        }

        tabIds.add(position, builder.id);
        DebugLog.debugLog("TABS", "notifyDataSetChanged10");
        tabAdapter.notifyDataSetChanged();
    }

    public void setDrawerLocked(boolean drawerLocked) {
        if (drawerLocked) {
            drawerLayout.setDrawerLockMode(0); // unlocked
        } else {
            drawerLayout.setDrawerLockMode(1); // locked closed
        }
    }

    /**
     * Converts an adapter position to a child index of the ListView: with first visible position
     * 5, no headers and index 7, the child at 2 is returned; rows off screen give null.
     */
    public View getTabViewAt(int index) {
        View view;
        int actualIndex = index - (tabList.getFirstVisiblePosition() - tabList.getHeaderViewsCount()); // Get the view
        if (actualIndex >= 0 && actualIndex < tabList.getChildCount()) {
            view = tabList.getChildAt(actualIndex);
        } else {
            view = null;
        }

        return view;
    }

    /**
     * Called with the loading percent and the number of tabs, in that order.
     */
    public interface ProgressListener {
        void onProgressChanged(int i, int j);
    }

    /**
     * Called by the adapter with a row index whose dismiss animation should start.
     */
    public static interface TabSelectListener {
        public void onTabSelected(int index);
    }

    public interface DrawerCallback {
        void showPreview(ViewGroup view);
        void onDrawerOpened();
        void onDrawerClosed();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.TOP);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.TOP);
    }

    public static interface TabMenuListener {
        void onTabOpened(String url, String tabId);

        void onTabShare(String urlToShare);
    }

    /**
     * Remembers the row and builds its popup menu. The URL comes from the fragment's tab if it has
     * one, else from the stored info; with no URL no menu is shown.
     */
    @Override
    public void onTabMenuClick(View v, final int position) {
        contextPosition = position;

        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                switch (item.getItemId()) {
                    case R.id.moveOutTab:
                        startDragAt(contextPosition);
                        return true;
                    case R.id.openTabInWebViewTab:
                        openDrawer();

                        if (tabMenuListener != null) {
                            String url;
                            if (tabs.get(tabIds.get(contextPosition)).fragment != null &&
                                    tabs.get(tabIds.get(contextPosition)).fragment.tab != null) {
                                url = tabs.get(tabIds.get(contextPosition)).fragment.tab.getUrl();
                            } else {
                                url = tabs.get(tabIds.get(contextPosition)).getUrl();
                            }
                            tabMenuListener.onTabOpened(url, tabIds.get(position).toString());
                        }
                        return true;
                    case R.id.shareTab:
                        openDrawer();
                        selectTab(contextPosition);

                        if (tabMenuListener != null) {
                            String url;
                            if (tabs.get(tabIds.get(contextPosition)).fragment != null &&
                                    tabs.get(tabIds.get(contextPosition)).fragment.tab != null) {
                                url = tabs.get(tabIds.get(contextPosition)).fragment.tab.getUrl();
                            } else {
                                url = tabs.get(tabIds.get(contextPosition)).getUrl();
                            }
                            tabMenuListener.onTabShare(url);
                        }
                        return true;
                }
                return false;
            }
        });
        popupMenu.getMenuInflater().inflate(R.menu.context_tabs, popupMenu.getMenu());

        String currentUrl;
        if (tabs.get(tabIds.get(contextPosition)).fragment != null &&
                tabs.get(tabIds.get(contextPosition)).fragment.tab != null) {
            currentUrl = tabs.get(tabIds.get(contextPosition)).fragment.tab.getUrl();
        } else {
            currentUrl = tabs.get(tabIds.get(contextPosition)).getUrl();
        }

        if (currentUrl == null) {
            return;
        }

        // Non-http(s) pages get neither open nor share. For an http(s) page exactly one remains:
        // share if the URL is a favorite, open otherwise.
        if (!URLUtil.isNetworkUrl(currentUrl)) {
            popupMenu.getMenu().removeItem(R.id.openTabInWebViewTab);
            popupMenu.getMenu().removeItem(R.id.shareTab);
        } else {
            FavoritesDao favoritesDao = new FavoritesDao(context);
            if (favoritesDao.isFavorited(currentUrl)) {
                popupMenu.getMenu().removeItem(R.id.openTabInWebViewTab);
            } else {
                popupMenu.getMenu().removeItem(R.id.shareTab);
            }
        }

        popupMenu.show();
    }

    /**
     * Sets the URL of the tab named by the newest history entry; nothing happens when that id has
     * no tab.
     */
    public void setCurrentTabUrl(String url) {
        int index = indexOfTab(getCurrentTabId());
        if (index >= 0) {
            tabs.get(tabIds.get(index)).setUrl(url);
        }
    }

    public void setTabMenuListener(TabMenuListener tabMenuListener) {
        this.tabMenuListener = tabMenuListener;
    }
}
