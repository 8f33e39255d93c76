/*
 * Singleton client for a notification statistics service. One RestAdapter and its generated
 * SiliconeServerInterface are built when the class loads, with an interceptor that adds a
 * User-Agent header. Each public action method builds a request model and hands it to a new
 * CallbackRequestTask. That task runs the blocking Retrofit call on a background thread and
 * reports to the caller's Callback on the main thread. The Request object passed to each task
 * selects which interface method gets called.
 */
package ru.pelraro.tapped.retrofit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.retrofit.model.SiliconeLogin;
import ru.pelraro.tapped.retrofit.model.SiliconeNotificationAction;
import ru.pelraro.tapped.retrofit.model.SiliconeRegister;
import ru.pelraro.tapped.retrofit.model.WebLoggerResponse;

/**
 * Сервер для отправки статистики по нотификации.
 */
public class SiliconeNotificationServer {

    @SuppressWarnings("FieldCanBeLocal")
    private static final String ENDPOINT = "https://notifications.example/";

    /**
     * From CallbackRequestTask, onSuccess receives the response status, which may be null, and
     * onError always receives null.
     */
    public interface Callback<T> {

        public void onSuccess(T result);

        public void onError(T result);
    }

    /**
     * Сервер для rest-запросов
     */
    private RestAdapter mRestAdapter;

    private SiliconeServerInterface mInterface;

    /**
     * Created eagerly in the static block, so the adapter and interface exist before getInstance
     * can be called.
     */
    private static SiliconeNotificationServer mInstance;

    static {
        mInstance = new SiliconeNotificationServer();
    }

    public static SiliconeNotificationServer getInstance() {
        return mInstance;
    }

    private SiliconeNotificationServer() {
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    // Runs before every request; if the package lookup throws
                    // NameNotFoundException, the request is still sent, just without the header.
                    @Override
                    public void intercept(RequestFacade request) {
                        // add user agent header
                        try {
                            PackageInfo pInfo = ThisApplication.getContext().getPackageManager().getPackageInfo(ThisApplication.getContext().getPackageName(), 0);
                            // For example, a versionName of "3.2" yields the header value
                            // "amigo-mobile/3.2".
                            request.addHeader("User-Agent", "amigo-mobile/" + pInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.HEADERS)
                .build();
        // The generated methods return values directly, so they block and must be called off the
        // main thread; this is why every call goes through a CallbackRequestTask.
        mInterface = mRestAdapter.create(SiliconeServerInterface.class);
    }

    /**
     * Posts the status to the activity endpoint and reports the server's status string through
     * callback.
     */
    public void actionAppActivity(String userHash, String status, final Callback<String> callback) {
        SiliconeNotificationAction action = new SiliconeNotificationAction(userHash).setAppActivityStatus(status);

        CallbackRequestTask<SiliconeNotificationAction> callbackRequestTask =
                new CallbackRequestTask<SiliconeNotificationAction>(action,
                        callback,
                        new Request<WebLoggerResponse, SiliconeNotificationAction>() {
                            @Override
                            public WebLoggerResponse method(SiliconeNotificationAction requestBody) {
                                return mInterface.action(requestBody);
                            }
                        });
        // An AsyncTask instance can be executed only once, so each call creates a new task.
        callbackRequestTask.execute();
    }

    /**
     * Uses the same activity endpoint as actionAppActivity; only the fields set on the model
     * differ.
     */
    public void actionNotificationActivity(String userHash, String notifyStatus, String serverNotificationId, String type, final Callback<String> callback) {
        SiliconeNotificationAction action = new SiliconeNotificationAction(userHash).setNotifyStatus(notifyStatus, serverNotificationId, type);

        CallbackRequestTask<SiliconeNotificationAction> callbackRequestTask =
                new CallbackRequestTask<SiliconeNotificationAction>(action,
                        callback,
                        new Request<WebLoggerResponse, SiliconeNotificationAction>() {
                            @Override
                            public WebLoggerResponse method(SiliconeNotificationAction requestBody) {
                                return mInterface.action(requestBody);
                            }
                        });
        callbackRequestTask.execute();
    }

    public void register(String userHash, String regId, String hardwareId, final Callback<String> callback) {
        SiliconeRegister register = new SiliconeRegister(userHash, regId, hardwareId);
        CallbackRequestTask<SiliconeRegister> callbackRequestTask =
                new CallbackRequestTask<SiliconeRegister>(register,
                        callback,
                        new Request<WebLoggerResponse, SiliconeRegister>() {
                            @Override
                            public WebLoggerResponse method(SiliconeRegister requestBody) {
                                return mInterface.register(requestBody);
                            }
                        });
        callbackRequestTask.execute();
    }

    public void login(String userHash, String login, String password, final Callback<String> callback) {
        SiliconeLogin siliconeLogin = new SiliconeLogin(userHash, login, password);
        CallbackRequestTask<SiliconeLogin> callbackRequestTask =
                new CallbackRequestTask<SiliconeLogin>(siliconeLogin,
                        callback,
                        new Request<WebLoggerResponse, SiliconeLogin>() {
                            @Override
                            public WebLoggerResponse method(SiliconeLogin requestBody) {
                                return mInterface.login(requestBody);
                            }
                        });
        callbackRequestTask.execute();
    }

    /**
     * Holds the request body, the callback and the call to make; result and errorBoolean are
     * written in doInBackground and read in onPostExecute.
     */
    class CallbackRequestTask<T> extends AsyncTask<Void, Void, Void> {
        T action;
        Callback<String> callback;
        Request<WebLoggerResponse, T> request;
        boolean errorBoolean = false;
        String result = null;

        public CallbackRequestTask(T action, Callback<String> callback, Request<WebLoggerResponse, T> request) {
            this.action = action;
            this.callback = callback;
            this.request = request;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Performs the blocking network call on the background thread.
                WebLoggerResponse response = request.method(action);
                // A null response still counts as success, with a null result.
                result = (response != null) ? response.status : null;
            } catch (RetrofitError retrofitError) {
                retrofitError.printStackTrace();
                errorBoolean = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // callback is used without a null check, so callers must pass a non-null one.
            if (!errorBoolean) {
                callback.onSuccess(result);
            } else {
                callback.onError(null);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Adapts one interface method into a generic call so a single task class serves every
     * endpoint; T is the response type and P is the body type.
     */
    public interface Request<T, P> {
        T method(P requestBody);
    }
}
