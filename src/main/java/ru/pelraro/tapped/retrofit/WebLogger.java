/*
 * Singleton that uploads stored statistics events. sendStat starts a WebLoggerTask, which loads
 * pending events from DaoSessionSingleton on a background thread. The task sends them through
 * sendStatEvents and clears them only after that call returns without a RetrofitError. It then
 * reports a status or error reason to the LoggerListener on the main thread. sendStatEvents wraps
 * the events, together with the user hash and the app version, in a StatLog, and posts it through
 * the Retrofit interface.
 */
package ru.pelraro.tapped.retrofit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import greendao.EventEntity;

import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.DaoSessionSingleton;
import ru.pelraro.tapped.retrofit.model.StatLog;
import ru.pelraro.tapped.retrofit.model.WebLoggerResponse;

import unnamed.AppPreferences;

/**
 * Сервер для отправки статистики.
 */
public class WebLogger {

    /**
     * Names of event actions that are stored with logged events.
     */
    public static class EventAction {
        public static String VIEW_IN = "VIEW_IN";
        public static String VIEW_OUT = "VIEW_OUT";
        public static String OPEN = "OPEN";
        // лайк
        public static String LIKE = "LIKE";
        // сброс лайка
        public static String UNLIKE = "UNLIKE";
        // дизлайк
        public static String DISLIKE = "DISLIKE";
        // сброс дизлайка
        public static String UNDISLIKE = "UNDISLIKE";
        // поделиться
        public static String SHARE = "SHARE";
        public static String FAVORITES = "FAVORITES";
        public static String UNFAVORITES = "UNFAVORITES";
    }

    @SuppressWarnings("FieldCanBeLocal")
    private static final String ENDPOINT = "https://statlog.example/";
    private RestAdapter mRestAdapter;

    private LoggerInterface mLoggerInterface;

    private static WebLogger mInstance;

    static {
        mInstance = new WebLogger();
    }

    public static WebLogger getInstance() {
        return mInstance;
    }

    private WebLogger() {
        // Built like the notification client's adapter, but with FULL logging, which logs request
        // and response bodies as well as headers.
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // add user agent header
                        try {
                            PackageInfo pInfo = ThisApplication.getContext().getPackageManager()
                                    .getPackageInfo(ThisApplication.getContext().getPackageName(), 0);
                            request.addHeader("User-Agent", "amigo-mobile/" + pInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        mLoggerInterface = mRestAdapter.create(LoggerInterface.class);
    }

    /**
     * Посылаем статистику.
     *
     * @param listener колбек, в который вернется результат отправки.
     */
    public synchronized void sendStat(LoggerListener listener) {
        // synchronized covers only creating and starting the task, not the upload itself.
        WebLoggerTask webLoggerTask = new WebLoggerTask(listener);
        webLoggerTask.execute();
    }

    class WebLoggerTask extends AsyncTask<Void, Void, Void> {

        LoggerListener mListener;
        String mResult = null;
        /**
         * Every path through doInBackground assigns this flag before onPostExecute reads it.
         */
        Boolean mIsError = true;

        public WebLoggerTask(LoggerListener listener) {
            mListener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A null or empty list skips the network call and is reported as success with a null
            // status.
            List<EventEntity> events = DaoSessionSingleton.getInstance().getEvents();
            if (events != null && events.size() > 0) {
                try {
                    Log.d("LOGGER_EVENTS", "SENDING " + events.size() + " EVENTS");
                    mResult = WebLogger.getInstance().sendStatEvents(events);
                    Log.d("LOGGER_EVENTS", "SENDED");
                    mIsError = false;
                    // Events are cleared only after a send that returned normally, so a failed
                    // batch stays stored for the next sendStat.
                    DaoSessionSingleton.getInstance().clearEvents();
                } catch (RetrofitError retrofitError) {
                    retrofitError.printStackTrace();
                    Log.d("LOGGER_EVENTS", "NOT SENDED");
                    mIsError = true;
                    // On an HTTP error the reason phrase, for example "Not Found" for a 404, goes
                    // to onError; a failure with no response gives null.
                    mResult = retrofitError.getResponse() != null ? retrofitError.getResponse().getReason() : null;
                }
            } else {
                mResult = null;
                mIsError = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The listener is optional; with null, the upload and clearing still happen.
            if (mListener != null) {
                if (mIsError) {
                    mListener.onError(mResult);
                } else {
                    mListener.onSuccess(mResult);
                }
            }
        }
    }

    /**
     * Blocks on the network, so it must run off the main thread. If the package lookup fails,
     * version stays null and the events are sent anyway.
     */
    public String sendStatEvents(List<EventEntity> events) {
        String version = null;
        try {
            PackageInfo pInfo = ThisApplication.getContext().getPackageManager()
                    .getPackageInfo(ThisApplication.getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        WebLoggerResponse response =  mLoggerInterface.sendStat(new StatLog(AppPreferences.getInstance().getRecommendsUserHash(),
                "AMIGO-MOB",
                "v4",
                version,
                events));
        // Returns the server's status field, or null when the response body is null.
        return response != null ? response.status : null;
    }

    /**
     * onSuccess receives the server status, or null when there was nothing to send; onError
     * receives the HTTP reason or null.
     */
    public interface LoggerListener {

        public void onSuccess(String status);

        public void onError(String status);
    }
}
