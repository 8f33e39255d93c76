/*
 * Slides the app header off the top of the screen and back while the user scrolls the bound web
 * view by touch. bindWebView makes this object the web view's listener. onTouch records the scroll
 * position when a finger goes down, and onScrolled measures later scroll changes against it to
 * decide on hide or show. Both move the header, content and drawer together by the header's height
 * and keep headerHidden in step, so repeated calls in one direction do nothing. All of it is
 * skipped below API 11.
 */
package ru.pelraro.amigo;

import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebugLog;

public class HeaderSlideController implements CustomWebView.CustomWebViewListener {

    /**
     * Slide length in milliseconds, shared by show and hide.
     */
    private static int animationDuration = 200;

    private RelativeLayout header;
    private LinearLayout content;
    private DrawerLayout drawer;

    /**
     * Tracks where the last slide left the header. show and hide change it only when they start a
     * slide in the opposite direction.
     */
    public boolean headerHidden = false;

    private CustomWebView webView;

    /**
     * touchDown is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Scroll changes arriving
     * while it is false, such as scrolling that continues after the finger lifts, never move the
     * header.
     */
    private boolean touchDown = false;
    private int touchStartScrollY = 0;


    public HeaderSlideController(MainActivity act) {
        header = (RelativeLayout) act.findViewById(R.id.header);
        content = (LinearLayout) act.findViewById(R.id.content);
        drawer = (DrawerLayout) act.findViewById(R.id.drawer_layout);
    }

    public void bindWebView(CustomWebView webView) {
        this.webView = webView;
        // From here on, this web view's touches and scroll changes arrive in onTouch and
        // onScrolled.
        this.webView.setListener(this);
    }

    //
    // Действия у контроллеру с хидером
    //

    public void show() {
        if (Build.VERSION.SDK_INT >= 11) {
            if (headerHidden) {
                slideHeader(0, animationDuration);
                headerHidden = false;
            }
        }
    }

    public void hide() {
        if (Build.VERSION.SDK_INT >= 11) {
            // The distance is the negative header height, moving the header fully above its place.
            // It is read at call time, so the current laid-out height is used.
            float distance = - header.getHeight();
            if (!headerHidden) {
                slideHeader(distance, animationDuration);
                headerHidden = true;
            }
        }
    }

    //
    // Сами события current webView и их последствия
    //

    @Override
    public void onTouch(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= 11) {
            event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    // The scroll offset at touch start is the reference for how far this gesture
                    // has scrolled.
                    touchStartScrollY = webView.getScrollY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchDown = false;
                    break;
            }
        }
    }

    @Override
    public void onScrolled(int l, int t, int oldl, int oldt) {
        if (Build.VERSION.SDK_INT >= 11) {
            DebugLog.debugLog("Header", "onScrollChanged (" + l + ", " + t + ", " + oldl + ", " + oldt + ")");

            // Текущее смещение хидера по вертикали
            int webViewLeft = (int) ViewHelper.getTranslationY(header);
            if (touchDown) {
                DebugLog.debugLog("Header", "touchScrollY - t = " + (touchStartScrollY - t - webViewLeft));

                // Negative means scrolled down since the touch began, positive means scrolled up.
                // With a 100 px header shown (translation 0), start 0 and t = 150 give -150, which
                // reaches the 150 threshold and hides the header. Once hidden (translation -100),
                // start 500 and t = 460 give 500 - 460 + 100 = 140, which reaches the 140
                // threshold and shows it after only 40 px of upward scroll.
                int touchScrollY = touchStartScrollY - t - webViewLeft;
                if (touchScrollY < 0) {
                    if (Math.abs(touchScrollY) >= header.getHeight()+50) {
                        hide();
                    }
                } else if (touchScrollY > 0) {
                    if (Math.abs(touchScrollY) >= header.getHeight()+40) {
                        show();
                    }
                }
            }

        }
    }

    //
    // Вспомогательные функции
    //

    private void slideHeader(final float distance, int duration) {

        List<ObjectAnimator> animList = new ArrayList<ObjectAnimator>();
        // Header, content and drawer are animated to the same translationY so they move as one
        // block.
        ObjectAnimator distAnim = ObjectAnimator.ofFloat(header, "translationY", new float[]{distance});
        animList.add(distAnim);

        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(content, "translationY", new float[]{distance});
        animList.add(contentAnim);

        ObjectAnimator layoutAnim = ObjectAnimator.ofFloat(drawer, "translationY", new float[]{distance});
        animList.add(layoutAnim);

        ObjectAnimator[] anims = animList.toArray(new ObjectAnimator[animList.size()]);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When hiding, the drawer's negative bottom margin is applied before the slide, so
                // it is already taller by the header height while it moves up. When showing, the
                // margin returns to 0 only after the slide ends.
                if ((int) distance < 0) setContentBottomMargin((int) distance);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if ((int) distance >= 0) setContentBottomMargin((int) distance);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing
            }
        });

        animatorSet.playTogether(anims);
        animatorSet.setDuration(duration);
        animatorSet.start();

        header.requestLayout();
        content.requestLayout();
        drawer.requestLayout();
    }

    private void setContentBottomMargin(int margin) {

        // Assumes the drawer's layout params are margin params. Only the bottom margin changes;
        // the other three are kept.
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) drawer.getLayoutParams();
        marginLayoutParams.setMargins(
                marginLayoutParams.leftMargin,
                marginLayoutParams.topMargin,
                marginLayoutParams.rightMargin,
                margin
        );
        drawer.setLayoutParams(marginLayoutParams);
        drawer.requestLayout();
    }
}
