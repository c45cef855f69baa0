/*
 * Asks the user to update the app, either by opening its store page or by putting it off. Choosing
 * Later or cancelling with back records through markUpdateDialogShown that the prompt was seen.
 * Update now only launches the store link and dismisses.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.video.escomedytv.R;

/**
 * Provides a dialog to the user that tells them an update is available.
 */
public class UpdateApplicationDialogFragment extends DialogFragment {

    public static UpdateApplicationDialogFragment newInstance() {
        return new UpdateApplicationDialogFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A back press ends up here, so it counts as having seen the prompt, just like Later.
        Zenveria.getInstance().markUpdateDialogShown();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        final AlertDialog dialog =
                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                               .setMessage(R.string.new_version_available)
                               .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {

                                       // start the market activity
                                       final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                       // The market URI is built from this app's own package name;
                                       // startActivity throws ActivityNotFoundException if no
                                       // installed app handles it.
                                       marketIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                                       activity.startActivity(marketIntent);

                                       UpdateApplicationDialogFragment.this.dismiss();
                                   }
                               })
                               .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which) {
                                       // The prompt is marked here because dismissing does not
                                       // call onCancel, which handles only back-press cancels.
                                       Zenveria.getInstance().markUpdateDialogShown();
                                       UpdateApplicationDialogFragment.this.dismiss();
                                   }
                               })
                               .create();
        // Outside taps are ignored, leaving the two buttons and back as the ways out.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
