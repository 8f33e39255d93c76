/*
 * Describes one drawer category by its id, image url, title, star flag and level type. The public
 * constructor always makes a second-level entry, while the protected one lets
 * DrawerFirstLevelCategory mark itself FIRST_LEVEL.
 */
package ru.pelraro.tapped.drawer;

public class DrawerCategory {
    public static final int FIRST_LEVEL = 0;
    public static final int SECOND_LEVEL = 1;

    int mId;
    String mTitle;
    String mUrl;
    boolean mStarred;
    int mType;

    public DrawerCategory(int id, String url, String title, boolean starred) {
        this(id, SECOND_LEVEL, url, title, starred);
    }

    protected DrawerCategory(int id, int type, String url, String title, boolean starred) {
        mId = id;
        mType = type;
        mUrl = url;
        mTitle = title;
        mStarred = starred;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isStarred() {
        return mStarred;
    }

    /**
     * The listener is ignored at this level; only the first-level override calls it.
     */
    public void setStarred(boolean checked, OnStared onStaredListener) {
        mStarred = checked;
    }

    public interface OnStared {
        void onStared(int categoryId);
    }
}
