/*
 * Runs when the account screen's browsing fragment creates its view: it gives the activity the
 * fragment's banner loading task for the content panel. Only when the fragment supports background
 * images does it start loading one for contentSource3, with ChooseAccountBackgroundImageCallback
 * as the listener.
 */
package com.zenveria.android.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.ui.fragment.BrowsingFragment;

class ChooseAccountBrowsingViewListener implements BrowsingFragment.CreateViewListener
{
    final ChooseAccountActivity activity;

    ChooseAccountBrowsingViewListener(ChooseAccountActivity activity)
    {
        this.activity = activity;
    }

    public void onCreateView(BrowsingFragment fragment, View view, Bundle savedInstanceState)
    {
        activity.setLoadTask(fragment.createBannerLoadingTask(activity.contentPanel));
        if (fragment.supportsBackgroundImage()) {
            Resources resources = fragment.getResources();
            Zenveria.getViewController().loadBackground(
                resources, activity.contentSource3).setListener(new ChooseAccountBackgroundImageCallback(this));
        }
    }
}
