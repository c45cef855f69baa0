/*
 * Image view that is always square: after normal measurement its height is replaced by its
 * measured width, so a thumbnail's height follows the width it is given.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridThumbnailImageView extends ImageView {

  public GridThumbnailImageView(Context context) {
    super(context);
  }

  public GridThumbnailImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GridThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // E.g. measured 120 wide with any height ends as 120 by 120.
    int size = getMeasuredWidth();
    setMeasuredDimension(size, size);
  }
}
