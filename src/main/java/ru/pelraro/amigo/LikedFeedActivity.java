package ru.pelraro.amigo;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.FeedAdapter;
import ru.pelraro.tapped.prefs.LikedStorage;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.model.FeedItem;
import ru.pelraro.tapped.widget.ViewInOutListView;

/**
 * Screen listing the items from LikedStorage. Tapping one returns it to the caller as the result
 * and closes the screen.
 */
public class LikedFeedActivity extends ru.pelraro.amigo.b.a_2 implements FeedAdapter.OnItemClick {

    FeedAdapter adapter;
    ArrayList<FeedItem> likedItems;
    ViewInOutListView listView;

    public LikedFeedActivity() {
        super(R.layout.activity_liked_feed);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(getString(R.string.activity_liked_feed_title));

        listView = (ViewInOutListView) findViewById(R.id.list_view);

        // getLikedItems returns a new list, so this adapter keeps a snapshot taken at creation.
        likedItems = LikedStorage.getInstance().getLikedItems();
        adapter = new FeedAdapter(this, likedItems, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        a().al();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        listView.clearViewInOutCache();
        // The view-in/out listener is attached only between onResume and onPause.
        listView.setViewInOutListener(new ah(this));
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // This runs before the listener is removed, so the view-out calls still reach the current
        // listener.
        listView.sendAllViewOut();
        listView.setViewInOutListener(null);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        FeedItem item = adapter.getItem(position);
        intent.putExtra("FEED_ITEM", item);
        DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.OPEN, item);
        // The result must be set before onBackPressed finishes the activity, or the caller never
        // receives FEED_ITEM.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

}
