/*
 * Draws a multi-day forecast chart with one fixed-width column per day. Each column holds a day
 * label, a date, a weather icon, a description, wind text and an optional rain badge, and two
 * smoothed temperature curves with gradient fills, glowing dots and degree labels run across all
 * the columns. setWeatherData copies the forecast list and requests a new layout when the day
 * count or the foreign flag changes. It then calls refresh, which runs computeTempRange and then
 * updateData; updateData turns each day into a text row and two screen points and builds the curve
 * paths. onDraw only reads that precomputed state, and onMeasure sizes the view to columnTotal
 * columns.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.day.WeatherDetail;
import com.talrolor.weather.calendar.utils.LocaleUtils;
import com.talrolor.weather.calendar.utils.TextRenderer;
import com.solnevik.core.calendar.LunarCalendar;
import com.talrolor.weather.calendar.utils.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All text is drawn with one shared TextPaint, so every block sets size and color before drawing.
 * Dimming with setAlpha must come after setColor, because setColor also replaces the alpha.
 */
public class ForecastForDayView extends View {
    private Paint circlePaint;
    private Paint badgePaint;
    private Paint gridPaint;
    private boolean compactMode;
    private CityWeather weatherData;
    private Paint areaPaint;

    /**
     * Rebuilt on each updateData call so that each gradient spans the vertical pixel range of its
     * own curve, fading from a translucent tint at the top to transparent.
     */
    private LinearGradient highAreaGradient;
    private LinearGradient lowAreaGradient;

    protected Paint linePaint;
    /**
     * Vertical pixel bounds of the curve built from highPoints, which holds each day's low
     * temperature. updateData adds 10 dp to the max so the fill fades out below the lowest point.
     */
    private float highMin;
    private float highMax;
    /**
     * Vertical pixel bounds of the curve built from lowPoints, which holds each day's high
     * temperature.
     */
    private float lowMin;
    private float lowMax;
    /**
     * Starting value of columnTotal, so the view measures 10 columns wide before any data arrives.
     */
    private int defaultCount = 10;
    private WeatherDetail.SunBean sunInfo;

    public ForecastForDayView(Context context) {
        this(context, null);
    }

    public ForecastForDayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected int viewHeight;
    protected int columnWidth;
    protected int leftOffset;
    protected Paint iconPaint;
    protected TextPaint textPaint;
    protected Context context;
    protected int iconSize;
    protected int availableWidth;
    protected int contentWidth;

    private void readAttributes(AttributeSet attrs) {
        // The icon size falls back to 20 converted by WeatherViewUtils.toPixels when the attribute
        // is absent. recycle returns the TypedArray after the single read.
        TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.H);
        iconSize = tp.getDimensionPixelSize(R.styleable.H_weatherIconSize, WeatherViewUtils.toPixels(getResources(), 20));
        tp.recycle();
    }


    /**
     * One String[4] per day, holding the label, the MM/dd date, the icon name and the weather
     * text. onDraw draws nothing unless this list has the same size as dayList.
     */
    private ArrayList<String[]> rows;
    /**
     * Field initializers run after the super constructor, so getResources already works here. The
     * size fields below depend on this line coming first.
     */
    private Resources resources = getResources();
    protected int tempTextSize = WeatherViewUtils.toPixels(resources, 15);
    protected int dateTextSize = WeatherViewUtils.toPixels(resources, 13);
    protected int tagTextSize = WeatherViewUtils.toPixels(resources, 12);
    protected int smallGap = WeatherViewUtils.toPixels(resources, 5);
    protected int smallPad = WeatherViewUtils.toPixels(resources, 4);
    protected int columnCount = 6;
    protected int textColor = 0xFF333333;               // weather description
    protected int highTextColor = 0xFF333333;           // temperature labels
    protected int levelTextColor = 0xFF999999;          // wind text
    protected int weekTextColor = 0xFF777777;           // weekday title
    protected int dateTextColor = 0xFF999999;           // date
    protected int lowLineColor = 0xFFFB80A1;
    protected int minHeight = WeatherViewUtils.toPixels(resources, 100);
    /**
     * Defaults of 0..50 only matter before computeTempRange runs; tempRange is the divisor when
     * temperatures are mapped to pixels.
     */
    private int tempMin = 0;
    private int tempMax = 50;
    private int tempRange = 50;
    private int graphHeight = WeatherViewUtils.toPixels(getResources(), 60);
    private int dotRadius = WeatherViewUtils.toPixels(resources, 3);
    private boolean dimFirstColumn = true;
    /**
     * Number of columns that onMeasure multiplies by columnWidth. setWeatherData updates it from
     * the forecast size.
     */
    private int columnTotal = defaultCount;
    /**
     * A single calendar is reused for every date in updateData. If a date fails to parse, it keeps
     * whatever date it last held.
     */
    LunarCalendar calendar = LunarCalendar.freshInstance();
    private boolean hasTag = false;

    Path highPath = new Path();
    Path lowPath = new Path();
    private List<RectF> columnBounds = new ArrayList<>();


    ArrayList<android.graphics.Point> highPoints = new ArrayList<>();
    ArrayList<android.graphics.Point> lowPoints = new ArrayList<>();

    /**
     * Dash pattern of 10 px drawn and 10 px skipped, used only for the curve segment in the first
     * column interval.
     */
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);
    /**
     * Reused for every icon so drawIcon allocates nothing during a draw.
     */
    private RectF tempRect = new RectF();

    private BlurMaskFilter blurFilter;
    /**
     * Reused by several steps of onDraw, and its last value stays in place for the next draw.
     */
    private RectF clipRect = new RectF();
    Path areaPath = new Path();
    Path scratchPath = new Path();
    Path clipPath = new Path();
    RectF tagRect = new RectF();

    private boolean isReady = false;

    /**
     * Column geometry comes from the screen width, not the measured width, so it is fixed here.
     * Example: a 1080 px screen with no padding, where 20 dp is 60 px, gives availableWidth 1020,
     * columnWidth 170 and leftOffset 85, which is the center of column 0.
     */
    public ForecastForDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        rows = new ArrayList<>();

        initPaints();
        readAttributes(attrs);

        availableWidth = getResources().getDisplayMetrics().widthPixels;
        availableWidth = availableWidth - getPaddingLeft() - getPaddingRight() - DisplayUtils.dpToPx(context, 20);
        columnWidth = availableWidth / columnCount;
        leftOffset = columnWidth / 2 + getPaddingLeft();
        viewHeight = DisplayUtils.dpToPx(context, 283);
        // One blur filter is shared by the glow dots and the glow lines; each user sets it on its
        // paint and clears it afterwards.
        blurFilter = new BlurMaskFilter(DisplayUtils.dpToPx(getContext(), 6), BlurMaskFilter.Blur.NORMAL);

    }

    private void updateData() {
        // Resets all per-forecast state so that a second call does not add points or rows to the
        // previous ones.
        rows.clear();
        LunarCalendar now = LunarCalendar.now();
        dimFirstColumn = false;
        hasTag = false;
        highPoints.clear();
        lowPoints.clear();
        // Each min starts at Float.MAX_VALUE and each max at 0, so the first point sets both.
        highMin = Float.MAX_VALUE;
        highMax = 0;
        lowMin = Float.MAX_VALUE;
        lowMax = 0;
        for (int i = 0; i < dayList.size(); i++) {
            WeatherDetail.DailyForecast day = dayList.get(i);
            // Dates must be yyyy-MM-dd. On a parse failure the trace is printed and the row uses
            // the calendar's previous date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date parse = null;
            try {
                parse = sdf.parse(day.date);
                calendar.setTimeInMillis(parse.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A dayInterval of -1 or 0 selects a fixed label, and any other value gets the weekday
            // prefix. A negative value also marks the day as past for dimFirstColumn.
            long dayInterval = calendar.daysBetween(now);
            String[] str = new String[4];

            // Starts with the day resource name and switches to the night resource name when
            // LocaleUtils.isChinese returns true.
            String icon = weatherData.getDayResourceName(getResources(), day.weatherType);
            if (LocaleUtils.isChinese()) {
                icon = weatherData.getNightResourceName(getResources(), day.weatherType);
            }

            // 日期
            String date;
            if (dayInterval == -1) {
                date = "昨天";
            } else if (dayInterval == 0) {
                date = "今天";
            } else {
                date = "周" + calendar.getWeekdayShort();
            }
            // 月份
            String mon = calendar.format("MM/dd");
            // 天气描述
            String weather = weatherData.getDayWeatherText(day);
            str[0] = date;
            str[1] = mon;
            str[2] = icon;
            str[3] = weather;
            rows.add(str);

            // dimFirstColumn becomes true if any day comes before today. onDraw uses it only to
            // dim column 0.
            if (!dimFirstColumn)
                if (dayInterval < 0) {
                    dimFirstColumn = true;
                }
            if (!hasTag)
                if (CityWeather.hasRainfall(day)) {
                    hasTag = true;
                }

            // x is the column center. y is 185 dp minus the scaled temperature, using integer
            // math. Example: with graphHeight 180 px, tempMin 10 and tempRange 20, a low of 15
            // gives 180*5/20 = 45, so y is 45 px above the 185 dp baseline.
            int xl = leftOffset + columnWidth * i;
            int yl = DisplayUtils.dpToPx(getContext(),185) - (graphHeight * (day.tempLow - tempMin) / (tempRange));
            int yh = DisplayUtils.dpToPx(getContext(),185) - (graphHeight * (day.tempHigh - tempMin) / (tempRange));
            // The high* bounds track yl, the low-temperature y, and the low* bounds track yh; each
            // bound follows the point list it is paired with.
            highMin = Math.min(highMin, yl);
            lowMin = Math.min(lowMin, yh);
            highMax = Math.max(highMax, yl);
            lowMax = Math.max(lowMax, yh);
            highPoints.add(new android.graphics.Point(xl, yl));
            lowPoints.add(new android.graphics.Point(xl, yh));
        }
        // Pushes each gradient's end 10 dp below the lowest point so the fill fades out short of
        // the curve's bottom.
        highMax = highMax + DisplayUtils.dpToPx(getContext(),10);
        lowMax = lowMax + DisplayUtils.dpToPx(getContext(),10);
        highAreaGradient = new LinearGradient(0, highMin, 0, highMax, 0x6669A1E9, 0x00ffffff, Shader.TileMode.CLAMP);
        lowAreaGradient = new LinearGradient(0, lowMin, 0, lowMax, 0x33F83282, 0x00ffffff, Shader.TileMode.CLAMP);
        // Rebuilds both curves into the existing Path objects with a factor of 0.2f; onDraw reuses
        // these paths for fills, glows and dots.
        WeatherViewUtils.buildSmoothPath(highPoints, highPath, 0.2f);
        WeatherViewUtils.buildSmoothPath(lowPoints, lowPath, 0.2f);
    }

    private void refresh() {
        // computeTempRange must run first, because updateData divides by tempRange and subtracts
        // tempMin.
        computeTempRange();
        updateData();
        postInvalidate();

    }

    private void drawIcon(Canvas canvas, int x, int y, String icon, Paint paint) {
        // Skips a missing or recycled bitmap. Otherwise it draws a square of iconSize, centered on
        // x with its top edge at y.
        Bitmap bitmap = WeatherResources.getCachedBitmap(icon);
        if (bitmap != null && !bitmap.isRecycled()) {
            tempRect.set(x - iconSize / 2, y, x + iconSize / 2, y + iconSize);
            canvas.drawBitmap(bitmap, null, tempRect, paint);
        }
    }

    /**
     * 获取温度值
     */
    //得到温度范围
    private void computeTempRange() {
        // Reads element 0 before the loop, so dayList must not be empty; setWeatherData returns
        // early on an empty forecast. Example: if every day is 20..20, min equals max and the
        // range falls back to 0..50.
        tempMin = dayList.get(0).tempLow;
        tempMax = dayList.get(0).tempHigh;
        for (int i = 0; i < dayList.size(); i++) {
            int currentMin = dayList.get(i).tempLow;
            int currentMax = dayList.get(i).tempHigh;

            if (currentMin < tempMin) {
                tempMin = currentMin;
            }
            if (currentMax > tempMax) {
                tempMax = currentMax;
            }
        }
        if (tempMin == tempMax) {
            // when max == min, it can't chart the trend
            tempMin = 0;
            tempMax = 50;
        }

        // After the fallback the range is always above zero, so the divisions in updateData cannot
        // divide by zero.
        tempRange = tempMax - tempMin;
    }

    private void drawTag(Canvas canvas, WeatherDetail.DailyForecast day, int column, boolean dimmed) {
        // Draws nothing unless some day has rainfall and this day has rainfall too.
        if (!hasTag) {
            return;
        }
        if (!CityWeather.hasRainfall(day)) {
            return;
        }
        textPaint.setTextSize(tagTextSize);
        textPaint.setColor(Color.WHITE);
        if (dimmed) {
            textPaint.setAlpha(125);
        }
        WeatherDetail.AqiBean aqi = day.aqi;

        String index = aqi.index;
        // Parses the index as a double and truncates it, so "72.6" becomes 72. If the index is
        // null, the badge keeps the color from the previous call.
        if (index != null) {
            int aqiNumber = (int) Double.parseDouble(index);
            int color = WeatherViewUtils.resolveColor(getResources(), aqiNumber);
            badgePaint.setColor(color);
        }

        String grade = aqi.grade;

        if (dimmed) {
            badgePaint.setAlpha(125);
        } else {
            badgePaint.setAlpha(255);
        }

        int x = leftOffset + column * columnWidth;
        int y = getHeight() - tempTextSize - getPaddingBottom();
        // Starts as a zero-width rect at the column center and is widened by 20 dp on each side,
        // giving a 40 dp pill. The radius is half its height, and the text baseline works out to y
        // + tagTextSize.
        tagRect.set(x, y, x, y + tempTextSize);
        tagRect.inset(-DisplayUtils.dpToPx(getContext(),20), 0);
        canvas.drawRoundRect(tagRect, tagRect.height() / 2, tagRect.height() / 2, badgePaint);
        // Only the first two characters of the grade are drawn.
        TextRenderer.instance.draw(canvas, grade.length() > 2 ? grade.substring(0, 2) : grade, x, y + tempTextSize - (tempTextSize - tagTextSize), textPaint);
    }

    private void drawWindLevel(Canvas canvas, WeatherDetail.DailyForecast day, int column, boolean hasTag, boolean dimmed) {
        String windDirection = "未知";
        String windLevel = "0";
        // A null day falls back to the placeholder direction and level 0. The hasTag parameter is
        // the field value that onDraw passes in.
        if (day != null) {
            if (!TextUtils.isEmpty(day.windDirection)) {
                windDirection = day.windDirection;
            }
            windLevel = String.valueOf(day.windLevel);
        }
        textPaint.setTextSize(tagTextSize);
        textPaint.setColor(levelTextColor);

        if (dimmed) {
            textPaint.setAlpha(125);
        }

        int x = leftOffset + column * columnWidth;
        int y = getHeight();
        //有背景的比重增高一些
        if (hasTag) {
            // With a badge, the level text sits tempTextSize plus 11 dp above the bottom padding
            // to clear the badge; otherwise it sits smallGap above it.
            y = y - tempTextSize - DisplayUtils.dpToPx(getContext(),11) - getPaddingBottom();
        } else {
            y = y - smallGap - getPaddingBottom();
        }
        TextRenderer.instance.draw(canvas, windLevel + "级", x, y, textPaint);
        //风向高度上移
        TextRenderer.instance.draw(canvas, windDirection, x, y - dateTextSize - smallPad, textPaint);
    }


    protected void initPaints() {
        // Every paint is created once here; onDraw only changes colors, alpha, shaders and filters
        // on them.
        textPaint = new TextPaint();
        iconPaint = new Paint();
        linePaint = new Paint();
        circlePaint = new Paint();
        badgePaint = new Paint();
        gridPaint = new Paint();
        gridPaint.setColor(0xFFeaeaea);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),0.5f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dateTextSize);
        textPaint.setAntiAlias(true);

        iconPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        badgePaint.setAntiAlias(true);

        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),1.5f));
        linePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setStyle(Paint.Style.FILL);
        badgePaint.setStyle(Paint.Style.FILL);

        circlePaint.setColor(Color.WHITE);

        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Holds the view's own copy of the forecast days, so the report list can change without
     * affecting drawing until the next setWeatherData call.
     */
    protected ArrayList<WeatherDetail.DailyForecast> dayList = new ArrayList<>();

    public void setWeatherData(CityWeather weatherData) {
        //没有数据的情况下 不重置图表
        if (weatherData == null || weatherData.report== null || weatherData.report.forecastDays == null
                || weatherData.report.forecastDays.isEmpty()) {
            return;
        }
        this.weatherData = weatherData;
        // Resets any scroll offset so the new forecast starts at its first column.
        scrollTo(0, 0);
        WeatherDetail report = weatherData.report;
        List<WeatherDetail.DailyForecast> dayList = report.forecastDays;
        sunInfo = report.sunBean;
        // onMeasure width depends on columnTotal, so a new layout is needed only when the day
        // count or the foreign flag changes.
        if (dayList.size() != this.dayList.size() || compactMode != weatherData.isForeign()) {
            columnTotal = dayList.size();
            compactMode = weatherData.isForeign();
            requestLayout();
        }
        this.dayList.clear();
        this.dayList.addAll(dayList);
        // viewHeight is set after requestLayout, but measuring happens later, so onMeasure sees
        // the new height.
        if (!compactMode) {
            viewHeight = DisplayUtils.dpToPx(context,283);
        } else {
            viewHeight = DisplayUtils.dpToPx(context,263);
        }
        // refresh rebuilds rows, the points and the paths here on the UI thread, which onDraw
        // also runs on, so a draw never sees them half rebuilt; then it calls postInvalidate.
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        if (dayList.isEmpty()) {
            return;
        }

        if (rows.isEmpty()) {
            return;
        }

        // Skips the draw if the rows and the days differ in count, so every index i below is valid
        // in both lists.
        if (dayList.size() != rows.size()) {
            return;
        }

        // the column bounds are rebuilt on every draw
        columnBounds.clear();
        for (int i = 0; i < dayList.size(); i++) {

            WeatherDetail.DailyForecast day = dayList.get(i);
            // A null day stops the whole draw, leaving columnBounds with only the earlier columns,
            // so taps on later columns match nothing.
            if (day == null) {
                return;
            }
            if (i != 0) {
                // Grid lines sit on the column boundaries at i*columnWidth without the padding
                // offset; column 0 has no line on its left.
                canvas.drawLine(i*columnWidth,0,i*columnWidth,getHeight(),gridPaint);
            }
            // Only column 0 is ever dimmed, and only when a past day was found.
            boolean dimmed = dimFirstColumn && i == 0;
            int offset = leftOffset + columnWidth * i;
            textPaint.setTextSize(tempTextSize);

            // weeks title
            String[] row = null;
            if (rows.size() > i) {
                row = rows.get(i);
            }
            if (row != null) {
                textPaint.setTextSize(tempTextSize);
                textPaint.setColor(weekTextColor);
                if (dimmed) {
                    textPaint.setAlpha(125);
                }
                // Vertical stack within a column: title baseline at 15 dp, date at 36 dp, icon top
                // at 46 dp and description at 89 dp.
                TextRenderer.instance.draw(canvas, row[0], offset, DisplayUtils.dpToPx(getContext(),15), textPaint);
            }

            // Draw aqi tag
            if (!compactMode) {
                drawTag(canvas, day, i, dimmed);
            }

            drawWindLevel(canvas, day, i, hasTag, dimmed);

            // date
            if (row != null) {
                textPaint.setTextSize(dateTextSize);
                textPaint.setColor(dateTextColor);
                if (dimmed) {
                    textPaint.setAlpha(125);
                }
                TextRenderer.instance.draw(canvas, row[1], offset, DisplayUtils.dpToPx(getContext(),36), textPaint);
            }
            if (row != null) {
                if (dimmed) {
                    iconPaint.setAlpha(125);
                } else {
                    iconPaint.setAlpha(255);
                }
                drawIcon(canvas, offset, DisplayUtils.dpToPx(getContext(),46), row[2], iconPaint);
            }
            if (row != null) {
                textPaint.setColor(textColor);
                if (dimmed) {
                    textPaint.setAlpha(125);
                }
                TextRenderer.instance.draw(canvas, row[3], offset, DisplayUtils.dpToPx(getContext(),89), textPaint);
            }

            // dot and label for tempLow
            android.graphics.Point point = highPoints.get(i);
            if (null != point) {
                // clipRect here still holds the last value from the previous draw: the solid-line
                // rectangle whose bottom is the view height, or all zeros on the first draw.
                scratchPath.reset();
                scratchPath.addPath(highPath);
                scratchPath.lineTo(clipRect.right, clipRect.bottom);
                scratchPath.lineTo(clipRect.left, clipRect.bottom);
                scratchPath.close();
                canvas.save();
                canvas.clipPath(scratchPath);
                // The blurred dot is clipped to the region closed beneath the curve, so the glow
                // only spreads on that side, before the solid dot is drawn over it.
                circlePaint.setColor(0x995799EE);
                circlePaint.setMaskFilter(blurFilter);
                canvas.drawCircle(offset, point.y, dotRadius, circlePaint);
                circlePaint.setMaskFilter(null);
                canvas.restore();

                // Draw inner highlight circle
                textPaint.setColor(highTextColor);

                circlePaint.setColor(0xff5799ee);
                if (dimmed) {
                    circlePaint.setAlpha(125);
                    textPaint.setAlpha(125);
                }
                canvas.drawCircle(offset, point.y, dotRadius, circlePaint);
                // The low-temperature label sits 20 dp below its dot.
                canvas.drawText(day.tempLow + "°", offset, point.y + DisplayUtils.dpToPx(getContext(),20), textPaint);

            }
            // dot and label for tempHigh
            point = lowPoints.get(i);
            if (null != point) {
                // Draw blur circle around the point
                scratchPath.reset();
                scratchPath.addPath(lowPath);
                scratchPath.lineTo(clipRect.right, clipRect.bottom);
                scratchPath.lineTo(clipRect.left, clipRect.bottom);
                scratchPath.close();
                canvas.save();
                canvas.clipPath(scratchPath);
                circlePaint.setColor(lowLineColor);
                circlePaint.setMaskFilter(blurFilter);
                canvas.drawCircle(offset, point.y, dotRadius, circlePaint);
                circlePaint.setMaskFilter(null);
                canvas.restore();

                // Draw inner highlight circle
                circlePaint.setColor(lowLineColor);

                if (dimmed) {
                    circlePaint.setAlpha(125);
                    textPaint.setAlpha(125);
                }
                canvas.drawCircle(offset, point.y, dotRadius, circlePaint);
                // The label keeps the highTextColor set for the low label, because setColor is not
                // called on textPaint in between. It sits 10 dp above its dot.
                canvas.drawText(day.tempHigh + "°", offset, point.y - DisplayUtils.dpToPx(getContext(),10), textPaint);

            }
            // A new RectF per column on every draw; onTouchEvent tests taps against these bounds.
            RectF rectF = new RectF();
            rectF.left = columnWidth * i;
            rectF.top = 0;
            rectF.right = (i + 1) * columnWidth;
            rectF.bottom = viewHeight;
            columnBounds.add(rectF);

        }
        // Closes the curve down to highMax between the first and last column centers to form the
        // fill area under it.
        clipRect.set(columnWidth / 2, highMin, getWidth() - (columnWidth / 2), highMax);
        scratchPath.reset();
        scratchPath.addPath(highPath);
        scratchPath.lineTo(clipRect.right, clipRect.bottom);
        scratchPath.lineTo(clipRect.left, clipRect.bottom);
        scratchPath.close();
        areaPath.set(scratchPath);
        areaPaint.setShader(highAreaGradient);
        canvas.drawPath(areaPath, areaPaint);

        canvas.save();
        // Clipping to the closed fill area keeps the blurred glow line from spreading above the
        // curve.
        canvas.clipPath(scratchPath);
        linePaint.setMaskFilter(blurFilter);
        linePaint.setColor(0x995799EE);
        scratchPath.reset();
        scratchPath.set(highPath);
        canvas.drawPath(scratchPath, linePaint);
        canvas.restore();
        linePaint.setMaskFilter(null);

        clipRect.set(columnWidth / 2, lowMin, getWidth() - (columnWidth / 2), lowMax);
        scratchPath.reset();
        scratchPath.set(lowPath);
        // Closes the high-temperature curve down to lowMax to form its fill.
        scratchPath.lineTo(clipRect.right, lowMax);
        scratchPath.lineTo(clipRect.left, lowMax);
        scratchPath.close();
        clipPath.reset();
        clipPath.addPath(highPath);
        clipPath.lineTo(clipRect.right, lowMin - 10);
        clipPath.lineTo(clipRect.left, lowMin - 10);
        clipPath.close();

        canvas.save();
        canvas.clipPath(clipPath);
        areaPaint.setShader(lowAreaGradient);
        canvas.drawPath(scratchPath, areaPaint);
        canvas.restore();

        scratchPath.reset();
        scratchPath.addPath(lowPath);
        scratchPath.lineTo(clipRect.right, clipRect.bottom);
        scratchPath.lineTo(clipRect.left, clipRect.bottom);
        scratchPath.close();
        canvas.save();
        canvas.clipPath(scratchPath);

        linePaint.setMaskFilter(blurFilter);
        linePaint.setColor(lowLineColor);
        scratchPath.reset();
        scratchPath.addPath(lowPath);
        canvas.drawPath(scratchPath, linePaint);
        canvas.restore();
        linePaint.setMaskFilter(null);

        // Draws both curves dashed at half alpha, clipped to the interval between the first and
        // second column centers.
        linePaint.setColor(0xff5799ee);
        linePaint.setAlpha(125);
        linePaint.setPathEffect(dashEffect);
        clipRect.set(leftOffset, 0, leftOffset + columnWidth, getHeight());
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawPath(highPath, linePaint);
        linePaint.setColor(lowLineColor);
        linePaint.setAlpha(125);

        // Draw low line
        canvas.drawPath(lowPath, linePaint);
        canvas.restore();

        linePaint.setColor(0xff5799ee);

        linePaint.setPathEffect(null);
        // Draws the rest of both curves solid, from the second column center to the right edge.
        clipRect.set(leftOffset + columnWidth, 0, getWidth(), getHeight());
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawPath(highPath, linePaint);
        linePaint.setColor(lowLineColor);
        canvas.drawPath(lowPath, linePaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and reports columnTotal columns plus padding. Example: 7 days
        // at 170 px with no padding gives 1190 px. contentWidth keeps this width.
        setMeasuredDimension(contentWidth = (columnWidth * columnTotal) + getPaddingLeft() + getPaddingRight(), viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Hit-tests only on ACTION_UP with strict bounds, and any exception is printed and
        // swallowed. The method returns true for every event, so the view consumes every gesture.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            try {
                if (!dayList.isEmpty()) {
                    float x = e.getX(), y = e.getY();
                    for (int i = 0; i < columnBounds.size(); i++) {
                        RectF rectF = columnBounds.get(i);
                        if (x > rectF.left && x < rectF.right && y < rectF.bottom && y > rectF.top && dayList.get(i) != null) {
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }


}
