package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;

import com.zenveria.android.ui.activity.MediaCollectionsNavigationHost;
import com.zenveria.android.ui.fragment.MediaCollectionsNavigationFragment;
import com.zenveria.android.video.escomedytv.R;

/**
 * Asks for the name of a new local collection and hands it to the host's collections fragment,
 * which checks the name, stores the collection and shows it.
 */
public class NewCollectionDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final EditText nameInput = new EditText(activity);
		nameInput.setSingleLine();
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.new_collection)
				.setView(nameInput)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a host showing the collections fragment can take the new collection.
						if (activity instanceof MediaCollectionsNavigationHost) {
							final MediaCollectionsNavigationFragment fragment = ((MediaCollectionsNavigationHost) activity).getNavigationFragment();
							if (fragment != null) {
								fragment.addNewCollection(nameInput.getText().toString().trim());
							}
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
