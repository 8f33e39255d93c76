package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.pelraro.amigo.WebViewFragment;

/**
 * This is a helper that will make it easier to show tabs using Fragments.
 */
public class TabManager implements TabHost.OnTabChangeListener {
    private final FragmentActivity activity;
    private final TabHost tabHost;
    private final int containerId;
    /**
     * Shared with the caller. addTab and removeTab write into this map.
     */
    private final HashMap<UUID,TabInfo> tabs;
    /**
     * Grows by one per addTab and is never lowered. removeTab does not renumber the other tabs.
     */
    private int nextIndex;
    public TabInfo currentTab;
    public TabAddedListener listener;

    /**
     Construct a TabManager.

     @param activity The activity to use
     @param tabHost The tabhost to use
     @param containerId The view identifier for the tabhost widget
     @param tabs A hash map to store TabInfo objects that will represent tabs
     */
    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId, HashMap<UUID, TabInfo> tabs) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.containerId = containerId;
        this.tabs = tabs;
        this.tabHost.setOnTabChangedListener(this);
        this.nextIndex = 0;
    }

    public void setListener(TabAddedListener listener) {
        this.listener = listener;
    }

    /**
     Convert TabInfo objects into Tabs and add them to the TabHost.

     @param tab_info Tabs to add and display
     */
    public void addTabs(Map<UUID,TabInfo> tab_info) {
        // Tabs are added in the map's iteration order, which a HashMap does not define.
        for (Map.Entry<UUID, TabInfo> entry: tab_info.entrySet()) {
            // addTab sets the referer, the flags and the tag from the builder, so the stored ones are
            // passed through it.
            addTab(new TabInfoBuilder().setId(entry.getKey()).setTabInfo(entry.getValue()).setParentId(entry.getValue().getRefererId())
                    .setTitle(entry.getValue().tag).setVisible(entry.getValue().getVisible()).setKeepState(entry.getValue().getKeepState()));
        }
    }

    /**
     Convert a TabInfo object into a Tab and add it to the TabHost.

     @param builder TabInfoBuilder to add and display as a Tab
     */
    public void addTab(TabInfoBuilder builder) {
        // The tab tag is the UUID string. onTabChanged parses it back with UUID.fromString, and it
        // also names the tab's fragment.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(builder.id.toString());
        String tabTag = tabSpec.getTag();

        // A fragment under this tag can remain from an earlier instance of the activity.
        builder.tabInfo.fragment = (WebViewFragment)activity.getSupportFragmentManager().findFragmentByTag(tabTag);

        if (builder.tabInfo.fragment != null && !builder.tabInfo.fragment.isDetached()) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.detach(builder.tabInfo.fragment);
                ft.commit();
        }

        builder.tabInfo.tag = builder.title;
        builder.tabInfo.setVisible(builder.visible);
        builder.tabInfo.tabIndex = nextIndex++;
        builder.tabInfo.setRefererId(builder.parentId);
        builder.tabInfo.setKeepState(builder.keepState);

        // Stored before tabHost.addTab, because adding the first tab makes it current and fires
        // onTabChanged, which looks the tab up here.
        tabs.put(builder.id, builder.tabInfo);
        tabHost.addTab(tabSpec.setIndicator(tabTag).setContent(new EmptyTabContentFactory(activity)));

        // Called unconditionally, so setListener must come before any tab is added.
        listener.onTabAdded(builder);
    }

    public void removeTab(UUID tab_id) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tab_id.toString());

        if (f != null && !f.isDetached()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(f);
            ft.commitAllowingStateLoss();
        }

        // The tab's widget view is found by its UUID tag.
        tabHost.getTabWidget().removeView(tabHost.findViewWithTag(tab_id.toString()));
        tabs.remove(tab_id);
    }

    /**
     Handle when the active tab is changed on the tab host.

     @param tabId Tag for the new active tab
     */
    @Override
    public void onTabChanged(String tabId) {
        // Only UUID-string tags are accepted; anything else throws IllegalArgumentException.
        UUID id = UUID.fromString(tabId);
        TabInfo newTab = tabs.get(id);

        // the tab actually changed
        if(currentTab != newTab) {
            // All fragment changes for this switch go into this one transaction.
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            // detach the currently active tab, if it exists
            if(currentTab != null && currentTab.fragment != null) {
                ft.detach(currentTab.fragment);
            }

            // attach or create and add the new tab
            if (newTab != null) {
                tabHost.getTabWidget().getChildAt(newTab.tabIndex).setFocusable(false);

                if(newTab.fragment == null) {
                    // если фрагмента на данном табе не было, мы создаем новый
                    newTab.fragment = (WebViewFragment)Fragment.instantiate(activity, WebViewFragment.class.getName(), null);
                    // The fragment is linked back to its tab both when it is created and when it
                    // is shown again.
                    newTab.fragment.tab = newTab;

                    ft.add(containerId, newTab.fragment, tabId);
                } else {
                    newTab.fragment.tab = newTab;

                    ft.attach(newTab.fragment);
                }
            }

            // make it the active tab
            currentTab = newTab;

            // An IllegalStateException from committing is logged. currentTab is already updated by
            // then.
            try {
                ft.commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     Empty TabContentFactory
     TabContentFactory that creates an empty dummy View to be returned by TabHost widgets.
     */
    static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Tab content is an empty view; the page is the fragment placed into containerId.
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Parameters for addTab. id and tabInfo must be set. position is not read by addTab.
     */
    public static class TabInfoBuilder {
        public UUID id = null;
        public TabInfo tabInfo = null;
        public UUID parentId = null;
        public String title = null;
        public boolean visible = false;

        public Integer position = null;
        public boolean keepState = false;

        public TabInfoBuilder setId(UUID id) {
            this.id = id;
            return this;
        }

        public TabInfoBuilder setTabInfo(TabInfo tabInfo) {
            this.tabInfo = tabInfo;
            return this;
        }

        public TabInfoBuilder setParentId(UUID id) {
            this.parentId = id;
            return this;
        }

        public TabInfoBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TabInfoBuilder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public TabInfoBuilder setPosition(Integer position) {
            this.position = position;
            return this;
        }

        public TabInfoBuilder setKeepState(boolean keepState) {
            this.keepState = keepState;
            return this;
        }

    }

    /**
     * Called at the end of every addTab.
     */
    public interface TabAddedListener {
        public void onTabAdded(TabInfoBuilder builder);
    }
}
