/*
 * Array adapter for dropdown lists that shows a check mark on the row whose position was last set.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

public class CheckedArrayAdapter extends ArrayAdapter<String> {
    private final int checkedTextViewId;
    /**
     * Starts at 0, so the first row is checked until setSelectedPosition is called.
     */
    private int selectedPosition;

    public CheckedArrayAdapter(Context context, int layoutResourceId, int checkedTextViewId, String[] items) {
        super(context, layoutResourceId, checkedTextViewId, items);
        this.checkedTextViewId = checkedTextViewId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The row layout must hold a CheckedTextView under checkedTextViewId; its check state is
        // set on every call, so recycled views never keep a stale mark.
        View view = super.getDropDownView(position, convertView, parent);

        ((CheckedTextView)view.findViewById(checkedTextViewId)).setChecked(position == selectedPosition);

        return view;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }
}
