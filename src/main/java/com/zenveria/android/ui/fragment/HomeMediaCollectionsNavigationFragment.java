/*
 * After the base class refreshes its UI, shows either the empty-collections message or the
 * collections list in the hosting activity, depending on isEmpty.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.zenveria.android.video.escomedytv.R;

public class HomeMediaCollectionsNavigationFragment extends MediaCollectionsNavigationFragment {
    @Override
    protected void updateUi() {
        super.updateUi();
        Activity activity = getActivity();
        // While the fragment is detached there is no activity, so the toggle is skipped.
        if (activity!=null) {
            boolean empty = isEmpty();
            activity.findViewById(R.id.empty_collections_textview).setVisibility(empty ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.collections_list_holder).setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
