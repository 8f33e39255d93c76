/*
 * Spinner adapter over five fixed platform names. The closed row and each dropdown row go through
 * the same text setup, and one dropdown row is marked as selected with highlighting and a
 * contrasting text colour.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ru.pelraro.amigo.R;
import ru.pelraro.uikit.view.HighlightedTextView;

public class PlatformSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private static final String[] platformNames = {"Android", "iOS", "Symbian", "Bada", "Windows Phone"};
    private int selectedPosition;

    public PlatformSpinnerAdapter(Context context) {
        super(context, R.layout.spinner_item, R.id.text, platformNames);
        // Fixed at index 2, so the "Symbian" row is the one marked in the dropdown. A negative
        // value would mark none.
        selectedPosition = 2;
        setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        bindView(position, view);
        return view;
    }

    /**
     * Sets the text and enabled state on the R.id.text child, which both row layouts must contain.
     */
    private void bindView(int position, View convertView) {
        final TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(getItem(position));
        textView.setEnabled(isEnabled(position));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View view = super.getDropDownView(position, convertView, parent);
        bindView(position, view);

        // The dropdown layout's text view must be a HighlightedTextView for this cast. The same
        // match test picks contrast_primary for the marked row and primary_inverse for every other
        // row.
        final boolean selectPosition = selectedPosition >= 0 && selectedPosition == position;
        final HighlightedTextView textView = (HighlightedTextView) view.findViewById(R.id.text);
        textView.setHighlighted(selectPosition);

        final int colorId = selectedPosition >= 0 && selectedPosition == position
                ? R.color.contrast_primary : R.color.primary_inverse;
        ((TextView) view.findViewById(R.id.text)).setTextColor(getContext().getResources().getColor(colorId));
        return view;
    }
}
