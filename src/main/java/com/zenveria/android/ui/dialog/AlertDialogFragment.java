/*
 * Builds an alert dialog with Yes and Cancel buttons from a title and message stored in the
 * fragment arguments. It reports clicks and cancellation to the hosting activity when that
 * activity implements Listener. Create instances with newInstance so that onCreateDialog finds its
 * arguments; onAttach captures the listener before any click can arrive. Both buttons share one
 * click listener that routes through onAlertDialogClick, so subclasses can intercept it.
 * createView lets subclasses place a custom view below the message.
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

import com.zenveria.android.video.escomedytv.R;

public class AlertDialogFragment extends DialogFragment {
	protected static final String ARG_MESSAGE = "zenveria:message";
	protected static final String ARG_TITLE = "zenveria:title";

	/**
	 * The values go into the arguments Bundle so they survive the framework recreating the
	 * fragment.
	 */
	public static AlertDialogFragment newInstance(String title, String message) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Both buttons use this listener, so only the which value tells Yes from Cancel.
	 */
	protected final DialogInterface.OnClickListener clickListenerAdapter = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onAlertDialogClick(dialog, which);
		}
	};

	private Listener listener;

	/**
	 * Returning null adds no custom view to the dialog.
	 */
	protected View createView(Context context, Bundle arguments) {
		return null;
	}

	/**
	 * With no listener, clicks are ignored apart from the dialog's own dismissal.
	 */
	public void onAlertDialogClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onAlertDialogClick(this, which);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement Listener simply receives no callbacks.
		if (activity instanceof Listener) {
			listener = (Listener) activity;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onAlertDialogCancel(this);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
		FragmentActivity activity = getActivity();

		return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setTitle(bundle.getString(ARG_TITLE)).setMessage(bundle.getString(ARG_MESSAGE))
				.setView(createView(activity, bundle)).setPositiveButton(R.string.button_yes, clickListenerAdapter).setNegativeButton(R.string.button_cancel, clickListenerAdapter).create();
	}

	public interface Listener {
		public void onAlertDialogCancel(AlertDialogFragment fragment);

		public void onAlertDialogClick(AlertDialogFragment fragment, int which);
	}
}
