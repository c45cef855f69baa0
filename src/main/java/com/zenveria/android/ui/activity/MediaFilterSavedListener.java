/*
 * Handles a filter saved in the filter dialog. It always drops the activity's filterFragment
 * reference. Only a filter unequal to filterModel replaces the model and calls onFilterChanged;
 * saving an equal filter changes neither.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.ui.dialog.FilterDialogFragment;

class MediaFilterSavedListener implements FilterDialogFragment.FilterDialogListener
{
    final ChannelActivity activity;

    MediaFilterSavedListener(ChannelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMediaFilterSaved(MediaFilter filter)
    {
        activity.filterFragment = null;
        if (!filter.equals(activity.filterModel)) {
            activity.filterModel = filter;
            activity.onFilterChanged(filter, false);
        }
    }
}
