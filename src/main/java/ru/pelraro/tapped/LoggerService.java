/*
 * Runs a java.util.Timer for as long as the service lives and, on the timer's own thread, asks
 * WebLogger to send statistics. The timer starts in onCreate and is cancelled in onDestroy;
 * starting and binding the service only write log lines.
 */
package ru.pelraro.tapped;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.tapped.retrofit.WebLogger;

public class LoggerService extends Service {

    final String LOG_TAG = "LOGGER_SERVICE";
    private Timer mTimer;
    private SendStatTimerTask mSendStatTimerTask;

    @Override
    public void onCreate() {
        super.onCreate();

        mTimer = new Timer();
        mSendStatTimerTask = new SendStatTimerTask();
        // The first run comes after 100 ms, then one every 2 * 60 * 1000 = 120000 ms, which is
        // every two minutes.
        mTimer.schedule(mSendStatTimerTask, 100, 2 * 60 * 1000);
        Log.d(LOG_TAG, "onCreate");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // it is started again.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops all future runs of the statistics task.
        if(mTimer != null) mTimer.cancel();

        Log.d(LOG_TAG, "onDestroy");
    }

    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return null;
    }

    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    class SendStatTimerTask extends TimerTask {


        @Override
        public void run() {
            WebLogger.getInstance().sendStat(null);
        }
    }

}
