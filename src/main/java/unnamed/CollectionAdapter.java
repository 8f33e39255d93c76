package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the views of a CollectionView: a header per group and an item per cell. groupId
 * is the group's id, dataIndex the id its item was added with, and holder the view's tag.
 */
public interface CollectionAdapter {
    View newHeaderView(Context context, int groupId, ViewGroup parent);

    void bindHeaderView(Context context, View view, int groupId, String label, Object holder);

    /**
     * parent is the row the item goes into; the view is added to it by the CollectionView.
     */
    View newItemView(Context context, int groupId, ViewGroup parent);

    void bindItemView(Context context, View view, int groupId, int indexInGroup, int dataIndex, Object holder);
}
