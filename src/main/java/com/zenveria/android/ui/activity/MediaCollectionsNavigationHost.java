/*
 * Lets callers reach the media collections navigation fragment of whatever implements it.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.ui.fragment.MediaCollectionsNavigationFragment;

public interface MediaCollectionsNavigationHost
{
    MediaCollectionsNavigationFragment getNavigationFragment();
}
