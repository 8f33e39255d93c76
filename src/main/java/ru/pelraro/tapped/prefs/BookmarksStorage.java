/*
 * Tracks bookmark changes not yet sent to the server as two id lists, one for additions and one
 * for removals, kept in preferences through BaseStorage. add and remove cancel a pending opposite
 * change instead of queuing a new one, then log the event and save at once. update reloads both
 * lists and sends them through MailRuFeed when either is non-empty. On success it drops only the
 * ids that were pending when it began.
 */
package ru.pelraro.tapped.prefs;

import android.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.WebLogger;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.EditBookmarksResponse;

import com.google.gson.reflect.TypeToken;

public class BookmarksStorage extends BaseStorage {
    private static BookmarksStorage mInstance = null;
    /**
     * These keys also serve as preferences file names, so a different key reads a separate, empty
     * file.
     */
    private static final String BOOKMARKS_ADD_STORAGE = "BOOKMARKS_ADD_STORAGE_v.3";
    private static final String BOOKMARKS_REMOVE_STORAGE = "BOOKMARKS_REMOVE_STORAGE_v.3";
    /**
     * Both lists stay null until restore() runs, and add and remove use them without a null check,
     * so restore() or update() must be called first.
     */
    private ArrayList<Long> mAddData = null;
    private ArrayList<Long> mRemoveData = null;
    private static String TAG = "BOOKMARK_STORAGE";

    public static BookmarksStorage getInstance() {
        if (mInstance == null) mInstance = new BookmarksStorage();
        return mInstance;
    }

    /**
     * With nothing pending the request is skipped and the callback fires synchronously with null,
     * which update reports to its listener as not updated.
     */
    private void updateEditBookmarks(MailRuFeed.Callback<EditBookmarksResponse> callback) {
        if((mAddData != null && mAddData.size() != 0) || (mRemoveData != null && mRemoveData.size() != 0))
        {
            Log.d(TAG, "updateEditBookmarks:MailRuFeed.getInstance().putEditBookmarks(callback)");
            MailRuFeed.getInstance().putEditBookmarks(callback);
        }
        else
        {
            Log.d(TAG, "updateEditBookmarks:callback.onSu\u0441cess(null);");
            callback.onSuccess(null);
        }
    }

    public void update(final UpdateListener listener) {
        restore();
        // Takes a snapshot of what this request carries, so that ids queued by add or remove while
        // the request is running survive the removeSent calls below.
        final ArrayList<Long> sentAdd = new ArrayList<Long>(mAddData);
        final ArrayList<Long> sentRemove = new ArrayList<Long>(mRemoveData);
        updateEditBookmarks(new MailRuFeed.Callback<EditBookmarksResponse>() {
            @Override
            public void onSuccess(EditBookmarksResponse response) {
                if(mAddData != null) removeSent(mAddData, sentAdd);
                if(mRemoveData != null) removeSent(mRemoveData, sentRemove);
                saveArrayListToPrefs(BOOKMARKS_ADD_STORAGE, mAddData);
                saveArrayListToPrefs(BOOKMARKS_REMOVE_STORAGE, mRemoveData);
                // Passes true only when a server response arrived; the nothing-pending case passes
                // false.
                if(listener != null) listener.onUpdated(response != null);
            }

            @Override
            public void onError(BaseResponse response) {
                // On error the pending lists are left untouched, so the same changes are sent on
                // the next update.
                if(listener != null) listener.onError();
            }
        });
    }

    /**
     * Matches by id equality rather than object identity and returns the first matching index, or
     * -1 if there is none.
     */
    private static int getPosition(ArrayList<Document> array, Document object) {
        int position = 0;
        for(Document item: array) {
            if(item.getId().equals(object.getId())) return position;
            position ++;
        }
        return -1;
    }

    /**
     * Returns true only when a matching document was found and removed; only the first match is
     * removed.
     */
    private static boolean remove(ArrayList<Document> array, Document object) {
        int position = getPosition(array, object);
        if(position >= 0) {
            if(array.remove(position) != null)
                return true;
        }
        return false;
    }

    public void add(Document document) {
        // getId() is a Long, so this remove matches by value, not by index; adding an id that was
        // pending removal just cancels that removal.
        if(mRemoveData.contains(document.getId())) {
            mRemoveData.remove(document.getId());
        } else {
            if(!mAddData.contains(document.getId())) mAddData.add(document.getId());
        }
        DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.FAVORITES, document);
        WebLogger.getInstance().sendStat(null);
        // Saved straight away so the pending change survives a restart before the next update.
        save();
    }

    public void remove(Document document) {
        if(mAddData.contains(document.getId())) {
            mAddData.remove(document.getId());
        } else {
            if(!mRemoveData.contains(document.getId())) mRemoveData.add(document.getId());
        }
        DaoSessionSingleton.getInstance().saveEvent(WebLogger.EventAction.UNFAVORITES, document);
        WebLogger.getInstance().sendStat(null);
        save();
    }

    public void save() {
        saveArrayListToPrefs(BOOKMARKS_ADD_STORAGE, mAddData);
        saveArrayListToPrefs(BOOKMARKS_REMOVE_STORAGE, mRemoveData);
    }

    /**
     * Replaces the in-memory lists with the stored ones, so any unsaved change is lost; missing
     * data becomes empty lists.
     */
    public void restore() {
        Type typeToken = new TypeToken<ArrayList<Long>>() {}.getType();
        mAddData = getArrayListFromPrefs(BOOKMARKS_ADD_STORAGE, typeToken);
        if(mAddData == null) mAddData = new ArrayList<Long>();
        mRemoveData = getArrayListFromPrefs(BOOKMARKS_REMOVE_STORAGE, typeToken);
        if(mRemoveData == null) mRemoveData = new ArrayList<Long>();
    }

    public void clear() {
        if(mAddData != null) {
            mAddData.clear();
        }
        if(mRemoveData != null) {
            mRemoveData.clear();
        }
        save();
    }

    /**
     * Gives null when the list is null or empty, following getLongArrayAsString.
     */
    public String getAddDataAsString() {
        return getLongArrayAsString(mAddData);
    }

    public String getRemoveDataAsString() {
        return getLongArrayAsString(mRemoveData);
    }

    public interface UpdateListener {
        public void onUpdated(boolean isUpdated);
        public void onError();
    }
}
