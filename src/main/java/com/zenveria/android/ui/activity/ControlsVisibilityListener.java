/*
 * Navigator listener that hides or shows the page strip and action bar of the MMPM viewer;
 * previous and next requests are ignored.
 */
package com.zenveria.android.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.zenveria.android.ui.widget.PageNavigator.NavigatorListener;

/**
 * Implementation of {@link NavigatorListener} for toggling standard controls visibility.
 * 
 */
class ControlsVisibilityListener implements NavigatorListener {
    final Animation slideAnimation;
    final MmpmViewerActivity activity;

    ControlsVisibilityListener(MmpmViewerActivity mmpmViewerActivity, Animation slideAnimation) {
        activity = mmpmViewerActivity;
        this.slideAnimation = slideAnimation;
    }

    @Override
    public void onPrevRequest() {
    }

    @Override
    public void onNextRequest() {
    }

    @Override
    public void onHideControls() {
        activity.pagesListView.setVisibility(View.GONE);
        activity.getActionBar().hide();
    }

    @Override
    public void onShowControls() {
        // The slide animation starts before the strip becomes visible again.
        activity.pagesListView.startAnimation(slideAnimation);
        activity.pagesListView.setVisibility(View.VISIBLE);
        activity.getActionBar().show();
        // The adapter may still be unset; refreshing it redraws the selection highlight for the
        // current page.
        if (activity.thumbnailAdapter != null) {
            activity.thumbnailAdapter.notifyDataSetChanged();
        }
    }
}
