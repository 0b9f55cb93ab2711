/*
 * Draws a month grid of DayCell items, seven per row, and turns taps into a selected index.
 * setData copies the cells and sets dayCount and rowCount. onMeasure fits a cell of the base
 * 76:100 dp shape into each column and row slot and scales text sizes and gaps to the cell height.
 * onDraw walks the cells, centres each drawn cell in its slot and hands it to drawCell, which
 * paints the background, status icon, day text, label and corner badge. Taps pass through the
 * GestureDetector to handleTap, which tells the listener and calls setSelectIndex; an accepted or
 * repeated selection posts longPressRunnable, which reports onItemLongPress 300 ms later.
 */
package com.talrolor.calendar.almanac.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talrolor.calendar.almanac.month.cell.DayCell;
import com.talrolor.weather.calendar.utils.DisplayUtils;
import com.solnevik.calendar.almanac.month.R;
import com.solnevik.core.calendar.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;

public class WMonthView extends ImageView{
    private static final String TAG = "WMonthView";
    private static final int COLOR_BLACK = 0xff000000;
    private static final int COLOR_RED = 0xffd03f3f;
    private static final int COLOR_WHITE = 0xffffffff;

    private static final int COLOR_TEXT_ON_SELECT = 0xffffffff;

    /**
     * Space between columns; width formulas subtract it six times, once for each gap between seven
     * columns.
     */
    int horizontalGap = 0;
    int verticalGap = 0;
    /**
     * -1 means not yet known: drawCell then takes the badge's intrinsic width, and onMeasure sets
     * it to 20% of the cell width.
     */
    private int iconWidth = -1;
    private float cellSpacing = 0.0f;
    private float lunarSpacing = 0.0f;

    /**
     * Owned by this view; setData copies the given cells into it instead of keeping the caller's
     * list.
     */
    private ArrayList<DayCell> drawItems = new ArrayList<>();
    /**
     * Number of cells drawn and tappable, taken from setData's endIndex; 0 means no data, so
     * onDraw and handleTap do nothing.
     */
    private int dayCount = 0;
    /**
     * firstIndex and endIndex bound the cells of the shown month, as set by setRange; getNowIndex
     * and indexOfDay rely on them.
     */
    private int firstIndex = 0;
    private int endIndex = 0;
    /**
     * -1 when nothing is selected.
     */
    private int selectedIndex = -1;

    /**
     * endIndex / 7 from setData; handleTap divides the full view height by it to find the tapped
     * row.
     */
    int rowCount;
    /**
     * 计算卡片宽高的参考基准。
     */
    private int baseCellWidth = 0;
    private int baseCellHeight = 0;


    /**
     * Leftover pixels of the content height after dividing by the row count; the first extraRows
     * rows get one extra pixel each.
     */
    int extraRows;
    float dayTextHeight;

    /**
     * Alpha of the last drawn day text, reused for the badge so it fades with out-of-month days.
     */
    int textAlpha;

    private OnDateSelectListener dateSelectListener;
    private Paint dayPaint;
    private Paint lunarPaint;

    private Paint holidayPaint;
    private Paint markPaint;
    private Paint strokePaint = null;
    private Paint todayPaint;
    private Paint fillPaint;
    private GestureDetector gestureDetector;
    private int columnWidth;
    /**
     * Leftover pixels of the content width; the first extraColumns columns are one pixel wider.
     */
    int extraColumns;
    private int rowHeight;
    Paint.FontMetrics lunarFontMetrics = new Paint.FontMetrics();
    Paint.FontMetrics dayFontMetrics = new Paint.FontMetrics();
    private float largeTextSize;
    private float smallTextSize;
    private float tinyTextSize;

    private int markRadius = 1; // dp to pix
    /**
     * 角标偏移量。
     */
    private int iconOffsetX = 0;
    /**
     * drawCell overwrites both offsets for every cell from the cell size, so the constructor
     * values only hold until the first draw.
     */
    private int iconOffsetY = 0;
    private int markOffset = 0;
    private int markGap = 0;
    private int smallGap = 0;
    private int tinyGap = 0;
    Drawable selectBackground;
    Drawable normalBackground;
    /**
     * Size of the drawn cell, set in onMeasure; it can be smaller than the column and row slot,
     * and onDraw centres it inside that slot.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Reused for every cell: first as the enlarged background bounds, then as the exact cell
     * bounds.
     */
    private RectF cellRect = new RectF();
    private RectF unusedRect = new RectF();
    private RectF tempRect = new RectF();
    /**
     * 0 means not measured yet; onMeasure resets it after changing the text size so the next draw
     * measures again.
     */
    private float lunarTextHeight = 0.0f;


    public WMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseCellWidth = DisplayUtils.dpToPx(context,76f);
        baseCellHeight = DisplayUtils.dpToPx(context,100f);
        cellWidth = baseCellWidth;
        cellHeight = baseCellHeight;

        initPaints();

        selectBackground = getResources().getDrawable(R.drawable.calendar_default_select_bg);
        normalBackground = getResources().getDrawable(R.drawable.calendar_default_bg);

        markOffset = DisplayUtils.dpToPx(context,2f);
        markGap = DisplayUtils.dpToPx(context, 9f);
        smallGap = DisplayUtils.dpToPx(context,3f);
        tinyGap = DisplayUtils.dpToPx(context,1.5f);
        iconOffsetX = DisplayUtils.dpToPx(context,6f);
        iconOffsetY = DisplayUtils.dpToPx(context,2f);
        cellSpacing = DisplayUtils.dpToPx(context,7f);
        markRadius = DisplayUtils.dpToPx(context,4f);
        lunarSpacing = DisplayUtils.dpToPx(context,2f);
        // onTouchEvent returns the detector's result, so returning true from onDown keeps the rest
        // of the gesture coming to this view.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Log.d(TAG, "onSingleTapConfirmed()");
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Selection happens at tap-up, without waiting for the double-tap timeout that
                // onSingleTapConfirmed needs; that callback only logs.
                handleTap(Math.round(e.getX()), Math.round(e.getY()));
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

        }, new Handler(Looper.getMainLooper()));
    }


    /**
     * Cached in dayTextHeight; a value of 0 triggers a new measurement from the current dayPaint
     * size.
     */
    private void ensureDayTextHeight() {
        if (dayTextHeight != 0)
            return;
        dayPaint.getFontMetrics(dayFontMetrics);
        dayTextHeight = dayFontMetrics.descent - dayFontMetrics.ascent;
    }

    private void ensureLunarTextHeight() {
        if (lunarTextHeight != 0) {
            return;
        }
        lunarPaint.getFontMetrics(lunarFontMetrics);
        lunarTextHeight = lunarFontMetrics.descent - lunarFontMetrics.ascent;
    }

    /**
     * x and y are offsets inside the content area; padding is added here.
     */
    private void drawCell(Canvas canvas, int x, int y, int cellWidth, int cellHeight, DayCell cell, boolean selected) {
        int left = x + getPaddingLeft();
        int top = y + getPaddingTop();
        int bgWidth = DisplayUtils.dpToPx(getContext(),8f);
        // The background reaches 8 dp past each side, and its height is 1.266 times that widened
        // width, independent of cellHeight. Example: cellWidth 200 px, bgWidth 16 px gives width
        // 232 and height (int)(232 * 1.266) = 293.
        cellRect.set(left - bgWidth, top, left + cellWidth + bgWidth, (int) ((cellWidth + bgWidth + bgWidth) * 1.266) + top);
        int iconHeight = DisplayUtils.dpToPx(getContext(), 40f);
        int iconPadding = DisplayUtils.dpToPx(getContext(), 2f);
        //选中背景
        if (selected || cell.isToday()) {
            Drawable bg = selected ? selectBackground : normalBackground;
            bg.setAlpha(cell.inMonth ? 255 : 80);
            bg.setBounds((int) cellRect.left, (int) cellRect.top, (int) cellRect.right, (int) cellRect.bottom);
            bg.draw(canvas);
        }
        // From here on, cellRect holds the exact cell bounds used for text and badge placement.
        cellRect.set(left, top, left + cellWidth, top + cellHeight);
        ensureDayTextHeight();
        ensureLunarTextHeight();
        cell.isToday();

        int iconTop = (int) cellRect.top;
        // The status icon is a 40 dp square centred at the top of the cell; when present, 12 dp is
        // added so the day text baseline sits below it. Without an icon the baseline is 40 dp
        // below the top.
        if (cell.statusIcon != null) {
            int iconLeft = left + (cellWidth - iconHeight) / 2;
            cell.statusIcon.setAlpha(cell.inMonth ? 255 : 80);
            cell.statusIcon.setBounds(iconLeft, iconTop, iconLeft + iconHeight, iconTop + iconHeight);
            cell.statusIcon.draw(canvas);
            iconHeight += DisplayUtils.dpToPx(getContext(), 12f);
        }


        float centerTextBaseLine = iconTop + iconHeight;

        // Highlighted cells draw their label with holidayPaint instead of lunarPaint.
        Paint lunarTextPaint;
        if (cell.highlighted) {
            lunarTextPaint = holidayPaint;
        } else {
            lunarTextPaint = lunarPaint;
        }
        int alpha;
        // Priority is selected, then today, then the default colours. Every branch sets both
        // paints because the paints are shared by all cells and would otherwise keep the previous
        // cell's colour. Out-of-month labels carry a low alpha (0x26) inside the colour itself.
        if (selected) {
            dayPaint.setColor(COLOR_TEXT_ON_SELECT);
            lunarTextPaint.setColor(COLOR_TEXT_ON_SELECT);
        } else if (cell.isToday()) {
            dayPaint.setColor(0xff806ef9);
            lunarTextPaint.setColor(0xff806ef9);
        } else {
            dayPaint.setColor(0xff363b64);
            if (cell.inMonth) {
                lunarTextPaint.setColor(cell.highlighted ? 0xff5797fc : 0xff6c7c97);
            } else {
                lunarTextPaint.setColor(cell.highlighted ? 0x265797fc : 0x266c7c97);
            }
        }
        if (!TextUtils.isEmpty(cell.dayText)) {
            // setAlpha must come after setColor, because setColor also replaces the alpha.
            textAlpha = alpha = cell.inMonth ? 255 : 80;
            dayPaint.setAlpha(alpha);
            canvas.drawText(cell.dayText, cellRect.centerX(), centerTextBaseLine, dayPaint);
        }
        String label = cell.label;
        if (!TextUtils.isEmpty(label)) {
            // The label sits one lunar line height plus lunarSpacing below the day baseline,
            // truncated to whole pixels.
            centerTextBaseLine = (int) (centerTextBaseLine + (lunarTextHeight + lunarSpacing));
            // Labels longer than four characters become their first three plus "...": "ABCDE"
            // becomes "ABC...". A four-character label is kept whole.
            if (label.length() > 4) {
                label = label.substring(0, 3) + "...";
            }
            canvas.drawText(label, cellRect.centerX(), centerTextBaseLine, lunarTextPaint);
        }
        //右上角角标


        iconOffsetY = cellHeight / 14;
        // Badge offsets scale with the cell: a 76 x 100 px cell gives iconOffsetY 100 / 14 = 7 and
        // iconOffsetX 76 / 15 = 5.
        iconOffsetX = cellWidth / 15;

        // The badge is an iconWidth square in the top-right corner, inset by the offsets.
        if (cell.badgeIcon != null) {
            if (iconWidth == -1) {
                iconWidth = cell.badgeIcon.getIntrinsicWidth();
            }
            cell.badgeIcon.setBounds((int) (cellRect.right - iconWidth) - iconOffsetX, (int) cellRect.top + iconOffsetY, (int) cellRect.right - iconOffsetX, (int) (cellRect.top + iconWidth) + iconOffsetY);
            cell.badgeIcon.setAlpha(textAlpha);
            cell.badgeIcon.setLevel(0);
            cell.badgeIcon.draw(canvas);
        }

    }

    private int getRealHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }


    /**
     * With no listener every index can be selected; otherwise onSelectRequested decides.
     */
    private boolean canSelect(int index) {
        return dateSelectListener == null ? true : dateSelectListener.onSelectRequested(drawItems.get(index), index);
    }


    /**
     * Checks the listener and selection when it runs, not when it is posted. Vibrates with a
     * one-element pattern and repeat -1 (no repeat), then reports the selected cell.
     */
    final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (dateSelectListener != null && selectedIndex >= 0) {
                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {1000};
                v.vibrate(pattern, -1);
                dateSelectListener.onItemLongPress(drawItems.get(selectedIndex), selectedIndex);
            }
        }
    };


    /**
     * Removing first keeps at most one pending run; each new call restarts the 300 ms delay.
     */
    private void scheduleLongPress() {
        removeCallbacks(longPressRunnable);
        postDelayed(longPressRunnable, 300);
    }

    private void computeLayout(int height) {
        // A view without data lays out 6 rows; otherwise rows is dayCount / 7, so dayCount must be
        // a multiple of 7 to avoid a lost partial row.
        final int rows = dayCount == 0 ? 6 : (dayCount / 7);
        final int availHeight = height - getPaddingTop() - getPaddingBottom();
        // Example: 605 px of content and 6 rows give rowHeight 100 and extraRows 5, so rows 0–4
        // are 101 px tall.
        rowHeight = availHeight / rows;
        extraRows = availHeight % rows;
    }

    /**
     * The text sizes set here last only until onMeasure replaces them with sizes relative to the
     * cell height.
     */
    private void initPaints() {
        largeTextSize = DisplayUtils.spToPx(getContext(),26);
        smallTextSize = DisplayUtils.spToPx(getContext(),13);
        tinyTextSize = DisplayUtils.spToPx(getContext(),11);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setColor(COLOR_BLACK);
        dayPaint.setStyle(Paint.Style.FILL);
        try {
            dayPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        dayPaint.setTextSize(largeTextSize);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setColor(0xff363b64);

        lunarPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        lunarPaint.setColor(COLOR_BLACK);
        lunarPaint.setTextSize(smallTextSize);
        lunarPaint.setTextSize(smallTextSize);
        lunarPaint.setTextAlign(Paint.Align.CENTER);
        try {
            lunarPaint.setTypeface(Typeface.MONOSPACE);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        holidayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        holidayPaint .setTextSize(smallTextSize);
        holidayPaint.setTextAlign(Paint.Align.CENTER);
        try {
            holidayPaint.setTypeface(Typeface.MONOSPACE);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        todayPaint.setColor(Color.RED);
        todayPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(COLOR_BLACK);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),1f));
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A zero width or height leaves the previous layout untouched. Example: 703 px of content with
     * no gaps gives columnWidth 100 and extraColumns 3.
     */
    private void computeCellSize(int width, int height) {
        if (width == 0 || height == 0)
            return;
        final int availWidth = width - getPaddingLeft() - getPaddingRight();
        extraColumns = (availWidth - (horizontalGap * 6)) % 7;
        columnWidth = (availWidth - (horizontalGap * 6)) / 7;

        computeLayout(height);
    }

    private void handleTap(int x, int y) {
        // Taps on a view without data, or on or outside the left and right padding, are ignored,
        // which also keeps the row and column divisions from dividing by zero or going negative.
        if (dayCount == 0 || x <= getPaddingLeft() || x >= getWidth() - getPaddingRight())
            return;
        // Column plus row times 7. The row uses the full view height divided by rowCount, without
        // padding. Example: no padding, columnWidth 100, height 600, rowCount 6, tap at (250, 130)
        // gives column 2, row 1, index 9. The result is then clamped to 0 through dayCount - 1.
        int index = ((x - getPaddingLeft()) / columnWidth) + ((y / (getHeight() / rowCount)) * 7);
        index = Math.min(dayCount - 1, Math.max(0, index));
        // Tapping the already selected cell does nothing, not even a long-press restart.
        if (index == selectedIndex)
            return;
        // The listener hears the change before setSelectIndex, which can still reject it through
        // onSelectRequested.
        if (dateSelectListener != null) {
            dateSelectListener.onSelectChanged(this, index);
        }

        setSelectIndex(index);
    }

    public int getDayCount() {
        return dayCount;
    }

    public ArrayList<DayCell> getDrawData() {
        return drawItems;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    /**
     * Only answers when the cell at firstIndex falls in the current month; today's index must lie
     * in [firstIndex, endIndex), otherwise the result is -1.
     */
    public int getNowIndex() {
        DayCell item = getDrawData().get(getFirstIndex());
        if (DateUtils2.isSameMonth(item.getDate(), Calendar.getInstance())) {
            Calendar dateNow = Calendar.getInstance();
            int day = indexOfDay(dateNow);
            if (day >= firstIndex && day < endIndex) {
                return day;
            }
        }
        return -1;
    }

    /**
     * Example: firstIndex 3 and the 10th of the month give 3 + 10 - 1 = 12. It does not check that
     * the date is in the shown month.
     */
    public int indexOfDay(Calendar date) {
        return (getFirstIndex() + date.get(Calendar.DAY_OF_MONTH)) - 1;
    }

    /**
     * Same formula as indexOfDay.
     */
    public int indexOfDate(Calendar date) {
        return (getFirstIndex() + date.get(Calendar.DAY_OF_MONTH)) - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("AA", "END");
        // Nothing is drawn without data, or when the list holds fewer cells than dayCount.
        if (dayCount <= 0)
            return;
        if (dayCount > drawItems.size()) {
            return;
        }

        Log.d(TAG, "DRAW BEGIN" + getTag());
        for (int i = 0; i < dayCount; i++) {
            int row = i / 7;
            int col = i % 7;
            // Slot origin: the first extraColumns columns are one pixel wider. Example:
            // columnWidth 100, extraColumns 3, column 5 gives 101 * 3 + 100 * 2 = 503.
            int x = col < extraColumns ? (columnWidth + 1) * col : ((columnWidth + 1) * extraColumns) + (columnWidth * (col - extraColumns));
            final int cellWidth = col < extraColumns ? columnWidth + 1 : columnWidth;
            int y = row < extraRows ? (rowHeight + 1) * row : ((rowHeight + 1) * extraRows) + (rowHeight * (row - extraRows));
            final int cellHeight = row < extraRows ? rowHeight + 1 : rowHeight;
            // Centres the drawn cell in its slot: a 101 px slot and a 76 px cell add 12 to x.
            x += (cellWidth - this.cellWidth) / 2;
            y += (cellHeight - this.cellHeight) / 2;
            DayCell cell = drawItems.get(i);
            boolean selected = i == selectedIndex;
            drawCell(canvas, x, y, this.cellWidth, this.cellHeight, cell, selected);
        }
        Log.d(TAG, "DRAW END" + getTag());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            computeCellSize(width, height);
            // Fits the cell into the slot, keeping the base ratio and never exceeding the base
            // size. If both slots exceed the base, the base size is used; otherwise the tighter
            // dimension sets the size. Example with a 76 x 100 px base: columnWidth 60 and
            // rowHeight 90 give 60 / 76 < 90 / 100, so the cell is 60 wide and 60 * 100 / 76 = 78
            // high.
            if (columnWidth > baseCellWidth) {
                if (rowHeight > baseCellHeight) {
                    this.cellWidth = baseCellWidth;
                    this.cellHeight = baseCellHeight;
                } else {
                    this.cellHeight = rowHeight;
                    this.cellWidth = (this.cellHeight * baseCellWidth) / baseCellHeight;
                }
            } else if (rowHeight > baseCellHeight) {
                this.cellWidth = columnWidth;
                this.cellHeight = (this.cellWidth * baseCellHeight) / baseCellWidth;
            } else {
                this.cellHeight = rowHeight;
                this.cellWidth = (this.cellHeight * baseCellWidth) / baseCellHeight;
                if (((float) columnWidth) / ((float) baseCellWidth) > ((float) rowHeight) / ((float) baseCellHeight)) {
                    this.cellHeight = rowHeight;
                    this.cellWidth = (this.cellHeight * baseCellWidth) / baseCellHeight;
                } else {
                    this.cellWidth = columnWidth;
                    this.cellHeight = (this.cellWidth * baseCellHeight) / baseCellWidth;
                }
            }
        }  else {
            //不确定高度时先计算出理想的单元格宽高，然后使用父窗口提供的宽计算出整体的高度
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = getMeasuredWidth();
            // Measured height is always six rows of cellHeight. Example with a 76 x 100 px base:
            // width 700 gives 100 > 76, so the base cell is used and the height is 600.
            int cellWidth = (width - (horizontalGap * 6)) / 7;
            if (cellWidth > baseCellWidth) {
                this.cellWidth = baseCellWidth;
                this.cellHeight = baseCellHeight;
            } else {
                this.cellWidth = cellWidth;
                this.cellHeight = (this.cellWidth * baseCellHeight) / baseCellWidth;
            }
            computeCellSize(width, this.cellHeight * 6);
            height = this.cellHeight * 6;
            setMeasuredDimension(width, height);
        }
        // Text scales with the cell: a 100 px cell gives 25 px day text and 14 px labels.
        dayPaint.setTextSize(Math.abs(cellHeight * 0.25f));
        lunarPaint.setTextSize(Math.abs(cellHeight * 0.14f));
        holidayPaint.setTextSize(lunarPaint.getTextSize());

        // The base dp values are scaled by cellHeight / baseCellHeight; the multiply comes before
        // the integer divide, so small ratios don't round to zero.
        markRadius = DisplayUtils.dpToPx(getContext(),4f)  * cellHeight / baseCellHeight;
        markGap = DisplayUtils.dpToPx(getContext(),9f) * cellHeight / baseCellHeight;
        smallGap = DisplayUtils.dpToPx(getContext(),3f) * cellHeight / baseCellHeight;
        tinyGap = DisplayUtils.dpToPx(getContext(),1.5f) * cellHeight / baseCellHeight;

        // Clearing the cached heights makes drawCell re-measure them with the new text sizes.
        lunarTextHeight = 0;
        dayTextHeight = 0;
        iconWidth = (int) (cellWidth * 0.2);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }



    /**
     * While the detector exists, every touch goes only to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }


    public void refresh() {
        invalidate();
    }

    /**
     * A null, empty or too short list clears the view by setting dayCount to 0. endIndex is the
     * number of cells to show, and rowCount is endIndex / 7.
     */
    public void setData(ArrayList<DayCell> days, int endIndex) {
        if (days == null || days.isEmpty() || days.size() < endIndex) {
            dayCount = 0;
            invalidate();
            return;
        }
        dayCount = endIndex;
        rowCount = endIndex / 7;
        // When the caller passes back getDrawData(), the copy is skipped; clear() would otherwise
        // empty the source before addAll.
        if (drawItems != days) {
            drawItems.clear();
            drawItems.addAll(days);
        }
        // Rows are recomputed from the current height. The redraw is skipped while the view is not
        // attached to a window.
        computeLayout(getHeight());
        if (getWindowToken() != null) {
            invalidate();
        }
    }

    /**
     * No checks; the range is only read by getNowIndex and the index helpers.
     */
    public void setRange(int startIndex, int endIndex) {
        this.firstIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * -1 clears the selection without a redraw. The same index, or one out of range, only restarts
     * the long-press timer. With notify, the listener may reject the index, leaving the old
     * selection. Without notify, the index is set directly and no long press is scheduled.
     */
    public void selectIndex(int index, boolean notify) {
        if (index == -1) {
            selectedIndex = -1;
            return;
        }
        if (selectedIndex == index || index < 0 || index >= dayCount) {
            scheduleLongPress();
            return;
        }
        if (notify) {
            if (canSelect(index)) {
                selectedIndex = index;
                postInvalidate();
                Log.d("AA", "BEGIN");
                scheduleLongPress();
            }
        }else{
            selectedIndex = index;
            postInvalidate();
        }
    }

    public void setDateSelectListener(OnDateSelectListener selectListener) {
        this.dateSelectListener = selectListener;
    }

    /**
     * Always asks the listener through the notify path.
     */
    public void setSelectIndex(int index) {
        selectIndex(index, true);
    }

    /**
     * onSelectChanged comes from taps before acceptance, onSelectRequested accepts or rejects a
     * selection, and onItemLongPress comes from the delayed runnable.
     */
    public interface OnDateSelectListener {
        void onSelectChanged(WMonthView v, int index);
        void onItemLongPress(DayCell day, int index);

        boolean onSelectRequested(DayCell day, int index);
    }
}
