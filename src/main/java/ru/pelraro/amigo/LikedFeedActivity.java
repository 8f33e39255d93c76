/*
 * Shows the user's liked feed items in a list and hands a chosen item back to the calling screen.
 * onCreate loads the stored likes from LikedStorage and turns each FeedItem into a Document so
 * FeedAdapter can render it. It keeps the two lists in the same order, so a list position maps
 * back to its FeedItem. While the activity is resumed, a view-in/out listener logs VIEW_IN and
 * VIEW_OUT events for rows entering and leaving the screen. Tapping a row logs an OPEN event,
 * returns the FeedItem under "FEED_ITEM" and closes the screen.
 */
package ru.pelraro.amigo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.amigo.base.ActionBarActivity;
import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.FeedAdapter;
import ru.pelraro.tapped.prefs.LikedStorage;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.FeedItem;
import ru.pelraro.tapped.retrofit.model.Source;
import ru.pelraro.tapped.widget.ViewInOutListView;

public class LikedFeedActivity extends ActionBarActivity implements FeedAdapter.OnItemClick {

    FeedAdapter adapter;
    /**
     * A copy taken from LikedStorage in onCreate; likes changed elsewhere afterwards don't reach
     * it.
     */
    ArrayList<FeedItem> likedItems;
    /**
     * The liked items as the Documents FeedAdapter shows, in the same order.
     */
    ArrayList<Document> documents;
    ViewInOutListView listView;

    public LikedFeedActivity() {
        super(R.layout.activity_liked_feed);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.activity_liked_feed_title));

        listView = (ViewInOutListView) findViewById(R.id.list_view);

        // Nothing else loads the stored lists, and getLikedItems needs them loaded.
        LikedStorage.getInstance().restore();
        likedItems = LikedStorage.getInstance().getLikedItems();
        documents = new ArrayList<>();
        for (FeedItem item : likedItems) {
            documents.add(toDocument(item));
        }
        // The source map is empty, so the adapter gets no Source entries for these documents.
        adapter = new FeedAdapter(this, documents, new HashMap<Long, Source>(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().sendScreenLikedFeed();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, which sends all rows out and detaches the listener. Here the cache
        // is cleared and the listener attached again, so view events are logged only while the
        // activity is in the foreground.
        listView.clearViewInOutCache();
        listView.setViewInOutListener(viewInOutListener);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Runs while the listener is still attached, so any VIEW_OUT events it emits are still
        // logged.
        listView.sendAllViewOut();
        listView.setViewInOutListener(null);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        FeedItem item = getLikedItem(position);
        intent.putExtra("FEED_ITEM", item);
        DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.OPEN, item.toJson());
        setResult(RESULT_OK, intent);
        // The result is set before leaving, so the caller receives the RESULT_OK intent when the
        // screen closes the way the back key closes it.
        onBackPressed();
    }

    /**
     * The liked item shown at a list position.
     */
    FeedItem getLikedItem(int position) {
        // Goes from the adapter's Document to its index in documents, then uses the same index in
        // likedItems. For example, the row at position 2 gives documents index 2, which gives
        // likedItems.get(2). This depends on both lists having been filled in one pass in the same
        // order.
        return likedItems.get(documents.indexOf(adapter.getItem(position)));
    }

    /**
     * A Document with the item's id, texts and addresses, for FeedAdapter to show.
     */
    static Document toDocument(FeedItem item) {
        // The JSON is built by hand and parsed by Document.fromJson, so these keys must match the
        // names Document's JSON parsing expects.
        JsonObject json = new JsonObject();
        json.addProperty("doc_id", item.getId());
        json.addProperty("title", item.getTitle());
        json.addProperty("snippet", item.getSnippet());
        json.addProperty("url", item.getDestUrl());
        json.addProperty("murl", item.getDestMobileUrl());
        return Document.fromJson(json.toString());
    }

    /**
     * Positions arrive as adapter positions and are mapped to FeedItems through getLikedItem; the
     * multiple and reachHit flags are not used.
     */
    ViewInOutListView.OnViewInOutListener viewInOutListener = new ViewInOutListView.OnViewInOutListener() {
        @Override
        public void onViewIn(int position, boolean multiple) {
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.VIEW_IN, getLikedItem(position).toJson());
        }

        @Override
        public void onViewOut(int position, boolean multiple, boolean reachHit) {
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.VIEW_OUT, getLikedItem(position).toJson());
        }

        @Override
        public boolean onScreen(int position, View view) {
            // Uses FeedAdapter's visibility test, so this list counts a row as on screen by the
            // same rule as the feed.
            return FeedAdapter.isOnScreen(listView, view);
        }
    };
}
