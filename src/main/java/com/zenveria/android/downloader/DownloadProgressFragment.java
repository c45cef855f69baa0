/*
 * Shows a modal horizontal progress dialog for a single item's download and updates it from bus
 * events about that item. onCreate reads the arguments set by newInstance and shows a waiting
 * dialog at once. onActivityCreated registers on the app event bus, and each matching
 * DownloadingEvent drives updateStatus. Active states refresh the message and percentage. A
 * finished state posts the authentication dialog, keeps waiting for a connection, or shows a
 * failure toast or opens the item and then closes. close() unregisters, dismisses the dialog and
 * removes the fragment, and the finished flag stops it running twice.
 */
package com.zenveria.android.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.ui.fragment.ZenveriaFragment;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;

public class DownloadProgressFragment extends ZenveriaFragment
{
    private static final Logger LOG = Logger.createNamed(DownloadProgressFragment.class.getSimpleName());

    private ProgressDialog progressDialog;

    private ItemId itemId;
    private boolean openWhenDone;
    private boolean finished;
    /**
     * Taken from app when the fragment is constructed; it is used only to open the finished item
     * when openWhenDone is set.
     */
    private final MediaCacheManager mediaOpener = app.getDownloader();

    /**
     * Package-visible so CancelListener can read it. onAttach sets it only when the activity
     * implements DownloadCancelListener; otherwise it stays null.
     */
    DownloadCancelListener listener;

    /**
     * Bound to the looper of the thread that constructs the fragment. It delays showing the auth
     * dialog until after the current event callback returns.
     */
    private Handler handler = new Handler();

    public DownloadProgressFragment()
    {
        super(false);
    }

    /**
     * Builds the dialog on first use and then reuses it. close() nulls the field, so a later call
     * would build a fresh dialog. The back button can cancel the dialog but touching outside
     * cannot. A null number format hides the x/y counter and leaves only the percentage.
     */
    private ProgressDialog getProgressDialog()
    {
        if (progressDialog == null)
        {
            final FragmentActivity activity = getActivity();
            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new CancelListener(this));
            progressDialog.setProgressNumberFormat(null);
        }
        return progressDialog;
    }


    /**
     * Arguments go into a Bundle so they survive fragment re-creation. onCreate reads them back
     * under the same two keys, so the keys must match there.
     */
    public static DownloadProgressFragment newInstance(ItemId itemId, boolean openWhenDone)
    {
        DownloadProgressFragment fragment = new DownloadProgressFragment();
        Bundle args = new Bundle();
        args.putParcelable("monitorItemId", itemId);
        args.putBoolean("openWhenDone", openWhenDone);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows progress as a percentage. For example, 512 downloaded of 2048 gives 512*100/2048 = 25.
     * The multiply happens before the divide, in long arithmetic, so precision is kept. A total of
     * zero or less shows 0 instead of dividing by zero.
     */
    private void updateProgress(ProgressDialog progressDialog, MediaEntry item)
    {
        final long totalBytes = item.getTotalBytes();
        progressDialog.setProgress(totalBytes > 0 ? (int)(item.getDownloadedBytes() * 100 / totalBytes) : 0);
    }

    private void updateStatus(MediaEntry item, DownloadingEvent.Status status)
    {
        if (status.isActive())
        {
            ProgressDialog progressDialog = getProgressDialog();
            // A null item comes only from onCreate, because onDownloadingEvent dereferences the
            // entry before calling here.
            if (item == null)
            {
                progressDialog.setMessage(getString(R.string.waiting));
                progressDialog.setProgress(0);
            }
            else
            {
                if (!DownloadService.canDownloadNow(getActivity()))
                {
                    progressDialog.setMessage(getString(R.string.waiting_for_connection));
                }
                else
                {
                    progressDialog.setMessage(getString(R.string.downloading));
                }
                updateProgress(progressDialog, item);
            }
            progressDialog.show();
        }
        else if (status.isDone())
        {
            // An entry that ended unauthenticated gets the auth dialog posted to the handler, and
            // the fragment stays open behind it.
            if (item.hasStatus(MediaEntry.DownloadStatus.UNAUTHENTICATED))
            {
                final ContextId contextId = ContextId.ofEntry(item);

                handler.post(new AuthDialogRunnable(this, contextId));
            }
            else if (!DownloadService.canDownloadNow(getActivity()))
            {
                // The download is finished but the device can't download now, so the dialog keeps
                // showing "waiting for connection" instead of closing.
                final ProgressDialog progressDialog = getProgressDialog();
                progressDialog.setMessage(getString(R.string.waiting_for_connection));
                updateProgress(progressDialog, item);
                progressDialog.show();
            }
            else
            {
                // Any finished status other than SUCCEEDED counts as a failure. The activity null
                // check covers a fragment that is no longer attached.
                if (!item.hasStatus(MediaEntry.DownloadStatus.SUCCEEDED))
                {
                    final FragmentActivity activity = getActivity();
                    if (activity != null)
                    {
                        Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (openWhenDone)
                {
                    // Opening the item casts the host to BasePlayerActivity, so openWhenDone
                    // requires that kind of activity.
                    mediaOpener.openItem(((BasePlayerActivity) getActivity()), item.getItemId());
                }
                close();
            }
        }

    }

    /**
     * Safe to call more than once thanks to finished, because the dialog's cancel path and
     * onDestroyView can both call it. It unregisters first so later events can't reopen the
     * dialog. The remove transaction is wrapped because commit can throw after the activity has
     * saved its state; any such failure is only logged.
     */
    final void close()
    {
        if (!finished)
        {
            app.unregister(this);
            finished = true;
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            try
            {
                getFragmentManager().beginTransaction().remove(this).commit();
            }
            catch (Exception e)
            {
                LOG.logError(e);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Event delivery starts only here, after onCreate has shown the first dialog; close() is
        // the matching unregister.
        app.register(this);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof DownloadCancelListener)
        {
            listener = (DownloadCancelListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        itemId = arguments.getParcelable("monitorItemId");
        openWhenDone = arguments.getBoolean("openWhenDone");
        // Shows the waiting dialog straight away with a null item, before the first event arrives.
        updateStatus(null, DownloadingEvent.Status.CONNECTING);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Losing the view also ends monitoring: the fragment stops listening and dismisses its
        // dialog.
        close();
    }

    /**
     * Otto subscriber method. It receives events for every item and handles only those whose item
     * id equals the monitored one.
     */
    @com.squareup.otto.Subscribe
    public void onDownloadingEvent(DownloadingEvent downloadingEvent)
    {
        MediaEntry entry = downloadingEvent.getEntry();
        if (AppUtils.isEqual(entry.getItemId(), itemId))
        {
            updateStatus(entry, downloadingEvent.getStatus());
        }
    }

}
