/*
 * Shows favorite entries as list rows, each with a title, the URL in Unicode form, a favicon and a
 * page thumbnail. Both images load asynchronously, through FaviconCache and ImageLoader. Both
 * loaders report to one shared listener, which fades an image in only the first time its URI
 * finishes loading in the process.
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

import ru.pelraro.amigo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ru.pelraro.amigo.customviews.FaviconImageView;
import ru.pelraro.amigo.customviews.TopCropImageView;

public class SiteListAdapter extends ArrayAdapter<FavoritesDao.FavoriteEntry> {

    Context context;
    /**
     * This is the same list handed to ArrayAdapter, so getView reads entries from it directly by
     * position.
     */
    ArrayList<FavoritesDao.FavoriteEntry> items;

    private FadeInImageListener imageListener = new FadeInImageListener();

    public SiteListAdapter(Context context, ArrayList<FavoritesDao.FavoriteEntry> objects) {
        super(context, 0, objects);
        this.context = context;
        this.items = objects;
    }

    class SiteViewHolder {
        TopCropImageView thumbnail;
        FaviconImageView favicon;
        TextView url;
        TextView title;

        public SiteViewHolder(View v) {
            thumbnail = (TopCropImageView) v.findViewById(R.id.thumbnail);
            favicon = (FaviconImageView) v.findViewById(R.id.favicon);
            url = (TextView) v.findViewById(R.id.url);
            title = (TextView) v.findViewById(R.id.title);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SiteViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
            holder = new SiteViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SiteViewHolder) convertView.getTag();
        }

        FavoritesDao.FavoriteEntry site = items.get(position);

        holder.title.setText(site.getTitle());
        holder.url.setText(UrlUtils.toUnicodeUrl(site.getUrl()));

        // Favicons are looked up by the entry's favicon hash, while thumbnails are keyed by the
        // page URL.
        FaviconCache.getInstance().displayIcon(site.getFaviconHash(), holder.favicon, imageListener);

        ImageLoader.getInstance().display(site.getUrl(), holder.thumbnail, imageListener);

        return convertView;
    }

    static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so the URIs already animated are shared by every
         * adapter for the life of the process. Entries are only added here.
         */
        static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

        private FadeInImageListener() {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            ImageView imageView = (ImageView) view;
            // The first completed load of a URI fades in over 500 ms. Later loads of the same URI,
            // for example after scrolling back, appear without animation.
            boolean firstDisplay = !animatedUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                animatedUrls.add(imageUri);
            }
        }
    }
}
