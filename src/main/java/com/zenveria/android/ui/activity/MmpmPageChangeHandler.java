/*
 * Page-change listener for the MMPM viewer that flips between two image views with a
 * direction-dependent slide, clears the shown bitmap and starts loading the new page. It then
 * updates the page counter fragment and scrolls the thumbnail strip so the new page sits in the
 * middle. All state it reads and writes lives on the activity.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.zenveria.android.ui.fragment.PageNumberFragment;
import com.zenveria.android.video.escomedytv.R;

/**
 * Implements {@link OnPageChangedListener} behavior for performing common actions on page change.
 * 
 */
class MmpmPageChangeHandler implements OnPageChangedListener {
    final MmpmViewerActivity activity;

    MmpmPageChangeHandler(MmpmViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageChanged(final int newPageNumber) {
        // Selecting the page already shown does nothing.
        if (newPageNumber == activity.currentPageIndex) {
            return;
        }

        activity.cancelPageLoad();
        activity.mediaEntry.setPageIndex(newPageNumber);

        // The two image views alternate; the one that is not currently shown is prepared as the
        // zoom target before the animator flips to it.
        activity.setupZoomView(activity.secondImageViewShown ? activity.imageView : activity.secondImageView);

        activity.secondImageViewShown = !activity.secondImageViewShown;

        // A higher page number slides content right to left; a lower one slides left to right.
        final boolean toRight = newPageNumber > activity.currentPageIndex;
        activity.animator.setInAnimation(activity, toRight ? R.anim.in_right_to_left
                : R.anim.in_left_to_right);
        activity.animator.setOutAnimation(activity, toRight ? R.anim.out_right_to_left
                : R.anim.out_left_to_right);

        if (toRight) {
            activity.animator.showNext();
        } else {
            activity.animator.showPrevious();
        }

        // The old bitmap is cleared so the previous page is not shown while the new one loads.
        activity.showBitmap((Bitmap) null);
        activity.resetZoom();
        activity.showCurrentPage();
        activity.schedulePageDecode(newPageNumber);

        // Refresh the page counter
        ((PageNumberFragment) activity.getFragmentManager().findFragmentById(
                R.id.mmpm_pagenumberfragment)).setCurrentPage(newPageNumber);

        // Set page view position.
        // The thumbnail width is measured once, from the first visible child. It stays 0 while no
        // child is laid out.
        if (activity.pageSize == 0) {
            final View item = activity.pagesListView.getChildAt(0);
            if (item != null) {
                activity.pageSize = item.getWidth();
            }
        }
        final int pageSize;
        // Before any thumbnail has been laid out, the item size from resources is used.
        if (activity.pageSize == 0) {
            pageSize =
                    activity.getResources().getDimensionPixelSize(
                            R.dimen.mmpm_page_thumb_item_size);
        } else {
            pageSize = activity.pageSize;
        }
        // Centres the thumbnail: for page 5, item size 100 and strip width 400 the offset is 500 -
        // (400 - 100) / 2 = 350, which puts the item at 150 to 250 inside the strip.
        activity.pagesListView.scrollTo(newPageNumber * pageSize
                - (activity.pagesListView.getWidth() - pageSize) / 2);
        activity.pagesListView.setSelection(newPageNumber);

        // The adapter may still be unset; refreshing it moves the selection highlight.
        if (activity.thumbnailAdapter != null) {
            activity.thumbnailAdapter.notifyDataSetChanged();
        }
    }
}
