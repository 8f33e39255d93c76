/*
 * Binds browsing-history entries to list rows and supplies sticky section headers grouped by each
 * entry's date text. getView fills a row with the time, the title or a fallback, the URL and a
 * favicon. It also wires a per-row menu button that reports the row view and position to the
 * OnItemActionListener given in the constructor. getHeaderView and getHeaderId both read the same
 * backing list by position, so a position's header always matches its row. Favicons fade in only
 * the first time a URI finishes loading.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import ru.pelraro.amigo.R;

import java.net.IDN;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.amigo.customviews.FaviconImageView;

public class BookmarkHistoryAdapter
        extends ArrayAdapter<HistoryDao.HistoryEntry>
        implements StickyListHeadersAdapter {
    /**
     * The same list handed to ArrayAdapter in the constructor; every method here indexes it
     * directly by position, so changes to it show after notifyDataSetChanged.
     */
    ArrayList<HistoryDao.HistoryEntry> items;
    Context context;
    /**
     * Receives menu-button taps; it is called without a null check, so the constructor needs a
     * non-null listener.
     */
    OnItemActionListener clickListener;

    /**
     * One listener instance shared by every row; its fade-in memory lives in a static list, not in
     * this field.
     */
    private FaviconLoadListener faviconListener = new FaviconLoadListener();

    public BookmarkHistoryAdapter(Context context,
                                  ArrayList<HistoryDao.HistoryEntry> items,
                                  OnItemActionListener listener) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.clickListener = listener;
    }


    /**
     * Animates a favicon only on its first successful load of a given URI in the process, so rows
     * rebound on scroll do not flash again.
     */
    static class FaviconLoadListener extends SimpleImageLoadingListener {
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        private FaviconLoadListener() {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            // The static synchronized list is shared by all instances of this class, and the shown
            // code never removes entries, so each URI fades in at most once.
            boolean firstDisplay = !loadedUrls.contains(imageUri);
            if (firstDisplay) {
                // 500 ms fade applied to the view that already holds the loaded bitmap.
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUrls.add(imageUri);
            }
        }
    }

    /////////////////////////////// StickyListHeadersAdapter ///////////////////////////////////


    class TitleViewHolder {
        public TextView titleView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder;
        if (convertView == null) {
            holder = new TitleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listrow_title, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        // The header shows the date text of the first row in its group, as the sticky-header
        // library asks for the header of that position.
        holder.titleView.setText(items.get(position).getDateText());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose date texts are equal get the same id and so share one header, for example all
        // entries with the same day text. Two different texts with equal hash codes would also
        // share one.
        return items.get(position).getDateText().hashCode();
    }


    /**
     * Called with the row view and the adapter position when that row's menu button is tapped.
     */
    public static interface OnItemActionListener  {
        public void onItemAction(View rowView, int position);
    }


    /////////////////////////////// /StickyListHeadersAdapter //////////////////////////////////

    class ItemViewHolder {
        FaviconImageView favicon;
        TextView timeView;
        TextView titleView;
        TextView urlView;
        ImageButton menuButton;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row is inflated and its child views looked up once, then cached in the tag;
        // recycled rows reuse the cached holder.
        if (convertView == null) {
            holder = new ItemViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.listrow_bookmark_history, parent, false);

            holder.favicon = (FaviconImageView) convertView.findViewById(R.id.favicon);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.urlView = (TextView) convertView.findViewById(R.id.url);
            holder.menuButton = (ImageButton) convertView.findViewById(R.id.three_dots);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // кнопка "3 точки" не должна получать фокус
        holder.menuButton.setFocusable(false);

        // Positions come from the list view, so they are expected to be within 0 to items.size()
        // minus one.
        HistoryDao.HistoryEntry entry = items.get(position);

        holder.timeView.setText(entry.getTimeText());

        // если нету заголовка - подставляем домен в качестве оного
        if (entry.getTitle() == null || entry.getTitle().equals("")) {
            // With no title, the display title fills the title line and the URL line is cleared,
            // so a recycled row does not keep an old URL.
            holder.titleView.setText(entry.getDisplayTitle());
            holder.urlView.setText("");
        } else {
            holder.titleView.setText(entry.getTitle());
            // IDN.toUnicode turns ASCII-compatible internationalized labels into Unicode for
            // display, while plain ASCII names pass through unchanged.
            holder.urlView.setText(IDN.toUnicode(entry.getDisplayTitle()));
        }

        // The icon is looked up by the entry's favicon hash, and the shared listener runs when
        // loading completes.
        FaviconCache.getInstance().displayIcon(entry.getFaviconHash(), holder.favicon, faviconListener);

        // The position travels in the button's tag because a recycled row gets a new position at
        // each bind.
        holder.menuButton.setTag(position);
        // A previous tap disables the button and removes its listener, so each bind makes it
        // clickable again before a fresh listener is set.
        holder.menuButton.setClickable(true);
        // Captured for the inner listener so the callback gets the whole row and not just the
        // button.
        final View rowView = convertView;
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // нельзя допустить нажатия кнопки на этой ячейке несколько раз
                view.setOnClickListener(null);
                view.setClickable(false);

                // Read from the tag at tap time, which holds the position of the latest bind.
                int pos = (Integer) view.getTag();
                // The button stays inert after this until getView binds the row again.
                clickListener.onItemAction(rowView, pos);
            }
        });

        return convertView;
    }


}
