/*
 * A first-level drawer category that owns its second-level children in insertion order and keeps
 * an opened flag, which starts false.
 */
package ru.pelraro.tapped.drawer;

import java.util.ArrayList;

public class DrawerFirstLevelCategory extends DrawerCategory {
    ArrayList<DrawerCategory> mSecondLevelCategories;
    boolean mOpened = false;

    public DrawerFirstLevelCategory(int id, String url, String title, boolean starred) {
        super(id, FIRST_LEVEL, url, title, starred);
        mSecondLevelCategories = new ArrayList<DrawerCategory>();
    }

    public void setOpened(boolean opened) {
        mOpened = opened;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public int getSize() {
        return mSecondLevelCategories.size();
    }

    public DrawerCategory getItem(int position) {
        return mSecondLevelCategories.get(position);
    }

    public void add(DrawerCategory category) {
        mSecondLevelCategories.add(category);
    }

    @Override
    public void setStarred(boolean checked, OnStared onStaredListener) {
        super.setStarred(checked, null);
        for(DrawerCategory category: mSecondLevelCategories) {
            if(onStaredListener != null) onStaredListener.onStared(category.getId());
            category.setStarred(checked, null);
        }
    }

    /**
     * Changes only this root's flag, which DrawerCategories.updateRoots relies on so that
     * recomputing a root does not overwrite its children.
     */
    public void setStarredNotRecursively(boolean checked) {
        super.setStarred(checked, null);
    }
}
