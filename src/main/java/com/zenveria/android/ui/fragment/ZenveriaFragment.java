package com.zenveria.android.ui.fragment;

import android.support.v4.app.Fragment;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;

/**
 * Same bus pairing as ZenveriaDialogFragment. app is static and is fetched once, when the class
 * loads.
 */
public abstract class ZenveriaFragment extends Fragment {
	protected final static AppComponents app = Zenveria.getInstance();
	private final boolean registerEventBus;

	protected ZenveriaFragment(boolean registerEventBus) {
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
