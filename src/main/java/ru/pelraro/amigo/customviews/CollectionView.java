package ru.pelraro.amigo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.CollectionAdapter;

/**
 * A list of groups (an Inventory): each group shows its header row when asked to, then its items
 * in rows of its column count, the last row padded with invisible cells. The views come from a
 * CollectionAdapter. Groups start expanded; after collapseGroups() they start collapsed, showing
 * only their headers. Tapping a header opens or closes its group. A group without a header always
 * shows its items.
 */
public class CollectionView extends ListView {

    private CollectionAdapter collectionAdapter;
    private Inventory inventory = new Inventory();
    private boolean groupsCollapsed = false;
    /**
     * Ids of the groups whose header was tapped an odd number of times, kept across inventories.
     */
    private final Set<Integer> toggledGroups = new HashSet<>();
    private final ArrayList<Row> rows = new ArrayList<>();
    private final RowAdapter rowAdapter = new RowAdapter();

    public CollectionView(Context context) {
        super(context);
    }

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCollectionAdapter(CollectionAdapter adapter) {
        collectionAdapter = adapter;
        setAdapter(rowAdapter);
    }

    public void updateInventory(Inventory inventory) {
        this.inventory = inventory;
        refresh();
    }

    public void collapseGroups() {
        groupsCollapsed = true;
        toggledGroups.clear();
        refresh();
    }

    public boolean isGroupExpanded(int groupId) {
        return groupsCollapsed == toggledGroups.contains(groupId);
    }

    public void toggleGroup(int groupId) {
        if (!toggledGroups.remove(groupId)) {
            toggledGroups.add(groupId);
        }
        refresh();
    }

    /**
     * Lays the rows out again from the inventory and rebinds the rows on screen.
     */
    public void refresh() {
        rows.clear();
        for (InventoryGroup group : inventory.groups) {
            if (group.showHeader) {
                rows.add(new Row(group, -1));
            }
            if (!group.showHeader || isGroupExpanded(group.id)) {
                for (int first = 0; first < group.itemIds.size(); first += group.columnCount) {
                    rows.add(new Row(group, first));
                }
            }
        }
        rowAdapter.notifyDataSetChanged();
    }

    public static class Inventory {
        private final ArrayList<InventoryGroup> groups = new ArrayList<>();

        public void addGroup(InventoryGroup group) {
            groups.add(group);
        }
    }

    public static class InventoryGroup {
        private final int id;
        private int columnCount = 1;
        private boolean showHeader = false;
        private final ArrayList<Integer> itemIds = new ArrayList<>();

        public InventoryGroup(int id) {
            this.id = id;
        }

        public void setColumnCount(int columnCount) {
            this.columnCount = columnCount;
        }

        public void setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
        }

        public void addItemWithId(int id) {
            itemIds.add(id);
        }
    }

    /**
     * A group's header row (first -1) or the row of its items from index first on.
     */
    private static class Row {
        final InventoryGroup group;
        final int first;

        Row(InventoryGroup group, int first) {
            this.group = group;
            this.first = first;
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).first < 0 ? 0 : 1;
        }

        /**
         * Rows are not list items: their views handle the taps.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            final int groupId = row.group.id;
            Context context = getContext();

            if (row.first < 0) {
                View header = convertView != null ? convertView : collectionAdapter.newHeaderView(context, groupId, parent);
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleGroup(groupId);
                    }
                });
                collectionAdapter.bindHeaderView(context, header, groupId, null, header.getTag());
                return header;
            }

            int columns = row.group.columnCount;
            LinearLayout line = (LinearLayout) convertView;
            if (line == null || line.getChildCount() != columns) {
                line = new LinearLayout(context);
                for (int i = 0; i < columns; i++) {
                    View item = collectionAdapter.newItemView(context, groupId, line);
                    line.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                }
            }
            for (int i = 0; i < columns; i++) {
                View item = line.getChildAt(i);
                int index = row.first + i;
                if (index < row.group.itemIds.size()) {
                    item.setVisibility(VISIBLE);
                    collectionAdapter.bindItemView(context, item, groupId, index, row.group.itemIds.get(index), item.getTag());
                } else {
                    item.setVisibility(INVISIBLE);
                }
            }
            return line;
        }
    }
}
