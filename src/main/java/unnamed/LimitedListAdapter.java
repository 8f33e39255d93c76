package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import ru.pelraro.amigo.R;

/**
 * Shows as many rows of the wrapped adapter as fit (the visible count, at most the maximum); when
 * there are more, the last row is "show more", whose tap shows them all.
 */
public class LimitedListAdapter extends ListAdapterWrapper {
    private int mVisibleCount;
    private final int mMaxCount;
    private boolean mExpanded;

    public LimitedListAdapter(ListAdapter wrapped, int visibleCount, int maxCount) {
        super(wrapped);
        mVisibleCount = visibleCount;
        mMaxCount = maxCount;
    }

    public void setVisibleCount(int visibleCount) {
        mVisibleCount = visibleCount;
    }

    /**
     * Before the first measure nothing is known to fit, and the maximum is shown.
     */
    private int getLimit() {
        return mVisibleCount > 0 ? Math.min(mVisibleCount, mMaxCount) : mMaxCount;
    }

    private boolean hasShowMore() {
        return !mExpanded && getWrappedAdapter().getCount() > getLimit();
    }

    private boolean isShowMore(int position) {
        return hasShowMore() && position == getLimit() - 1;
    }

    @Override
    public int getCount() {
        return hasShowMore() ? getLimit() : getWrappedAdapter().getCount();
    }

    @Override
    public Object getItem(int position) {
        return isShowMore(position) ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isShowMore(position) ? -1 : super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isShowMore(position) ? super.getViewTypeCount() : super.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return isShowMore(position) || super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isShowMore(position)) {
            return super.getView(position, convertView, parent);
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(R.string.show_more);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = true;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
