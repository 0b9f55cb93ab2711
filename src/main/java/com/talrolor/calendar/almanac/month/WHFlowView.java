/*
 * Hosts three child pages along one axis and lets the user drag, fling or tap between them,
 * reusing the same three views instead of creating new ones. Touches go through
 * onInterceptTouchEvent and onTouchEvent into a GestureDetector. Its scroll callback moves the
 * scroll offset and its fling callback starts an animation, and lifting the finger calls
 * finishTouch to snap to the nearest page. Animations run through smoothScrollTo and
 * computeScroll, and when one ends a full page away wrapPages rotates the children's tags and lays
 * them out again at offset zero. While an animation runs, isScrolling, mirrored into
 * CalendarHolder.pageScrolling, blocks touches and moveByDirection. Listeners get onScrollStart
 * when a drag begins, onPageSelected before the animation and onPageChanged after the rotation.
 */
package com.talrolor.calendar.almanac.month;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import com.talrolor.calendar.almanac.month.core.CalendarHolder;

/**
 * Three-page flow container that scrolls horizontally or vertically.
 * Pages are identified by their tags "0" (previous), "1" (displayed) and "2" (next)
 * and are rotated when a scroll to a neighbouring page finishes.
 */
public class WHFlowView extends FrameLayout {
    private static final String TAG = "WHFlowView";
    /**
     * SCROLL_TYPE_NONE turns off touch handling in both touch methods and makes finishTouch reset
     * the offset to zero; the other two values choose the axis for layout, drag, fling and snap.
     */
    public static final int SCROLL_TYPE_NONE = 0;
    public static final int SCROLL_TYPE_HORIZONTAL = 1;
    public static final int SCROLL_TYPE_VERTICAL = 2;
    private static final boolean DEBUG = false;
    private PageChangeListener pageChangeListener = null;
    /**
     * Set by the first drag step of a gesture so onScrollStart fires only once; cleared on each
     * down event and on a fling, and a finger lift only snaps when it is set.
     */
    boolean scrollStarted = false;
    private int scrollType = SCROLL_TYPE_HORIZONTAL;
    /**
     * These two flags gate moves toward the previous page (negative offset) and the next page
     * (positive offset) on both axes, for drags, flings and moveByDirection.
     */
    boolean canScrollLeft = true;
    boolean canScrollRight = true;
    /**
     * The touch slop
     */
    private float touchSlop;

    /**
     * The gesture detector
     */
    private GestureDetector gestureDetector;
    /**
     * The scroller
     */
    private Scroller scroller;
    /**
     * Last known position of finger
     */
    float downX;
    float downY;

    float lastTouchX;
    float lastTouchY;
    private boolean scrollingCacheEnabled;
    int lastAction = 0;

    /**
     * True once a move passes the touch slop along the scroll axis; onInterceptTouchEvent returns
     * it so the rest of the gesture is taken from the children.
     */
    boolean isDragging = false;

    /**
     * Set while a snap animation runs; touches and moveByDirection are ignored until computeScroll
     * clears it.
     */
    public boolean isScrolling = false;

    public WHFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance in pixels a finger must move before a move counts as a drag, scaled for screen
        // density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true lets the detector keep reporting scroll and fling callbacks for
                // this gesture.
                scrollStarted = false;
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                Log.d(TAG, "onFling() called with: " +
                        " velocityX = [" + velocityX + "]" +
                        ", velocityY = [" + velocityY + "]");

                switch (scrollType) {
                    case SCROLL_TYPE_HORIZONTAL:
                        return flingHorizontal(velocityX);
                    case SCROLL_TYPE_VERTICAL:
                        return flingVertical(velocityY);
                    default:
                        return false;
                }
            }

            @Override
            public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                switch (scrollType) {
                    case SCROLL_TYPE_HORIZONTAL:
                        // Only if it's predominantly horizontal
                        if (Math.abs(distanceX) > Math.abs(distanceY)) {
                            // distanceX is the previous x minus the current x, so a finger moving
                            // left gives a positive value and pushes the offset toward the next
                            // page.
                            scrollHorizontally(distanceX);
                        }
                        break;
                    case SCROLL_TYPE_VERTICAL:
                        // Only if it's predominantly vertical
                        if (Math.abs(distanceY) > Math.abs(distanceX)) {
                            scrollVertically(distanceY);
                        }
                        break;
                    default:
                        break;

                }

                return true;
            }
        }, new Handler(Looper.getMainLooper()));

        // With long press off, holding a finger still does not stop the detector from reporting a
        // later scroll.
        gestureDetector.setIsLongpressEnabled(false);
        // Snap animations ease in and out over the 300 ms duration set in smoothScrollTo.
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }

    /**
     * notify the listener
     *
     * @param direction switch direction
     */
    private void notifyPageSelected(int direction) {
        if (pageChangeListener != null)
            pageChangeListener.onPageSelected(direction);
    }

    /**
     * Called only from wrapPages after the tags have rotated, whereas notifyPageSelected fires
     * before the animation starts.
     */
    private void notifyPageChanged(int direction) {
        if (pageChangeListener != null)
            pageChangeListener.onPageChanged(direction);
    }

    /**
     * get calculated height
     */
    private int getRealHeight() {
        return this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
    }

    /**
     * get calculated width
     */
    private int getRealWidth() {
        return this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    }

    /**
     * layout children
     */
    private void layoutChildren(int childWidth, int childHeight) {
        // With SCROLL_TYPE_NONE children keep the positions they were last given.
        switch (scrollType) {
            case SCROLL_TYPE_HORIZONTAL:
                layoutHorizontal(childWidth, childHeight);
                break;
            case SCROLL_TYPE_VERTICAL:
                layoutVertical(childWidth, childHeight);
                break;
            default:
                break;
        }
    }

    private void layoutHorizontal(int childWidth, int childHeight) {
        int x;
        int childCount = getChildCount();
        // Tag 0 starts one width left of the content, tag 1 at the padding edge and tag 2 one
        // width right; e.g. width 1080 and no padding give lefts -1080, 0 and 1080, so offset 0
        // shows page 1.
        x = -childWidth;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every visible child must carry a tag whose text is an integer, or the parse below
            // throws.
            if (child.getVisibility() != GONE) {
                FlowLayoutParams flp = (FlowLayoutParams) child.getLayoutParams();
                if (flp != null) {
                    // the tag holds the page position
                    int index = Integer.parseInt(child.getTag().toString());
                    int childLeft = x + childWidth * index + getPaddingLeft();
                    int childRight = childLeft + childWidth;
                    child.layout(childLeft, 0, childRight, 0 + childHeight);
                }
            }
        }
    }

    private void layoutVertical(int childWidth, int childHeight) {
        int y;
        int childCount = getChildCount();
        // Same placement on the vertical axis: tags 0, 1 and 2 sit one height above, at, and one
        // height below the padded top.
        y = -childHeight;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                FlowLayoutParams flp = (FlowLayoutParams) child.getLayoutParams();
                if (flp != null) {
                    // the tag holds the page position
                    int index = Integer.parseInt(child.getTag().toString());
                    int childTop = y + childHeight * index + getPaddingTop();
                    int childBottom = childTop + childHeight;
                    child.layout(0, childTop, 0 + childWidth, childBottom);
                }
            }
        }
    }

    /**
     * snap to a page when the finger is lifted
     *
     * @param event the up or cancel event
     */
    private boolean finishTouch(MotionEvent event) {
        switch (scrollType) {
            case SCROLL_TYPE_NONE:
                scrollTo(0, 0);
                break;
            case SCROLL_TYPE_HORIZONTAL:
                // Dragging past a third of the page commits to it; e.g. width 1080 gives a 360 px
                // threshold, so offset 400 selects the next page and animates to 1080, while 200
                // springs back to 0.
                if (getScrollX() > getWidth() / 3) {
                    notifyPageSelected(1);
                    smoothScrollTo(getWidth(), 0);
                } else if (getScrollX() < -getWidth() / 3) {
                    notifyPageSelected(-1);
                    smoothScrollTo(-getWidth(), 0);
                } else {
                    smoothScrollTo(0, 0);
                }
                break;
            case SCROLL_TYPE_VERTICAL:
                if (getScrollY() > getHeight() / 3) {
                    notifyPageSelected(1);
                    smoothScrollTo(0, getHeight());
                } else if (getScrollY() < -getHeight() / 3) {
                    notifyPageSelected(-1);
                    smoothScrollTo(0, -getHeight());
                } else {
                    smoothScrollTo(0, 0);
                }
                break;

        }
        // Reported as handled so both touch methods consume the event that ended the drag.
        return true;
    }

    /**
     * smooth scroll
     *
     * @param x x
     * @param y y
     */
    private void smoothScrollTo(int x, int y) {
        // keep flag
        isScrolling = true;
        // Mirrors isScrolling into the shared static CalendarHolder.pageScrolling field;
        // computeScroll clears both together.
        CalendarHolder.pageScrolling = true;

        setScrollingCacheEnabled(true);
        // Stopping any running animation first makes the new one start from the current offset, so
        // a later call replaces the earlier target.
        scroller.forceFinished(true);
        // Animates by the difference to the target over 300 ms; e.g. from offset 400 to 1080 it
        // moves 680 px.
        scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(),
                300);
        // Invalidating makes the framework call computeScroll, which drives the animation frame by
        // frame.
        invalidate();
    }

    /**
     * rebuild pages
     */
    private void wrapPages() {
        // Only an offset a full page away triggers rotation, so an animation that returned to 0
        // leaves the tags unchanged.
        if (
                (scrollType == SCROLL_TYPE_VERTICAL && getScrollY() >= getHeight()) ||
                        (scrollType == SCROLL_TYPE_HORIZONTAL && getScrollX() >= getWidth())
                ) {
            View pre = findViewWithTag("0");
            View display = findViewWithTag("1");
            View next = findViewWithTag("2");
            // Moving forward, the old displayed page becomes previous, the next page becomes
            // displayed and the old previous page is reused as the new next page.
            pre.setTag("2");
            display.setTag("0");
            next.setTag("1");
            notifyPageChanged(1);
            // Laying out with the new tags and then resetting the offset to 0 keeps the same page
            // on screen without a jump.
            layoutChildren(getWidth(), getRealHeight());
            scrollTo(0, 0);
        } else if (
                (scrollType == SCROLL_TYPE_VERTICAL && getScrollY() <= -getHeight()) ||
                        (scrollType == SCROLL_TYPE_HORIZONTAL && getScrollX() <= -getWidth())
                ) {
            View pre = findViewWithTag("0");
            View display = findViewWithTag("1");
            View next = findViewWithTag("2");
            // Moving backward, the previous page becomes displayed, the displayed page becomes
            // next and the old next page is reused as the new previous page.
            pre.setTag("1");
            display.setTag("2");
            next.setTag("0");
            notifyPageChanged(-1);
            layoutChildren(getWidth(), getRealHeight());
            scrollTo(0, 0);
        }
    }

    /**
     * remember whether scrolling caching is enabled
     *
     * @param enabled enable the cache
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        if (scrollingCacheEnabled != enabled) {
            scrollingCacheEnabled = enabled;
        }
    }

    @Override
    public void computeScroll() {
        // Returns early when no scroller has been created yet.
        if (scroller == null) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            // Ends the animation as soon as the active axis reaches its target, without waiting
            // for the full duration.
            if (scrollType == SCROLL_TYPE_VERTICAL && getScrollY() == scroller.getFinalY()) {
                scroller.forceFinished(true);
            }
            if (scrollType == SCROLL_TYPE_HORIZONTAL && getScrollX() == scroller.getFinalX()) {
                scroller.forceFinished(true);
            }
            // The flags are cleared before wrapPages, so onPageChanged already runs with touches
            // allowed again.
            if (scroller.isFinished()) {
                setScrollingCacheEnabled(false);
                isScrolling = false;
                CalendarHolder.pageScrolling = false;
                wrapPages();
            }
            // Keeps requesting frames; the loop ends when computeScrollOffset returns false.
            invalidate();
        }
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads an integer attribute named index with no namespace, defaulting to -1, and stores
        // it in the params.
        int index = attrs.getAttributeIntValue(null, "index", -1);
        FlowLayoutParams flp = generateLayoutParams(super.generateLayoutParams(attrs));
        return flp.setIndex(index);
    }

    /**
     * this function is called to prepare the layout parameters of a given
     * child of this layout.
     */
    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type are wrapped so layout can cast every child's params to
        // FlowLayoutParams.
        return p instanceof FlowLayoutParams ? (FlowLayoutParams) p : new FlowLayoutParams(p);
    }


    public boolean flingVertical(float velocityY) {
        // Speed above 500 px/s commits regardless of distance; positive velocity means the finger
        // moves down, so it goes to the previous page.
        if (velocityY > 500 && canScrollLeft) {
            // Clearing scrollStarted keeps the up event that carries this fling from also calling
            // finishTouch and starting a second snap.
            scrollStarted = false;
            notifyPageSelected(-1);
            smoothScrollTo(0, -getHeight());
            return true;
        } else if (velocityY < -500 && canScrollRight) {
            scrollStarted = false;
            notifyPageSelected(1);
            smoothScrollTo(0, getHeight());
            return true;
        }
        // Slow flings and blocked directions fall through, leaving finishTouch to decide by
        // distance.
        return false;
    }

    public boolean flingHorizontal(float velocityX) {
        if (velocityX > 500 && canScrollLeft) {
            scrollStarted = false;
            notifyPageSelected(-1);
            smoothScrollTo(-getWidth(), 0);
            return true;
        } else if (velocityX < -500 && canScrollRight) {
            scrollStarted = false;
            notifyPageSelected(1);
            smoothScrollTo(getWidth(), 0);
            return true;
        }
        return false;
    }

    public View getDisplayView() {
        // The view holding each role changes after every rotation, so a view returned here may
        // have a different role after the next page change.
        return findViewWithTag(String.valueOf(1));
    }

    public View getNextView() {
        return findViewWithTag(String.valueOf(2));
    }

    public View getPreView() {
        return findViewWithTag(String.valueOf(0));
    }

    public void scrollHorizontally(float dist) {
        // onScrollStart fires once per gesture with the sign of the first nonzero step: 1 toward
        // the next page, -1 toward the previous one.
        if (!scrollStarted && pageChangeListener != null && dist != 0) {
            pageChangeListener.onScrollStart(dist > 0 ? 1 : -1);
        }
        scrollStarted = true;
        // The step is added to the current offset and clamped to one page; e.g. width 1080, offset
        // 1000 and step 200 give 1200, clamped to 1080.
        dist += getScrollX();

        if (dist > getWidth()) {
            dist = getWidth();
        } else if (dist < -getWidth()) {
            dist = -getWidth();
        }

        // A drag into a blocked direction resets the offset to 0 instead of stopping partway.
        if ((canScrollLeft || !(dist < 0)) && (canScrollRight || !(dist > 0))) {
            scrollTo((int) dist, 0);
        } else {
            scrollTo(0, 0);
        }
    }

    public void scrollVertically(float dist) {
        if (!scrollStarted && pageChangeListener != null && dist != 0) {
            pageChangeListener.onScrollStart(dist > 0 ? 1 : -1);
        }
        scrollStarted = true;
        // Same clamping as the horizontal case, against the view height.
        dist += getScrollY();

        if (dist > getHeight()) {
            dist = getHeight();
        } else if (dist < -getHeight()) {
            dist = -getHeight();
        }

        if ((canScrollLeft || !(dist < 0)) && (canScrollRight || !(dist > 0))) {
            scrollTo(0, (int) dist);
        } else {
            scrollTo(0, 0);
        }
    }

    /**
     * Tapping a neighbouring page animates to it; the displayed page, non-String tags and views
     * that are not direct children do nothing.
     */
    public void onChildTapped(View view) {
        if (view != null && view.getParent() == this) {
            Object tagObj = view.getTag();
            if (tagObj != null && tagObj instanceof String) {
                int index = Integer.parseInt((String) tagObj);
                switch (index) {
                    case 0:
                        this.snapToPrevious();
                        break;
                    case 1:
                        break;
                    case 2:
                        this.snapToNext();
                        break;
                }
            }
        }
    }

    public void snapToNext() {
        smoothScrollTo(0, this.getHeight());
        // The final target is one width forward when horizontal or one height forward when
        // vertical, because each smoothScrollTo call replaces the animation started before it.
        smoothScrollTo(scrollType == SCROLL_TYPE_HORIZONTAL ? this.getWidth() : 0, scrollType == SCROLL_TYPE_VERTICAL ? this.getHeight() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting while animating or disabled leaves those touches to the children.
        if (isScrolling || scrollType == SCROLL_TYPE_NONE) {
            return false;
        }

        lastAction = event.getAction();
        // The detector also sees events that children still receive, so a drag that starts over a
        // child already moves the pages before interception begins.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On press
            isDragging = false;
            // Remember where the motion event started
            downX = event.getX();
            lastTouchX = downX;

            downY = event.getY();
            lastTouchY = downY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // On move
            // return true if scrolling indicates that we should stop touch propagation
            // to the children
            lastTouchX = event.getX();
            lastTouchY = event.getY();

            float diffX = Math.abs(lastTouchX - downX);
            float diffY = Math.abs(lastTouchY - downY);
            // The gesture is claimed only when movement along the scroll axis dominates and
            // exceeds the slop; requestDisallowInterceptTouchEvent keeps ancestors from taking it.
            if (scrollType == SCROLL_TYPE_HORIZONTAL && (diffX > diffY) && (diffX > touchSlop)) {
                requestDisallowInterceptTouchEvent(true);
                isDragging = true;
            }
            if (scrollType == SCROLL_TYPE_VERTICAL && (diffX < diffY) && (diffY > touchSlop)) {
                requestDisallowInterceptTouchEvent(true);
                isDragging = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // If the children kept the gesture, the up event only passes through this method, so
            // the page is snapped from here.
            if (scrollStarted) {
                return finishTouch(event);
            }
        }

        return isDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width is the full view width but height excludes vertical padding, matching the sizes
        // wrapPages passes.
        final int childWidth = r - l;
        final int childHeight = b - t - getPaddingBottom() - getPaddingTop();
        layoutChildren(childWidth, childHeight);
        Log.d(TAG, "onLayout() called" +
                " with: changed = [" + changed +
                "], l = [" + l +
                "], t = [" + t +
                "], r = [" + r +
                "], b = [" + b + "]");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure() called" +
                " with: widthMeasureSpec = [" + widthMeasureSpec +
                "], heightMeasureSpec = [" + heightMeasureSpec + "]");
    }

    /**
     * this is the main routine that handles scrolling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScrolling || scrollType == SCROLL_TYPE_NONE) {
            return false;
        }
        final boolean handled;

        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        } else {
            handled = gestureDetector.onTouchEvent(event);
        }

        // Checked after the detector, so a fling on this up event has already cleared
        // scrollStarted.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && scrollStarted) {
            return finishTouch(event);
        }
        return handled;
    }

    public void snapToPrevious() {
        // The target is one page back on the active axis; with SCROLL_TYPE_NONE it is offset zero.
        smoothScrollTo(scrollType == SCROLL_TYPE_HORIZONTAL ? -getWidth() : 0, scrollType == SCROLL_TYPE_VERTICAL ? -getHeight() : 0);
    }

    public void moveByDirection(int direction) {
        // Ignored while a page animation runs, as touches are, so each selected page is changed to.
        if (isScrolling) {
            return;
        }
        switch (direction) {
            case -1:
                // A blocked direction is ignored without calling the listener.
                if (!canScrollLeft) {
                    break;
                }
                notifyPageSelected(-1);
                snapToPrevious();
                break;
            case 1:
                if (!canScrollRight) {
                    break;
                }
                notifyPageSelected(1);
                snapToNext();
                break;
        }
    }

    public void setCanScrollLeft(boolean canScrollLeft) {
        this.canScrollLeft = canScrollLeft;
    }

    public void setCanScrollRight(boolean canScrollRight) {
        this.canScrollRight = canScrollRight;
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setScrollType(int scrollType) {
        // Children are not moved until the next layout.
        this.scrollType = scrollType;
    }

    /**
     * flow layout params carrying the "index" attribute
     */
    static class FlowLayoutParams extends LayoutParams {
        /**
         * Filled from the index XML attribute; placement reads page tags instead.
         */
        public int index = -1;

        public FlowLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public FlowLayoutParams setIndex(int index) {
            this.index = index;
            return this;
        }
    }

    /**
     * page change listener
     * <p>
     * index 1 the midLayout is the page show
     */
    public interface PageChangeListener {
        /**
         * when scroll to next page
         *
         * @param direction scroll direction
         */
        void onPageChanged(int direction);

        /**
         * select new view
         *
         * @param direction finger direction
         */
        void onPageSelected(int direction);

        /**
         * Called once per drag gesture with 1 toward the next page or -1 toward the previous one.
         */
        void onScrollStart(int scrollDirection);
    }

}
