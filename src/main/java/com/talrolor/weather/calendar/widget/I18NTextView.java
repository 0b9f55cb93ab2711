/*
 * A text view that remembers the last text given to it. For plain, non-Spanned text it displays
 * the result of I18nUtils.translate, while Spanned text is shown unchanged. getRawText returns the
 * remembered text, or the displayed text when none is stored. An underline flag read from the
 * layout attributes turns on the paint's underline before drawing.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrolor.weather.calendar.utils.I18nUtils;

public class I18NTextView extends AppCompatTextView {
    boolean   underline = false;
    String rawText = "";

    public I18NTextView(Context context) {
        super(context);
    }


    public String getRawText() {
        String text = "";
        if (TextUtils.isEmpty(rawText) && getText() != null) {
            text = getText().toString();
        } else {
            text = rawText;
        }
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(underline){
            getPaint().setUnderlineText(underline);
        }
        super.onDraw(canvas);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            rawText = "";
            super.setText(text, type);
            return;
        }
        // Stored before translation, so getRawText returns the untranslated text.
        rawText = text + "";
        //对语种进行转换
        if (text instanceof Spanned) {
            super.setText(text, type);
            return;
        }
        text = I18nUtils.translate(text);
        super.setText(text, type);
    }

    public I18NTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(attrs == null){
            return;
        }
        // A null namespace reads a plain attribute named underline from the layout tag.
        underline = attrs.getAttributeBooleanValue(null, "underline", false);
     }

    public I18NTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(attrs == null){
            return;
        }
        underline = attrs.getAttributeBooleanValue(null, "underline", false);
     }

}
