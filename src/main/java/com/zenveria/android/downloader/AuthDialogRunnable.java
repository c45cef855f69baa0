/*
 * Wraps a call that shows the context authentication dialog for one ContextId on the fragment's
 * FragmentManager. DownloadProgressFragment posts it to its Handler when an entry ends
 * unauthenticated.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.ui.fragment.ContextAuthDialog;

class AuthDialogRunnable implements Runnable
{
    final DownloadProgressFragment fragment;
    final ContextId contextId;

    AuthDialogRunnable(DownloadProgressFragment fragment, ContextId contextId)
    {
        this.fragment = fragment;
        this.contextId = contextId;
    }
    @Override
    public void run()
    {
        ContextAuthDialog.show(contextId, fragment.getFragmentManager());
    }
}
