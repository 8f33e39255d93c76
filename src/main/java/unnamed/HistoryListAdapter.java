/*
 * Binds a list of favorite entries to item rows that show a title, a host, a favicon and a page
 * thumbnail. A tap on a row is reported to an optional listener together with the row's position.
 * Rows are recycled through a ViewHolder kept in the view's tag, so the id lookups run only when a
 * row is first inflated. Both image loads share one FadeInListener. Its static record of loaded
 * URIs makes an image fade in only the first time its load completes, across all adapter
 * instances.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ru.pelraro.amigo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.amigo.customviews.FaviconImageView;
import ru.pelraro.amigo.customviews.TopCropImageView;

public class HistoryListAdapter extends ArrayAdapter<FavoritesDao.FavoriteEntry> {
    Context context;
    /**
     * This is the same list passed to super, so changes made through ArrayAdapter methods are seen
     * by getView too.
     */
    ArrayList<FavoritesDao.FavoriteEntry> items;
    /**
     * The listener can be null; taps are ignored until setListener supplies one.
     */
    OnItemClickListener listener;

    private FadeInListener imageListener = new FadeInListener();

    public HistoryListAdapter(Context context, ArrayList<FavoritesDao.FavoriteEntry> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // The parent is passed for layout parameters, but attachToRoot is false because the
            // AdapterView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_bookmarks_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FavoritesDao.FavoriteEntry entry = items.get(position);
        holder.title.setText(entry.getTitle());
        // Only the host part of the URL is shown. For a URL with no host, getHost returns null,
        // and that null is passed to UrlUtils.toUnicodeUrl as is.
        holder.url.setText(UrlUtils.toUnicodeUrl(Uri.parse(entry.getUrl()).getHost()));
        FaviconCache.getInstance().displayIcon(entry.getFaviconHash(), holder.favicon, imageListener);
        ImageLoader.getInstance().display(entry.getUrl(), holder.thumbnail, imageListener);

        holder.container.setFocusable(false);
        holder.container.setClickable(true);
        // A fresh click listener is set on every bind and captures the current position. A
        // recycled row therefore reports the entry it shows now, not the one it was created for.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemMenuClick(view, position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        FaviconImageView favicon;
        TextView url;
        TextView title;
        LinearLayout container;
        TopCropImageView thumbnail;

        public ViewHolder(View itemView) {
            favicon = (FaviconImageView)itemView.findViewById(R.id.thfavicon);
            url = (TextView)itemView.findViewById(R.id.url);
            title = (TextView)itemView.findViewById(R.id.title);
            container = (LinearLayout)itemView.findViewById(R.id.container);
            thumbnail = (TopCropImageView)itemView.findViewById(R.id.thumbnail);
        }
    }

    // fades an image in only the first time its uri is loaded
    static class FadeInListener extends SimpleImageLoadingListener {

        /**
         * Holds each URI whose load has completed at least once. The list is static, so every
         * listener instance, and both favicons and thumbnails, share it for the life of the
         * process.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        private FadeInListener() {}

        @Override
        public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
            // The cast requires every view passed to the loaders with this listener to be an
            // ImageView.
            ImageView image = (ImageView) view;
            boolean firstLoad = !loadedUrls.contains(uri);
            if (firstLoad) {
                FadeInBitmapDisplayer.animate(image, 500);
                loadedUrls.add(uri);
            }
        }
    }

    /**
     * position is the index into the adapter's items list.
     */
    public interface OnItemClickListener {
        void onItemMenuClick(View itemView, int position);
    }
}
