/*
 * Hides the keyboard and asks for a menu rebuild once the left drawer settles closed, and calls
 * showNewCollectionOnly while the drawer is moving.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.zenveria.android.utils.FragmentUtils;

/**
 * Drawer toggle that reacts to status changes through onDrawerStateChanged(int) and updates the channel screen's menu
 * and keyboard.
 */
class ChannelDrawerToggle extends ActionBarDrawerToggle
{
    final ChannelActivity activity;

    ChannelDrawerToggle(ChannelActivity channelActivity, Activity activity, DrawerLayout drawerLayout, int openRes, int closeRes, int toolbarRes)
    {
        super(activity, drawerLayout, openRes, closeRes, toolbarRes);
        this.activity = channelActivity;
    }

    @Override
    public void onDrawerStateChanged(int status)
    {
        if (status == DrawerLayout.STATE_IDLE) {
            if (!activity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                FragmentUtils.hideKeyboard(activity.drawerLayout);
                // Without a menu there is nothing to rebuild. Otherwise isPlayingMode is cleared
                // first, because code 12 in ChannelMessageHandler skips invalidateOptionsMenu
                // while that flag is true.
                if (activity.optionsMenu != null) {
                    activity.isPlayingMode = false;
                    activity.messageHandler.sendEmptyMessage(12);
                }
            }
        } else {
            // Every non-idle state, dragging or settling, calls showNewCollectionOnly again on
            // each change.
            activity.showNewCollectionOnly();
        }
    }
}
