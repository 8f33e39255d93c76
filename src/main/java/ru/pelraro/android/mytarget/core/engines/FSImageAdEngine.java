/*
 * Shows a full-screen interstitial image ad. The constructor builds an image view from the
 * banner's landscape and portrait bitmaps and its close icon, adds the view to the root layout,
 * and then reports the show to the ad. One click handler serves both the image and the close
 * button: image clicks go to the ad and then to the engine listener, while close clicks go only to
 * the listener.
 */
package ru.pelraro.android.mytarget.core.engines;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.mytarget.core.facades.InterstitialImageAd;
import ru.pelraro.android.mytarget.core.models.banners.FSImageBanner;
import ru.pelraro.android.mytarget.core.ui.views.FSImageView;
import ru.pelraro.android.mytarget.core.ui.views.controls.IconButton;

public class FSImageAdEngine extends AbstractAdEngine implements View.OnClickListener {

    private InterstitialImageAd ad;
    private AdEngine.AdEngineListener adEngineListener;
    private FSImageView fsImageView;

    public FSImageAdEngine(InterstitialImageAd ad, ViewGroup rootLayout, Context context) {
        super(rootLayout, context);
        this.ad = ad;
        createView();
    }

    private void createView() {

        fsImageView = new FSImageView(context);
        fsImageView.getImageView().setOnClickListener(this);
        fsImageView.getCloseButton().setOnClickListener(this);

        // Each image is optional; a missing one is passed to setImages as null rather than
        // skipped.
        FSImageBanner banner = ad.getBanner();
        Bitmap optimalLandscapeBitmap = null;
        Bitmap optimalPortraitBitmap = null;
        Bitmap closeIcon = null;

        if (banner.getOptimalLandscapeImage() != null)
            optimalLandscapeBitmap = banner.getOptimalLandscapeImage().getData();
        if (banner.getOptimalPortraitImage() != null)
            optimalPortraitBitmap = banner.getOptimalPortraitImage().getData();
        if (banner.getCloseIcon() != null)
            closeIcon = banner.getCloseIcon().getBitmap();

        fsImageView.setImages(optimalLandscapeBitmap, optimalPortraitBitmap, closeIcon);

        // The age label is set only for a non-null, non-empty string; otherwise the view keeps its
        // own default.
        if (banner.getAgeRestrictions() != null && !banner.getAgeRestrictions().equals("")) {
            fsImageView.setAgeRestrictions(banner.getAgeRestrictions());
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(fsImageView, lp);
        // The show is reported only after the view has been added to the layout.
        ad.handleShow();
    }

    @Override
    public void setAdEngineListener(AdEngine.AdEngineListener adEngineListener) {
        this.adEngineListener = adEngineListener;
    }

    @Override
    public void onClick(View v) {
        // The close button is an IconButton; any other view is the ad image
        if (v instanceof IconButton) {
            // The listener is optional, so a close click before setAdEngineListener is called has
            // no effect.
            if (adEngineListener != null)
                adEngineListener.onCloseClick();
        } else {
            // The ad records the click before the listener hears of it.
            ad.handleClick();
            if (adEngineListener != null) {
                adEngineListener.onClick(true);
            }
        }
    }

    @Override
    public void dismiss() {
        // The superclass teardown runs first, and then the ad itself is dismissed.
        super.dismiss();
        ad.dismiss();
    }
}
