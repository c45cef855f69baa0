/*
 * Draws a circular indicator: an outer pie with a load-success wedge followed by a load-failed
 * wedge, a white disc over its centre, an inner sync wedge, and two ring outlines. Progress values
 * are fractions where PROGRESS_FULL maps to a full 360-degree sweep starting at the top. Paint,
 * geometry and colours are computed once, on the first onDraw when the view has a size, and reused
 * on later draws. The setters store new values and request a redraw only when a value changed.
 */
package com.zenveria.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenveria.android.video.escomedytv.R;

public class ProgressIndicatorView extends View {


	public static final float PROGRESS_FULL = 1f;
	private final static int MAX_PROGRESS = 360;
	/**
	 * On the canvas -90 degrees is the top of the circle, and sweeps run clockwise from there.
	 */
	private final static int START_ANGLE = -90;
	/**
	 * The outer circle takes 75% of the view's width and height and is centred by the margins.
	 */
	private static final float SIZE_PROPORTION = .75f;
	/**
	 * The inner circle's radius is the outer radius minus one sixth of the outer width.
	 */
	private static final float SYNC_TO_LOAD_RING_RATIO = 6f;

	private int horizontalMargin;
	private int verticalMargin;


	private int loadSuccessColor;
	private int loadFailedColor;
	private int syncProgressColor;
	private int ringColor;
	private int ringWidt;

	private int viewWidth;
	private int viewHeight;
	private int circleWidth;
	private int circleHeight;

    private float innerRingRadius;

	private RectF loadArcRectF;
	private RectF syncArcRectF;
	private boolean isInitiated;

	private Paint circlePaint;

	private float loadSuccess;
	private float loadFailed;
	private float syncProgress;

	public ProgressIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public ProgressIndicatorView(Context context) {
		super(context, null);
	}

	public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void drawProgressArc(Canvas canvas, RectF bounds,
								 float progress, float startAngle, int color) {

		// E.g. progress 0.25 becomes a 90-degree sweep.
		float angleRange = progressToDegree(progress);

		circlePaint.setColor(color);

		// Zero or negative sweeps draw nothing.
		if (angleRange > 0)
		canvas.drawArc(bounds, startAngle, angleRange, true, circlePaint);
	}

	private void init() {
		// The guard makes this run once; size values are read here only and kept for every later
		// draw.
		if (!isInitiated) {

			circlePaint = new Paint();
			circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			viewWidth = getWidth();
			viewHeight = getHeight();

			circleWidth = (int) (viewWidth * SIZE_PROPORTION);
			circleHeight = (int) (viewHeight * SIZE_PROPORTION);

			verticalMargin = (viewHeight - circleHeight) / 2;
			horizontalMargin = (viewWidth - circleWidth) / 2;

			ringWidt = getResources().getDimensionPixelSize(R.dimen.progressIndicatorRingWidth);

			// For a 200 by 200 view: circleWidth 150, margins 25, radius 75 minus 25 gives 50.
			// circleWidth / 2 is integer division.
			innerRingRadius = circleWidth / 2 - circleWidth / SYNC_TO_LOAD_RING_RATIO;

			loadArcRectF = new RectF(horizontalMargin,
					verticalMargin,
					horizontalMargin + circleWidth,
					verticalMargin + circleHeight);

			// Inset by one sixth of the circle on each side; the same example gives 50,50 to
			// 150,150, a circle of radius 50 matching innerRingRadius.
			syncArcRectF = new RectF(horizontalMargin + circleWidth/SYNC_TO_LOAD_RING_RATIO,
					verticalMargin + circleHeight/SYNC_TO_LOAD_RING_RATIO,
					horizontalMargin + circleWidth/SYNC_TO_LOAD_RING_RATIO * (SYNC_TO_LOAD_RING_RATIO - 1),
					verticalMargin + circleHeight/SYNC_TO_LOAD_RING_RATIO * (SYNC_TO_LOAD_RING_RATIO - 1));

			loadSuccessColor = getResources().getColor(R.color.progress_indicator_preload);
			loadFailedColor = getResources().getColor(R.color.progress_indicator_error);
			syncProgressColor = getResources().getColor(R.color.progress_indicator_sync);
			ringColor = getResources().getColor(R.color.progress_indicator_ring);

			isInitiated = true;
		}
	}

	private float progressToDegree(float progress) {
		return progress * MAX_PROGRESS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		init();

        //filled pie
        circlePaint.setStyle(Paint.Style.FILL);

		// outer load successful arc
		drawProgressArc(canvas, loadArcRectF, loadSuccess, START_ANGLE, loadSuccessColor);

		// outer load failed arc
		drawProgressArc(canvas, loadArcRectF, loadFailed,
				START_ANGLE + progressToDegree(loadSuccess), loadFailedColor);

        //white circle
        circlePaint.setColor(Color.WHITE);
        // The disc hides the centre of the outer wedges, leaving them as a band; it is drawn
        // before the sync wedge so that wedge stays on top.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerRingRadius, circlePaint);

        // inner sync arc
		drawProgressArc(canvas, syncArcRectF, syncProgress, START_ANGLE, syncProgressColor);

        // From here on only outlines are drawn.
        circlePaint.setStyle(Paint.Style.STROKE);
        // load ring
        circlePaint.setStrokeWidth(ringWidt);
		circlePaint.setColor(ringColor);
        // The radius is reduced by half the stroke width so the stroke, centred on the path, stays
        // inside the outer circle: (150 - ringWidt) / 2 in the example.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, (circleWidth - ringWidt)/2, circlePaint);

        //sync circle
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerRingRadius, circlePaint);
	}

	public void setLoadProgress(float loadSuccess, float loadFailed) {
		// Exact float comparison; unchanged values skip the redraw. The failed wedge starts where
		// the success wedge ends: success 0.5 and failed 0.25 draw 180 degrees from -90, then 90
		// degrees from 90.
		if (this.loadSuccess != loadSuccess || this.loadFailed != loadFailed) {
			this.loadSuccess = loadSuccess;
			this.loadFailed = loadFailed;
			invalidate();
		}
	}

	public void setSyncProgress(float syncProgress) {
		if (this.syncProgress != syncProgress) {
			this.syncProgress = syncProgress;
			invalidate();
		}
	}


}
