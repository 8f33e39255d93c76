/*
 * Hands each referrer broadcast to the Google Analytics, MyTracker and MRB campaign receivers in
 * turn. It then keeps the intent's "referrer" extra in a static field and logs it.
 */
package ru.pelraro.amigo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.my.tracker.campaign.CampaignReceiver;

import ru.pelraro.amigo.mrb.MrbReferrerReceiver;

import unnamed.DebugLog;

/**
 * Класс для трекинга источников установок приложения.
 */
public class TrackingReceiver extends BroadcastReceiver
{

    /**
     * Reset to "" on each broadcast. It becomes null when the intent has extras but no referrer
     * string.
     */
    private static String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Обеспечение работы рефереального трекинга Google.
        CampaignTrackingReceiver gaReceiver = new CampaignTrackingReceiver();
        // Each receiver gets the same intent object in turn, so every tracker sees the same
        // extras.
        gaReceiver.onReceive(context, intent);

        // Обеспечение работы рефереального трекинга MyTracker.
        CampaignReceiver mtReceiver = new CampaignReceiver();
        mtReceiver.onReceive(context, intent);

        // Обеспечение работы рефереального трекинга MRB.
        MrbReferrerReceiver mrbReceiver = new MrbReferrerReceiver();
        mrbReceiver.onReceive(context, intent);

        Bundle extras = intent.getExtras();
        referrer = "";

        if (extras != null)
        {
            referrer = extras.getString("referrer");
        }
        DebugLog.debugLog("TrackingReceiver","Referer is: " + referrer);
    }
}
