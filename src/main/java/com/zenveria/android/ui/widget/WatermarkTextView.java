package com.zenveria.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view of the watermark. In fill-wide mode it stretches the text size so the single line
 * fills the width of the view.
 */
public class WatermarkTextView extends TextView {

	private boolean fillWide;

	public WatermarkTextView(Context context) {
		super(context);
	}

	public WatermarkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WatermarkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setFillWide(boolean fillWide) {
		this.fillWide = fillWide;
		if (fillWide) {
			setSingleLine();
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fillWide && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			final String text = getText().toString();
			final float textWidth = getPaint().measureText(text);
			final float size = getTextSize() * width / textWidth;
			// Scales the size so the text spans the available width, e.g. 300 px of text in 900 px triples it.
			if (width > 0 && textWidth > 0 && Math.abs(size - getTextSize()) > 0.5f) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
