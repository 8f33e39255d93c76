package ru.pelraro.amigo.mrb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UrlResolver;

/**
 * The MRB part of the install-referrer broadcast (TrackingReceiver): the "gp" parameter of the
 * referrer, e.g. "utm_source=partner&gp=123456", is the MRDS gp that UrlResolver settles. A
 * referrer without one leaves the gp to AdWords.
 */
public class MrbReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        for (String param : referrer.split("&")) {
            if (param.startsWith("gp=") && param.length() > 3) {
                UrlResolver.onMrdsGpReceived(context, param.substring(3));
                return;
            }
        }
    }
}
