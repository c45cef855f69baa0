/*
 * A base dialog fragment that holds the app components. When built with registerEventBus set, it
 * registers itself on resume and unregisters on pause, so it is registered only while resumed.
 */
package com.zenveria.android.ui.fragment;

import android.support.v4.app.DialogFragment;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;

public abstract class ZenveriaDialogFragment extends DialogFragment {
	protected final AppComponents app;
	private final boolean registerEventBus;

	protected ZenveriaDialogFragment(boolean registerEventBus) {
		this.app = Zenveria.getInstance();
		this.registerEventBus = registerEventBus;
	}

	@Override
	public void onPause() {
		super.onPause();

		if (registerEventBus) {
			app.unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (registerEventBus) {
			app.register(this);
		}
	}
}
