// Stand-in for the appwall view of the app's repackaged ad SDK (myTarget): the members this app
// calls. It holds no teasers, as there is never an ad, so its listener is never called.
package ru.pelraro.android.mytarget.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

public class AppwallAdView extends FrameLayout {
    private BannerClickListener bannerClickListener;

    public AppwallAdView(Context context) {
        super(context);
    }

    public void setBannerClickListener(BannerClickListener listener) {
        bannerClickListener = listener;
    }

    public interface BannerClickListener {
        void onBannerClick(AppwallAdTeaserView teaserView);
    }
}
