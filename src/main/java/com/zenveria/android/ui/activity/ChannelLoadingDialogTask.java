/*
 * Shows loading dialog 24 and the progress indicator, optionally reloads the channel on a worker
 * thread, then hides both and runs the completion callback. onPreExecute decides whether the
 * dialog appears, and the two later steps read the flag it sets.
 */
package com.zenveria.android.ui.activity;

import android.os.AsyncTask;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Priority;

@Deprecated
class ChannelLoadingDialogTask extends AsyncTask<Void, Void, Void>
{
    final ChannelActivity activity;
    private String channelId;
    private Runnable onDone;
    private boolean forceRefresh;
    /**
     * Set only in onPreExecute, when a refresh is forced and the channel is already cached; it
     * skips both the reload and the dialog dismissal.
     */
    private boolean cancelled = false;

    public ChannelLoadingDialogTask(ChannelActivity activity, String channelId, Runnable onDone, boolean forceRefresh)
    {
        this.activity = activity;
        this.channelId = channelId;
        this.onDone = onDone;
        this.forceRefresh = forceRefresh;
    }

    protected Void runInBackground(Void... params)
    {
        // if not cancelled yet
        if (!cancelled && forceRefresh) {
            // re-load channel
            try {
                // Blocks the worker on getResult, so onPostExecute runs only after the reload
                // ends; a failure is logged and completion still follows.
                activity.channelTreeManager.requestChannel(ChannelId.ofSlugs(channelId, activity.contentSourceName2, activity.activeUsername), Priority.IMMEDIATE).getResult();
            } catch (Exception e) {
                ChannelActivity.log.logException(e);
            }
        }
        return null;
    }

    protected void finishLoad(Void params)
    {
        if (!cancelled) {
            try {
                // Activity.dismissDialog throws IllegalArgumentException when dialog 24 was never
                // shown; that case is ignored here.
                activity.dismissDialog(24);
            } catch (IllegalArgumentException e) {
            }
        }
        activity.setProgressBarIndeterminateVisibility(false);
        if (onDone != null) {
            onDone.run();
        }
    }

    @Override
    protected Void doInBackground(Void... params__)
    {
        return runInBackground(params__);
    }

    @Override
    protected void onPostExecute(Void params__)
    {
        finishLoad(params__);
    }

    @Override
    protected void onPreExecute()
    {
        activity.setProgressBarIndeterminateVisibility(true);
        // With forceRefresh false, the dialog shows and no reload happens. With forceRefresh true
        // and nothing cached, the dialog shows and the channel reloads. With forceRefresh true and
        // the channel cached, only the progress indicator toggles.
        if (forceRefresh && Zenveria.memoryCache.getCached(activity.contentSourceName2, channelId, activity.activeUsername) == null || !forceRefresh) {
            activity.showDialogSafely(24);
        } else {
            cancelled = true;
        }
    }
}
