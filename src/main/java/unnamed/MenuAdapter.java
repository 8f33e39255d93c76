/*
 * Binds MenuItem2 entries to rows of four kinds: section titles, action rows, rows with a title
 * and current value, and a login row built by LoginPanel. Each kind inflates its own layout and
 * keeps a view holder in the row's tag, so a recycled row is reused only for its own view type.
 * Tapping an action row forwards the item's action code to the single ActionListener given to
 * setListener. Tapping a value row opens a chooser built from the item's options; the chosen title
 * becomes the current value, its mapped value is applied, and the list is refreshed.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.undobar.UndoBarController;
import ru.pelraro.amigo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.amigo.util.ThisApplication;

public class MenuAdapter extends ArrayAdapter<MenuItem2> {

    /**
     * Caches the title TextView found in the inflated layout, so a reused row skips findViewById.
     */
    class TitleHolder {
        public TextView title;
    }

    /**
     * Keeps the container so that a fresh click listener can be attached each time the row is
     * bound.
     */
    class ActionHolder {
        TextView title;
        RelativeLayout container;
    }

    /**
     * The subtitle shows the item's current value, which for option items is the chosen option's
     * title.
     */
    class SubtitleHolder {
        TextView title;
        TextView subtitle;
        RelativeLayout container;
    }

    public MenuAdapter(Context context, ArrayList<MenuItem2> items) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses
        // ArrayAdapter's default TextView binding.
        super(context, 0, items);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every type returned by getItemViewType to be below this count.
        // MenuItem2's row kinds run from 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is whatever the item stores. An item built without setViewType has 0 and
        // renders as a title row.
        return getItem(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row only until the list changes.
        return position;
    }

    /**
     * Receives taps on action and value rows. While it is null, those taps do nothing.
     */
    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MenuItem2 item = getItem(position);
        int type = getItemViewType(position);

        if (type == MenuItem2.ACTION_TITLE) {
            TitleHolder holder;
            if (convertView == null) {
                holder = new TitleHolder();
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_title, parent, false);

                        holder.title = (TextView) convertView.findViewById(R.id.title);
                        convertView.setTag(holder);
            } else {
                holder =  (TitleHolder) convertView.getTag();
            }
            holder.title.setText(getItem(position).getTitle());
        }
        else if (type == MenuItem2.ACTION_ACTION) {

            ActionHolder holder;

            if (convertView == null) {
                holder = new ActionHolder();

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item, parent, false);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder =  (ActionHolder) convertView.getTag();
            }

            holder.container.setFocusable(false);
            holder.title.setText(item.getTitle());

            // A new listener is attached on every bind because a recycled row may have shown
            // another item. The closure captures this position's item. Action codes without a case
            // here, such as ACTION_40 and ACTION_70, are ignored in action rows.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        switch (item.getActionType()) {
                            case MenuItem2.ACTION_0:
                                listener.onAction0();
                                break;
                            case MenuItem2.ACTION_10:
                                listener.onAction10();
                                break;
                            case MenuItem2.ACTION_20:
                                listener.onAction20();
                                break;
                            case MenuItem2.ACTION_30:
                                listener.onAction30();
                                break;
                            case MenuItem2.ACTION_50:
                                listener.onAction50();
                                break;
                            case MenuItem2.ACTION_60:
                                listener.onAction60();
                                break;
                            case MenuItem2.ACTION_80:
                                listener.onAction80();
                                break;
                            case MenuItem2.ACTION_90:
                                listener.onAction90();
                                break;
                        }
                    }
                }
            });
        }
        else if (type == MenuItem2.ACTION_SUBTITLE) {
            SubtitleHolder holder;
            if (convertView == null) {

                holder = new SubtitleHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_item_subtitle, parent, false);

                holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

                convertView.setTag(holder);
            } else {
                holder =  (SubtitleHolder) convertView.getTag();
            }

            holder.container.setFocusable(false);
            holder.title.setText(item.getTitle());
            // The current value shown here is an option title (a key of the options map), not the
            // value it maps to.
            holder.subtitle.setText(item.getCurrentValue());

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only ACTION_40 and ACTION_70 open a chooser. Both list the option titles
                        // in insertion order, because options is a LinkedHashMap.
                        switch (item.getActionType()) {
                            case MenuItem2.ACTION_40:
                                final LinkedHashMap<String, String> map = item.getOptions();

                                final ArrayList<String> list = new ArrayList<String>();

                                // The keys become the dialog labels, and the dialog's which index
                                // reads back into this same list, so label i is key i.
                                for (Map.Entry<String, String> entry : map.entrySet())
                                    list.add(entry.getKey());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                String[] optionsList = new String[list.size()];
                                list.toArray(optionsList);
                                builder.setItems(optionsList, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Picking the title that is already current changes
                                        // nothing. Otherwise, with options {Small→"12",
                                        // Large→"16"}, tapping Large stores "Large" as the current
                                        // value and passes "16" on.
                                        if (!item.getCurrentValue().equals(list.get(which))) {
                                            item.setCurrentValue(list.get(which));

                                            // The mapped value, not the label, is what sets the
                                            // app-wide text size.
                                            ThisApplication.setTextSize(item.getOptions().get(list.get(which)));

                                            // Rebinding redraws the subtitle with the new current
                                            // value.
                                            MenuAdapter.this.notifyDataSetChanged();

                                            // The cast requires the adapter's context to be an
                                            // Activity, because the undo bar is shown inside it.
                                            UndoBarController.show(((Activity)getContext()), ThisApplication.context.getResources().getString(R.string.text_size_toast));
                                        }
                                    }
                                });
                                // Failures while creating or showing the dialog are caught and
                                // printed, and the tap then has no effect.
                                try {
                                    AlertDialog alert = builder.create();

                                    alert.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case MenuItem2.ACTION_70:
                                final LinkedHashMap<String, String> map70 = item.getOptions();

                                final ArrayList<String> list70 = new ArrayList<String>();

                                for (Map.Entry<String, String> entry : map70.entrySet())
                                    list70.add(entry.getKey());

                                AlertDialog.Builder builder70 = new AlertDialog.Builder(getContext());
                                String[] optionsList70 = new String[list70.size()];
                                list70.toArray(optionsList70);
                                builder70.setItems(optionsList70, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (!item.getCurrentValue().equals(list70.get(which))) {
                                            item.setCurrentValue(list70.get(which));

                                            // Stores the chosen option's mapped value as the
                                            // geolocation permission preference.
                                            AppPreferences.getInstance().setGeolocationPermission(item.getOptions().get(list70.get(which)));

                                            MenuAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                });

                                AlertDialog alert70 = builder70.create();

                                alert70.show();
                                break;
                        }
                    }
                }
            });

        } else
        if (type == MenuItem2.ACTION_AUTH_VIEW) {
            // Login rows are built entirely by LoginPanel, which receives the recycled view so it
            // can reuse it.
            convertView = LoginPanel.getInstance().buildView(getContext(),LoginPanel.viewTypeAlt, convertView, parent);
        }

        return convertView;
    }

    /**
     * Has one callback per action code handled in action rows. Each is called from the row's click
     * listener on the UI thread.
     */
    public interface  ActionListener {
        void onAction0();
        void onAction10();
        void onAction20();
        void onAction30();
        void onAction50();
        void onAction60();
        void onAction80();
        void onAction90();
    }
}
