/*
 * Holds an id, an int resource id and a title for one entry of the drawer's main block; the class
 * itself offers only getters.
 */
package ru.pelraro.tapped.drawer;

public class DrawerMainBlockItem {
    int mId;
    int mResourceId;
    String mTitle;

    public DrawerMainBlockItem(int id, int resourceId, String title) {
        mId = id;
        mResourceId = resourceId;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public String getTitle() {
        return mTitle;
    }
}
