/*
 * Wraps a ProgressDialog in a support DialogFragment. The static factories store title, message
 * and the indeterminate flag in the arguments, and onCreateDialog builds the dialog from them,
 * using a horizontal bar when the flag is false. A number format passed to setProgressNumberFormat
 * is kept in a field and applied both at creation and to a dialog already showing. A back-press
 * cancel is passed to the host activity if it implements Listener.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Provides a dialog fragment with a progress indicator
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_INDETERMINATE = "indeterminate";

    private String progressNumberFormat;
    private Listener listener;

    /**
     * Defines a listener interface for the progress dialog to inform whenever
     * something happens.
     */
    public static interface Listener {

        /**
         * Called when the progress dialog has been cancelled
         * @param dialog the progress dialog
         */
        void onDialogCancel(ProgressDialogFragment dialog);
    }

    /**
     * Title is null and the spinner style is used; newProgressDialog(String) instead gives a
     * horizontal bar with a determinate count.
     */
    public static ProgressDialogFragment newIndeterminateDialog(String message) {
        return newProgressDialog(null, message, true);
    }

    public static ProgressDialogFragment newProgressDialog(String message) {
        return newProgressDialog(null, message, false);
    }

    public static ProgressDialogFragment newProgressDialog(String title, String message, boolean isIndeterminate) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_INDETERMINATE, isIndeterminate);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public ProgressDialog getDialog() {
        // The cast holds because onCreateDialog always returns a ProgressDialog; before that runs,
        // the result is null.
        return (ProgressDialog)super.getDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof Listener) {
            this.listener = (Listener) activity;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (listener != null) {
            listener.onDialogCancel(this);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
        Bundle args = getArguments();

        dialog.setTitle(args.getString(ARG_TITLE));
        dialog.setMessage(args.getString(ARG_MESSAGE));
        // Touching outside does not cancel, but the back key still can, which reaches onCancel and
        // the listener.
        dialog.setCanceledOnTouchOutside(false);

        // A missing flag defaults to true, giving a spinner, although every factory sets it.
        if (args.getBoolean(ARG_INDETERMINATE, true)) {
            dialog.setIndeterminate(true);
        } else {
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // The field is null unless setProgressNumberFormat was called earlier, and it is held only
        // here, not in the arguments bundle.
        dialog.setProgressNumberFormat(progressNumberFormat);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        //
        // Keeps the app from dimming out when this dialog is displayed.
        //

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window w = dialog.getWindow();
            WindowManager.LayoutParams params = w.getAttributes();
            // Remove the dim amount for this dialog
            params.dimAmount = 0.0f;
            // The flag stays set with a dim amount of zero, so the layer behind adds no darkening;
            // setAttributes is what pushes the changed params to the window.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            w.setAttributes(params);
        }
    }

    /**
     * Works before or after the dialog exists: the stored value covers later creation, and the
     * null check skips the live update until then.
     */
    public void setProgressNumberFormat(String progressNumberFormat) {
        this.progressNumberFormat = progressNumberFormat;
        ProgressDialog dialog = getDialog();
        if (dialog != null) {
            dialog.setProgressNumberFormat(progressNumberFormat);
        }
    }

    /**
     * Returns this so creating and showing can be chained in one expression.
     */
    public ProgressDialogFragment show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
        return this;
    }
}
