/*
 * Image view whose height is derived from its width by a fixed ratio, read from the ratioW and
 * ratioH attributes with defaults of 1125 by 176.
 */
package com.talrolor.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solnevik.core.R;

public class RatioImageView extends ImageView {
  private float ratioWidth = 1125;
  private float ratioHeight = 176;

  public RatioImageView(final Context context,
                        final AttributeSet attrs) {
    super(context, attrs);
    final TypedArray attributes = getResources().obtainAttributes(attrs, R.styleable.RatioImageView);

    ratioWidth = attributes.getInteger(R.styleable.RatioImageView_ratioW, 1125);
    ratioHeight = attributes.getInteger(R.styleable.RatioImageView_ratioH, 176);

    attributes.recycle();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec,
                           final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    final int width = View.MeasureSpec.getSize(widthMeasureSpec);
    // Example: a 1080px-wide spec gives round(1080 / 1125 * 176) = round(168.96) = 169px; the
    // height spec is ignored.
    final int height = Math.round((width / ratioWidth) * ratioHeight);
    setMeasuredDimension(width, height);
  }
}
