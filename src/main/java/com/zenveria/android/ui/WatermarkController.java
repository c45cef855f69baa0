/*
 * Places and styles a watermark text view inside a frame container. showInfo sets the text and
 * colors, then acts on the alignment: it either starts the WatermarkRotator corner cycle, fits the
 * text along the container diagonal, or pins the text with a fixed gravity. showForPiece uses the
 * item's own WatermarkInfo or, if there is none, registers a WatermarkSettingsCallback that later
 * posts settings back through the handler. setSize and setBounds resize the container and refit
 * the diagonal when the last info shown is diagonal.
 */
package com.zenveria.android.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.Alignment;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.ui.widget.WatermarkTextView;
import com.zenveria.android.video.escomedytv.R;

public class WatermarkController {
	/**
	 * Bound to the main looper, so tasks posted here run on the UI thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	private final FrameLayout container;
	private final WatermarkRotator rotator;
	private final WatermarkTextView watermarkText;

	/**
	 * Last info given to showInfo; while it is null, setSize and setBounds skip the diagonal
	 * refit.
	 */
	private WatermarkInfo watermarkInfo;

	public WatermarkController(FrameLayout container) {
		super();
		this.container = container;

		// The container must hold a WatermarkTextView with this id, and its layout params must be
		// FrameLayout params, because later code casts them.
		final WatermarkTextView text = (WatermarkTextView) container.findViewById(R.id.watermarkText);
		watermarkText = text;
		rotator = new WatermarkRotator(watermarkText);
	}

	/**
	 * applies the base text size scaled by the WatermarkInfo to the view
	 * 
	 * @param info
	 */
	private void applyTextSize(final WatermarkInfo info, Alignment alignment) {
		watermarkText.setFillWide(alignment == Alignment.FILL_WIDE);

		final Resources res = watermarkText.getResources();
		final int baseSize = res.getDimensionPixelSize(R.dimen.watermarkTextSize);
		// Example: a 20 px base with a scale of 1.5 gives 30 px text.
		watermarkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * info.getSizeScale());


	}

	void showInfo(WatermarkInfo info, String text) {
		watermarkInfo = info;
		watermarkText.setText(info.resolveText(text));
		watermarkText.setTextColor(info.getTextColor());
		watermarkText.setBackgroundColor(info.getBackColor());

		final Alignment alignment = info.getAlignment() ;
		if (alignment == Alignment.ROTATE_CORNERS) {
			rotator.startRotation();
			applyTextSize(info, alignment);
		} else if (alignment == Alignment.FILL_DIAGONAL) {
			rotator.stopRotation();
			// Before layout the container reports 0 by 0, so fitDiagonal returns at once; a later
			// setSize or setBounds call refits it.
			fitDiagonal(container.getWidth(), container.getHeight());
		} else {
			rotator.stopRotation();

			final FrameLayout.LayoutParams params = (LayoutParams) watermarkText.getLayoutParams();
			params.gravity = alignment.asGravity();
			watermarkText.setLayoutParams(params);

			applyTextSize(info, alignment);
		}

		watermarkText.setVisibility(View.VISIBLE);
	}

	private void fitDiagonal(int width, int height) {
		if (width == 0 || height== 0)
			return;

		// Example: 1600x900 gives atan(0.5625), about 29.4 degrees; the negative rotation makes
		// the text rise toward the top right.
		final float degrees = (float) Math.toDegrees(Math.atan((float) height / width));
		watermarkText.setRotation(-degrees);
		watermarkText.setSingleLine();

		final String text = watermarkText.getText().toString();

		// An empty text keeps the rotation and single-line mode but leaves the width and size as
		// they were.
		if (TextUtils.isEmpty(text))
			return;

		final TextPaint paint = watermarkText.getPaint();
		// 80% of the diagonal: 1600x900 gives sqrt(3,370,000), about 1835.8, times 0.8, so 1468
		// px. The loops below raise the paint size one pixel at a time until ellipsize cuts the
		// text, then lower it until the whole text fits, leaving the largest fitting size.
		final int usableDiagonal = (int) (Math.sqrt( Math.pow(width, 2) + Math.pow(height, 2)) * 0.8f);

		// set width so we can calc font size
		final LayoutParams params = (LayoutParams) watermarkText.getLayoutParams();
		params.width = usableDiagonal;
		params.gravity = Alignment.FILL_DIAGONAL.asGravity();
		watermarkText.setLayoutParams(params);

		// bump up until it ellipsizes  ===> this could be optimized if needed
		while (text.equals(TextUtils.ellipsize(text, paint, usableDiagonal, TruncateAt.END)))
			paint.setTextSize(paint.getTextSize()+1);

		// bump down until it does not ellipsize ;)
		while (!text.equals(TextUtils.ellipsize(text, paint, usableDiagonal, TruncateAt.END)))
			paint.setTextSize(paint.getTextSize()-1);
	}

	public void resume() {
		rotator.resume();
	}

	public void setSize(int width, int height) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		// An unchanged size skips both the layout update and the refit, so repeated calls with the
		// same size cost nothing.
		if (params.width == width && params.height == height)
			return;

		params.width = width;
		params.height = height;
		container.setLayoutParams(params);

		if (watermarkInfo != null && watermarkInfo.getAlignment() == Alignment.FILL_DIAGONAL)
			fitDiagonal(width, height);
	}

	/**
	 * Unlike setSize, this always reapplies the margins and size, with no unchanged check.
	 */
	public void setBounds(Rect bounds) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		params.topMargin = bounds.top;
		params.leftMargin = bounds.left;
		params.width = bounds.width();
		params.height = bounds.height();
		container.setLayoutParams(params);

		if (watermarkInfo != null && watermarkInfo.getAlignment() == Alignment.FILL_DIAGONAL)
			fitDiagonal(bounds.width(), bounds.height());
	}

	public void showForPiece(AbstractItem piece, String text) {
		final WatermarkInfo info = piece.getWatermarkInfo();
		if (info != null) {
			showInfo(info, text);
		} else {
			final String source = piece.contentSource;
			// The callback applies the watermark later, and only if the loaded settings match the
			// item's kind.
			Zenveria.getContentSources().getSettings(source).setListener(new WatermarkSettingsCallback(this, piece, text));
		}
	}

	public void stop() {
		// Only removes the queued step; the rotating flag stays set, so resume restarts the cycle.
		rotator.cancelPending();
	}

}
