/*
 * Page navigation that the touch listener calls when a swipe crosses an edge.
 */
package com.zenveria.android.media;

public interface PageTurner {
	public void goToNextPage();

	public boolean hasNextPage();

	public boolean hasPreviousPage();

	public void goToPreviousPage();
}
