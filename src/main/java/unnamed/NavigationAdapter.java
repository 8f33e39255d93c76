/*
 * Feeds the navigation drawer's ListView with rows for only the items that
 * NavigationDrawerController marks visible, mapping position to item through the controller on
 * every call. Each item's type picks one of four row layouts: a back/playback/reload button bar, a
 * normal icon-and-title row, a section header, or an ad-banner row. Button enablement and playback
 * state are kept here and changed through setters. The controller calls notifyDataSetChanged after
 * each setter so rows rebind with the new values. Button taps toggle the drawer first and then
 * call the matching NavigationCallbacks method.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.pelraro.amigo.R;

import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;

/**
 * Uses a raw ArrayAdapter and replaces getCount and getItem, so the list given to super is not
 * what the ListView sees.
 */
public class NavigationAdapter extends ArrayAdapter {
    private final Activity activity;

    private NavigationDrawerController drawer;

    private NavigationDrawerController.NavigationCallbacks callbacks;

    /**
     * These two flags are read at bind time by the back and reload buttons.
     */
    private boolean leftEnabled = false;
    private boolean rightEnabled = false;
    private int playbackState = 0; // 0 — нет состояния, 1 — play, 2 — pause

    /**
     * Returns the visible item, matching getCount and getView instead of indexing the full list
     * passed to super.
     */
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public NavigationAdapter(Context context, NavigationDrawerController drawer, NavigationDrawerController.NavigationCallbacks callbacks) {
        // The controller's full list is passed, but positions are always resolved through the
        // visible-item methods below.
        super(context, 0, drawer.getItems());
        // The context must be an Activity, because layouts are inflated through its inflater and
        // system service; any other context throws ClassCastException here.
        activity = (Activity) context;
        this.drawer = drawer;
        this.callbacks = callbacks;
    }


    @Override
    public int getCount() {
        // Counting only visible items keeps positions in line with getVisibleItem; hiding an item
        // shortens the list.
        return drawer.countVisibleItems();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when visibility changes.
        return position;
    }

    public NavigationDrawerController.NavigationItem getEntry(int position) {
        return drawer.getVisibleItem(position);
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        if (type == NavigationDrawerController.NavigationItem.SECTION_HEADER)
            return false;
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Four layouts, matching the type constants 0 to 3; getItemViewType returns the type
        // directly, so it must stay below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type is the view-type key, the ListView hands back only a convertView
        // inflated for the same type.
        return drawer.getVisibleItem(position).getType();
    }


    /**
     * Stored only; the rows change after notifyDataSetChanged, which setNavigationState does.
     */
    public void setButtonsEnabled(boolean left, boolean right) {
        leftEnabled = left;
        rightEnabled = right;
    }

    /**
     * Drives both the playback button's image and enabled state and which callback its tap sends.
     */
    public void setPlaybackState(int state) {
        playbackState = state;
    }

    /**
     * Caches the icon and title views for the layouts that have them.
     */
    static class NavigationViewHolder {
        public ImageView icon;
        public TextView title;

        /**
         * Used only for the normal and banner layouts; for the other two the holder's fields stay
         * null.
         */
        public void bind(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        int type = getItemViewType(position);

        NavigationViewHolder holder;

        // reuse views
        if (rowView == null) {

            // A holder is created and tagged for every type, even those that never use its fields,
            // so the getTag cast in the reuse branch always works.
            holder = new NavigationViewHolder();
            // Each type has its own layout; the button bar and the section header are inflated
            // without a holder binding.
            if (type == NavigationDrawerController.NavigationItem.BACKFORWARDSHARE) {
                rowView = activity.getLayoutInflater().inflate(R.layout.list_bookmarks_backforward_item, null, true);
            } else if (type == NavigationDrawerController.NavigationItem.NORMAL) {
                rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, null);
                holder.bind(rowView);
            } else if (type == NavigationDrawerController.NavigationItem.SECTION_HEADER) {
                rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_section_header_item, null);
            } else if (type == NavigationDrawerController.NavigationItem.SECTION_BODY) {
                rowView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_item, null);
                holder.bind(rowView);
            }

            // An item type outside the four constants leaves rowView null, and this line then
            // throws NullPointerException.
            rowView.setTag(holder);

        } else {
            // The reused view was inflated for the same type, so its holder matches.
            holder = (NavigationViewHolder) rowView.getTag();
        }


        // установка данных

        if (type == NavigationDrawerController.NavigationItem.BACKFORWARDSHARE) {
            // The button bar's views are found on every bind, since its holder caches nothing.
            ImageButton back = (ImageButton) rowView.findViewById(R.id.backBtn);
            back.setEnabled(leftEnabled);
            // Listeners are replaced on every bind. The tap closes the drawer first, then notifies
            // the callback.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.toggleDrawer();
                    callbacks.onShareClicked();
                }
            });

            ImageButton playbackBtn = (ImageButton) rowView.findViewById(R.id.playBtn);
            // State 0 disables the button with a grey play icon, 1 shows pause, 2 shows play;
            // another value changes neither the icon nor the enabled state.
            switch (playbackState) {
                case 0:
                    playbackBtn.setEnabled(false);
                    playbackBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_music_grey));
                    break;
                case 1:
                    playbackBtn.setEnabled(true);
                    playbackBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_pause_music));
                    break;
                case 2:
                    playbackBtn.setEnabled(true);
                    playbackBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_play_music));
                    break;
            }
            playbackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.toggleDrawer();

                    // Reads the field at tap time, so a state set after the bind is still honored;
                    // state 0 only toggles the drawer.
                    switch (playbackState) {
                        case 1:
                            callbacks.onPauseClicked();
                            break;
                        case 2:
                            callbacks.onPlayClicked();
                            break;
                    }
                }
            });

            ImageButton reload = (ImageButton) rowView.findViewById(R.id.reloadBtn);
            // The reload button is enabled by the right-button flag set through setButtonsEnabled.
            reload.setEnabled(rightEnabled);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.toggleDrawer();
                    callbacks.onRefreshClicked();
                }
            });

        } else if (type == NavigationDrawerController.NavigationItem.NORMAL) {
            NavigationDrawerController.NavigationItem item = drawer.getVisibleItem(position);

            // The icon comes from the resource id resolved when the items were read from XML.
            holder.icon.setImageResource(item.getIconRes());

            holder.title.setText(item.getName());

            // Clears any background the recycled row may have had.
            rowView.setBackgroundResource(0);
        } else if (type == NavigationDrawerController.NavigationItem.SECTION_HEADER) {
            // Section headers show only their name, looked up on each bind.
            NavigationDrawerController.NavigationItem item = drawer.getVisibleItem(position);
            ((TextView) rowView.findViewById(R.id.title)).setText(item.getName());
        } else if (type == NavigationDrawerController.NavigationItem.SECTION_BODY) {
            NavigationDrawerController.NavigationItem item = drawer.getVisibleItem(position);


            ImageView imageView1 = holder.icon;

            // Banner rows get their payload from setBanners; any other payload would throw
            // ClassCastException here.
            NativeAppwallBanner banner = (NativeAppwallBanner) item.getPayload();

            // Banner icons load from their URL through Glide rather than
            // FaviconCache.
            Glide
                    .with(getContext())
                    .load(banner.getIcon().getUrl())
                    .into(imageView1);

            // Banner rows take their title from the banner rather than from the item name, which
            // is null for them.
            holder.title.setText(banner.getTitle());

            rowView.setBackgroundResource(0);
        }

        return rowView;
    }
}
