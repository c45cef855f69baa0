/*
 * Lists the accounts of one content source and opens that source's channel for the account the
 * user picks. onCreate resolves the source id from saved state or the intent extras. It finishes
 * if the source is unknown and may pick the only account at once, then sets up the browser.
 * applyBrowseModel builds a grid or list fragment whose adapter shares this activity, and
 * refreshUserList refills the shared users list. That list may end with a sentinel entry that
 * onItemClick sends to the bindings screen instead of selecting it. onSaveInstanceState writes the
 * same keys onCreate reads back.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.OneTimeFlag;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.fragment.GridModeFragment;
import com.zenveria.android.ui.fragment.ListModeFragment;
import com.zenveria.android.ui.useritem.UserRenderer;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseAccountActivity extends BrowsableActivity implements AdapterView.OnItemClickListener {

	/**
	 * Sentinel row for adding an account, built from two empty strings; onItemClick tells it apart
	 * from real users with equals.
	 */
	public static final User addAccountUser = new User("", "");
	protected final List<User> users = new ArrayList<User>();
	protected final SettingsManager settingsManager = Zenveria.getInstance().getStorageManager();
	private ContentSource contentSourceItem;
	private ChooseAccountAdapter adapter;
	private String title;
	private String subtitle;
	String contentSource3;

	private final BrowsingFragment.CreateViewListener createViewListener = new ChooseAccountBrowsingViewListener(this);

	public static Intent createIntent(final Context context, final String contentSourceId) {
		return new Intent(context, ChooseAccountActivity.class).putExtra("contentsource", contentSourceId);
	}

	private void selectAccount(final User selectedUser) {
		final UserName userName = new UserName(selectedUser.accountName, selectedUser.getDisplayName());
		// The current context must be set before the next line, because requestContextAuth is
		// given whatever getCurrentContext now returns.
		settingsManager.setCurrentContextId(ContextId.ofUser(selectedUser));
		Zenveria.getInstance().requestContextAuth(settingsManager.getCurrentContext());
		launchChannel(contentSource3, userName);
		// Selecting always ends this screen, whether from a click or from the single-account
		// shortcut in onCreate.
		finish();
	}

	/**
	 * Clears and refills the list rather than replacing it, so the adapter built in
	 * applyBrowseModel must already exist when this runs.
	 */
	final void refreshUserList() {
		users.clear();
		users.addAll(contentSourceItem.getUsers());
		// The add-account row appears only when the source supports user bindings and the app is
		// online.
		if (contentSourceItem.getSupportsUserBindings() && !Zenveria.isOffline()){
			this.users.add(addAccountUser);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void applyBrowseModel(final BrowseModel browseModel) {
		setContentView(R.layout.choose_account_layout);
		final BrowsingFragment browsingFragment = (browseModel == BrowseModel.GRID) ? GridModeFragment.newInstance() : ListModeFragment.newInstance();
		final UserRenderer renderer = UserRenderer.create(browseModel, getSettings(), contentSourceItem);
		adapter = new ChooseAccountAdapter(this, renderer, getLayoutInflater());
		browsingFragment.setListAdapter(adapter);
		// A square screen counts as landscape here, since only a width strictly below the height
		// gives portrait.
		final boolean portrait = screenWidth < screenHeight;
		contentPanel = createContentPanel(contentSource3, screenWidth, portrait, "app_context_system");
		browsingFragment.setOnItemClickListener(this);
		browsingFragment.addCreateViewListener(createViewListener);
		showBrowser(browsingFragment);
		getTitleSetter().setTitle(title, subtitle);
		bindMediaController();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProgressBarIndeterminateVisibility(false);
		// Saved state wins over the intent, so after recreation the keys written in
		// onSaveInstanceState are read instead of the launch extras.
		Bundle extras = savedInstanceState;
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
		}
		if (extras != null) {
			contentSource3 = extras.getString("contentsource");
			contentSourceItem = Zenveria.contentSources.findShow(contentSource3);
			title = extras.getString("title");
			subtitle = extras.getString("title2");
		}
		// finish() does not return early, so the else branch is what keeps the rest of setup from
		// running for an unknown source.
		if (contentSourceItem == null) {
			final Logger logger = Logger.createDefault();
			logger.logInfo("Can't find " + contentSource3);
			finish();
		} else {
			// With exactly one account and no "singleStartAllowed" extra, that account is chosen
			// at once; setup below still runs even though selectAccount has already called finish.
			if ((contentSourceItem.userCount() == 1) && !getIntent().getBooleanExtra("singleStartAllowed", false)) {
				selectAccount(contentSourceItem.getUser(0));
			}
			// These overwrite any title and subtitle read from the extras, so the restored values
			// only survive when the source is not found.
			title = contentSourceItem.getTitle();
			subtitle = contentSourceItem.getDescription();
			updateBrowseModel();
			// Posted rather than run inline, so it runs on a later pass of the handler, after
			// onCreate has returned.
			uiHandler.post(new ChooseAccountRefreshRunnable(this));
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
		final User selectedUser = users.get(position);
		if (addAccountUser.equals(selectedUser)){
			startActivity(ContentSourcesBindingsActivity.createIntent(this, contentSource3));
		} else {
			selectAccount(selectedUser);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The debug menu entry is added only when consumeFlag returns true on this preparation.
		if (OneTimeFlag.consumeFlag()) {
			final MenuItem exitUserItem = menu.add("DEBUG: Exit current user");
			exitUserItem.setOnMenuItemClickListener(new ChooseAccountMenuClickListener(this));
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reload is posted only when the activity comes back after being stopped, not on its
		// first resume.
		if (wasStopped) {
			uiHandler.post(new ChooseAccountReloadRunnable(this));
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("contentsource", contentSource3);
		outState.putString("title", title);
		outState.putString("title2", subtitle);
	}
}
