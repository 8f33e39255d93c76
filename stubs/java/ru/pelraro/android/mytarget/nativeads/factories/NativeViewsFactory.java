// Stand-in for the view factory of the app's repackaged ad SDK (myTarget): the members this app
// calls. The views it makes are empty, as there is never an ad to show.
package ru.pelraro.android.mytarget.nativeads.factories;

import android.content.Context;

import ru.pelraro.android.mytarget.nativeads.NativeAd;
import ru.pelraro.android.mytarget.nativeads.NativeAppwallAd;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdView;
import ru.pelraro.android.mytarget.nativeads.views.ContentStreamAdView;

public class NativeViewsFactory {
    public static AppwallAdView getAppwallView(NativeAppwallAd ad, Context context) {
        return new AppwallAdView(context);
    }

    public static ContentStreamAdView getContentStreamView(NativeAd ad, Context context) {
        return new ContentStreamAdView(context);
    }
}
