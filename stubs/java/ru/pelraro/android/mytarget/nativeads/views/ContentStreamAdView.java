// Stand-in for the content stream ad view of the app's repackaged ad SDK (myTarget): the members
// this app calls. A plain column of empty parts, as there is never an ad to fill it.
package ru.pelraro.android.mytarget.nativeads.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContentStreamAdView extends LinearLayout {
    private final TextView advertisingTextView = addPart(new TextView(getContext()));
    private final TextView ageRestrictionTextView = addPart(new TextView(getContext()));
    private final TextView disclaimerTextView = addPart(new TextView(getContext()));
    private final ImageView iconImageView = addPart(new ImageView(getContext()));
    private final TextView titleTextView = addPart(new TextView(getContext()));
    private final TextView secondTitleTextView = addPart(new TextView(getContext()));
    private final TextView domainOrCategoryTextView = addPart(new TextView(getContext()));
    private final TextView secondDomainOrCategoryTextView = addPart(new TextView(getContext()));
    private final View mediaAdView = addPart(new View(getContext()));
    private final TextView descriptionTextView = addPart(new TextView(getContext()));
    private final View starsRatingView = addPart(new View(getContext()));
    private final TextView votesTextView = addPart(new TextView(getContext()));
    private final Button ctaButtonView = addPart(new Button(getContext()));

    public ContentStreamAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    private <T extends View> T addPart(T part) {
        addView(part);
        return part;
    }

    public TextView getAdvertisingTextView() {
        return advertisingTextView;
    }

    public TextView getAgeRestrictionTextView() {
        return ageRestrictionTextView;
    }

    public TextView getDisclaimerTextView() {
        return disclaimerTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getSecondTitleTextView() {
        return secondTitleTextView;
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public Button getCtaButtonView() {
        return ctaButtonView;
    }

    public TextView getVotesTextView() {
        return votesTextView;
    }

    public View getStarsRatingView() {
        return starsRatingView;
    }

    public TextView getDomainOrCategoryTextView() {
        return domainOrCategoryTextView;
    }

    public TextView getSecondDomainOrCategoryTextView() {
        return secondDomainOrCategoryTextView;
    }

    public View getMediaAdView() {
        return mediaAdView;
    }

    public ImageView getIconImageView() {
        return iconImageView;
    }

    /**
     * No ad, so no images to load.
     */
    public void loadImages() {
    }
}
