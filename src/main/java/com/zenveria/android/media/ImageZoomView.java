/*
 * Draws its bitmap through a zoom and pan transform. A ZoomScale holds the fit between the view
 * size and the bitmap size, and it is recomputed whenever the bitmap or the layout changes. A
 * ViewTransform supplies the pan centre and the zoom limits. The view observes both objects, and
 * any notification only schedules a redraw. onDraw then works out which bitmap region goes into
 * which view region and reports the drawn area to an optional listener. Nothing is drawn until
 * setZoomState has been called.
 */
package com.zenveria.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends ImageView implements Observer {

    private Bitmap bitmap;
    private ViewTransform zoomState;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Starts as a private ZoomScale that this view does not observe; observing begins only when
     * setAspectQuotient installs one.
     */
    private ZoomScale aspectQuotient = new ZoomScale();
    private VisibleRectListener listener;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks up a bitmap set through ImageView's own drawable. A drawable that is not a
     * BitmapDrawable is ignored, and the previous bitmap stays.
     */
    public void refreshBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            aspectQuotient.updateScale(getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
            aspectQuotient.notifyObservers();
            invalidate();
        }
    }

    public ZoomScale getAspectQuotient() {
        return aspectQuotient;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && zoomState != null) {
            float scale = aspectQuotient.getScale();
            int vWidth = getWidth();
            int vHeight = getHeight();
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            float panX = zoomState.getX();
            float panY = zoomState.getY();
            // dx and dy are view pixels per bitmap pixel on each axis: the transform's limit at
            // this scale, times the view size over the bitmap size.
            float dx = zoomState.getXLimit(scale) * vWidth / bWidth;
            float dy = zoomState.getYLimit(scale) * vHeight / bHeight;
            // Centres the source rect on bitmap column panX * bWidth, with a width of vWidth / dx
            // bitmap pixels. For example, with panX 0.5, bWidth 500, vWidth 1000 and dx 2, left =
            // 250 - 250 = 0 and right = 0 + 500 = 500.
            srcRect.left = (int) (panX * bWidth - vWidth / (dx * 2));
            srcRect.top = (int) (panY * bHeight - vHeight / (dy * 2));
            srcRect.right = (int) (srcRect.left + vWidth / dx);
            srcRect.bottom = (int) (srcRect.top + vHeight / dy);
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = vWidth;
            dstRect.bottom = vHeight;

            // When the source rect runs past a bitmap edge, it is clipped there. The matching
            // destination edge moves inward by the clipped amount times the scale, which keeps the
            // image in place and leaves the uncovered strip undrawn. For example, a left of -10
            // with dx 2 moves dstRect.left to 20.
            if (srcRect.left < 0) {
                dstRect.left += -srcRect.left * dx;
                srcRect.left = 0;
            }
            if (srcRect.right > bWidth) {
                dstRect.right -= (srcRect.right - bWidth) * dx;
                srcRect.right = bWidth;
            }
            if (srcRect.top < 0) {
                dstRect.top += -srcRect.top * dy;
                srcRect.top = 0;
            }
            if (srcRect.bottom > bHeight) {
                dstRect.bottom -= (srcRect.bottom - bHeight) * dy;
                srcRect.bottom = bHeight;
            }

            // The listener gets the clipped destination, which is the part of the view the image
            // covers. It is the same Rect object, reused on every draw.
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            if (listener != null)
                listener.onVisibleRectChanged(dstRect);
        }
    }

    /**
     * A new view size changes the fit, so the scale is recomputed from the new bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null) {
            aspectQuotient.updateScale(right - left, bottom - top, bitmap.getWidth(), bitmap.getHeight());
            aspectQuotient.notifyObservers();
        }
    }

    /**
     * Moves observation from the old ZoomScale to the new one, so a replaced instance no longer
     * triggers redraws.
     */
    public void setAspectQuotient(ZoomScale aspectQuotient) {
        if (this.aspectQuotient != null)
            this.aspectQuotient.deleteObserver(this);
        this.aspectQuotient = aspectQuotient;
        this.aspectQuotient.addObserver(this);
        invalidate();
    }

    /**
     * Unlike refreshBitmap, this bypasses the ImageView drawable. A null bitmap skips the scale
     * update and makes onDraw draw nothing.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            aspectQuotient.updateScale(getWidth(), getHeight(), this.bitmap.getWidth(), this.bitmap.getHeight());
            aspectQuotient.notifyObservers();
        }
        invalidate();
    }

    public void setListener(VisibleRectListener listener) {
        this.listener = listener;
    }

    public void setTheOnTouchListener(View.OnTouchListener listener){
        setOnTouchListener(listener);
    }

    /**
     * Swaps the observed transform in the same way. Until this has been called, zoomState is null
     * and onDraw draws nothing.
     */
    public void setZoomState(ViewTransform zoomState) {
        if (this.zoomState != null)
            this.zoomState.deleteObserver(this);
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        invalidate();
    }

    /**
     * Any change from either observed object only schedules a redraw; the observable and the data
     * are not inspected.
     */
    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
