/*
 * Holds the mutable description of one menu row: its view type (one of the four row kinds), an
 * action code, a title, a current value and an ordered map from option titles to values. Setters
 * return this, so an item can be built in one chained expression.
 */
package unnamed;

import java.util.LinkedHashMap;

public class MenuItem2 {

    /**
     * These are the row kinds. MenuAdapter reports four view types, so these values must stay
     * within 0 to 3.
     */
    public static final int ACTION_TITLE = 0;
    public static final int ACTION_ACTION = 1;
    public static final int ACTION_SUBTITLE = 2;
    public static final int ACTION_AUTH_VIEW = 3;

    /**
     * Action codes are separate from view types. ACTION_0 shares the value 0 with ACTION_TITLE,
     * but the adapter reads the two through different getters.
     */
    public static final int ACTION_0 = 0;
    public static final int ACTION_40 = 40;
    public static final int ACTION_10 = 10;
    public static final int ACTION_20 = 20;
    public static final int ACTION_30 = 30;
    public static final int ACTION_50 = 50;
    public static final int ACTION_60 = 60;
    public static final int ACTION_80 = 80;
    public static final int ACTION_70 = 70;
    public static final int ACTION_90 = 90;

    private int viewType;
    private int actionType;
    private String title;
    private String currentValue;
    /**
     * Insertion order is kept, so chooser dialogs list options in the order they were added.
     * Adding an existing title replaces its value but keeps its place.
     */
    private LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();

    public MenuItem2 setViewType(int value) {
        this.viewType = value;
        return this;
    }

    public MenuItem2 setActionType(int value) {
        this.actionType = value;
        return this;
    }

    public MenuItem2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public MenuItem2 clearOptions() {
        this.options.clear();
        return this;
    }

    public MenuItem2 addOption(String title, String value) {
        this.options.put(title, value);
        return this;
    }

    public MenuItem2 setCurrentValue(String value) {
        this.currentValue = value;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public int getViewType() {
        return this.viewType;
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Returns the live map, so a caller's changes affect the item.
     */
    public LinkedHashMap<String, String> getOptions() {
        return options;
    }

    public String getCurrentValue() {
        return currentValue;
    }
}
