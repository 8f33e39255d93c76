/*
 * Builds a full-screen appwall view for a native appwall ad inside the given root layout, and
 * sends the view's teaser clicks and shown-banner reports back to the ad. All setup happens in the
 * constructor: the view is created, filled from the ad, registered with this engine for both click
 * and visibility callbacks, and attached to the root layout.
 */
package ru.pelraro.android.mytarget.core.engines;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.pelraro.android.mytarget.nativeads.NativeAppwallAd;
import ru.pelraro.android.mytarget.nativeads.banners.NativeAppwallBanner;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdTeaserView;
import ru.pelraro.android.mytarget.nativeads.views.AppwallAdView;

public class AppwallAdEngine extends AbstractAdEngine implements AppwallAdView.BannerClickListener, AppwallAdView.BannerVisibilityListener {

    private NativeAppwallAd ad;
    private AppwallAdView appwallAdView;

    public AppwallAdEngine(NativeAppwallAd ad, ViewGroup rootLayout, Context context) {
        super(rootLayout, context);
        this.ad = ad;
        // The view is built and attached during construction, so the engine is on screen as soon
        // as it exists.
        createView();
    }

    private void createView() {

        appwallAdView = new AppwallAdView(context);
        appwallAdView.setupView(ad);
        appwallAdView.setBannerClickListener(this);
        appwallAdView.setVisibility(View.VISIBLE);
        appwallAdView.setBannerVisibilityListener(this);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appwallAdView.setLayoutParams(lp);

        rootLayout.addView(appwallAdView);

    }

    /**
     * The listener is discarded, so no engine events reach it from this class.
     */
    @Override
    public void setAdEngineListener(AdEngine.AdEngineListener listener) {

    }

    @Override
    public void onBannerClick(AppwallAdTeaserView teaser) {
        NativeAppwallBanner banner = teaser.getBanner();
        ad.handleBannerClick(banner);

        // Redraws the teasers after the click has been handed to the ad, so any change to the
        // banner's state shows up.
        appwallAdView.notifyDataSetChanged();
    }

    @Override
    public void onBannersShown(List<NativeAppwallBanner> bannerList) {
        ad.handleBannersShow(bannerList);
    }
}
