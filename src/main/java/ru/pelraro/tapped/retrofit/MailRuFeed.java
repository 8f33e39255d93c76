/*
 * Wraps the feed HTTP API in one shared instance. Each public method builds a GetRequestParams and
 * hands it to GetRequestAsyncTask. The task makes the blocking Retrofit call in the background,
 * converts the JSON with the shared Gson into the response class of the query type, and reports
 * back through Callback. Session-bound requests go through getSessionRequest, which on an API
 * error logs in again, restores the category selection and retries once. getLogin merges
 * overlapping logins through a shared set of waiting callbacks. Feed calls first sync bookmark and
 * category edits through their storages before asking for recommendations.
 */
package ru.pelraro.tapped.retrofit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.prefs.BookmarksStorage;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.prefs.OldCategoriesStorage;
import ru.pelraro.tapped.retrofit.enums.ErrorCode;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;
import ru.pelraro.tapped.retrofit.enums.Preset;
import ru.pelraro.tapped.retrofit.enums.QueryType;
import ru.pelraro.tapped.retrofit.model.AccountInfoResponse;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.Document;
import ru.pelraro.tapped.retrofit.model.EditBookmarksResponse;
import ru.pelraro.tapped.retrofit.model.EditCategoriesResponse;
import ru.pelraro.tapped.retrofit.model.FeedResponse;
import ru.pelraro.tapped.retrofit.model.GlobalSettingsResponse;
import ru.pelraro.tapped.retrofit.model.LoginResponse;
import ru.pelraro.tapped.retrofit.model.UnlinkAccountResponse;

import unnamed.AppPreferences;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.PushRegistrar;

public class MailRuFeed
{
    /**
     * Base URL given to the RestAdapter; every request made through mMailRuFeedInterface goes to
     * this host.
     */
    private static final String ENDPOINT = "https://feed-api.example/";

    private RestAdapter mRestAdapter;
    private MailRuFeedInterface mMailRuFeedInterface;

    /**
     * Shared by the Retrofit converter and by GetRequestAsyncTask, which turns the raw JsonObject
     * into the typed response, so both paths use the Document deserializer.
     */
    private Gson mGson;
    /**
     * Built when the class loads, so the application context from ThisApplication.getContext() must already
     * be available by then.
     */
    private static MailRuFeed mInstance = new MailRuFeed();

    private MailRuFeed()
    {
        OkHttpClient okHttpClient = new OkHttpClient();

        // Cookies are kept in a PersistentCookieStore built on the application context and sent
        // back on later requests. ACCEPT_ALL takes cookies from every response regardless of
        // domain.
        okHttpClient.setCookieHandler(new CookieManager(new PersistentCookieStore(ThisApplication.getContext()),
                CookiePolicy.ACCEPT_ALL));

        // A call that takes longer than 10 seconds to connect or to read fails with a
        // RetrofitError, which GetRequestAsyncTask reports as onError(null).
        okHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);

        mGson = new GsonBuilder()
                .registerTypeAdapter(Document.class, new DocumentDeserializer())
                .create();

        OkClient okClient = new OkClient(okHttpClient);
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setClient(okClient)
                .setConverter(new GsonConverter(mGson))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        try {
                            PackageInfo packageInfo = ThisApplication.getContext().getPackageManager().getPackageInfo(ThisApplication.getContext().getPackageName(), 0);
                            String version = packageInfo.versionName;
                            request.addHeader("User-Agent", "amigo-mobile/" + version);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE).build();
        mMailRuFeedInterface = mRestAdapter.create(MailRuFeedInterface.class);

    }

    public static synchronized MailRuFeed getInstance()
    {
        return mInstance;
    }

    /**
     * Blocking call whose arguments are passed by position. They must stay in the order of the
     * getFeed parameters, since all are Strings and a swap would still compile. Only
     * GetRequestAsyncTask.doInBackground calls it, which keeps network I/O off the main thread.
     */
    private JsonObject getRequest(GetRequestParams getRequestParams)
    {
        return mMailRuFeedInterface.getFeed(getRequestParams.getQueryType().toString(),
                getRequestParams.getSession(), getRequestParams.getCategories(),
                getRequestParams.getAddList(), getRequestParams.getRemoveList(),
                getRequestParams.getPreset(), getRequestParams.getQ(), getRequestParams.getN(),
                getRequestParams.getDocId(), getRequestParams.getGender(), getRequestParams.getAge(),
                getRequestParams.getExternalId(), getRequestParams.getExternalType(),
                getRequestParams.getCode(), getRequestParams.getDebugstepan(),
                getRequestParams.getDisableCookies(), getRequestParams.getReset());
    }

    /**
     * Used for requests that need a valid session, and successes pass straight through. A response
     * whose error code is not SUCCESS triggers a login, a restore of the saved category selection,
     * an upload of the category edits and then one retry through getRequest. That retry's failure
     * goes straight to the caller, so there is no loop. A null error, as after a RetrofitError,
     * skips the login and reaches the caller unchanged.
     */
    private <T extends BaseResponse> void getSessionRequest(final GetRequestParams getRequestParams, final Callback<T> callback)
    {
        // Logs the query type with a new Throwable so the debug log shows the stack of whoever
        // started the request; nothing is thrown.
        Log.d("REQUEST_STACKTRACE", getRequestParams.getQueryType().toString(), new Throwable());

        new GetRequestAsyncTask<T>(getRequestParams, new Callback<T>() {

            @Override
            public void onSuccess(T feedResponse) {
                callback.onSuccess(feedResponse);
            }

            @Override
            public void onError(final BaseResponse baseErrorResponse) {
                // the API answered with an error code: log in again and retry the request
                if(baseErrorResponse != null && !ErrorCode.SUCCESS.equals(baseErrorResponse.getErrorCode()))
                    getLogin(LoginExternalType.DEFAULT, null, new Callback<LoginResponse>() {
                        @Override
                        public void onSuccess(LoginResponse loginResponse) {

                            // Categories saved in OldCategoriesStorage are queued as additions
                            // when there are any. Otherwise nine fixed values are queued, so the
                            // re-login always ends with a non-empty addition list.
                            ArrayList<Integer> oldCategories = OldCategoriesStorage.getInstance().getChecked();
                            if (oldCategories != null && oldCategories.size() > 0) {
                                CategoriesStorage.getInstance().putAddData(oldCategories);
                            } else {
                                ArrayList<Integer> categories = new ArrayList<Integer>();
                                categories.add(60);
                                categories.add(55);
                                categories.add(43);
                                categories.add(31);
                                categories.add(23);
                                categories.add(17);
                                categories.add(12);
                                categories.add(9);
                                categories.add(4);
                                CategoriesStorage.getInstance().putAddData(categories);
                            }
                            // The old selection is dropped once queued, so a later re-login falls
                            // back to the fixed list unless OldCategoriesStorage is filled again.
                            OldCategoriesStorage.getInstance().clear();
                            // The retry waits for the category edit to be pushed. If that push
                            // fails, the caller gets the original API error, not a storage error.
                            CategoriesStorage.getInstance().updateEdited(new CategoriesStorage.UpdateListener() {
                                @Override
                                public void onUpdated(boolean hasChanges) {
                                    getRequest(getRequestParams, callback);
                                }

                                @Override
                                public void onError() {
                                    callback.onError(baseErrorResponse);
                                }
                            });
                        }

                        @Override
                        public void onError(BaseResponse loginErrorResponse) {
                            // A failed login also reports the original request's error rather than
                            // the login's own error.
                            callback.onError(baseErrorResponse);
                        }
                    });
                else
                    callback.onError(baseErrorResponse);
            }
        }).execute();
    }

    /**
     * Plain request with no re-login on error. Used for the login itself, global settings, account
     * unlinking and the single retry inside getSessionRequest.
     */
    private <T extends BaseResponse> void getRequest(final GetRequestParams getRequestParams, final Callback<T> callback)
    {
        new GetRequestAsyncTask<T>(getRequestParams, callback).execute();
    }

    public void getNewBookmarks(Preset preset, Callback<FeedResponse> callback)
    {
        getBookmarks(true, preset, callback);
    }

    public void getNextBookmarks(Preset preset, Callback<FeedResponse> callback)
    {
        getBookmarks(false, preset, callback);
    }

    /**
     * reset true sends reset=1 to restart the bookmark list, while false omits the parameter to
     * fetch the following batch. Each request asks for n=10.
     */
    private void getBookmarks(boolean reset, Preset preset, Callback<FeedResponse> callback) {
        getSessionRequest(new GetRequestParams(QueryType.BOOKMARK_LIST).setN(10).setPreset(preset).setReset(reset), callback);
    }

    public void getAccountInfo(Callback<AccountInfoResponse> callback)
    {
        getSessionRequest(new GetRequestParams(QueryType.ACCOUNT_INFO), callback);
    }

    private void getRecommends(Preset preset, Callback<FeedResponse> callback)
    {
        getSessionRequest(new GetRequestParams(QueryType.RECOMMENDS).setN(10).setPreset(preset), callback);
    }


    /**
     * Callbacks waiting for the login in progress; an empty set means no login request is running.
     * As a HashSet, it notifies the same callback object only once even if it was added twice.
     */
    private Set<Callback<LoginResponse>> mLoginCallbackSet = new HashSet<Callback<LoginResponse>>();

    public void getLogin(final LoginExternalType loginExternalType, String code, Callback<LoginResponse> callback)
    {
        // only the first caller starts a login request; later callers wait for its result
        boolean needToProceed = mLoginCallbackSet.isEmpty();
        mLoginCallbackSet.add(callback);
        if(needToProceed)
        {
            // Only one LOGIN request is sent at a time. On success or failure every waiting
            // callback is drained from the set, which leaves it empty so the next getLogin starts
            // a fresh request.
            getRequest(new GetRequestParams(QueryType.LOGIN).setExternalType(loginExternalType).setCode(code), new Callback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse loginResponse) {

                    // Local bookmark and category state is cleared before any waiter runs. Their
                    // follow-up work, such as the category restore in getSessionRequest, therefore
                    // starts from empty storages.
                    BookmarksStorage.getInstance().clear();
                    CategoriesStorage.getInstance().clear();
                    // A fresh iterator is taken on each pass and the element is removed before its
                    // callback runs, so no iterator is used after the set changes. The loop ends
                    // when the set is empty.
                    while (mLoginCallbackSet.iterator().hasNext()) {
                        Callback loginSetCallback = (Callback<LoginResponse>) mLoginCallbackSet.iterator().next();
                        mLoginCallbackSet.remove(loginSetCallback);
                        // Stores the user hash from the login and marks it as not yet sent.
                        // PushRegistrar.loginToServer is called only when both a stored user hash
                        // and a push registration id are present.
                        AppPreferences.getInstance().setRecommendsUserHash(loginResponse.getUserHash());
                        AppPreferences.getInstance().setUserHashSent(false);
                        String userhash = AppPreferences.getInstance().getRecommendsUserHash();
                        String pushRegId = AppPreferences.getInstance().getNotifRegId();
                        if (userhash != null && pushRegId != null) {
                            PushRegistrar.loginToServer(pushRegId);
                        }
                        loginSetCallback.onSuccess(loginResponse);
                    }
                }

                @Override
                public void onError(BaseResponse baseErrorResponse) {
                    while (mLoginCallbackSet.iterator().hasNext()) {
                        Callback loginSetCallback = (Callback<LoginResponse>) mLoginCallbackSet.iterator().next();
                        mLoginCallbackSet.remove(loginSetCallback);
                        loginSetCallback.onError(baseErrorResponse);
                    }
                }
            });
        }
    }

    /**
     * Syncs bookmarks, then refreshes categories with update, then fetches recommendations in that
     * order. A failure of either storage reaches the caller as onError(null), with no response
     * object.
     */
    public void getNew(final Preset preset, final Callback<FeedResponse> callback)
    {
        BookmarksStorage.getInstance().update(new BookmarksStorage.UpdateListener() {
            @Override
            public void onUpdated(boolean hasChanges) {
                CategoriesStorage.getInstance().update(new CategoriesStorage.UpdateListener() {
                    @Override
                    public void onUpdated(boolean hasChanges) {
                        getRecommends(preset, callback);
                    }

                    @Override
                    public void onError() {
                        callback.onError(null);
                    }
                });
            }

            @Override
            public void onError() {
                callback.onError(null);
            }
        });
    }

    /**
     * Same chain as getNew, except that categories go through updateEdited instead of update.
     */
    public void getNext(final Preset preset, final Callback<FeedResponse> callback)
    {
        BookmarksStorage.getInstance().update(new BookmarksStorage.UpdateListener() {
            @Override
            public void onUpdated(boolean hasChanges) {
                CategoriesStorage.getInstance().updateEdited(new CategoriesStorage.UpdateListener() {
                    @Override
                    public void onUpdated(boolean hasChanges) {
                        getRecommends(preset, callback);
                    }

                    @Override
                    public void onError() {
                        callback.onError(null);
                    }
                });
            }

            @Override
            public void onError() {
                callback.onError(null);
            }
        });
    }

    /**
     * The add and remove lists are read from CategoriesStorage as strings when the request is
     * built, not when it is sent.
     */
    public void putEditCategories(Callback<EditCategoriesResponse> callback)
    {
        getSessionRequest(new GetRequestParams(QueryType.EDIT_CATEGORIES).
                setAddList(CategoriesStorage.getInstance().getAddDataAsString()).
                setRemoveList(CategoriesStorage.getInstance().getRemoveDataAsString()), callback);
    }

    public void putEditBookmarks(Callback<EditBookmarksResponse> callback)
    {
        // Bookmark additions and removals are taken from BookmarksStorage at build time and sent
        // as add_list and remove_list; an API error triggers the re-login retry.
        getSessionRequest(new GetRequestParams(QueryType.EDIT_BOOKMARKS).
                setAddList(BookmarksStorage.getInstance().getAddDataAsString()).
                setRemoveList(BookmarksStorage.getInstance().getRemoveDataAsString()), callback);
    }

    public  void getGlobalSettings(Callback<GlobalSettingsResponse> callback)
    {
        getRequest(new GetRequestParams(QueryType.GLOBAL_SETTINGS), callback);
    }

    public void unlinkAccount(LoginExternalType type, Callback<UnlinkAccountResponse> callback)
    {
        // external_id stays null and is therefore left out of the query, so only the account type
        // is sent. No re-login is attempted on error.
        getRequest(new GetRequestParams(QueryType.UNLINK_ACCOUNT).setExternalId(null).
                setExternalType(type), callback);
    }

    /**
     * Carries exactly one request and its result. The blocking call and JSON conversion happen on
     * a background thread, and the callback is invoked from onPostExecute.
     */
    class GetRequestAsyncTask<T extends BaseResponse> extends AsyncTask<Void,Void,Void>
    {
        GetRequestParams params;
        T result = null;
        Callback<T> callback;

        public GetRequestAsyncTask(GetRequestParams params, Callback<T> callback)
        {
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                JsonObject jsonObject = getRequest(params);
                // QueryType.getClazz decides which BaseResponse subclass the JSON becomes. The
                // cast to T is unchecked, so that class must match the type the callback expects.
                result = (T) mGson.fromJson(jsonObject, params.getQueryType().getClazz());
            }
            catch (RetrofitError e)
            {
                // a failed request leaves result null and is reported through onError
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onSuccess requires both a parsed result and a SUCCESS error code. Anything else goes
            // to onError, with null when the request failed before a response was parsed.
            if(result != null && ErrorCode.SUCCESS.equals(result.getErrorCode()))
                callback.onSuccess(result);
            else
                callback.onError(result);
        }
    }

    /**
     * Holds every query parameter as a String, where null means the parameter is omitted. All
     * setters except setSession return this for chaining.
     */
    class GetRequestParams
    {
        QueryType queryType;

        String session;
        String categories;
        String preset;
        String q;
        String n;
        String docId;
        String gender;
        String age;
        String addList;
        String removeList;
        String externalType;
        String externalId;
        String code;
        String debugstepan;
        String disableCookies;
        String reset;

        public GetRequestParams(QueryType queryType)
        {
            this.queryType = queryType;
        }

        public QueryType getQueryType() {
            return queryType;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public String getSession() {
            return session;
        }

        public String getCategories() {
            return categories;
        }

        public GetRequestParams setCategories(String categories) {
            this.categories = categories;
            return this;
        }

        public String getPreset() {
            return preset;
        }

        /**
         * Stores the enum's toString as the preset value; a null preset throws
         * NullPointerException.
         */
        public GetRequestParams setPreset(Preset preset) {
            this.preset = preset.toString();
            return this;
        }

        public String getQ() {
            return q;
        }

        public GetRequestParams setQ(String q) {
            this.q = q;
            return this;
        }

        public String getN() {
            return n;
        }

        /**
         * Stored as its decimal text, so 10 becomes "10".
         */
        public GetRequestParams setN(int n) {
            this.n = n + "";
            return this;
        }

        public String getDocId() {
            return docId;
        }

        public GetRequestParams setDocId(String docId) {
            this.docId = docId;
            return this;
        }

        public String getGender() {
            return gender;
        }

        public GetRequestParams setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public String getAge() {
            return age;
        }

        public GetRequestParams setAge(String age) {
            this.age = age;
            return this;
        }

        public String getDebugstepan() {
            setDebugstepan(false);
            return debugstepan;
        }

        public GetRequestParams setDebugstepan(boolean debugstepan) {
            this.debugstepan = debugstepan ? "1" : null;
            return this;
        }

        public String getDisableCookies() {
            return disableCookies;
        }

        /**
         * true is sent as no_cookies=1; false stores null so the parameter is left out.
         */
        public GetRequestParams setDisableCookies(boolean disableCookies) {
            this.disableCookies = disableCookies ? "1" : null;
            return this;
        }

        public String getReset() {
            return reset;
        }

        /**
         * true is sent as reset=1; false stores null so the request carries no reset parameter at
         * all.
         */
        public GetRequestParams setReset(boolean reset) {
            this.reset = reset ? "1" : null;
            return this;
        }

        public String getAddList() {
            return addList;
        }

        public GetRequestParams setAddList(String addList) {
            this.addList = addList;
            return this;
        }

        public String getRemoveList() {
            return removeList;
        }

        public GetRequestParams setRemoveList(String removeList) {
            this.removeList = removeList;
            return this;
        }

        public String getExternalType() {
            return externalType;
        }

        /**
         * Stores the enum's toString; a null type throws NullPointerException, so callers must
         * always pass a value.
         */
        public GetRequestParams setExternalType(LoginExternalType loginExternalType) {
            this.externalType = loginExternalType.toString();
            return this;
        }

        public String getExternalId() {
            return externalId;
        }

        public GetRequestParams setExternalId(String externalId) {
            this.externalId = externalId;
            return this;
        }

        public String getCode() {
            return code;
        }

        public GetRequestParams setCode(String code) {
            this.code = code;
            return this;
        }
    }

    /**
     * onError receives null when no response exists, either after a failed HTTP call or after a
     * failed storage update in getNew or getNext.
     */
    public interface Callback<T extends BaseResponse>
    {
        void onSuccess(T result);
        void onError(BaseResponse result);
    }

    /**
     * Registered for Document on the shared Gson and expects an object with type and content
     * members. Only type "document" yields a Document, parsed from content. Any other type or a
     * missing type yields null, so the field or list element becomes null instead of causing an
     * exception.
     */
    class DocumentDeserializer implements JsonDeserializer<Document> {

        private DocumentDeserializer() {}

        @Override
        public Document deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if(json != null && json.getAsJsonObject() != null && json.getAsJsonObject().get("type") != null) {
                String type = json.getAsJsonObject().get("type").getAsString();
                JsonElement content = json.getAsJsonObject().get("content");
                if (type.equals("document"))
                    return new GsonBuilder().create().fromJson(content, Document.class);
                else
                    return null;
            }
            else
                return null;
        }
    }

}
