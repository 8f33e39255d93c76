/*
 * Caches the category list from the account-info request, plus two queues of category ids to
 * subscribe to and to unsubscribe from, and keeps all three in preferences under the keys below.
 * update() is the entry point. It first sends any queued edits and drops the sent ids on success.
 * It then fetches account info, marks children of inactive root categories inactive, sorts the
 * list and saves it. saveAddRemoveData fills the queues from a user's selection, while
 * getCategories and getCategoryById read the cache, loading it from preferences on first use.
 */
package ru.pelraro.tapped.prefs;

import android.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;
import ru.pelraro.tapped.retrofit.model.AccountInfoResponse;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.Category;
import ru.pelraro.tapped.retrofit.model.EditCategoriesResponse;
import ru.pelraro.tapped.retrofit.model.UserCredAccountInfo;

import unnamed.AppPreferences;
import com.google.gson.reflect.TypeToken;

public class CategoriesStorage extends BaseStorage {

    /**
     * Callback for update() and updateEdited(); edited is true only when an edit request actually
     * went to the server and came back with a non-null response.
     */
    public interface UpdateListener {

        void onUpdated(boolean edited);

        void onError();

    }

    private static final String TAG = "CATEGORIES_STORAGE";

    /**
     * The suffixes act as format versions: changing one starts from empty storage, since data
     * under the old key is no longer read.
     */
    private static final String CATEGORIES_STORAGE = "CATEGORIES_STORAGE_v.3";
    private static final String ADD_LIST_STORAGE = "ADD_STORAGE_v.1";
    private static final String REMOVE_LIST_STORAGE = "REMOVE_STORAGE_v.1";

    /**
     * Created on first call and shared afterwards, so the in-memory lists below exist once per
     * process.
     */
    private static CategoriesStorage mInstance = null;
    public static CategoriesStorage getInstance() {
        if (mInstance == null) {
            mInstance = new CategoriesStorage();
        }
        return mInstance;
    }

    /**
     * Categories in sorted order; mServerDataIndex maps each category id to its position here and
     * must be rebuilt whenever this list changes.
     */
    private ArrayList<Category> mServerData;
    private HashMap<Integer,Integer> mServerDataIndex;

    /**
     * Pending subscribe and unsubscribe ids; null until getAddRemoveData or putAddData runs.
     */
    private ArrayList<Integer> mAddData;
    private ArrayList<Integer> mRemoveData;

    /**
     * With both queues empty, no request is made and callback.onSuccess(null) runs at once, which
     * updateEdited reports as edited == false.
     */
    private void updateEditCategories(MailRuFeed.Callback<EditCategoriesResponse> callback) {
        if ((mAddData == null || mAddData.size() == 0 ) &&
            (mRemoveData == null || mRemoveData.size() == 0)) {
            callback.onSuccess(null);
        }
        else {
            MailRuFeed.getInstance().putEditCategories(callback);
        }
    }

    /**
     * Linear scan; returns null when no category in list has this id.
     */
    private Category getCategoryFromList(int id, ArrayList<Category> list) {
        for(Category category : list) {
            if (category.getId().equals(id)) {
                return category;
            }
        }

        return null;
    }

    private void updateCategoriesList(final boolean isEdited, final UpdateListener listener) {
        Log.d(TAG, "getAccountInfo");
        MailRuFeed.getInstance().getAccountInfo(new MailRuFeed.Callback<AccountInfoResponse>() {
            @Override
            public void onSuccess(final AccountInfoResponse result) {
                Log.d(TAG, "getAccountInfo success");

                ArrayList<Category> list = new ArrayList<>();
                // Inactive root categories (parentId 0), collected first so the second pass can
                // switch off their children.
                ArrayList<Category> notActiveRoot = new ArrayList<>();

                if (result != null && result.getCategories() != null) {
                    for (Category category : result.getCategories()) {
                        if (category.getParentId().equals(0)) {
                            if (!category.isActive()) {
                                notActiveRoot.add(category);
                            }
                        }
                    }
                    // A category whose parent is an inactive root is marked inactive before being
                    // kept; grandchildren are not affected, because their parent is not a root.
                    for (Category category : result.getCategories()) {
                        Category root = getCategoryFromList(category.getParentId(), notActiveRoot);
                        if (root != null) {
                            category.setActive(false);
                        }
                        list.add(category);
                    }
                    // Order by parent priority first, then by the child's own priority
                    Collections.sort(list, new Comparator<Category>() {
                        @Override
                        public int compare(Category category, Category t1) {

                            // The key is parent priority × 1000 + own priority, and a root uses
                            // only its own × 1000. Example: root priority 3 gives 3000 and its
                            // child with priority 5 gives 3005, so each root sorts just before its
                            // children while child priorities stay below 1000.
                            int cat = (category.getParentId().equals(0)) ?
                                    category.getPriority() * 1000 :
                                    getCategoryFromList(category.getParentId(), result.getCategories()).getPriority() * 1000 + category.getPriority();
                            int cat2 = (t1.getParentId().equals(0)) ?
                                    t1.getPriority() * 1000 :
                                    getCategoryFromList(t1.getParentId(), result.getCategories()).getPriority() * 1000 + t1.getPriority();


                            return cat - cat2;
                        }
                    });
                }
                // Runs even when result or its categories are null, replacing the cache with an
                // empty list.
                saveCategories(list);

                if (result != null && result.getUserCreds() != null) {
                    ArrayList<UserCredAccountInfo> userCredAccountInfo = result.getUserCreds();
                    if (userCredAccountInfo != null && userCredAccountInfo.size() > 0) {
                        // Only the first credential entry is used: it sets the recommended login
                        // type, stores its id and sets the auth-close flag.
                        AppPreferences.getInstance().setRecommendsLoginType(LoginExternalType.fromString(userCredAccountInfo.get(0).getType()));
                        AppPreferences.getInstance().putString("recommends_user_id_v.1", userCredAccountInfo.get(0).getId());
                        AppPreferences.getInstance().setAuthCloseClicked(true);
                    }
                }

                if (listener != null) {
                    // isEdited comes from the edit step, not from account info.
                    listener.onUpdated(isEdited);
                }
            }

            @Override
            public void onError(BaseResponse result) {
                Log.d(TAG, "getAccountInfo onError");
                if (listener != null) {
                    // The category cache is left unchanged on failure.
                    listener.onError();
                }
            }
        });
    }

    /**
     * Loads the pending lists from preferences before sending them. The sent ids are removed from
     * both lists and persisted only after the server accepts them, so a failed request keeps them
     * for the next attempt.
     */
    public void updateEdited(final UpdateListener listener) {
        getAddRemoveData();
        // Snapshots of what is being sent, so ids queued by saveAddRemoveData while the request is
        // in flight stay queued.
        final ArrayList<Integer> sentAdd = new ArrayList<>(mAddData);
        final ArrayList<Integer> sentRemove = new ArrayList<>(mRemoveData);
        updateEditCategories(new MailRuFeed.Callback<EditCategoriesResponse>() {
            @Override
            public void onSuccess(EditCategoriesResponse result) {
                Log.d(TAG, "editCategories success");
                if (mAddData != null) {
                    removeSent(mAddData, sentAdd);
                }
                if (mRemoveData != null) {
                    removeSent(mRemoveData, sentRemove);
                }
                saveArrayListToPrefs(ADD_LIST_STORAGE, mAddData);
                saveArrayListToPrefs(REMOVE_LIST_STORAGE, mRemoveData);

                if (listener != null) {
                    // result is null when updateEditCategories skipped the request, so edited is
                    // false then.
                    listener.onUpdated(result != null);
                }
            }

            @Override
            public void onError(BaseResponse result) {
                Log.d(TAG, "editCategories error");
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Edits are pushed before the list is fetched, so the refreshed categories include them. If
     * the edit step fails, the list is not fetched and listener only gets onError.
     */
    public void update(final UpdateListener listener) {
        Log.d(TAG, "UPDATE");
        updateEdited(new UpdateListener() {
            @Override
            public void onUpdated(boolean edited) {
                updateCategoriesList(edited, listener);
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Refills the existing mServerData rather than replacing it, so a list reference taken from
     * getCategories stays current. With duplicate ids, the index keeps the last position.
     */
    public void saveCategories(ArrayList<Category> categories) {
        Log.d("CategoriesStorage", "saveCategories");
        if (mServerData == null) {
            mServerData = new ArrayList<>();
        }
        else {
            mServerData.clear();
        }
        mServerData.addAll(categories);
        if (mServerDataIndex != null) {
            mServerDataIndex.clear();
        }
        else {
            mServerDataIndex = new HashMap<>();
        }
        for (int i = 0; i < mServerData.size(); i++) {
            mServerDataIndex.put(mServerData.get(i).getId(), i);
        }
        saveArrayListToPrefs(CATEGORIES_STORAGE, mServerData);
    }

    /**
     * Returns null for id 0 (the parentId of roots), for an empty cache and for unknown ids. The
     * getCategories call loads the cache and index from preferences if needed.
     */
    public Category getCategoryById(int id) {
        Category out = null;
        if (id != 0 && getInstance().getCategories() != null && getInstance().getCategories().size() > 0) {
            Integer index = mServerDataIndex.get(id);
            if (index != null) {
                out = mServerData.get(index);
            }
        }
        return out;
    }

    /**
     * Loaded from preferences only while mServerData is null; returns null if nothing was stored,
     * and the same list instance afterwards.
     */
    public ArrayList<Category> getCategories() {
        if (mServerData == null) {
            mServerData = getArrayListFromPrefs(CATEGORIES_STORAGE, new TypeToken<ArrayList<Category>>(){}.getType());
            if (mServerData != null) {
                mServerDataIndex = new HashMap<>();
                for (int i = 0; i < mServerData.size(); i++) {
                    mServerDataIndex.put(mServerData.get(i).getId(), i);
                }
            }
        }
        return mServerData;
    }

    /**
     * Appends in memory only, with no duplicate check and no saving. Because it makes mAddData
     * non-null, a later getAddRemoveData keeps this list and does not read ADD_LIST_STORAGE.
     */
    public void putAddData(ArrayList<Integer> addArray){
        if(mAddData == null){
            mAddData = new ArrayList<>();
        }
        mAddData.addAll(addArray);
    }

    /**
     * list is the full set of selected child category ids. getCategories and getAddRemoveData must
     * have run first so that mServerData and both queues are non-null. Root categories are
     * skipped.
     */
    public void saveAddRemoveData(ArrayList<Integer> list) {
        Log.d("CategoriesStorage", list.size() + " = " + list.toString());
        for (Category category : mServerData) {
            if (!category.getParentId().equals(0)) {
                // Example: child 7 is subscribed but missing from list, so 7 joins the remove
                // queue, leaves the add queue and has its flag cleared; a child that is
                // unsubscribed but in list goes the other way. remove takes the Integer id, so it
                // removes by value, not by position.
                if (category.isSubscribed() && !list.contains(category.getId())) {
                    mRemoveData.add(category.getId());
                    mAddData.remove(category.getId());
                    Log.d("CategoriesStorage", "add " + category.getId() + " to removelist ");
                    category.setSubscribed(null);
                }
                else if (!category.isSubscribed() && list.contains(category.getId())) {
                    mAddData.add(category.getId());
                    mRemoveData.remove(category.getId());
                    Log.d("CategoriesStorage", "add " + category.getId() + " to addlist ");
                    category.setSubscribed(true);
                }
            }
        }
        // Persists the changed subscription flags together with the category cache.
        saveArrayListToPrefs(CATEGORIES_STORAGE, mServerData);
        saveArrayListToPrefs(ADD_LIST_STORAGE, mAddData);
        saveArrayListToPrefs(REMOVE_LIST_STORAGE, mRemoveData);
    }

    /**
     * Each queue is read only while it is still null, and missing data gives an empty list, so
     * afterwards both are non-null.
     */
    public void getAddRemoveData(){
        Log.d("CategoriesStorage", "getAddRemoveData");
        Type type = new TypeToken<ArrayList<Integer>>(){}.getType();
        if(mAddData == null){
            mAddData = getArrayListFromPrefs(ADD_LIST_STORAGE, type);
            if(mAddData == null){
                mAddData = new ArrayList<>();
            }
        }
        if(mRemoveData == null){
            mRemoveData = getArrayListFromPrefs(REMOVE_LIST_STORAGE, type);
            if(mRemoveData == null){
                mRemoveData = new ArrayList<>();
            }
        }
    }

    /**
     * Uses the in-memory queue only, which is null until getAddRemoveData or putAddData has run.
     */
    public String getAddDataAsString() {
        return getIntArrayAsString(mAddData);
    }

    public String getRemoveDataAsString() {
        return getIntArrayAsString(mRemoveData);
    }

    /**
     * getAddRemoveData runs first so both queues exist before they are cleared; all three stores
     * end up empty.
     */
    public void clear() {
        ArrayList<Category> list = new ArrayList<>();
        saveCategories(list);
        getAddRemoveData();
        mAddData.clear();
        mRemoveData.clear();
        saveArrayListToPrefs(ADD_LIST_STORAGE, mAddData);
        saveArrayListToPrefs(REMOVE_LIST_STORAGE, mRemoveData);
    }

}
