// Stand-in for the appwall ad of the app's repackaged ad SDK (myTarget): the members this app
// calls. There is never an ad: load() reports onNoAd, on the main thread as the SDK does, to the
// listener set at that time; the banner list is empty; shows and clicks are sent nowhere.
package ru.pelraro.android.mytarget.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdView;

public class NativeAppwallAd {
    private final ArrayList<NativeAppwallBanner> banners = new ArrayList<>();
    private AppwallAdListener listener;

    public NativeAppwallAd(int slotId, Context context) {
    }

    public void setListener(AppwallAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAppwallAd.this);
                }
            }
        });
    }

    public ArrayList<NativeAppwallBanner> getBanners() {
        return banners;
    }

    public void handleBannersShow(List<NativeAppwallBanner> banners) {
    }

    public void registerAppwallAdView(AppwallAdView view) {
    }

    public void unregisterAppwallAdView(AppwallAdView view) {
    }

    public void dismissDialog() {
    }

    /**
     * With no ad there is no banner and so no link.
     */
    public String prepareBannerClickLink(NativeAppwallBanner banner) {
        return null;
    }

    public interface AppwallAdListener {
        void onLoad(NativeAppwallAd ad);

        void onNoAd(String reason, NativeAppwallAd ad);

        void onClick(NativeAppwallBanner banner, NativeAppwallAd ad);

        void onDismissDialog(NativeAppwallAd ad);
    }
}
