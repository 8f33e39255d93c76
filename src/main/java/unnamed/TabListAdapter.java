/*
 * Adapts a list of tab UUIDs to list rows. Each row looks up its id in a shared map of TabInfo to
 * fill the title, favicon, cover image and selection highlight. Clicks are routed back by
 * position: the remove area goes to removeListener and the open area to the optional
 * clickListener. Each getView also compares the item count with the last one seen and reports
 * changes to countListener, while images fade in only the first time their URI finishes loading.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ru.pelraro.amigo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import ru.pelraro.amigo.customviews.FaviconImageView;
import ru.pelraro.amigo.customviews.TopCropImageView;
import ru.pelraro.amigo.util.ThisApplication;

public class TabListAdapter extends ArrayAdapter<UUID> {

	// Fades an image in the first time it is loaded for a given URI
	static class FadeInImageListener extends SimpleImageLoadingListener {
		/**
		 * Static, so a URI already faded in by any adapter is not faded again.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
		
		private FadeInImageListener() {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			boolean firstLoad = !loadedUrls.contains(imageUri);
			ImageView iv = (ImageView) view;
			if(firstLoad) {
				FadeInBitmapDisplayer.animate(iv, 1000);
				loadedUrls.add(imageUri);
			}
		}
	}
	
	public interface TabClickListener {
		void onTabMenuClick(View v, int position);
	}
	
	private UUID selectedId = null;
	
	/**
	 * Starting at -1 makes the first getView report a change, for example onProgressChanged(-1, 3)
	 * with three tabs.
	 */
	int lastCount = -1;
	Activity activity;
	HashMap<UUID, TabInfo> tabs;	
	TabManager2.ProgressListener countListener;
	List<UUID> ids;
	TabManager2.TabSelectListener removeListener;
	TabClickListener clickListener;
	
	@Override
	public long getItemId(int position) {
		return ids.get(position).hashCode();
	}
	
	public TabListAdapter(
			Activity activity,
			List<UUID> ids,
			HashMap<UUID, TabInfo> tabs,
			TabManager2.TabSelectListener removeListener,
			TabManager2.ProgressListener countListener
			) {
		
		super(activity, 0, ids);
		this.activity = activity;
		this.ids = ids;
		this.tabs = tabs;
		this.removeListener = removeListener;
		this.countListener = countListener;
	
	}
	
	public void setClickListener(TabClickListener listener) {
		this.clickListener = listener;
	}
	
	private FadeInImageListener imageListener = new FadeInImageListener();
		
	class TabViewHolder {
		FaviconImageView faviconView;
		TopCropImageView coverView;
		TextView titleView;
		LinearLayout selectionLayout;
		LinearLayout iconContainer;
		ImageView iconView;
		LinearLayout removeLayout;
		LinearLayout openLayout;
		
		public TabViewHolder(View v){
			faviconView = (FaviconImageView)v.findViewById(R.id.tab_favicon);
			coverView = (TopCropImageView)v.findViewById(R.id.tab_cover);
			titleView = (TextView) v.findViewById(R.id.title);
			iconContainer =(LinearLayout) v.findViewById(R.id.linear_container_1_2);
			selectionLayout = (LinearLayout) v.findViewById(R.id.selection_layout);
			iconView = (ImageView) v.findViewById(R.id.linear_tab_online_view);
			removeLayout = (LinearLayout) v.findViewById(R.id.remove_container);
			openLayout = (LinearLayout) v.findViewById(R.id.open_container); 
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
        final TabViewHolder holder;
        // A fresh row is inflated and its views are looked up once; a recycled row reuses the
        // holder stored in its tag.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.tab_list_item, null);
            holder = new TabViewHolder(v);
            v.setTag(holder);
        } else {
        	holder = (TabViewHolder)v.getTag();
        }
        

		TabInfo i = tabs.get(ids.get(position));
				
        // Ids with no TabInfo entry get no title, images or listeners bound.
        if (i != null) {
        
			// The title falls back to the URL only if it is an http or https address; otherwise,
			// or when both are empty, the empty-tab string is shown.
			if (i.getTitle() == null || i.getTitle().equals("")) {
				if (i.getUrl() == null || i.getUrl().equals("") || !URLUtil.isNetworkUrl(i.getUrl())) {
					holder.titleView.setText(getContext().getResources().getString(R.string.empty_tab_title));
				}
				else {
					holder.titleView.setText(i.getUrl());
				}
			}
			else {
				holder.titleView.setText(i.getTitle());
			}
			
			// Both images share the fade-in listener. The favicon is looked up by the TabInfo
			// position and the cover by the tab's UUID string.
			FaviconCache.getInstance().displayIcon(i.getPosition(), holder.faviconView, imageListener);
			BitmapLoader.getInstance().display(ids.get(position).toString(), holder.coverView, imageListener);
		

			if(selectedId != null && selectedId.equals(ids.get(position))) {
					
				// setBackground exists from API 16; older releases need setBackgroundDrawable.
				if(Build.VERSION.SDK_INT >= 16) {
					holder.selectionLayout.setBackground(ThisApplication.context.getResources()
							.getDrawable(R.drawable.tab_selected_background));
				} else {
					holder.selectionLayout.setBackgroundDrawable(ThisApplication.context.getResources()
							.getDrawable(R.drawable.tab_selected_background));
				}			 
				
			} else {
				holder.selectionLayout.setBackgroundColor(ThisApplication.context.getResources()
						.getColor(android.R.color.transparent));
			}
			
			// Re-enabled on every bind, because an earlier click disabled this view and it may now
			// be recycled for another tab.
			holder.removeLayout.setClickable(true);
			holder.removeLayout.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {							
					// Detaching the listener and disabling the view first stops a second tap from
					// removing again before the list updates.
					v.setOnClickListener(null);
					v.setClickable(false);
					removeListener.onTabSelected(position);
				}
				
			});
			
			holder.openLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clickListener != null) {
						clickListener.onTabMenuClick(v, position);
					}
					
				}
			});
		}
		
		// The count is checked only while a row is being bound, so a change in the data is
		// reported on the next getView after it.
		if(getCount() != lastCount ) {
			countListener.onProgressChanged(lastCount, getCount());			
			lastCount = getCount();
		}
		
		return v;
	}
	
	public void setSelectedId(UUID _selectedId) {
		this.selectedId = _selectedId;
	}
	
}
