/*
 * bindWeather turns the city's sunrise, sunset and local time into two labels and a target share
 * of daylight, then animates progress from 0 to that share over 1.5 seconds. onDraw places the sun
 * on the arc from progress and scales the arc to the view. Each bind first calls stopAnimation, so
 * only one animator runs at a time. The width comes from the parent, and the height defaults to
 * 120 dp.
 */
package com.talrolor.weather.calendar.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.utils.DisplayUtils;

import java.util.Calendar;

/**
 * Sunrise/sunset arc: a dashed half circle from sunrise (left) to sunset (right) with the sun at
 * the city's local time; the sun moves there in an animation after each bind.
 */
public class SunRiseView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private String sunriseText = "06:00";
    private String sunsetText = "18:00";
    /** Share of the day between sunrise and sunset the sun has passed, 0..1. */
    private float target = 0f;
    private float progress = 0f;
    private ValueAnimator animator;

    public SunRiseView(Context context) {
        this(context, null);
    }

    public SunRiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DisplayUtils.dpToPxF(context, 1.5f));
        arcPaint.setColor(0xFFF6BA2F);
        // Dashes of 10 px are followed by gaps of 8 px, in raw pixels that do not scale with
        // density.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));
        sunPaint.setColor(0xFFF29A2E);
        textPaint.setColor(0xFF777777);
        textPaint.setTextSize(DisplayUtils.spToPx(context, 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void bindWeather(CityWeather weather) {
        // Index 0 is read as the hour and index 1 as the minute, both for the labels and for the
        // minute counts below.
        int[] sunrise = weather.getSunrise();
        int[] sunset = weather.getSunset();
        sunriseText = String.format("%02d:%02d", sunrise[0], sunrise[1]);
        sunsetText = String.format("%02d:%02d", sunset[0], sunset[1]);
        Calendar local = weather.getLocalTime();
        // Times are turned into minutes since midnight, so 14:30 is 870.
        int now = local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE);
        int rise = sunrise[0] * 60 + sunrise[1];
        int set = sunset[0] * 60 + sunset[1];
        // The clamped share of daylight passed: sunrise 360, sunset 1080 and now 720 give 360 /
        // 720 = 0.5; before sunrise it is 0 and after sunset 1. A sunset that is not after sunrise
        // gives 0, which also avoids dividing by zero.
        target = set <= rise ? 0f : Math.max(0f, Math.min(1f, (now - rise) / (float) (set - rise)));
        // stopAnimation cancels any running animator and jumps progress to the new target, after
        // which the new animator runs again from 0.
        stopAnimation();
        animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(1500);
        // Each frame stores the animated share and redraws the view.
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Ends the animation with the sun at its place. */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = target;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is 120 dp unless the parent fixes or limits it; resolveSize applies EXACTLY
        // and AT_MOST specs.
        setMeasuredDimension(width, resolveSize(DisplayUtils.dpToPx(getContext(), 120), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two text sizes of room are kept below the horizon for the labels and beside the arc's
        // ends.
        float textSpace = textPaint.getTextSize() * 2;
        // The radius must fit both half the width and the height, each minus the label room. For a
        // 400 x 300 px view with 24 px text, textSpace is 48 and the radius is min(200 - 48, 300 -
        // 72) = 152.
        float radius = Math.min(getWidth() / 2f - textSpace, getHeight() - textSpace * 1.5f);
        // A view too small for a positive radius draws nothing.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() - textSpace;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Start angle 180 with a sweep of 180 draws the upper half, from left over the top to
        // right, because canvas angles grow clockwise.
        canvas.drawArc(arcRect, 180, 180, false, arcPaint);
        // The horizon line uses the text paint and runs half a label space past each end of the
        // arc.
        canvas.drawLine(cx - radius - textSpace / 2, cy, cx + radius + textSpace / 2, cy, textPaint);
        // Progress 0 maps to angle π (left end, sunrise) and 1 maps to 0 (right end, sunset),
        // while 0.5 gives π/2, the top. The sine is subtracted because screen y grows downward.
        double angle = Math.PI * (1 - progress);
        float sx = cx + (float) (radius * Math.cos(angle));
        float sy = cy - (float) (radius * Math.sin(angle));
        canvas.drawCircle(sx, sy, DisplayUtils.dpToPxF(getContext(), 6), sunPaint);
        // The labels are centred under the arc's ends, since textPaint aligns to the centre, one
        // and a half text sizes below the horizon.
        canvas.drawText(sunriseText, cx - radius, cy + textPaint.getTextSize() * 1.5f, textPaint);
        canvas.drawText(sunsetText, cx + radius, cy + textPaint.getTextSize() * 1.5f, textPaint);
    }
}
