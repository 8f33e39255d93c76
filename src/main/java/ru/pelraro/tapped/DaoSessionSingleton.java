/*
 * Keeps one greenDAO session over the local "stat-db" SQLite database and uses it to store and
 * read two kinds of logged events. The single instance is built by a static initializer when the
 * class loads. Building it opens or creates the database through the application context, so that
 * context must already be available. Saves go through small AsyncTask subclasses whose
 * doInBackground inserts a new entity through the shared session. Reads and deleteAll calls run on
 * whatever thread calls them.
 */
package ru.pelraro.tapped;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import greendao.DaoMaster;
import greendao.DaoSession;
import greendao.EventEntity;
import greendao.FlurryEventEntity;

import java.util.List;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.retrofit.model.Document;

public class DaoSessionSingleton {
    private DaoSession mDaoSession;
    private static DaoSessionSingleton mInstance = null;

    /**
     * Never null once the class has loaded, because the static block below fills the field before
     * any caller can reach this method.
     */
    public static DaoSessionSingleton getInstance() {
        return mInstance;
    }

    static {
        mInstance = new DaoSessionSingleton();
    }

    private DaoSessionSingleton() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ThisApplication.getContext(), "stat-db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

    /**
     * A null document is dropped silently; otherwise its toJson() text becomes the stored item.
     */
    public void saveEvent(String action, Document document) {
        if (document != null) {
            saveEvent(action, document.toJson());
        }
    }

    public void saveEvent(String action, String information) {
        // Returns at once and the insert happens later on a background thread, so a getEvents()
        // call made right after may not include this event yet.
        new SaveEventTask(action, information).execute();
    }

    public void clearEvents() {
        mDaoSession.getEventEntityDao().deleteAll();
        Log.d("LOGGER_EVENTS", "ALL EVENTS CLEARED");
    }

    public List<EventEntity> getEvents() {
        return mDaoSession.getEventEntityDao().queryBuilder().list();
    }

    public void saveFlurryEvent(String name, String parameterKey, String parameterValue) {
        new SaveFlurryEventAsyncTask(name, parameterKey, parameterValue).execute();
    }

    public List<FlurryEventEntity> getFlurryEvents() {
        return mDaoSession.getFlurryEventEntityDao().queryBuilder().list();
    }


    public void clearFlurryEvents() {
        mDaoSession.getFlurryEventEntityDao().deleteAll();
    }

    class SaveEventTask extends AsyncTask<Void, Void, Void> {
        private String action;
        private String information;

        public SaveEventTask(String action, String information) {
            this.action = action;
            this.information = information;
        }

        @Override
        protected Void doInBackground(Void... params) {
            EventEntity eventEntity = new EventEntity();
            eventEntity.setAction(action);
            // The time is taken when the background task runs, in milliseconds since the epoch,
            // not when saveEvent was called.
            eventEntity.setTime(System.currentTimeMillis());
            eventEntity.setItem(information);
            mDaoSession.insert(eventEntity);
            return null;
        }
    }

    class SaveFlurryEventAsyncTask extends AsyncTask<Void, Void, Void> {
        String title;
        String key;
        String value;

        public SaveFlurryEventAsyncTask(String title, String key, String value) {
            this.title = title;
            this.key = key;
            this.value = value;
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Unlike EventEntity, no time is recorded here, only the name, key and value.
            FlurryEventEntity eventEntity = new FlurryEventEntity();
            eventEntity.setName(title);
            eventEntity.setKey(key);
            eventEntity.setValue(value);
            mDaoSession.insert(eventEntity);
            return null;
        }
    }
}
