// Stand-in for a teaser row of the appwall view of the app's repackaged ad SDK (myTarget): the
// member this app reads. The stand-in appwall view holds none.
package ru.pelraro.android.mytarget.nativeads.views;

import android.content.Context;
import android.widget.FrameLayout;

import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;

public class AppwallAdTeaserView extends FrameLayout {
    private NativeAppwallBanner banner;

    public AppwallAdTeaserView(Context context) {
        super(context);
    }

    public NativeAppwallBanner getBanner() {
        return banner;
    }
}
