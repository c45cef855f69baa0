/*
 * Shows a one-button alert for an offline-download expiration stage, chosen by an ExpirationType
 * stored in the fragment arguments. newInstance puts the type in the bundle. onCreateDialog reads
 * it back to pick the message text and, for the two expired stages, to start side effects. The OK
 * button goes through onDialogClick, which reads the type again and reports it to the host
 * activity when that activity implements ExpirationListener; a back-press cancel is reported
 * through onExpireDialogCancel instead.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.video.escomedytv.R;

public class OfflineExpirationDialog extends DialogFragment {

    protected static final String ARG_MESSAGE = "zenveria:message";

    private ExpirationListener listener;

    /**
     * Sends every button click to onDialogClick, so a subclass changes click handling by
     * overriding that one method.
     */
    protected final DialogInterface.OnClickListener clickListenerAdapter =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDialogClick(dialog, which);
                }
            };

    public static enum ExpirationType {
        DAY_BEFORE_EXPIRATION,
        LAST_DAY_EXPIRATION,
        EXPIRED,
        WIPE_EXPIRED
    }

    public static interface ExpirationListener {
        void onExpireDialogAccept(OfflineExpirationDialog dialog, ExpirationType type);
        void onExpireDialogCancel(OfflineExpirationDialog dialog);
    }

    public static OfflineExpirationDialog newInstance(ExpirationType message) {
        OfflineExpirationDialog dialog = new OfflineExpirationDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE, message);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Returns no extra view here, so the builder gets setView(null) and the alert shows only its
     * message; subclasses may override this to add content.
     */
    protected View createView(Context context, Bundle args) {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is taken only from an activity that implements the interface; with any
        // other host it stays null and accept and cancel events are dropped.
        if (activity instanceof ExpirationListener) {
            this.listener = (ExpirationListener) activity;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onExpireDialogCancel(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final FragmentActivity activity = getActivity();

        // The type must be present, as newInstance ensures; a null value would throw
        // NullPointerException at the switch below.
        ExpirationType type = (ExpirationType)args.getSerializable(ARG_MESSAGE);


        int message = 0;
        // The side effects in these cases run inside onCreateDialog, so they happen again whenever
        // the framework rebuilds the dialog, for example after the fragment is recreated.
        switch (type) {
            case DAY_BEFORE_EXPIRATION:
                message = R.string.day_before_offline_expiration;
                break;
            case LAST_DAY_EXPIRATION:
                message = R.string.last_day_offline_expiration;
                break;
            case EXPIRED:
                message = R.string.offlineExpired;
                if (Zenveria.getDownloadService() != null) {
                    Zenveria.getDownloadService().setCurrentStatus(MediaEntry.DownloadStatus.REQUESTING);
                }
                break;
            case WIPE_EXPIRED:
                message = R.string.offlineWipeExpired;
                // The dialog only informs the user; the wipe itself is handed to
                // Zenveria.postBackground as a Runnable.
                Zenveria.postBackground(new Runnable() {
                    @Override
                    public void run() {
                        Zenveria.getInstance().wipeData();
                    }
                });
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(getString(message))
                .setView(createView(activity, args))
                .setPositiveButton(android.R.string.ok, clickListenerAdapter);
        return builder.create();
    }

    /**
     * Called when the dialog's button is clicked
     * @param dialogInterface the dialog interface
     * @param id the id of the button that was clicked
     */
    public void onDialogClick(DialogInterface dialogInterface, int id) {

        // if we have a listener...
        if (listener != null) {

            // The type is read from the arguments rather than kept in a field, so it stays
            // available after the fragment is recreated with its bundle.
            ExpirationType type = (ExpirationType)getArguments().getSerializable(ARG_MESSAGE);

            // ...inform it
            listener.onExpireDialogAccept(this, type);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
