package unnamed;

import ru.pelraro.amigo.WebViewFragment;

/**
 * Tab state plus the runtime fragment, index and tag that TabManager assigns.
 */
public class TabInfo extends TabsDao.TabState {
    /**
     * The Fragment that was created for this tab
     */
    public WebViewFragment fragment = null;

    /**
     Tab position
     */
    public int tabIndex = 0;

    /**
     * (Optional) Any tag object associated with this tab
     */
    public String tag = null;

    /**
     Is this tab visible?
     */
    private boolean visible = false;

    /**
     * Should this tab keep its state?
     */
    private boolean keepState = false;

    /**
     Constructs a new TabInfo Object.
     */
    public TabInfo() {
        super();
    }

    /**
     Constructs a new TabInfo Object from an existing object.

     @param existing  An existing TabInfo to clone
     */
    public TabInfo(TabInfo existing) {
        super(existing);
        // The copy keeps only the base state and the visible and keepState flags. Fragment, index
        // and tag are reset for TabManager.addTab to assign.
        fragment = null;
        tabIndex = 0;
        tag = null;
        visible = existing.visible;
        keepState = existing.keepState;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getKeepState() {
        return keepState;
    }

    public void setKeepState(boolean keepState) {
        this.keepState = keepState;
    }
}
