/*
 * Tracks touches on a ListView so that a row dragged sideways follows the finger and fades, and a
 * release far enough sideways slides the row out. After the slide, animateRemoval records the tops
 * of the other visible rows and tells the DismissCallback which position went away. On the next
 * pre-draw it slides the remaining rows from their old places to their new ones. touchActive
 * limits tracking to one gesture at a time, swipeLocked refuses new gestures while the list is
 * touch-scrolled, and animating is raised when a dismiss starts.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.HashMap;

/**
 * Класс SwipeDismissTouchListener реализует функционал удаления элементов списка, путем прокрутки в стороны.
 *
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Интерфейс DismissCallback.
     * Интерфейс создан для реализации коллбеков, вызываемых после удаления ("прокрутки") элемента списка.
     */
    public interface DismissCallback {
        /**
         * Called with a one-element array holding the removed position. The pre-draw pass then
         * compares row positions against the layout that follows the callback's change.
         */
        void onDismissed(ListView listView, int[] reverseSortedPositions);
    }

    /**
     * A width below 2 counts as unmeasured and is refreshed from the ListView on the next touch or
     * dismiss.
     */
    private int viewWidth = 1; // 1 and not 0 to prevent dividing by zero
    /**
     * This is the vertical tolerance for a dismiss. It is replaced by the first visible child's
     * height on each touch.
     */
    private int viewHeight = 1;

    /**
     * Set on a DOWN that hits a row and cleared on the matching UP or CANCEL. While it is set,
     * further DOWNs are refused.
     */
    private boolean touchActive = false;

    /**
     * Maps adapter ids to row tops. It is filled just before the callback and cleared after the
     * pre-draw pass.
     */
    private HashMap<Long, Integer> childTops = new HashMap<Long, Integer>();
    private ListView listView;

    /**
     * The density-scaled distance in pixels that a drag must travel sideways before it counts as a
     * swipe.
     */
    private int touchSlop;
    private long animationDuration;

    private float downX;

    private float downY;

    /**
     * Set once a drag passes the slop and is mostly horizontal. From then on, moves translate the
     * row and are consumed.
     */
    private boolean swiping;

    /**
     * The adapter position of the touched row, handed to the callback on dismiss. It is
     * INVALID_POSITION between tracked gestures.
     */
    private int downPosition;

    private View downView;

    /**
     * True while the list is touch-scrolling. It refuses DOWN and freezes MOVE, but an UP still
     * finishes a tracked gesture.
     */
    private boolean swipeLocked;
    private DismissCallback callback;

    /**
     * Public so callers can see that a dismiss is in progress. It is cleared when the first
     * row-shift animation ends.
     */
    public boolean animating = false; // когда элемент включен в анимацию

    /**
     * @param listView - ListView, которое содержит в себе Views
     * @param callback - Новый объект коллбека DismissCallback
     */
    public SwipeDismissTouchListener(ListView listView, DismissCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The platform's short animation time drives the slide-out and the snap-back. The row
        // shift uses a fixed 150 ms.
        animationDuration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callback = callback;
    }

    /**
     * @param enabled Если enabled, включается свайп. Если нет, выключается
     */
    public void setSwipeEnabled(boolean enabled) {
        swipeLocked = !enabled;
    }

    /**
     * @return AbsListView.OnScrollListener анонимный класс
     * Вызывает setSwipeEnabled(boolean enabled) с false, когда проскролено (swiping)
     */
    public AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Swipes are disabled only while the finger is scrolling the list. Fling and idle
                // states enable them again.
                setSwipeEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        };
    }

    public void animateDismiss(final View view, final int position, boolean toRight) {

        animating = true;

        // The width is read lazily because the list may not be laid out yet when this listener is
        // constructed.
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        // Slides the row a full list width left or right while fading it to transparent.
        ViewPropertyAnimator.animate(view)
                .translationX(toRight ? (float) viewWidth : -viewWidth).alpha(0).setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {

                        DebugLog.debugLog("TEST", "onAnimationEnd");

                        // The listener is removed first, so the instant reset below, which reuses
                        // the same per-view animator, does not re-enter this callback.
                        ViewPropertyAnimator.animate(view).setListener((Animator.AnimatorListener) null);

                        // The view is restored at once to opaque and untranslated, because the
                        // list will reuse it for another row once the item is removed.
                        ViewPropertyAnimator.animate(view).alpha(1f).translationX(0f).setDuration(0L);

                        animateRemoval(listView, view, position);
                    }
                });
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {

        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        // The first child's height sets the vertical tolerance. For example, 80-pixel rows allow
        // up to 79 pixels of vertical drift for a dismiss.
        View v_header = listView.getChildAt(0);

        if (v_header != null) {
            viewHeight = v_header.getHeight();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                // A new gesture is refused while swipes are locked or another gesture is still
                // being tracked.
                if (swipeLocked || touchActive)
                    return false;

                Rect rect = new Rect();

                int childCount = listView.getChildCount(); // считаем количество детей в листе

                int[] listViewCoordinates = new int[2];

                listView.getLocationOnScreen(listViewCoordinates); // получаем координаты листа и заносим их в массив

                // Raw screen coordinates are turned into list-relative ones, because child hit
                // rects are in the list's coordinate space.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];

                for (int i = 0; i < childCount; i++) {

                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);

                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }

                // If no child was hit, tracking stays off. DOWN is still forwarded and consumed.
                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downPosition = listView.getPositionForView(downView);

                    touchActive = true;
                }

                // Forwarding DOWN lets the list handle taps and scrolls normally. Returning true
                // keeps the rest of the gesture coming to this listener.
                view.onTouchEvent(motionEvent);

                return true;

            // A gesture cancelled by the system or a parent ends as an UP that never dismisses.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchActive) {
                    final float deltaX = motionEvent.getRawX() - downX;
                    final float deltaY = motionEvent.getRawY() - downY;

                    boolean dismiss = false;
                    boolean dismissRight = false;
                    // A dismiss needs an UP, sideways travel over a third of the list width, and
                    // vertical travel under one row height. With width 720 and 80-pixel rows,
                    // deltaX -300 with deltaY 20 dismisses to the left, while deltaX 200 snaps
                    // back.
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(deltaX) > viewWidth / 3 && (Math.abs(deltaY) < viewHeight)) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    }

                    if (dismiss) {
                        DebugLog.debugLog("TEST", "MotionEvent.ACTION_UP");
                        animateDismiss(downView, downPosition, dismissRight);
                    } else {

                        // Snaps back: the row returns to its place at full opacity, and any
                        // listener left on its animator is dropped.
                        ViewPropertyAnimator.animate(downView)
                                .translationX(0f)
                                .alpha(1f)
                                .setDuration(animationDuration)
                                .setListener((Animator.AnimatorListener) null);
                    }
                    // Reset on every tracked UP or CANCEL, dismissed or not, so the next DOWN is
                    // accepted.
                    touchActive = false;
                    downX = 0;
                    downY = 0;
                    downView = null;
                    downPosition = ListView.INVALID_POSITION;
                    swiping = false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (touchActive) {
                    // If swipes are locked mid-gesture, the row stays where it is until the UP.
                    if (swipeLocked)
                        break;

                    float deltaX = motionEvent.getRawX() - downX;
                    float deltaY = motionEvent.getRawY() - downY;

                    ViewParent parent = listView.getParent();

                    if (parent != null) {
                        // Keeps every ancestor above the list from intercepting the rest of this
                        // gesture.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    // A swipe starts once sideways travel passes the slop and exceeds three times
                    // the vertical travel. For example, 30 pixels sideways with 9 down qualifies,
                    // but 30 with 10 does not.
                    if (Math.abs(deltaX) > touchSlop && (Math.abs(deltaY) * 3 < Math.abs(deltaX))) { // нужно Y просто затанать чтоб не вертикальное
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);

                        // A copy of the move is sent to the list as a cancel, so the list drops
                        // its own press and scroll tracking. The copy is recycled right after.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    if (swiping) {

                        // The row follows the finger. Alpha falls linearly to 0 at half the list
                        // width, e.g. 180 pixels on a 720 width gives 0.5.
                        ViewHelper.setTranslationX(downView, deltaX);

                        // прозрачность
                        ViewHelper.setAlpha(downView, Math.max(0f, Math.min(1f,
                                1f - 2f * Math.abs(deltaX) / viewWidth)));
                        // Once swiping, moves are consumed so the list does not also scroll.
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Сообщает коллбеку об удалении и анимирует сдвиг оставшихся элементов списка на новые места.
     *
     * @param listView        список
     * @param dismissView     удаляемое вью
     * @param dismissPosition позиция удаляемого элемента
     */
    private void animateRemoval(final ListView listView, View dismissView, int dismissPosition) {

        final View thisView = dismissView;

        final ListAdapter adapter = listView.getAdapter();
        final int position = dismissPosition; // позиция

        int firstVisiblePosition = listView.getFirstVisiblePosition();

        // Tops are keyed by adapter id rather than by index, because positions shift after the
        // removal. The dismissed row is skipped.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child != dismissView) {
                long itemId = adapter.getItemId(firstVisiblePosition + i); // ид от адаптера = позиции в листе плюс количество элементов листа, которое содержит в себе это класс
                childTops.put(itemId, child.getTop()); // добавляем ид и положение вью вмапу
            }
        }

        // notify the callback
        callback.onDismissed(listView, new int[]{position});

        // The callback's change shows up in the next layout. This listener runs after that layout
        // but before drawing, so rows can be offset back to their old tops without a visible jump.
        final ViewTreeObserver observer = listView.getViewTreeObserver();

        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {

                // Removed immediately so it runs for a single frame.
                observer.removeOnPreDrawListener(this);

                boolean firstAnimation = true;
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // каждый элемент листа пробежится по циклу
                for (int i = 0; i < listView.getChildCount(); i++) // количество детей
                {
                    final View child = listView.getChildAt(i);
                    int position = firstVisiblePosition + i;
                    long itemId = adapter.getItemId(position);
                    // нужна длля доступ к элементу по ключу-значению
                    Integer startTop = childTops.get(itemId);
                    int top = child.getTop();
                    if (startTop != null) {
                        if (startTop != top) {
                            // The row is first offset by the distance it jumped, then animated
                            // back to zero over 150 ms. For example, an old top of 160 and a new
                            // top of 80 start the row at +80.
                            int delta = startTop - top;

                            ViewPropertyAnimator.animate(child).translationY(delta).setDuration(0).start();

                            ViewPropertyAnimator.animate(child).setDuration(150).translationY(0);

                            // Only the first row that moves carries the end listener, which
                            // re-enables the list and clears swiping and animating.
                            if (firstAnimation) {
                                ViewPropertyAnimator.animate(child).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                         swiping = false;
                                        listView.setEnabled(true);

                                        animating = false;
                                    }
                                });
                                firstAnimation = false;
                            }

                            ViewPropertyAnimator.animate(child).start();
                        }
                    } else {
                        // Анимируем новое вью, которое соединяется снизу
                        int childHeight = child.getHeight() + listView.getDividerHeight();
                        // A row with no recorded top was not visible before. It starts one row
                        // height plus the divider below its place, or above it when it is the
                        // first child.
                        startTop = top + (i > 0 ? childHeight : -childHeight);

                        int delta = startTop - top;
                        ViewPropertyAnimator.animate(child).translationY(delta).setDuration(0).start();

                        ViewPropertyAnimator.animate(child).setDuration(150).translationY(0);

                        if (firstAnimation) {
                            ViewPropertyAnimator.animate(child).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    swiping = false;
                                    listView.setEnabled(true);
                                    animating = false;
                                }
                            });
                            firstAnimation = false;
                        }

                        ViewPropertyAnimator.animate(child).start();
                    }
                }
                // Tops are cleared so the next dismissal starts with an empty map. Returning true
                // lets the frame draw.
                childTops.clear();
                return true;
            }
        });
    }

}
