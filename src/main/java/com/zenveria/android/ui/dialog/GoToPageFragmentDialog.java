package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.zenveria.android.ui.activity.MmpmViewerActivity;

/**
 * Asks for a page number from 1 to the page count and shows that page in the document viewer.
 * A framework dialog, as its caller PageNumberFragment is a framework fragment.
 */
public class GoToPageFragmentDialog extends DialogFragment {

	private static final String ARG_TOTAL = "zenveria:totalPages";

	public static GoToPageFragmentDialog getGoToPageDialog(int total) {
		final GoToPageFragmentDialog dialog = new GoToPageFragmentDialog();
		final Bundle args = new Bundle();
		args.putInt(ARG_TOTAL, total);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final int total = getArguments().getInt(ARG_TOTAL);
		final EditText pageInput = new EditText(activity);
		pageInput.setSingleLine();
		pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// For 12 pages the hint reads "1 - 12".
		pageInput.setHint("1 - " + total);

		return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setView(pageInput)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final int page;
						try {
							page = Integer.parseInt(pageInput.getText().toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						// Numbers are one-based on screen and zero-based in the viewer; a number outside
						// the hinted range, like an empty field, leaves the page as it is.
						if (page >= 1 && page <= total && activity instanceof MmpmViewerActivity) {
							((MmpmViewerActivity) activity).setPage(page - 1);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
