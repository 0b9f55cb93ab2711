/*
 * A ViewGroup that lays out enabled menu items as a grid of equal-width tiles. setItems keeps only
 * enabled items and uses four columns above six items, three otherwise. It binds reusable
 * IndexViewHolder views, gives each a click handler that opens the item's url and reports a click
 * event, and detaches holders beyond the item count. onMeasure derives the column width and a
 * single row height from the first child, and onLayout places children row by row in child order.
 * IndexViewHolder.bind reports an impression once per title for the life of the view.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.day.MenuItem;
import com.talrolor.weather.calendar.web.WebPageLauncher;

import analytics.event.report.EventReporter;
import analytics.event.report.ParamEventReporter;

import java.util.ArrayList;
import java.util.List;

public class LifeIndexListView extends ViewGroup {

    public List<MenuItem> items = new ArrayList<>();
    public int columns = 3;
    public List<IndexViewHolder> itemViews = new ArrayList<>();
    int spacing = 0;
    private int itemHeight = 0;
    private int itemWidth = 0;
    public static final int MAX_ITEMS = 12;
    public boolean rtl = false;
    public int gapCount = 2;
    public int rowCount = 2;
    String tag;
    private ArrayList<String> shownTitles = new ArrayList<>();
    private Paint paint =new Paint();

    public LifeIndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = 0;
        paint.setColor(Color.parseColor("#1effffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing);
        if(rtl){
            // Worked out once from the starting columns value of 3, giving 2 when rtl is false.
            gapCount =columns+1  ;
        }else{
            gapCount = columns -1;
        }
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);

    }

    private IndexViewHolder getOrCreateItem(int i) {
        // Holders stay in itemViews once created and are reused by position on later setItems
        // calls.
        if (i >= itemViews.size()) {//新建
            IndexViewHolder holder = new IndexViewHolder();
            itemViews.add(holder);
            return holder;
        } else {
            return itemViews.get(i);
        }
    }

    private void measureChild(View view, int childWidth) {

        // An exact width with an unspecified height lets each tile take its natural height at the
        // column width.
        view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    }

    public void setItems(List<MenuItem> newItems) {
        items.clear();
        if(newItems != null) {
            //过滤可以显示的Item
            int showCount =0;
            for (int i = 0; i < newItems.size(); i++) {
                if(newItems.get(i).enabled){
                    // Inserting at showCount appends, so enabled items keep their input order. A
                    // null list leaves items empty and columns unchanged.
                    items.add(showCount,newItems.get(i));
                    showCount++;
                }
            }
            if(items.size() > 6){
                columns = 4;
            }else{
                columns = 3;
            }
        }

        int count = items.size();

        for (int i = 0; i < count; i++) {
            IndexViewHolder holder = getOrCreateItem(i);
            holder.bind(items.get(i));

            if(holder.getItemView() != null){
                final int itemIndex =i;
                holder.getItemView().setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The item is read at click time using the captured index, so a
                                // reused holder opens whatever item now sits at its position.
                                MenuItem item = items.get(itemIndex);
                                if(item != null){

                                    // Items with code biz pass their title to the web page, others
                                    // pass an empty title. Both report the same click events.
                                    if("biz".equals(item.code)){
                                        WebPageLauncher.from(getContext()).open(item.url,item.title, false,true ,true).launch();
                                         EventReporter.onEvent("Lifeindex.CK",item.title);
                                        ParamEventReporter.onEvent("Lifeindex.CK","title",item.title);
                                     }else {
                                        WebPageLauncher.from(getContext()).open(item.url, "", false, true, true).launch();
                                        EventReporter.onEvent("Lifeindex.CK", item.title);
                                        ParamEventReporter.onEvent("Lifeindex.CK", "title", item.title);
                                    }
                                }
                            }
                        }
                );
            }

            // A holder already attached by an earlier call is not added again.
            if (holder.getItemView().getParent() == null) {
                addView(holder.getItemView());
            }

        }
        // Holders past the item count stay in itemViews for reuse but leave the layout, since
        // measure and layout work from getChildCount.
        while (count < itemViews.size()) {
            if(itemViews.get(count).getItemView().getParent() != null) {
                //如果已添加到parent，需要从parent中移除
                removeView(itemViews.get(count).getItemView());
            }
            count++;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int num = getChildCount();
        for (int i = 1; i <= num; i++) {
            View view = getChildAt(i - 1);
            // Children are numbered from 1 here: row is i/columns rounded up, and the column is
            // (i-1)%columns. With 4 columns, child 6 sits in row 2, column 1, at left =
            // paddingLeft + itemWidth + spacing.
            int row = ((i + columns - 1) / columns);
            int top = getPaddingTop() + itemHeight * (row - 1) + (row - 1)  * spacing ;

            if ((i - 1) % columns == 0) {
                view.layout(getPaddingLeft(),top, getPaddingLeft() + itemWidth, top + itemHeight);
            } else {
                int left = getPaddingLeft()+((i - 1) % columns) * (itemWidth + spacing );

                view.layout(left, top, left+ itemWidth, top + itemHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width,   0);
            return;
        }
        // Rows are count/columns rounded up, so 7 items in 4 columns give 2 rows.
        int row =    count/columns +  ((count % columns == 0) ? 0 : 1);

        int measuredHeight =0;
        // With width 1080, no padding, spacing 0 and 4 columns, each tile is 270 wide. Integer
        // division drops any remainder.
        itemWidth =(width - gapCount*spacing - getPaddingLeft() - getPaddingRight()) / columns;
        int lastItemWidth = (width - gapCount*spacing - getPaddingLeft() - getPaddingRight()) / columns;
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            if (childAt != null) {
                    measureChild(childAt, i %columns == 0 ?lastItemWidth:itemWidth);
                if (i == 0) {
                    // Every row is given the first child's measured height.
                    itemHeight = childAt.getMeasuredHeight();
                    measuredHeight = row * itemHeight;
                }
            }
        }
        // With rtl false, rowCount is one less than the number of rows, which is the number of
        // gaps between them. Each gap adds spacing to the height.
        rowCount = rtl ? row+1:row-1;
        measuredHeight += rowCount *  spacing;
        setMeasuredDimension(width, measuredHeight+getPaddingTop()+getPaddingBottom());
    }


    public class IndexViewHolder {

        private View itemView;
        public ImageView icon  ;
        public I18NTextView indexType;
        public I18NTextView content;

        ImageView adIcon  ;
        MenuItem item;
        {
            // Inflated without a parent; setItems attaches the view later through addView.
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.index_icon, null);
            icon = itemView.findViewById(R.id.icon);
            content = itemView.findViewById(R.id.content);
            indexType = itemView.findViewById(R.id.index_type);
            adIcon = itemView.findViewById(R.id.icon_ad);
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
        }

        public void show() {
            itemView.setVisibility(View.VISIBLE);
        }

        public View getItemView() {
            return itemView;
        }

        public void bind(final MenuItem item) {
            // shownTitles belongs to the enclosing view, so each title is reported as an
            // impression once for that view's life, even across setItems calls.
            if(!shownTitles.contains(item.title)){
                shownTitles.add(item.title);
                String title = item.title;
                EventReporter.onEvent("Lifeindex.IM",title  );
                ParamEventReporter.onEvent("Lifeindex.IM","title", title);
            }
            this.item = item;
            // indexType and content are I18NTextView, so plain-string titles and descriptions are
            // shown through I18nUtils.translate.
            indexType.setText(item.title);
            content.setText(item.description);
            // When the load fails, Glide shows item.selectedIndex as the error image.
            Glide.with(getContext()).load(item.icon).error(item.selectedIndex).into(icon);
        }

    }

}
