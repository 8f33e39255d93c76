/*
 * Holds the user's liked and disliked feed items and persists both lists as JSON in private
 * SharedPreferences. Items are matched by id, and liking removes any dislike, just as disliking
 * removes any like. Each change saves an event through DaoSessionSingleton, and the public methods
 * then ask WebLogger to send stats. restore must run before any other call, since it creates both
 * lists.
 */
package ru.pelraro.tapped.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.model.FeedItem;

public class LikedStorage {
    
    private static final String LIKED_STORAGE = "LIKED_STORAGE_v.1";

    private static final String LIKED_ARRAY = "LIKED_ARRAY";
    private static final String DISLIKED_ARRAY = "DISLIKED_ARRAY";
    
    private static LikedStorage mInstance = null;
    
    private ArrayList<FeedItem> mLikedItems = null;
    private ArrayList<FeedItem> mDislikedItems = null;
    
    public static LikedStorage getInstance() {
        if (mInstance == null) {
            mInstance = new LikedStorage();
        }
        return mInstance;
    }
    
    /**
     * A linear search that compares getId() with ==, returning the first matching index or -1.
     */
    private static int getPosition(final ArrayList<FeedItem> list, final FeedItem item) {
        int position = 0;
        for (final FeedItem listItem : list) {
            if (listItem.getId() == item.getId()) {
                return position;
            }
            ++position;
        }
        return -1;
    }
    
    private static boolean remove(final ArrayList<FeedItem> list, final FeedItem item) {
        final int position = getPosition(list, item);
        if (position >= 0) {
            if (list.remove(position) != null) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isLiked(final FeedItem item) {
        return getPosition(mLikedItems, item) >= 0;
    }
    
    public boolean isDisliked(final FeedItem item) {
        return getPosition(mDislikedItems, item) >= 0;
    }
    
    /**
     * New likes go to index 0, so getLikedItems lists the most recent first. When the item was
     * disliked, UNDISLIKE is saved before LIKE, and stats are sent once for both.
     */
    public void like(final FeedItem item) {
        if (!isLiked(item)) {
            removeDislikeImpl(item);
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.LIKE, item.toJson());
            mLikedItems.add(0, item);
            WebLogger.getInstance().sendStat(null);
        }
    }
    
    public void dislike(final FeedItem item) {
        if (!isDisliked(item)) {
            removeLikeImpl(item);
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.DISLIKE, item.toJson());
            mDislikedItems.add(0, item);
            WebLogger.getInstance().sendStat(null);
        }
    }

    /**
     * The Impl variants save the event but send no stats, so like and dislike can combine them
     * with a single send.
     */
    private boolean removeLikeImpl(final FeedItem item) {
        if (isLiked(item)) {
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.UNLIKE, item.toJson());
            return remove(mLikedItems, item);
        }
        return false;
    }
    
    public void removeLike(final FeedItem item) {
        final boolean result = removeLikeImpl(item);
        if (result) {
            WebLogger.getInstance().sendStat(null);
        }
    }

    private boolean removeDislikeImpl(final FeedItem item) {
        if (isDisliked(item)) {
            DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.UNDISLIKE, item.toJson());
            return remove(mDislikedItems, item);
        }
        return false;
    }
    
    public void removeDislike(final FeedItem item) {
        final boolean result = removeDislikeImpl(item);
        if (result) {
            WebLogger.getInstance().sendStat(null);
        }
    }
    
    /**
     * Cleared first so the file holds only the two current arrays.
     */
    public void save() {
        final SharedPreferences.Editor editor = ThisApplication.getContext().getSharedPreferences(LIKED_STORAGE, Context.MODE_PRIVATE).edit();
        editor.clear();
        
        final Gson gson = new GsonBuilder().create();
        editor.putString(LIKED_ARRAY, gson.toJson(mLikedItems));
        editor.putString(DISLIKED_ARRAY, gson.toJson(mDislikedItems));
        
        editor.apply();
    }
    
    public void restore() {
        final SharedPreferences sharedPreferences = ThisApplication.getContext().getSharedPreferences(LIKED_STORAGE, Context.MODE_PRIVATE);
        
        final String likedJson = sharedPreferences.getString(LIKED_ARRAY, null);
        final Gson gson = new GsonBuilder().create();
        final Type type = new TypeToken<ArrayList<FeedItem>>(){}.getType();
        // A missing key yields null from Gson, which is replaced with an empty list.
        mLikedItems = gson.fromJson(likedJson, type);
        if (mLikedItems == null) {
            mLikedItems = new ArrayList<>();
        }
        
        final String dislikedJson = sharedPreferences.getString(DISLIKED_ARRAY, null);
        mDislikedItems = gson.fromJson(dislikedJson, type);
        if (mDislikedItems == null) {
            mDislikedItems = new ArrayList<>();
        }
    }
    
    /**
     * Returns a new list, so callers can't change the stored likes by editing it; the FeedItem
     * objects themselves are shared.
     */
    public ArrayList<FeedItem> getLikedItems() {
        final ArrayList<FeedItem> items = new ArrayList<>();
        for (final FeedItem item : mLikedItems) {
            items.add(item);
        }
        return items;
    }
    
}
