/*
 * Forwards every list adapter query to a wrapped ListAdapter and relays its change and
 * invalidation notices to observers of the wrapper. Subclasses can add behaviour this way while
 * the wrapped adapter stays the data source.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class ListAdapterWrapper extends BaseAdapter {
    private ListAdapter adapter = null;

    public ListAdapterWrapper(ListAdapter wrapped) {
        this.adapter = wrapped;
        // Without this observer, views bound to the wrapper would not refresh when the wrapped
        // adapter's data changes.
        wrapped.registerDataSetObserver(createDataSetObserver());
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are
     * assigned.
     */
    protected DataSetObserver createDataSetObserver() {
        return new WrapperDataSetObserver();
    }

    @Override
    public Object getItem(int i) {
        return adapter.getItem(i);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return adapter.getView(i, view, viewGroup);
    }

    @Override
    public long getItemId(int i) {
        return adapter.getItemId(i);
    }

    protected ListAdapter getWrappedAdapter() {
        return adapter;
    }

    /**
     * Re-fires each notice from the wrapper itself.
     */
    public class WrapperDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            ListAdapterWrapper.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            ListAdapterWrapper.this.notifyDataSetInvalidated();
        }
    }
}
