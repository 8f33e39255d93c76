package ru.pelraro.amigo.base;

import android.support.v7.app.AppCompatActivity;

import unnamed.AnalyticsTracker;

/**
 * Base of the secondary screens: an AppCompat activity, so its theme must be an AppCompat one,
 * with the app's analytics at hand.
 */
public class BaseActivity extends AppCompatActivity {

    public AnalyticsTracker getTracker() {
        return AnalyticsTracker.getInstance();
    }
}
