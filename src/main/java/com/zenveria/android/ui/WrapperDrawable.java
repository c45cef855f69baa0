package com.zenveria.android.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base implementation of a {@code Drawable} that forwards all calls to another {@code Drawable}.
 */
public abstract class WrapperDrawable extends Drawable
{
	/**
	 * Initializes a new instance of the {@code WrapperDrawable} class.
	 * 
	 * @param wrapped
	 *            The {@code Drawable} that receives all calls.
	 */
	public WrapperDrawable(Drawable wrapped)
	{
		// A null argument is replaced by the shared DrawableHolder.drawable, so the forwarding
		// methods are called on that instead.
		this.wrapped = wrapped != null ? wrapped : DrawableHolder.drawable;
	}

	/**
	 * Retrieves the inner {@code Drawable} that receives all calls.
	 * 
	 * @return the inner {@code Drawable} that receives all calls
	 */
	public Drawable getWrapped()
	{
		return wrapped;
	}

	private final Drawable wrapped;

	public abstract void refresh();

	@Override
	public void clearColorFilter()
	{
		wrapped.clearColorFilter();
	}

	@Override
	public void draw(Canvas canvas)
	{
		wrapped.draw(canvas);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality and hash are the wrapped drawable's, and a wrapper always equals itself. With
		// Object's identity equality, wrapper.equals(wrapped) is true.
		return obj == this || wrapped.equals(obj);
	}

	@Override
	public android.graphics.drawable.Drawable.Callback getCallback()
	{
		// The wrapped drawable's callback receives invalidations and scheduling; a callback set on
		// this wrapper is consulted only by invalidateSelf().
		return wrapped.getCallback();
	}

	@Override
	public int getChangingConfigurations()
	{
		return wrapped.getChangingConfigurations();
	}

	@Override
	public ConstantState getConstantState()
	{
		// newDrawable() on this state recreates the inner drawable, not a wrapper.
		return wrapped.getConstantState();
	}

	@Override
	public Drawable getCurrent()
	{
		// Returns the inner drawable, not this wrapper.
		return wrapped.getCurrent();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return wrapped.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth()
	{
		return wrapped.getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight()
	{
		return wrapped.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth()
	{
		return wrapped.getMinimumWidth();
	}

	@Override
	public int getOpacity()
	{
		return wrapped.getOpacity();
	}

	@Override
	public boolean getPadding(Rect padding)
	{
		return wrapped.getPadding(padding);
	}

	@Override
	public int[] getState() {
		return wrapped.getState();
	}

	@Override
	public Region getTransparentRegion() {
		return wrapped.getTransparentRegion();
	}

	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}

	@Override
	public void inflate(Resources arg0, XmlPullParser arg1, AttributeSet arg2) throws IOException, XmlPullParserException {
		wrapped.inflate(arg0, arg1, arg2);
	}

	@Override
	public void invalidateSelf() {
		wrapped.invalidateSelf();
		Drawable.Callback callback = super.getCallback();
		if (callback != null) {
			callback.invalidateDrawable(this);
		}
	}

	@Override
	public boolean isStateful() {
		return wrapped.isStateful();
	}

	@Override
	public void jumpToCurrentState() {
		wrapped.jumpToCurrentState();
	}

	@Override
	public Drawable mutate() {
		// Returns the mutated inner drawable; callers that keep the result lose the wrapper.
		return wrapped.mutate();
	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		wrapped.scheduleSelf(what, when);
	}

	@Override
	public void setAlpha(int alpha) {
		wrapped.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Only the inner drawable gets the bounds. getBounds() on the wrapper is final and reports
		// the wrapper's own unchanged rectangle.
		wrapped.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		wrapped.setBounds(bounds);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		wrapped.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		wrapped.setColorFilter(color, mode);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		wrapped.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither) {
		wrapped.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		wrapped.setFilterBitmap(filter);
	}

	@Override
	public boolean setState(int[] stateSet) {
		return wrapped.setState(stateSet);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		return wrapped.setVisible(visible, restart);
	}

	@Override
	public String toString() {
		return wrapped.toString();
	}

	@Override
	public void unscheduleSelf(Runnable what) {
		wrapped.unscheduleSelf(what);
	}
	
	
}
