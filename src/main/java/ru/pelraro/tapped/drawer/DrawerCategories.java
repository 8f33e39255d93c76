/*
 * Holds the drawer's category tree as a list of first-level groups, each carrying its second-level
 * children. init turns a flat category list into that tree, then sets each group's star from its
 * children through updateRoots. The other methods read the tree by id, as the list of checked ids,
 * or as a CollectionView inventory. They can also read it by position in the flattened visible
 * list, which holds every group plus the children of opened groups.
 */
package ru.pelraro.tapped.drawer;

import java.util.ArrayList;

import ru.pelraro.amigo.customviews.CollectionView;
import ru.pelraro.tapped.retrofit.model.Category;

public class DrawerCategories extends ArrayList<DrawerFirstLevelCategory> {

    /**
     * Order matters: a child is attached to the most recent active root seen before it, and active
     * children that come before any root are dropped. Inactive categories are skipped entirely,
     * and a null list leaves this list empty.
     */
    public void init(ArrayList<Category> categories){
        clear();
        DrawerFirstLevelCategory firstLevelCategory = null;
        if (categories != null) {
            for (Category category : categories) {
                if(category.isActive()) {
                    if(category.getParentId().equals(0)) {
                        // Roots start unstarred and opened; updateRoots sets their star
                        // afterwards.
                        firstLevelCategory = new DrawerFirstLevelCategory(category.getId(),
                                category.getImage(), category.getName(), false);
                        firstLevelCategory.setOpened(true);
                        this.add(firstLevelCategory);
                    }
                    else if (firstLevelCategory != null)
                        firstLevelCategory.add(new DrawerCategory(category.getId().intValue(),
                                category.getImage(), category.getName(), category.isSubscribed().booleanValue()));
                }
            }
            updateRoots();
        }
    }
    public int getVisibleCount() {
        int count = 0;
        for(DrawerFirstLevelCategory item:this) {
            if(item.isOpened()) count += item.getSize();
        }
        // Counts every root plus the children of opened roots; for example, root A opened with 3
        // children and root B closed with 2 gives 2 + 3 = 5.
        return this.size() + count;
    }

    public DrawerCategory getItemWithId(int id) {
        for(DrawerFirstLevelCategory category: this) {
            if(category.getId() == id) return category;
            for(int i = 0; i < category.getSize(); i++) {
                if(category.getItem(i).getId() == id) return category.getItem(i);
            }
        }
        return null;
    }

    /**
     * Maps a flat position to an item, where count is the position of the current root. With A
     * opened (3 children) and B closed, index 2 returns A's child 2 - 0 - 1 = 1. Index 4 passes A,
     * so count becomes 3 and then 4, and B is returned. Index 5 runs off the end and returns null.
     */
    public DrawerCategory getVisibleItemAt(int index) {
        int count = 0;
        for(DrawerFirstLevelCategory category: this) {
            if(index == count) return category;
            if(category.isOpened() && index <= count + category.getSize())
                return category.getItem(index - count - 1);
            else {
                if(category.isOpened()) count += category.getSize();
            }
            count++;
        }
        return null;
    }

    public ArrayList<Integer> getCheckedArray() {
        ArrayList<Integer> result = new ArrayList<>();
        // Each starred root comes before its starred children, in list order.
        for(DrawerFirstLevelCategory category: this) {
            if(category.isStarred()) result.add(category.getId());
            for(int i = 0; i < category.getSize(); i++) {
                if(category.getItem(i).isStarred()) result.add(category.getItem(i).getId());
            }
        }
        return result;
    }

    public void updateRoots() {
        for(DrawerFirstLevelCategory category: this) {
            boolean checked = false;
            for( int i = 0; i < category.getSize(); i++) {
                if(category.getItem(i).isStarred()) {
                    checked = true;
                    break;
                }
            }
            // Setting the flag non-recursively leaves the children's own stars as they are; a root
            // without children ends up unstarred.
            category.setStarredNotRecursively(checked);
        }
    }

    public CollectionView.Inventory getInventory() {
        CollectionView.Inventory inventory = new CollectionView.Inventory();
        for (DrawerFirstLevelCategory category: this) {
            CollectionView.InventoryGroup groupInfo =
                    new CollectionView.InventoryGroup(category.getId());
            for (int i = 0; i < category.getSize(); i++) {
                // Column count and header are set only when the group has children, so an empty
                // group keeps InventoryGroup's defaults.
                groupInfo.setColumnCount(3);
                groupInfo.setShowHeader(true);
                groupInfo.addItemWithId(category.getItem(i).getId());
            }
            inventory.addGroup(groupInfo);
        }
        return inventory;
    }
}
