/*
 * Draws a horizontally scrollable 24-hour forecast chart. It shows a temperature curve with a
 * shaded area under it, hour labels along the bottom, one weather icon for each run of equal
 * icons, and a bubble that follows the scroll position along the curve. setWeatherData stores the
 * city data and runs loadDataRunnable, which fills items, recomputes the temperature range, places
 * one point per hour and builds curvePath and pathMeasure. onMeasure sizes the view to one column
 * per gap between hours, and onDraw reads items, points and the path. A caller passes the
 * horizontal scroll offset to setCurrentX, which moves the marker along the curve and repaints.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.day.WeatherDetail;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.utils.ListUtils;
import com.talrolor.weather.calendar.utils.LocaleUtils;
import com.talrolor.weather.calendar.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 该Java文件定义了一个自定义的Android View类，用于显示24小时的天气预测数据。
 * 它通过在画布上绘制曲线、网格和图标来可视化温度的变化。
 */
public class ForecastForHourView extends View {
    protected static final String logTag = "FutureWeatherHour";
    /**
     * Static handler on the main looper, shared by all instances; loadDataRunnable posts the max
     * and min TextView updates through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 上下文对象
     */
    protected Context context;
    /**
     * One entry per shown hour, each a four-string array: time label, icon resource name,
     * temperature as text, and weather text. onMeasure reads the last entry and onDraw indexes
     * slots 0 to 3.
     */
    protected ArrayList<String[]> items;
    /**
     * 最大时钟
     */
    private int maxItems;

    protected int hourTextSize;

    protected int hourTextColor;

    /**
     * Fixed view height of 93dp, used by onMeasure and as the base from which point heights are
     * subtracted.
     */
    protected int viewHeight;
    /**
     * Horizontal distance between neighbouring hours, 69dp; every x position, the content width
     * and the selected index derive from it.
     */
    protected int columnWidth;

    /**
     * Full content width: columnWidth times (hours - 1), plus horizontal padding. setCurrentX
     * divides the scroll offset by contentWidth minus the parent's width.
     */
    protected int contentWidth;
    /**
     * Drawable stretched behind the bubble text in onDraw; its bounds are set to labelRect on each
     * draw.
     */
    private Drawable tempIcon;

    /**
     * 最高温度
     */
    private int maxTemp = Integer.MIN_VALUE;

    /**
     * 最低温度
     */
    private int minTemp = Integer.MAX_VALUE;


    /**
     * Horizontal scroll in content pixels, stored by setCurrentX; onDraw takes it as the left edge
     * of the visible window.
     */
    private int scrollOffset = 0;

    /**
     * Distance along curvePath to the marker; onDraw takes the x there to choose the highlighted
     * run and the selected hour.
     */
    private float markerPosition = 0f;

    /**
     * Always set to the same value as markerPosition by setCurrentX; onDraw places the bubble and
     * dot at this distance.
     */
    private float markerDistance = 0f;

    /**
     * 曲线点
     */
    private List<Point> points;


    protected TextPaint hourTextPaint;


    protected Paint bitmapPaint;


    protected Paint boldTextPaint;
    private Paint gridPaint;
    /**
     * 曲线
     */
    private Paint curvePaint;
    /**
     * 面积
     */
    private Paint areaPaint;
    /**
     * 气泡
     */
    private Paint bubblePaint;
    /**
     *尖点
     */
    private Paint dotPaint;

    protected int iconSize;
    protected int screenWidth;

    /**
     * 选中的路径
     */
    private Path selectedPath;

    /**
     * 曲线测量
     */
    private PathMeasure pathMeasure;

    /**
     * 曲线
     */
    private Path curvePath;

    /**
     * 最高温度
     */
    private TextView maxTempView;

    /**
     * 最低温度
     */
    private TextView minTempView;
    /**
     * 温度曲线的纵向幅度
     */
    private int chartScale;

    /**
     * 气泡宽度
     */
    private int labelWidth;

    /**
     * Vertical fades from chartRect top to bottom, rebuilt in onSizeChanged: areaGradient fills
     * the whole area, and highlightGradient fills the run that holds the marker.
     */
    private LinearGradient areaGradient, highlightGradient;

    private CityWeather weatherData;
    /**
     * Visible window in content coordinates, recomputed on each draw from scrollOffset and the
     * parent's width.
     */
    private int viewLeft, viewRight;

    /**
     * 构造函数和初始化方法
     * @param context
     */
    public ForecastForHourView(Context context) {
        this(context, null);
    }

    public ForecastForHourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastForHourView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 初始化基本属性
        this.context = context;
        // At most 24 hours are loaded, even when the forecast list is longer.
        maxItems = 24;
        items = new ArrayList<>(maxItems);
        hourTextSize = dpToPx(12);
        hourTextColor = 0xFF333333;
        viewHeight = dpToPx(93);
        points = new ArrayList<>(maxItems);
        // Vertical span in pixels between the lowest and highest temperature points.
        chartScale = dpToPx(30);
        initPaints();
        screenWidth = getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight();
        columnWidth = DisplayUtils.dpToPx(context, 69);
        tempIcon = getResources().getDrawable(R.drawable.hour_forecast_temp_icon);
        initStyleAttrs(attrs);
    }

    private void initStyleAttrs(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.I);
        // Icon size comes from the I_weatherIconSize styled attribute, defaulting to 20dp; the
        // array is recycled right after the read.
        iconSize = typedArray.getDimensionPixelSize(R.styleable.I_weatherIconSize, dpToPx(20));
        typedArray.recycle();
    }

    /**
     * Creates each paint once, so onDraw only changes text alignment, colour and shader on them.
     * guidePaint and tempLabelPaint are assigned here although declared further down, because this
     * runs from the constructor.
     */
    protected void initPaints() {
        hourTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(0xFFF6BA2F);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setPathEffect(new CornerPathEffect(dpToPx(8)));

        tempLabelPaint.setColor(Color.WHITE);
        tempLabelPaint.setAntiAlias(true);
        tempLabelPaint.setTextAlign(Paint.Align.CENTER);
        tempLabelPaint.setTextSize(dpToPx(12));
        areaPaint.setStyle(Paint.Style.FILL);


        curvePaint.setColor(0xFF5799EE);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(DisplayUtils.dpToPxF(getContext(), 1.5F));

        guidePaint.setColor(0x7F5799EE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DisplayUtils.dpToPxF(getContext(), 1.5F));

        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x195799EE);
        hourTextPaint.setTextSize(hourTextSize);
        hourTextPaint.setColor(hourTextColor);
        boldTextPaint.setTextSize(hourTextSize);
        boldTextPaint.setColor(Color.WHITE);
        boldTextPaint.setFakeBoldText(true);
        bitmapPaint.setFilterBitmap(true);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 测量和布局
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The placeholder text sizes the bubble until data exists; afterwards the last hour's
        // "temperature° weather" text is measured, and 8dp is added.
        String labelText = "23°小雨";
        if (!items.isEmpty()) {
            String[] strings = items.get(items.size() - 1);
            labelText = strings[2] + "°" + strings[3];
        }
        tempLabelPaint.getTextBounds(labelText, 0, labelText.length(), labelBounds);
        labelWidth = labelBounds.width() + dpToPx(8);
        // Example: 24 hours at 69dp give 23 gaps, so the width is 1587dp plus padding; the first
        // and last points then sit on the padding edges.
        contentWidth = columnWidth * (items.size() - 1) + getPaddingLeft() + getPaddingRight();
        // 图表绘制区域
        chartRect.set(getPaddingLeft(), getPaddingTop() + topPadding, contentWidth - getPaddingRight(), viewHeight - bottomPadding - getPaddingBottom());
        // The measure specs are ignored: the size is always contentWidth by viewHeight.
        setMeasuredDimension(contentWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both gradients depend on chartRect, which onMeasure sets before the first size change;
        // each fades its alpha from 0x26 at the top to 0x05 at the bottom.
        areaGradient = new LinearGradient(chartRect.left, chartRect.top, chartRect.left, chartRect.bottom, new int[]{0x2669AEE9, 0x0569AEE9}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        highlightGradient = new LinearGradient(chartRect.left, chartRect.top, chartRect.left, chartRect.bottom, new int[]{0x2685BAFF, 0x0585BAFF}, new float[]{0, 1}, Shader.TileMode.CLAMP);
    }

    /**
     * Rebuilds items, points and the path that onDraw reads; setWeatherData runs it on the UI
     * thread, as onDraw and onMeasure are, so they never see them half rebuilt.
     */
    Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {
            items.clear();
            // 每次加载重新统计最高、最低温度
            maxTemp = Integer.MIN_VALUE;
            minTemp = Integer.MAX_VALUE;
            // The loop bound caps the count at maxItems. A null entry is skipped while i still
            // advances, so getTimeStr sees the list index, not the position in items.
            for (int i = 0; i < Math.min(weatherData.report.forecastHours.size(), maxItems); i++) {
                WeatherDetail.HourlyForecast item = weatherData.report.forecastHours.get(i);
                if (item == null) {
                    continue;
                }
                // The night resource name replaces the day one when LocaleUtils.isNight() is true;
                // drawIcon later uses this name as the key into WeatherResources' bitmap cache.
                String tempIcon = weatherData.getDayResourceName(getResources(), item.weatherCode);
                if (LocaleUtils.isNight()) {
                    tempIcon = weatherData.getNightResourceName(getResources(), item.weatherCode);
                }
                // item.time is the value treated as the temperature here: slot 2 holds it as text,
                // and it drives maxTemp and minTemp below.
                String[] labels = new String[]{getTimeStr(item.hourText, i), tempIcon, item.time + "", weatherData.getWeatherText(item.weatherCode)};
                if (item.time > maxTemp) maxTemp = item.time;
                if (item.time < minTemp) minTemp = item.time;

                items.add(labels);
            }
            // The TextViews are updated through the main handler, at the front of its queue, with
            // the range just computed.
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (maxTempView != null) maxTempView.setText(maxTemp + "°");
                    if (minTempView != null) minTempView.setText(minTemp + "°");
                }
            });

            // Points are rebuilt from items, so index i of points matches index i of items.
            points.clear();
            int bottomOffset = dpToPx(21);
            for (int i = 0; i < items.size(); i++) {
                int temp = Integer.parseInt(items.get(i)[2]);
                Point point = new Point();
                // x is paddingLeft plus i columns, the same spacing onMeasure uses for the width.
                point.x = columnWidth * i + getPaddingLeft();
                // Maps minTemp to 21dp above the bottom padding and maxTemp 30dp (chartScale)
                // higher. When all hours have the same temperature the divisor stays 1, so every
                // point sits on the minTemp line.
                point.y = (int) (viewHeight - bottomPadding - bottomOffset - chartScale * 1f * (temp - minTemp) / Math.max(maxTemp - minTemp, 1));
                points.add(point);
            }
            if (curvePath == null) {
                curvePath = new Path();
            }
            // curvePath is reused and handed, with the points and factor 0.2, to
            // WeatherViewUtils.buildSmoothPath. pathMeasure is then pointed at it, so onDraw and
            // setCurrentX measure distances along this curve.
            WeatherViewUtils.buildSmoothPath(points, curvePath, 0.2f);
            if (pathMeasure == null) {
                pathMeasure = new PathMeasure();
            }
            pathMeasure.setPath(curvePath, false);
            // postInvalidate schedules a redraw and may be called from any thread.
            postInvalidate();
        }
    };
    private TextPaint tempLabelPaint;
    Rect labelBounds = new Rect();
    int topPadding = dpToPx(22);
    int bottomPadding = dpToPx(20);
    RectF chartRect = new RectF();
    Path areaPath = new Path();
    private Paint guidePaint;

    Rect hourTextBounds = new Rect();
    float[] tempPos = new float[2];
    float[] outPos = new float[2];
    float[] shaderPoint = new float[2];

    Rect labelTextBounds = new Rect();
    Rect labelRect = new Rect();
    Rect highlightBound = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until loadDataRunnable has produced points, items and the path.
        if (points.isEmpty() || curvePath == null || items.isEmpty() || pathMeasure == null) {
            return;
        }
        viewLeft = scrollOffset;
        // The parent's width is taken as the visible span. With scrollOffset 300 and a 1080px
        // parent, the window runs from 300 to 1380.
        viewRight = viewLeft + ((View) getParent()).getWidth();
        // areaPath is the curve closed down to the chart's bottom corners: from the curve's end it
        // runs to bottom-right, then bottom-left, then closes back to the curve's start.
        areaPath.reset();
        areaPath.addPath(curvePath);
        areaPath.lineTo(chartRect.right, chartRect.bottom);
        areaPath.lineTo(chartRect.left, chartRect.bottom);
        areaPath.close();
        // tempPos[0] becomes shaderStart, the marker's x on the curve, which picks both the
        // highlighted run and the selected hour.
        pathMeasure.getPosTan(markerPosition, tempPos, outPos);
        final float shaderStart = tempPos[0];
        int lastIndex = 0;
        // The shader is set again on each draw, because the highlight branch leaves
        // highlightGradient on areaPaint.
        areaPaint.setShader(areaGradient);
        // 绘制阴影
        canvas.drawPath(areaPath, areaPaint);
        hourTextPaint.setColor(hourTextColor);
        String lastKey = null;
        for (int i = 0; i < items.size(); i++) {
            String[] item = items.get(i);
            // A null or short item ends the whole draw at this point, so the bubble, curve and dot
            // are not drawn either.
            if (item == null || item.length < 3) {
                return;
            }
            String time = item[0];
            String icon = item[1];
            boldTextPaint.getTextBounds(time, 0, time.length(), hourTextBounds);
            // The first label is left-aligned and the last right-aligned, so text drawn at the
            // chart's two ends stays inside the view; middle labels are centred on their column.
            if (i == 0) {
                hourTextPaint.setTextAlign(Paint.Align.LEFT);
            } else if (i == items.size() - 1) {
                hourTextPaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                hourTextPaint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(time, chartRect.left + columnWidth * i, getHeight() - 3, hourTextPaint);
            // The first item only opens a run: lastKey and lastIndex record its icon and start
            // column.
            if (lastKey == null) {
                lastKey = icon;
                continue;
            }
            // Equal neighbouring icons are merged into one run; a run is only drawn when
            // the icon changes or at the last item.
            if (icon.equals(lastKey)) {
                if (i == items.size() - 1) {
                    // The final run reaches the last item. Its rectangle spans columns lastIndex
                    // to i and is shifted right by paddingLeft to line up with the point x values.
                    highlightBound.set(lastIndex * columnWidth, (int) chartRect.top, columnWidth * i, (int) chartRect.bottom);
                    highlightBound.offset(getPaddingLeft(), 0);
                    // The run is highlighted only when the marker's x falls inside it; the fill is
                    // clipped to areaPath, so it stays under the curve.
                    if (highlightBound.contains((int) shaderStart, (int) chartRect.centerY())) {
                        canvas.save();
                        canvas.clipPath(areaPath);
                        areaPaint.setShader(highlightGradient);
                        canvas.drawRect(highlightBound, areaPaint);
                        canvas.restore();
                    }
                    // l and r are the run's edges in content coordinates without padding; the
                    // branches below keep the icon centre within the visible part of the run.
                    int center, l = lastIndex * columnWidth, r = (columnWidth * i);

                    // The run's left part is scrolled off, so the centre goes midway between
                    // viewLeft and r, capped at r - iconSize/2. Example: l 0, r 690 and a window
                    // of 300 to 1380 give 495.
                    if (viewLeft >= l && viewRight >= r) {
                        center = viewLeft + (r - viewLeft) / 2;
                        center = Math.min(center, r - iconSize / 2);
                    } else if (viewLeft <= l && viewRight <= r) {
                        center = viewRight - l;
                        center = Math.max(center / 2 + l, l + iconSize / 2);
                    } else if (viewLeft >= l && viewRight <= r) {
                        center = viewLeft + (viewRight - viewLeft) / 2;
                    } else {
                        center = l + (i - lastIndex) * columnWidth / 2;
                    }
                    // The icon's top edge is 39dp above the view's bottom.
                    drawIcon(canvas, center, getHeight() - DisplayUtils.dpToPx(getContext(), 39),
                            icon, bitmapPaint);
                }
                continue;
            } else {
                // On an icon change, the run that ends at column i is closed with lastKey's icon,
                // using the same highlight and centring as the final run.
                highlightBound.set(lastIndex * columnWidth, (int) chartRect.top, columnWidth * i, (int) chartRect.bottom);
                highlightBound.offset(getPaddingLeft(), 0);
                if (highlightBound.contains((int) shaderStart, (int) chartRect.centerY())) {
                    canvas.save();
                    canvas.clipPath(areaPath);
                    areaPaint.setShader(highlightGradient);
                    canvas.drawRect(highlightBound, areaPaint);
                    canvas.restore();
                }
                int center, l = lastIndex * columnWidth, r = (columnWidth * i);
                if (viewLeft >= l && viewRight >= r) {
                    center = viewLeft + (r - viewLeft) / 2;
                    center = Math.min(center, r - iconSize / 2);
                } else if (viewLeft <= l && viewRight <= r) {
                    center = viewRight - l;
                    center = Math.max(center / 2 + l, l + iconSize / 2);
                } else if (viewLeft >= l && viewRight <= r) {
                    center = viewLeft + (viewRight - viewLeft) / 2;
                } else {
                    center = l + (i - lastIndex) * columnWidth / 2;
                }
                drawIcon(canvas, center, getHeight() - DisplayUtils.dpToPx(getContext(), 39),
                        lastKey, bitmapPaint);

                Point current = points.get(i);
                // A vertical grid line drops from the point where the icon changes to the chart
                // bottom.
                canvas.drawLine(current.x, current.y, current.x, chartRect.bottom, gridPaint);
            }
            // The new icon starts the next run at column i.
            lastKey = icon;
            lastIndex = i;
        }
        // 绘制气泡
        int spacing = dpToPx(5);
        // The bubble and dot positions come from markerDistance, not markerPosition.
        pathMeasure.getPosTan(markerDistance, shaderPoint, new float[2]);
        float labelX = shaderPoint[0];
        // The bubble's left edge is kept at least labelWidth to the left of the window's right
        // side.
        final float labelLeft = Math.min(viewRight - labelWidth, labelX);
        // Example: a marker x of 400 with 207px columns gives hour 1. If getOrNull yields null, no
        // bubble is drawn.
        int selectIndex = (int) (shaderStart / columnWidth);
        String[] selected = ListUtils.getOrNull(items, selectIndex);
        if (selected != null) {
            String labelText = selected[2] + "°" + selected[3];
            // The right limit is the view width minus start and end padding. labelX takes
            // labelLeft unless the bubble would pass that limit; then it is moved left to end
            // exactly at it.
            float labelRightLimit = getWidth() - getPaddingStart() - getPaddingEnd();
            tempLabelPaint.getTextBounds(labelText, 0, labelText.length(), labelTextBounds);
            // The bubble measures the text width plus 7dp across and 16dp high.
            labelRect.set(0, 0, labelTextBounds.width() + dpToPx(7), dpToPx(16));

            float w = labelRect.right - labelRect.left;
            if (labelLeft + w > labelRightLimit) {
                Log.d("textMovx", "llllllllllllllllllll");
                labelX = labelRightLimit - w;
            } else {
                labelX = labelLeft;
            }
            // The bubble sits 5dp above the curve point, and its left edge is never below 0.
            labelRect.offset(Math.max((int) labelX, 0), (int) shaderPoint[1] - labelRect.height() - spacing);
            Log.d("textMovx", labelLeft + "---" + labelTextBounds.width() + "---" + tempIcon.getMinimumWidth());
            tempIcon.setBounds(labelRect);
            tempIcon.draw(canvas);
            // The text is centred horizontally, with its baseline half the text height below the
            // bubble centre, minus 4px.
            canvas.drawText(labelText, labelRect.centerX(), labelRect.centerY() + labelTextBounds.height() / 2 - 4, tempLabelPaint);
        }
        // The curve is drawn after the fill and the bubble so it stays on top. selectedPath, the
        // part from the marker to the end, is drawn over it with the same paint.
        canvas.drawPath(curvePath, curvePaint);
        if (selectedPath != null) {
            // 绘制选中的路径
            canvas.drawPath(selectedPath, curvePaint);
        }
        // The dot is a 3dp blue disc with a 1.5dp white disc at the same centre.
        dotPaint.setColor(0xFF5799EE);
        canvas.drawCircle(shaderPoint[0], shaderPoint[1], dpToPx(3), dotPaint);
        dotPaint.setColor(Color.WHITE);
        canvas.drawCircle(shaderPoint[0], shaderPoint[1], dpToPx(1.5f), dotPaint);
    }

    /**
     * left is the icon's horizontal centre and top its top edge. The bitmap comes from
     * WeatherResources' cache under the resource name and is scaled into an iconSize square; a
     * missing or recycled bitmap draws nothing.
     */
    private void drawIcon(Canvas canvas, int left, int top, String key, Paint bitmapPaint) {

        Bitmap bitmap = WeatherResources.getCachedBitmap(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapRect.set(left - iconSize / 2, top, left + iconSize / 2, top + iconSize);
            canvas.drawBitmap(bitmap, null, bitmapRect, bitmapPaint);
        }
    }

    private boolean loaded = false;

    /**
     * Index 0 gives "现在", and any hour other than "0" gives h + "时". Hour "0" gives "明天0时" for
     * index 1 to 25 and "后天0时" above 25; since the loader stops at index 23, a midnight hour from
     * it always takes the 明天 branch.
     */
    private String getTimeStr(String h, int index) {
        Log.d(logTag, "getTimeStr: h =" + h + "--index = " + index);
        if (index == 0) {
            return "现在";
        } else if(!h.equalsIgnoreCase("0")){
            return h + "时";
        } else if(index > 0 && index <= 25){
            return String.format("%s0时", "明天");
        } else if(index > 25){
            return String.format("%s0时", "后天");
        }
        return h + "时";
    }


    /**
     * Ignores data without an hourly list. A relayout is needed only when the column count can
     * change; it measures after the data below is rebuilt.
     */
    public void setWeatherData(CityWeather data) {
        if (data == null || data.report == null
                || data.report.forecastHours == null) {
            return;
        }
        weatherData = data;
        if (data.report.forecastHours.size() != items.size()) {
            // 需要重新测量
            requestLayout();
        }
        // loadDataRunnable runs directly on the calling thread; it is not posted.
        loadDataRunnable.run();
        // Resets this view's own scroll to the origin after each load.
        scrollTo(0, 0);
    }

    private RectF bitmapRect = new RectF();

    public int dpToPx(float f) {
        // Rounds to the nearest pixel: at density 3, 1.5dp gives 4.5 + 0.5 = 5.
        return (int) (getResources().getDisplayMetrics().density * f + 0.5f);
    }


    /**
     * Maps a scroll offset to a distance along the curve. Example: contentWidth 1800 and a 1080px
     * parent give a range of 720; offset 360 gives ratio 0.5, and with curve length 1700,
     * labelWidth 120 and 15dp = 45 the marker lands at 812.5.
     */
    public void setCurrentX(int currentX) {
        this.scrollOffset = currentX;
        if (pathMeasure == null) {
            return;
        }
        if (selectedPath == null) {
            selectedPath = new Path();
        }
        selectedPath.reset();
        float total = pathMeasure.getLength();
        // At full scroll the marker stops at the curve length minus labelWidth plus 15dp.
        float scrollableLength = total - labelWidth + dpToPx(15);

        float scrollRange = contentWidth - ((View) getParent()).getWidth();
        float ratio = currentX / scrollRange;
        markerPosition = scrollableLength * ratio;

        markerDistance = scrollableLength * ratio;
        // selectedPath receives the curve from the marker to its end, starting with a moveTo.
        pathMeasure.getSegment(markerPosition, total, selectedPath, true);
        postInvalidate();
    }

    /**
     * Either view may be null; loadDataRunnable updates only the views that are set.
     */
    public void setTempTextViews(TextView maxTempTextView, TextView minTempTextView) {
        this.maxTempView = maxTempTextView;
        this.minTempView = minTempTextView;
    }
}
