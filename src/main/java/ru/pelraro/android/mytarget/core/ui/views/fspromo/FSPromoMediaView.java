/*
 * Shows the media area of a fullscreen promo: a preview or static image, an optional play button
 * and, on Android 4.0 and later, a video surface stacked under them. initView adds these child
 * views once, and setBanner then fills them. setBanner picks the video rendition and its preview,
 * or the static image, and stores an aspect ratio that onMeasure uses to fit the height to the
 * width. Taps on the image, the button or the layout all go through one listener, which reports
 * play, pause or resume to the outer callback according to the video state. playVideo, pause,
 * resume and stopVideo toggle the overlay views and take or release transient audio focus around
 * playback.
 */
package ru.pelraro.android.mytarget.core.ui.views.fspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.pelraro.android.mytarget.Tracer;
import ru.pelraro.android.mytarget.core.models.banners.FSPromoBanner;
import ru.pelraro.android.mytarget.core.resources.MyTargetResources;
import ru.pelraro.android.mytarget.core.ui.views.CacheImageView;
import ru.pelraro.android.mytarget.core.ui.views.VideoTextureView;
import ru.pelraro.android.mytarget.core.ui.views.controls.IconButton;
import ru.pelraro.android.mytarget.core.utils.UIutils;
import ru.pelraro.android.mytarget.core.utils.VideoUtils;
import ru.pelraro.android.mytarget.nativeads.models.ImageData;
import ru.pelraro.android.mytarget.nativeads.models.VideoData;

/**
 * Media view for fullscreen promo style
 */
@SuppressLint("ViewConstructor")
public class FSPromoMediaView extends RelativeLayout
{
    /**
     * Stays null below Android 4.0, and every method here that touches it checks for null first,
     * so older devices only ever show the image.
     */
    private VideoTextureView videoTextureView;

    private final UIutils uiUtils;
    private final IconButton playButton;
    private final CacheImageView imageView;
    /**
     * Rendition chosen in setBanner and passed again to play by playVideo and resume; it stays
     * null for banners handled as static.
     */
    private VideoData videoData;
    /**
     * Outer callback that onMediaClickListener tells which action a tap means; while it is null,
     * taps do nothing.
     */
    private FSPromoView.OnVideoClickListener onVideoClickListener;
    private final boolean isTablet;

    private static final String PLAY_BUTTON_CONTENT_DESCRIPTION = "fsmpb";
    /**
     * Width divided by height of the video or static image; it stays 0 until setBanner finds a
     * nonzero height, and onMeasure treats 0 as having no ratio.
     */
    private float desiredRatio;

    public FSPromoMediaView(Context context, UIutils uiUtils, boolean isTablet)
    {
        super(context);
        this.uiUtils = uiUtils;
        this.isTablet = isTablet;
        imageView = new CacheImageView(context);
        playButton = new IconButton(context);
        if (UIutils.ver(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
            videoTextureView = new VideoTextureView(context);
        }
    }

    public void initView()
    {
        playButton.setContentDescription(PLAY_BUTTON_CONTENT_DESCRIPTION);
        // Full width with a wrapped height, so that together with adjustViewBounds the image
        // height follows the bitmap's own proportions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // центрируем изображение
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(params);
        if (videoTextureView != null)
        {
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoTextureView.setLayoutParams(videoParams);
            // Added first, so the image and play button added after it are drawn on top of the
            // video surface.
            addView(videoTextureView);
        }
        addView(imageView);
        addView(playButton);
    }

    void setBanner(FSPromoBanner banner)
    {
        // The video path is taken only when the device can host the texture view and the banner
        // has a video banner; any other case is treated as a static banner.
        if (UIutils.ver(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (banner.getVideoBanner() != null))
        {
            // Обработка видеобаннера
            videoData = VideoUtils.chooseBestVideoData(banner.getVideoBanner().getVideoDatas(), 360);
            // videoData is dereferenced straight away, so chooseBestVideoData must return a
            // rendition for the banner's list.
            float videoWidth = videoData.getWidth();
            float videoHeight = videoData.getHeight();
            // A zero height would divide to infinity or NaN, so the previous ratio is kept. For
            // example, 640x360 gives 1.78.
            if (videoHeight != 0)
            {
                // коэффициент соотношения сторон видео баннера
                desiredRatio = (videoWidth / videoHeight);
                requestLayout();
            }
            // The video preview is preferred and the banner image is the fallback; with neither
            // bitmap, the image view keeps whatever it showed before.
            ImageData preview = banner.getVideoBanner().getPreview();
            if (preview != null && preview.getData() != null)
            {
                imageView.setImageBitmap(preview.getData());
            }
            else
            {
                ImageData image = banner.getImage();
                if (image != null && image.getData() != null)
                {
                    imageView.setImageBitmap(image.getData());
                }
            }
            // Style 1 skips centring the play button and giving it an icon; every other style gets
            // both.
            if (banner.getStyle() != 1)
            {
                LayoutParams playParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                playButton.setLayoutParams(playParams);
                final ImageData playIconHD = banner.getPlayIconHD();
                if ((playIconHD != null) && (playIconHD.getData() != null))
                {
                    playButton.setBitmap(playIconHD.getData(), true);
                }
                else
                {
                    // Falls back to the bundled icon, sized 140 dp on tablets and 96 dp otherwise,
                    // converted to pixels.
                    final int size = isTablet ? uiUtils.dpToPixels(140) : uiUtils.dpToPixels(96);
                    playButton.setBitmap(MyTargetResources.getPlayIcon(size), false);
                }
            }
        }
        else
        {
            // баннер без видео (статичный)
            setOnClickListener(null);
            // кнопка play удаляется
            if (playButton != null)
                if (playButton.getParent() != null)
                    ((ViewGroup) playButton.getParent()).removeView(playButton);
            // The ratio comes from the static image, e.g. 1200x628 gives about 1.91; without a
            // bitmap nothing is shown and desiredRatio keeps its old value.
            if (banner.getImage() != null && banner.getImage().getData() != null)
            {
                float logoWidth = banner.getImage().getWidth();
                float logoHeight = banner.getImage().getHeight();
                if (logoHeight != 0)
                {
                    desiredRatio = (logoWidth / logoHeight);
                    requestLayout();
                }
                imageView.setImageBitmap(banner.getImage().getData());
                imageView.setClickable(false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With a ratio the width is kept and the height becomes width / ratio, capped at the
        // offered height: width 1080 and ratio 1.78 gives round(606.7) = 607. Without a ratio it
        // takes the image view's last measured size, which is 0 before that view has been
        // measured. Both values are then forced on the children as EXACTLY specs.
        if (desiredRatio != 0)
        {
            // подгоняем высоту под соотношение сторон баннера
            height = Math.min(Math.round(width / desiredRatio), height);
        }
        else
        {
            // без соотношения сторон берем размеры изображения
            width = imageView.getMeasuredWidth();
            height = imageView.getMeasuredHeight();
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Stops video if present and shows the preview image and play button
     */
    void stopVideo()
    {
        if (videoTextureView != null)
        {
            // Focus is released only when a video view exists, matching how playVideo and resume
            // request it.
            abandonAudioFocus(getContext());
            videoTextureView.stop();
        }
        imageView.setVisibility(VISIBLE);
        playButton.setVisibility(VISIBLE);
    }

    void playVideo()
    {
        // Both overlays are hidden before the null checks, so they stay hidden even when no video
        // starts.
        playButton.setVisibility(GONE);
        imageView.setVisibility(GONE);
        if (videoData != null && videoTextureView != null)
        {
            requestAudioFocus(getContext());
            videoTextureView.play(videoData, true);
        }
    }

    public void setOnMediaClickListener(FSPromoView.OnVideoClickListener onVideoClickListener)
    {
        this.onVideoClickListener = onVideoClickListener;
        // The same listener goes on the image, the play button and this layout, so a tap anywhere
        // in the media area reaches onMediaClickListener.
        imageView.setOnClickListener(onMediaClickListener);
        playButton.setOnClickListener(onMediaClickListener);
        setOnClickListener(onMediaClickListener);
    }

    public boolean isPlaying()
    {
        // Compares with a state code reported by VideoTextureView; it is false whenever there is
        // no video view.
        return videoTextureView != null && (videoTextureView.getVideoState() == 3);
    }

    public boolean isPaused()
    {
        return videoTextureView != null && (videoTextureView.getVideoState() == 4);
    }

    public void resume()
    {
        if (videoTextureView != null)
        {
            requestAudioFocus(getContext());
            // Resumes by calling play again with the stored videoData, and hides only the play
            // button; the image view keeps its current visibility.
            videoTextureView.play(videoData, true);
        }
        playButton.setVisibility(GONE);
    }

    public void pause()
    {
        if (videoTextureView != null)
        {
            abandonAudioFocus(getContext());
            videoTextureView.pause(false);
        }
        // The play button is shown again over the paused frame, so the next tap is read as resume
        // through isPaused.
        playButton.setVisibility(VISIBLE);
    }

    private final View.OnClickListener onMediaClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (onVideoClickListener != null)
            {
                // Neither playing nor paused means play; playing means pause; paused means resume.
                if (!isPlaying() && !isPaused())
                {
                    onVideoClickListener.onPlayClicked();
                }
                else
                {
                    if (!isPaused())
                    {
                        onVideoClickListener.onPauseClicked();
                    }
                    else
                    {
                        onVideoClickListener.onResumeClicked();
                    }
                }
            }
        }
    };

    /**
     * this listener must listen events of lost or regained audio focus and respond accordingly
     */
    private final AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
    {
        public void onAudioFocusChange(int focusChange)
        {
            switch (focusChange)
            {
                // AUDIOFOCUS_LOSS falls through to the transient case, so both permanent and
                // transient losses pause playback and bring back the play button.
                case AudioManager.AUDIOFOCUS_LOSS:
                    // audiofocus lost permanently, pause playback
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // pause playback, but playback can be resumed by this app in this case
                    pause();
                    Tracer.d("Audiofocus loss, pausing");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // duck volume -> we can reduce volume and continue to play instead of stopping playback
                    Tracer.d("Audiofocus loss can duck, set volume to 0.3");
                    if (videoTextureView != null)
                        videoTextureView.duckVolume();
                    break;

                // All three gain kinds only restore the volume through unMute; playback paused by
                // an earlier loss is not restarted here.
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    // return volume to normal, because focus is regained
                    Tracer.d("Audiofocus gain, unmuting");
                    if (videoTextureView != null)
                        videoTextureView.unMute();
                    break;
            }
        }
    };

    public void setVideoListener(VideoTextureView.VideoListener listener)
    {
        if (videoTextureView != null)
        {
            videoTextureView.setVideoListener(listener);
        }
    }

    private void requestAudioFocus(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream, with afChangeListener receiving later
        // changes; called from playVideo and resume.
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Gives up the focus held for afChangeListener; called from stopVideo and pause.
        audioManager.abandonAudioFocus(afChangeListener);
    }
}
