/*
 * Cycles an adapter's items through two stacked child views, the second placed one view-height
 * below the first. Each handler tick scrolls up by that height over 400 ms. The next tick first
 * rebinds both slots and snaps back to the top, so the jump is not seen. The delay before a tick
 * is the item's getItemId when positive, else animationTime. The cycle needs two or more items; it
 * starts on attach, on becoming visible or via start, and stops on detach or stop.
 */
package com.talrolor.weather.calendar.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 轮播
 */
public class CarouselView extends ViewGroup {

    private View firstView, secondView;
    private boolean running = false;
    private Scroller scroller = null;
    /**
     * Removing this code before each send keeps at most one tick pending.
     */
    private static int switchMessage = 100;
    public static int defaultInterval = 3000;
    private int animationTime = defaultInterval;
    private boolean needReCover = true;

    private int currentPosition;
    /**
     * The no-argument Handler uses the looper of the thread that builds the view. A tick arriving
     * after stop or detach ends the loop.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!running || getHandler() == null) {
                running = false;
                return;
            }
            scrollToNext();
            scheduleNext();
        }

    };

    CarouselAdapter adapter;
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public CarouselView(Context context) {
        super(context);
        initScroller();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
    }

    private void scrollToNext() {
        // A nonzero scroll means the last tick reached the second slot. Rebinding the first slot
        // to currentPosition and snapping to 0 leaves the screen unchanged. With 3 items: after
        // one tick the position is 1; the next tick binds 1 and 2, snaps, scrolls and sets 2; the
        // one after binds 2 and 0.
        if (getScrollY() != 0 && adapter != null
                && adapter.getCount() > 1) {
            //need move
            adapter.bindView(firstView, (currentPosition) % adapter.getCount());
            adapter.bindView(secondView, (currentPosition + 1) % adapter.getCount());
            scrollTo(0, 0);
        }
        int y = getHeight();
        currentPosition++;
        currentPosition = currentPosition % adapter.getCount();
        scroller.startScroll(0, 0, 0, y, 400);
        postInvalidate();
    }

    private void scheduleNext() {
        messageHandler.removeMessages(switchMessage);
        long interval = animationTime;
        if (adapter != null) {
            // Read for the item just scrolled to, so it sets how long that item stays.
            long itemInterval = adapter.getItemId(currentPosition);
            if (itemInterval > 0) {
                interval = itemInterval;
            }
        }
        messageHandler.sendEmptyMessageDelayed(switchMessage,
                interval);
    }


    @Override
    public void computeScroll() {
        // Once stopped, an ongoing scroll is cut short instead of advanced.
        if (!running) {
            scroller.abortAnimation();
        } else {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            }
        }
    }

    /**
     * Binds item 0 and item 1; with one item the second slot is added but left unbound. The cycle
     * is not restarted here.
     */
    public void refreshViews() {
        stop();
        removeAllViews();
        if (adapter == null)
            return;
        if (adapter.getCount() <= 0)
            return;
        firstView = adapter.createView();
        addView(firstView);
        if (adapter.getCount() > 0) {
            adapter.bindView(firstView, 0);
        }
        secondView = adapter.createView();
        addView(secondView);
        if (adapter.getCount() > 1) {
            adapter.bindView(secondView, 1);
        }
        scrollTo(0, 0);

    }

    public void start() {
        stop();
        if (adapter != null && adapter.getCount() >= 2) {
            running = true;
            scheduleNext();
        }

    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void stop() {
        // With needReCover false the position survives stop and start, though the view still
        // returns to the first slot.
        if (needReCover) {
            currentPosition = 0;
        }
        running = false;
        messageHandler.removeMessages(switchMessage);
        scroller.abortAnimation();
        scrollTo(0, 0);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // r and b are the right and bottom edges in the parent; the children are placed in this
        // view's own coordinates, the second one view-height below the first.
        if (firstView != null)
            firstView.layout(0, 0, r - l, b - t);
        if (secondView != null)
            secondView.layout(0, b - t, r - l, getHeight() + b - t);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure once for each child
        final int count = getChildCount();
        // Each child gets exactly this view's size, so one scroll of getHeight moves exactly one
        // slot.
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child != null) {
                final int cWidth = MeasureSpec.makeMeasureSpec(
                        getMeasuredWidth(), MeasureSpec.EXACTLY);
                final int cHeight = MeasureSpec.makeMeasureSpec(
                        getMeasuredHeight(), MeasureSpec.EXACTLY);
                child.measure(cWidth, cHeight);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // start calls stop first, so becoming visible resets the position when needReCover is
        // true.
        if (visibility == View.VISIBLE) {
            start();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 设置默认的切换间隔
     *
     * @param animationTime 切换间隔
     */
    public void setAnimationTime(int animationTime) {
        // Takes effect from the next scheduled tick, for items whose getItemId is not positive.
        this.animationTime = animationTime;
    }

    public void setCarouselAdapter(CarouselAdapter adapter) {

        this.adapter = adapter;
        refreshViews();


    }

    /**
     * 停止时是否回到第一项
     */
    public void setNeedReCover(boolean needReCover) {
        this.needReCover = needReCover;

    }

    /**
     * createView is called twice per refresh, and bindView gets positions from 0 to getCount()-1.
     */
    public static interface CarouselAdapter {

        int getCount();

        /**
         * 如果大于0,则作为该项的切换间隔,否则使用默认的配置
         */
        long getItemId(int pos);

        void bindView(View view, int pos);

        View createView();

    }
}
