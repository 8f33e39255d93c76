/*
 * Shows favorites, history entries and catalog sites in one sticky-header list, where each
 * MixedItem's integer type selects both its section header and how its payload is read. Types 0, 1
 * and 2 mean favorite, history and catalog site. getHeaderId returns the type itself, so
 * consecutive items of one type fall under one header, and the items need to be ordered by type
 * for each section to appear once. getView casts the payload to the class matching the type and
 * loads its icon through FaviconCache.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import ru.pelraro.amigo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.amigo.customviews.FaviconImageView;
import ru.pelraro.amigo.homescreen.GetFromFavoritedAndHistoryActivity;

public class MixedListAdapter
        extends ArrayAdapter<GetFromFavoritedAndHistoryActivity.MixedItem>
        implements StickyListHeadersAdapter {

    /**
     * Shared by every row; its fade-in memory is a static list of the nested class.
     */
    private FaviconLoadListener faviconListener = new FaviconLoadListener();

    public MixedListAdapter(Context context, ArrayList<GetFromFavoritedAndHistoryActivity.MixedItem> items) {
        super(context, 0, items);
    }

    /////////////////////////////// StickyListHeadersAdapter ///////////////////////////////////


    class HeaderViewHolder {
        public TextView titleView;
    }

    @Override
    public View getHeaderView(int position, View convertView, final ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_section_header, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // A type outside 0 to 2 sets no text, so a recycled header would keep its previous title.
        switch (getItem(position).getType()) {
            case 0:
                holder.titleView.setText(getContext().getString(R.string.title_favourites));
                break;
            case 1:
                holder.titleView.setText(getContext().getString(R.string.title_history));
                break;
            case 2:
                holder.titleView.setText(getContext().getString(R.string.title_top_mail_resources));
                break;
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The type doubles as header id, so items 0,0,1,2 make three headers, and an order such as
        // 0,1,0 would make the favorites header appear twice.
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        MixedItemViewHolder holder;
        if (convertView == null) {
            holder = new MixedItemViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listrow_get_from_favorites_history, parent, false);
            holder.favicon = (FaviconImageView) convertView.findViewById(R.id.favicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.urlView = (TextView) convertView.findViewById(R.id.url);
            convertView.setTag(holder);
        } else {
            holder = (MixedItemViewHolder) convertView.getTag();
        }

        // The payload's class must match the type or the cast throws ClassCastException. A type
        // outside 0 to 2 leaves the recycled row's old contents.
        switch (getItem(position).getType()) {
            case 0:
                FavoritesDao.FavoriteEntry favorite = (FavoritesDao.FavoriteEntry) getItem(position).getPayload();
                holder.titleView.setText(favorite.getTitle());
                // The stored URL is passed through UrlUtils.toUnicodeUrl before display; favorites
                // and history rows both show the converted form.
                holder.urlView.setText(UrlUtils.toUnicodeUrl(favorite.getUrl()));
                // Favorites and history find their icon by favicon hash.
                FaviconCache.getInstance().displayIcon(favorite.getFaviconHash(), holder.favicon, faviconListener);
                break;
            case 1:
                HistoryDao.HistoryEntry history = (HistoryDao.HistoryEntry) getItem(position).getPayload();
                holder.titleView.setText(history.getTitle());
                holder.urlView.setText(UrlUtils.toUnicodeUrl(history.getUrl()));
                FaviconCache.getInstance().displayIcon(history.getFaviconHash(), holder.favicon, faviconListener);
                break;
            case 2:
                SiteCatalog.Site site = (SiteCatalog.Site) getItem(position).getPayload();
                holder.titleView.setText(site.getName());
                holder.urlView.setText(UrlUtils.toUnicodeUrl(site.getUrl()));
                // Catalog sites pass an icon file name, read from the assets' favicon/ folder,
                // where the other types pass a favicon hash.
                FaviconCache.getInstance().displayAsset(site.getIconName(), holder.favicon, faviconListener);
                break;
        }

        return convertView;
    }

    /**
     * Separate from the class of the same name in the bookmark-history adapter, so each keeps its
     * own static list and a URI can fade in once in each.
     */
    static class FaviconLoadListener extends SimpleImageLoadingListener {
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        private FaviconLoadListener() {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            // Keyed by the image URI, so icons that share a URI fade in only on their first load.
            boolean firstDisplay = !loadedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUrls.add(imageUri);
            }
        }
    }


    /////////////////////////////// /StickyListHeadersAdapter //////////////////////////////////

    class MixedItemViewHolder {
        FaviconImageView favicon;
        TextView titleView;
        TextView urlView;
    }
}
