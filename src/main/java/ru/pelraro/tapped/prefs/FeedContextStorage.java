/*
 * Keeps a list of contexts for each feed category, each context holding a list of positions, and
 * moves a cursor over them. setCurrentCategory selects the category's FeedContexts, creating it if
 * needed. reset, next and get then move a (context index, position index) cursor and return the
 * current context, the current position and the next context as a ContextPack. restore must run
 * before setCurrentCategory, because it is what creates mMap. The whole map is saved as JSON in
 * private SharedPreferences.
 */
package ru.pelraro.tapped.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.amigo.util.ThisApplication;

public class FeedContextStorage {

    private static final String CONTEXT_PREFS = "CONTEXT_PREFS";
    /**
     * save clears the whole preference file before writing, so data kept under any other key is
     * dropped.
     */
    private static final String FEED_CONTEXT = "FEED_CONTEXT_v.3";

    private int mCurrentCategory;
    private int currentContext;
    private int currentPosition;

    private FeedContextMap mMap;
    private FeedContexts mFeedContexts;


    private static FeedContextStorage mInstance = null;

    public static FeedContextStorage getInstance() {
        if (mInstance == null) {
            mInstance = new FeedContextStorage();
        }
        return mInstance;
    }


    /**
     * Doesn't reset the cursor indexes; callers use reset to start at the first context.
     */
    public void setCurrentCategory(int currentCategory) {
        mCurrentCategory = currentCategory;
        mMap.add(mCurrentCategory);
        mFeedContexts = mMap.get(mCurrentCategory);
    }

    public int getCurrentCategory() {
        return mCurrentCategory;
    }


    /**
     * Returns whether the category has any context. Index 0 is the most recently added context,
     * because FeedContexts.add inserts at the front.
     */
    public boolean reset() {
        currentContext = 0;
        currentPosition = 0;
        Log.d("SERVER_REQUEST", "(" + currentContext + " - " + currentPosition + ")");
        return mFeedContexts.getContext(currentContext) != null;
    }

    /**
     * Steps to the next position and wraps to position 0 of the next context past the last one.
     * For example, with 2 positions in context 0, the cursor goes (0,0) → (0,1) → (1,0). Returns
     * false once no context or position is left. The current context must exist, since its
     * positions are read without a null check.
     */
    public boolean next() {
        currentPosition++;
        if (mFeedContexts.getContext(currentContext).getPositions().size() <= currentPosition) {
            currentContext++;
            currentPosition = 0;
        }
        Log.d("SERVER_REQUEST", "(" + currentContext + " - " + currentPosition + ")");
        return mFeedContexts.getContext(currentContext) != null && mFeedContexts.getContext(currentContext).getPositions().size() > currentPosition;
    }

    /**
     * Each part is null when it is absent: no context at the index, no position at that index, or
     * no context after the current one.
     */
    public ContextPack get() {
        String context = mFeedContexts.getContext(currentContext) != null ? mFeedContexts.getContext(currentContext).getContext() : null;
        String position = mFeedContexts.getContext(currentContext) != null && mFeedContexts.getContext(currentContext).getPositions().size() > currentPosition ? mFeedContexts.getContext(currentContext).getPositions().get(currentPosition) : null;
        String endContext = mFeedContexts.getContext(currentContext + 1) != null ? mFeedContexts.getContext(currentContext + 1).getContext() : null;
        return new ContextPack(context, position, endContext);
    }

    public void add(String context) {
        mFeedContexts.add(context);
    }

    public void add(String context, String position) {
        mFeedContexts.add(context, position);
    }

    public void restore() {
        SharedPreferences sharedPreferences = ThisApplication.getContext().getSharedPreferences(CONTEXT_PREFS, android.content.Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(FEED_CONTEXT, null);
        // Gson returns null for a missing string, which leaves a new empty map.
        mMap = new GsonBuilder().create().fromJson(json, FeedContextMap.class);
        if(mMap == null){
            mMap = new FeedContextMap();
        }
    }

    public void save() {
        SharedPreferences.Editor editor = ThisApplication.getContext().getSharedPreferences(CONTEXT_PREFS, android.content.Context.MODE_PRIVATE).edit();
        editor.clear();
        Gson gson = new GsonBuilder().create();
        editor.putString(FEED_CONTEXT, gson.toJson(mMap));
        editor.apply();
    }

    /**
     * Its name hides android.content.Context inside this file, which is why restore and save spell
     * that class out in full. positions stays null until the first addPosition.
     */
    public static class Context {
        private String context;
        private ArrayList<String> positions;

        public Context(String context) {
            this.context = context;
        }

        public String getContext() {
            return context;
        }

        public ArrayList<String> getPositions() {
            return positions;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public void addPosition(String position) {
            if (positions == null) {
                positions = new ArrayList<>();
            }
            Log.d("SERVER_REQUEST", "add (" + ("" + context).hashCode() + ", " + position.hashCode()+ ")");
            positions.add(position);
        }

    }

    public static class ContextPack {
        private String context;
        private String position;
        private String endContext;

        public ContextPack(String context, String position, String endContext) {
            this.context = context;
            this.position = position;
            this.endContext = endContext;
        }

        public String getContext() {
            return context;
        }

        public String getPosition() {
            return position;
        }

        public String getEndContext() {
            return endContext;
        }
    }

    public static class FeedContextMap {

        Map<Integer, FeedContexts> map = new HashMap<Integer, FeedContexts>();

        public void add(Integer category){
            if(!map.containsKey(category)){
                map.put(category, new FeedContexts());
            }
        }

        public FeedContexts get(Integer category){
            return map.get(category);
        }


    }

    /**
     * contexts is null until the first add, and getContext(int) treats that the same as an empty
     * list.
     */
    public static class FeedContexts {
        ArrayList<Context> contexts;

        public Context getContext(int index) {
            if (contexts != null && index < contexts.size()) {
                return contexts.get(index);
            }
            return null;
        }

        public Context getContext(String context) {
            if (contexts != null) {
                for (Context feedContext : contexts) {
                    if (feedContext.getContext().equals(context)) {
                        return feedContext;
                    }
                }
            }
            return null;
        }

        /**
         * A context already present is returned as is, keeping its place. A new one is inserted at
         * index 0 and given an empty first position, so a context made here never has null
         * positions.
         */
        public Context add(String context) {
            Context feedContext = getContext(context);
            if (feedContext == null) {
                if (contexts == null) {
                    contexts = new ArrayList<>();
                }
                contexts.add(0, new Context(context));
                feedContext = getContext(context);
                feedContext.addPosition("");
            }
            return feedContext;
        }

        /**
         * Positions are appended without checking for duplicates.
         */
        public void add(String context, String position) {
            Context feedContext = add(context);
            feedContext.addPosition(position);
        }

    }

}
