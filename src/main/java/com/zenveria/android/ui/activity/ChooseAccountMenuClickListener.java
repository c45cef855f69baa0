/*
 * Menu click that clears the current context id in the settings manager and returns true, so the
 * click counts as handled and goes no further.
 */
package com.zenveria.android.ui.activity;

import android.view.MenuItem;

import com.zenveria.android.model.ContextId;

class ChooseAccountMenuClickListener implements MenuItem.OnMenuItemClickListener
{
    final ChooseAccountActivity activity;

    ChooseAccountMenuClickListener(ChooseAccountActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        activity.settingsManager.setCurrentContextId((ContextId) null);
        return true;
    }
}
