/*
 * Builds the info panel of a fullscreen promo on a translucent dark background. It places an icon
 * at the start edge, a call-to-action button at the end edge, and between them a text column with
 * the title and age badge, a rating or domain line, the description and an optional disclaimer.
 * The constructor creates the views and shares them with an FSHeaderAnimationProcessor, initView
 * styles, positions and adds them, and setBanner fills them. initView must run before setBanner,
 * because setBanner changes iconImageParams, which initView creates. setOnCTAClickListener must
 * come after setBanner, which sets the click-area flag it reads. After filling, a posted task
 * shrinks the title or tightens the margins in landscape when the title is cut off.
 */
package ru.pelraro.android.mytarget.core.ui.views.fspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pelraro.android.mytarget.core.models.banners.FSPromoBanner;
import ru.pelraro.android.mytarget.core.ui.views.CacheImageView;
import ru.pelraro.android.mytarget.core.ui.views.TextViewWithAgeView;
import ru.pelraro.android.mytarget.core.utils.UIutils;
import ru.pelraro.android.mytarget.nativeads.views.StarsRatingView;

/**
 * Views panel for fullscreen promo style
 */
@SuppressLint("ViewConstructor")
public class FSPromoPanelView extends RelativeLayout
{

    /**
     * Ids are taken once per process from UIutils.getViewNextId, so that RelativeLayout rules can
     * refer to these views; every panel instance reuses the same ids.
     */
    private static final int ICON_ID = UIutils.getViewNextId();
    private static final int AGE_ID = UIutils.getViewNextId();
    private static final int CTA_ID = UIutils.getViewNextId();
    private static final int DESCRIPTION_ID = UIutils.getViewNextId();
    private static final int TITLE_ID = UIutils.getViewNextId();
    /**
     * Floors used by updateTextViews: the title is never scaled below 16 sp, and when it would be,
     * the title and the description are set to these sizes instead.
     */
    private static final int MIN_DESCRIPTION_TXT_SIZE_SP = 14;
    private static final int MIN_TITLE_TXT_SIZE_SP = 16;
    /**
     * Black at alpha 0x66, about 40% opacity, used for the panel and for the age badge background.
     */
    private static final int VIDEO_INFO_BLOCK__COLOR = 0x66000000;
    private static final String CTA_CONTENT_DESCRIPTION = "fspc";
    private static final String ICON_CONTENT_DESCRIPTION = "fspi";

    private final Button ctaButton;
    private final CacheImageView iconImageView;
    private final TextViewWithAgeView textViewWithAgeView;
    private final TextView videoAdsDescription;
    private final RelativeLayout videoAdsTextLayout;
    private final TextView disclaimerTextView;
    private final LinearLayout ratingLayout;
    private final StarsRatingView starsView;
    private final TextView votesLabel;
    private final TextView urlLabel;
    private final UIutils uiUtils;
    private final FSHeaderAnimationProcessor animationProcessor;
    /**
     * Kept as fields because setBanner and the posted resize task change their margins or size
     * after initView and then apply them again.
     */
    private RelativeLayout.LayoutParams iconImageParams;
    /**
     * Copied from the banner in setBanner and read only by setOnCTAClickListener.
     */
    private boolean extendedClickArea;
    private RelativeLayout.LayoutParams ctaParams;

    public FSPromoPanelView(Context context, UIutils uiUtils)
    {
        super(context);
        this.uiUtils = uiUtils;
        ctaButton = new Button(context);
        iconImageView = new CacheImageView(context);
        textViewWithAgeView = new TextViewWithAgeView(context);
        videoAdsDescription = new TextView(context);
        videoAdsTextLayout = new RelativeLayout(context);
        disclaimerTextView = new TextView(context);
        ratingLayout = new LinearLayout(context);
        starsView = new StarsRatingView(context);
        votesLabel = new TextView(context);
        urlLabel = new TextView(context);
        // The processor gets the same view instances that initView adds, plus the panel itself, so
        // its animations act on the views actually shown.
        animationProcessor = new FSHeaderAnimationProcessor(iconImageView, ctaButton, videoAdsDescription,
                disclaimerTextView, ratingLayout, this, videoAdsTextLayout, urlLabel);
    }

    public void initView(int colWidth, int colHeight)
    {
        // отключаем анимацию, если сумма ширины и высоты меньше 1280
        boolean disableAnimation = colWidth + colHeight < 1280;
        if (disableAnimation)
        {
            animationProcessor.disable();
        }
        else
        {
            // The 4 dp vertical padding is handed to the processor only when animation stays
            // enabled.
            animationProcessor.setVideoLayoutVerticalPaddings(uiUtils.dpToPixels(4));
        }

        setBackgroundColor(VIDEO_INFO_BLOCK__COLOR);
        videoAdsTextLayout.setPadding(uiUtils.dpToPixels(16), 0, uiUtils.dpToPixels(16), 0);
        RelativeLayout.LayoutParams videoAdsTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // START_OF and END_OF follow right-to-left layouts on Android 4.3 and later, while older
        // versions use LEFT_OF and RIGHT_OF; either way the text column spans the gap between the
        // icon and the button.
        if (UIutils.ver(Build.VERSION_CODES.JELLY_BEAN_MR2))
        {
            videoAdsTextLayoutParams.addRule(RelativeLayout.END_OF, ICON_ID);
            videoAdsTextLayoutParams.addRule(RelativeLayout.START_OF, CTA_ID);
        }
        else
        {
            videoAdsTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, ICON_ID);
            videoAdsTextLayoutParams.addRule(RelativeLayout.LEFT_OF, CTA_ID);
        }
        videoAdsTextLayout.setLayoutParams(videoAdsTextLayoutParams);

        textViewWithAgeView.setId(TITLE_ID);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        textViewWithAgeView.setLayoutParams(titleLayoutParams);

        videoAdsDescription.setId(DESCRIPTION_ID);
        videoAdsDescription.setTextColor(0xFFDDDDDD);
        videoAdsDescription.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The description, the rating row and the domain label all sit directly below the title
        // and so overlap; their visibility decides which one is seen.
        descLayoutParams.addRule(RelativeLayout.BELOW, TITLE_ID);
        videoAdsDescription.setLayoutParams(descLayoutParams);

        urlLabel.setTextColor(0xFF999999);
        RelativeLayout.LayoutParams descLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        urlLabel.setVisibility(INVISIBLE);
        descLayoutParams2.addRule(RelativeLayout.BELOW, TITLE_ID);
        urlLabel.setLayoutParams(descLayoutParams2);

        // A transparent fill with a 1 px light grey stroke draws an outlined box; the disclaimer
        // stays GONE until setBanner finds text for it.
        final GradientDrawable disclaimerDrawable = new GradientDrawable();
        disclaimerDrawable.setColor(Color.TRANSPARENT);
        disclaimerDrawable.setStroke(1, 0xFFCCCCCC);

        RelativeLayout.LayoutParams disclaimerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        disclaimerParams.addRule(RelativeLayout.BELOW, DESCRIPTION_ID);
        disclaimerTextView.setPadding(uiUtils.dpToPixels(4), uiUtils.dpToPixels(4), uiUtils.dpToPixels(4), uiUtils.dpToPixels(4));
        disclaimerTextView.setBackgroundDrawable(disclaimerDrawable);
        disclaimerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        disclaimerTextView.setTextColor(0xFFCCCCCC);
        disclaimerTextView.setVisibility(View.GONE);
        disclaimerTextView.setLayoutParams(disclaimerParams);

        // The button height is fixed at 52 dp, and its width wraps the text between the 100 dp
        // minimum and 200 dp maximum set below, on one line with an ellipsis.
        ctaParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, uiUtils.dpToPixels(52));
        ctaParams.rightMargin = uiUtils.dpToPixels(16);
        ctaParams.topMargin = uiUtils.dpToPixels(4);
        if (UIutils.ver(Build.VERSION_CODES.JELLY_BEAN_MR2))
        {
            // -1 is the value of RelativeLayout.TRUE, so this pins the button to the end edge, or
            // to the right edge on older versions.
            ctaParams.addRule(RelativeLayout.ALIGN_PARENT_END, -1);
        }
        else
        {
            ctaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        }
        ctaButton.setLayoutParams(ctaParams);
        ctaButton.setContentDescription(CTA_CONTENT_DESCRIPTION);
        ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingParams.addRule(RelativeLayout.BELOW, TITLE_ID);
        ratingLayout.setLayoutParams(ratingParams);
        ratingLayout.setVisibility(View.INVISIBLE);

        // The stars are drawn in a fixed 73x12 dp box, 4 dp below the top of the rating row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(uiUtils.dpToPixels(73), uiUtils.dpToPixels(12));
        layoutParams.topMargin = uiUtils.dpToPixels(4);
        layoutParams.gravity = Gravity.TOP;
        starsView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams votesLabelParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        votesLabelParams.gravity = Gravity.CENTER_VERTICAL;
        votesLabel.setTextColor(0xFF999999);
        votesLabel.setGravity(15);
        votesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        votesLabel.setLayoutParams(votesLabelParams);

        iconImageView.setId(ICON_ID);
        iconImageView.setContentDescription(ICON_CONTENT_DESCRIPTION);
        iconImageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconImageParams.leftMargin = uiUtils.dpToPixels(16);
        ctaButton.setId(CTA_ID);
        ctaButton.setPadding(uiUtils.dpToPixels(15), 0, uiUtils.dpToPixels(15), 0);
        ctaButton.setMinimumWidth(uiUtils.dpToPixels(100));
        // With no transformation method, the button shows the call-to-action text exactly as the
        // banner gives it.
        ctaButton.setTransformationMethod(null);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        ctaButton.setMaxWidth(uiUtils.dpToPixels(200));
        ctaButton.setSingleLine();
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);
        // Styles the age badge inside the title view: light text and a light bordered outline with
        // 3 dp corners, on the panel colour.
        textViewWithAgeView.getBorderedTextView().setId(AGE_ID);
        textViewWithAgeView.getBorderedTextView().setBorder(1, 0xFF888888);
        textViewWithAgeView.getBorderedTextView().setPadding(uiUtils.dpToPixels(2), 0, 0, 0);
        textViewWithAgeView.getBorderedTextView().setTextColor(0xFFEEEEEE);
        textViewWithAgeView.getBorderedTextView().setBorder(1, 0xFFEEEEEE, uiUtils.dpToPixels(3));
        textViewWithAgeView.getBorderedTextView().setBackgroundColor(VIDEO_INFO_BLOCK__COLOR);

        ratingLayout.addView(starsView);
        ratingLayout.addView(votesLabel);
        // Both start GONE; setBanner can only make the rating row visible, and it only gives the
        // domain label its text.
        ratingLayout.setVisibility(GONE);
        urlLabel.setVisibility(GONE);
        videoAdsTextLayout.addView(textViewWithAgeView);
        videoAdsTextLayout.addView(ratingLayout);
        videoAdsTextLayout.addView(urlLabel);
        videoAdsTextLayout.addView(videoAdsDescription);
        videoAdsTextLayout.addView(disclaimerTextView);

        // The text column is added first, so the icon and the button are drawn on top of it.
        addView(videoAdsTextLayout);
        addView(iconImageView);
        addView(ctaButton);
    }

    public void setBanner(FSPromoBanner banner)
    {
        extendedClickArea = banner.isExtendedClickArea();
        starsView.setRating(banner.getRating());
        votesLabel.setText(String.valueOf(banner.getVotes()));
        textViewWithAgeView.getTextView().setText(banner.getTitle());
        videoAdsDescription.setText(banner.getDescription());
        String disclaimerText = banner.getDisclaimer();
        // Without disclaimer text the view keeps the GONE state set in initView.
        if (!TextUtils.isEmpty(disclaimerText))
        {
            disclaimerTextView.setVisibility(VISIBLE);
            disclaimerTextView.setText(disclaimerText);
        }
        int ctaColor = banner.getCtaButtonColor();
        int touchCtaColor = banner.getCtaButtonTouchColor();
        int textColor = banner.getCtaButtonTextColor();
        // The icon is read without a null check, so the banner must carry one.
        iconImageView.setImageBitmap(banner.getIcon().getData());
        ctaButton.setText(banner.getCtaText());
        int width = banner.getIcon().getWidth();
        int height = banner.getIcon().getHeight();
        // For example, a 128x32 icon becomes 64 dp wide and 64 * 32 / 128 = 16 dp high, in pixels;
        // if either dimension is 0, the WRAP_CONTENT size from initView is kept.
        if (width != 0 && height != 0)
        {
            // Icon may not be a square (e.g. 64x16 or 20x30),
            // so its height is scaled to keep the aspect ratio.
            iconImageParams.width = uiUtils.dpToPixels(64);
            iconImageParams.height = (int) ((float) height / width * uiUtils.dpToPixels(64));
        }
        iconImageParams.topMargin = uiUtils.dpToPixels(4);
        if (UIutils.ver(Build.VERSION_CODES.JELLY_BEAN_MR2))
            iconImageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        else
            iconImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconImageView.setLayoutParams(iconImageParams);

        // Missing or empty age text hides the badge instead of showing an empty border.
        if (banner.getAgeRestrictions() != null && !banner.getAgeRestrictions().equals(""))
        {
            textViewWithAgeView.getBorderedTextView().setText(banner.getAgeRestrictions());
        }
        else
            textViewWithAgeView.getBorderedTextView().setVisibility(GONE);
        // Applies the banner's normal and pressed colours with 2 dp rounded corners.
        UIutils.setViewBackgroundRoundBorders(ctaButton, ctaColor, touchCtaColor, uiUtils.dpToPixels(2));
        ctaButton.setTextColor(textColor);

        if ("store".equals(banner.getNavigationType()))
        {
            // For store navigation the rating row shows only with at least one vote and a rating
            // above 0; 0 votes or a rating of 0 hides it and tells the processor there is no
            // rating.
            if (banner.getVotes() == 0 || !(banner.getRating() > 0))
            {
                ratingLayout.setVisibility(GONE);
                animationProcessor.setNoRating(true);
            }
            else
                ratingLayout.setVisibility(VISIBLE);
        }
        else
        {
            ratingLayout.setVisibility(GONE);
            // Other navigation types never show the rating row here; instead the domain goes into
            // the URL label, which stays GONE.
            urlLabel.setText(banner.getDomain());
            ratingLayout.setVisibility(GONE);
        }
        // Without an autoplaying video, both the rating row and the domain label are hidden,
        // whatever the branch above chose.
        if (banner.getVideoBanner() == null || !banner.getVideoBanner().isAutoPlay())
        {
            ratingLayout.setVisibility(GONE);
            urlLabel.setVisibility(GONE);
        }
        updateTextViews();
    }

    private void updateTextViews()
    {
        // Posted to the view's message queue so that the title has usually been laid out by the
        // time it runs; if getLayout() is still null, the task changes nothing.
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Динамически меняем размер заголовка, и уменьшаем отступы, если не все помещается
                // Только в горизонтальной ориентации
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        (textViewWithAgeView.getTextView().getLayout() != null))
                {
                    // getEllipsisStart(0) gives the index where the first line is cut, or 0 when
                    // it is not ellipsized. The title counts as overflowing only when it is cut
                    // before its last character.
                    int lastCharacterPos = textViewWithAgeView.getTextView().getLayout().getEllipsisStart(0);
                    int numberOfCharacters = textViewWithAgeView.getTextView().getText().length();
                    float textSize = textViewWithAgeView.getTextView().getTextSize();
                    // если контент не влез в экран
                    if ((lastCharacterPos != 0) && (lastCharacterPos < numberOfCharacters))
                    {
                        // если текст меньше минимального размера, то уменьшаем отступы вокруг иконки
                        // и кнопки сallToAction
                        float minTextSize = uiUtils.spToPixels(FSPromoPanelView.MIN_TITLE_TXT_SIZE_SP);
                        // Scales the size by the share of characters that fit: 30 of 40 characters
                        // at 60 px gives 45 px, which is applied if it is above the 16 sp floor.
                        // Otherwise the margins shrink to 2 dp and both texts drop to their
                        // minimum sizes.
                        float scaledTextSize = (float) lastCharacterPos / numberOfCharacters * textViewWithAgeView.getTextView().getTextSize();
                        if (minTextSize < scaledTextSize)
                        {
                            textViewWithAgeView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
                        }
                        else
                        {
                            ctaParams.rightMargin = uiUtils.dpToPixels(2);
                            ctaParams.topMargin = uiUtils.dpToPixels(4);
                            // The params objects are set again so that the changed margins take
                            // effect.
                            ctaButton.setLayoutParams(ctaParams);
                            iconImageParams.leftMargin = uiUtils.dpToPixels(2);
                            iconImageView.setLayoutParams(iconImageParams);
                            videoAdsTextLayout.setPadding(uiUtils.dpToPixels(2), 0, uiUtils.dpToPixels(2), 0);
                            textViewWithAgeView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_TITLE_TXT_SIZE_SP);
                            videoAdsDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, MIN_DESCRIPTION_TXT_SIZE_SP);
                        }
                    }
                }
            }
        });
    }

    public void compactVideoAdImmediatly()
    {
        animationProcessor.minimizeImmediatly();
    }

    /**
     * Hides detailed information of the video ad
     */
    void compactVideoAd()
    {
        animationProcessor.minimize();
    }

    /**
     * Shows detailed information of the video ad
     */
    void uncompactVideoAd()
    {
        animationProcessor.maximize();
    }

    public void setOnCTAClickListener(View.OnClickListener onClickListener)
    {
        ctaButton.setOnClickListener(onClickListener);
        // The button always gets the listener; the whole panel gets it too only when the banner
        // asked for an extended click area, and otherwise any panel listener is cleared.
        if (extendedClickArea)
            setOnClickListener(onClickListener);
        else
            setOnClickListener(null);
    }

}
