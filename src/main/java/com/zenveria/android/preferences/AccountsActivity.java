/*
 * Shows the current content source's users, each followed by their services, under one section
 * titled with the source's name, and starts the web-based activation or deactivation of a service.
 * rebuildAccountsList runs on every resume: it builds the rows with buildItems and picks the
 * header label and link button text by whether the source has any users. The pendingUnlink and
 * pendingLink fields are shared with the dialog callbacks, which consume and clear them, and both
 * fields survive recreation inside an ItemPair. onResume also compares the storage manager's
 * current context id with the one remembered at creation and calls launchBrowser when they differ.
 */
package com.zenveria.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ActivationMethod;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.UrlActivationMethod;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserService;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.ui.adapter.SectionedListAdapter;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.dialog.AlertDialogFragment.Listener;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the linked accounts of the selected content source and their external services,
 * and gives the user the option to unlink accounts or link services
 * 
 */
public class AccountsActivity extends BasePlayerActivity implements Listener {

	// instance fields

	private ListView accountsList;
	SectionedListAdapter accountsAdapter;

	/**
	 * User awaiting an unlink confirmation. onCreateDialog clears it as soon as it builds dialog
	 * 17, so that dialog is built only once per assignment.
	 */
	UserItem pendingUnlink;
	/**
	 * Service awaiting deactivation. onAlertDialogClick uses it and clears it on the positive
	 * button, so a repeated positive click does nothing.
	 */
	ServiceItem pendingLink;
	/**
	 * Context id from the first creation or from saved state; onResume compares the live context
	 * against it.
	 */
	private ContextId lastContext;

	protected final Handler handler = new AccountsHandler(this);

	/**
	 * Each user adds its own row, then its active services, then a label row followed by its
	 * non-active services. For example, a user with one active and one inactive service yields:
	 * user row, active service row, label, inactive service row. A user with no services adds only
	 * the user row.
	 */
	private List<ListItem> buildItems(final ContentSource source) {
		final List<ListItem> items = new ArrayList<ListItem>();

		for (final User user : source.getUsers()) {
			items.add(new UserItem(user, source));

			final List<UserService> boundServices = user.getServices();
			if (boundServices.size() > 0) {
				final List<ListItem> inactiveServices = new ArrayList<ListItem>();
				for (final UserService boundService : boundServices) {
					final ServiceItem item = new ServiceItem(boundService, user);
					// Any status other than ACTIVE goes under the link label.
					if (boundService.getStatus() == UserService.Status.ACTIVE) {
						items.add(item);
					} else {
						inactiveServices.add(item);
					}
				}
				// The label is added only when at least one service is not active.
				if (inactiveServices.size() > 0) {
					items.add(ListItem.ofLabel("Link " + user.getDisplayName() + " to an external service:"));
					items.addAll(inactiveServices);
				}
			}
		}

		return items;
	}

	/**
	 * Creates a new adapter on every call instead of updating the old one, so the list matches the
	 * source's users at the time of the call. accountsList must already be set, which onCreate
	 * does.
	 */
	final void rebuildAccountsList() {
		accountsAdapter = new SectionedListAdapter(this);
		final ContentSource contentSource = Zenveria.contentSources.getCurrentShow();

		// A source with at least one user selects the signed-in label and button texts below.
		boolean isAuthenticated = false;
		if (contentSource.userCount() > 0)
			isAuthenticated = true;

		String title = contentSource.getTitle();

		accountsAdapter.
			addSection(title, new AccountsAdapter(this, buildItems(contentSource)));
		accountsList.setAdapter(accountsAdapter);

		final Button linkButton = (Button)findViewById(R.id.btn_link);
		final TextView label = (TextView)findViewById(R.id.label);
		if (isAuthenticated) {
			label.setText(R.string.accounts_top_label);
			linkButton.setText(R.string.accounts_link_label);
		} else {
			label.setText(R.string.accounts_top_label_no_accounts);
			linkButton.setText(R.string.accounts_link_label_no_accounts);
		}
	}

	/**
	 * Handles only URL activation methods; a null method or any other type makes the call do
	 * nothing. The cast assumes that a method reporting type URL is a UrlActivationMethod.
	 */
	protected void startActivation(final User user, final UserService service, final ActivationMethod method) {
		if (method != null && method.getType() == ActivationMethod.Type.URL) {
			UrlActivationMethod urlAMethod = (UrlActivationMethod) method;
			final Intent intent = ActivationActivity.createActivateIntent(this,
					user, service.getName(), urlAMethod.getActivationUrl());
			startActivity(intent);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Keeps the pending unlink and link across recreation. onCreate reads them back through
		// getLastCustomNonConfigurationInstance.
		return createPendingLinkPair();
	}

	/**
	 * Mirrors startActivation, but builds a deactivate intent from the deactivation URL.
	 */
	protected void startDeactivation(final User user, final UserService service, final ActivationMethod method) {
		if (method != null && method.getType() == ActivationMethod.Type.URL) {
			UrlActivationMethod urlAMethod = (UrlActivationMethod) method;
			final Intent intent = ActivationActivity.createDeactivateIntent(this,
					user, service.getName(), urlAMethod.getDeactivationUrl());
			startActivity(intent);
		}
	}

	/**
	 * Packs both pending items so they travel together through a configuration change.
	 */
	public ItemPair createPendingLinkPair() {
		return new ItemPair(pendingUnlink, pendingLink);
	}

	@Override
	public void onAlertDialogCancel(final AlertDialogFragment dialog) {
	}

	@Override
	public void onAlertDialogClick(final AlertDialogFragment dialog, final int which) {
		// Only the positive button acts. Any other button leaves pendingLink in place.
		switch (which) {
			case Dialog.BUTTON_POSITIVE:
				// start deactivating the pending service link
				if (pendingLink != null) {
					final UserService service = pendingLink.getService();
					// startDeactivation ignores the call if the service has no URL activation
					// method.
					startDeactivation(pendingLink.getUser(), service, service.getActivationMethod(UrlActivationMethod.class));
					pendingLink = null;
				}
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setHomeButtonEnabled(false);
		setTitle("Accounts");
		setContentView(R.layout.accounts);

		// Null on a fresh start; otherwise holds the items retained before recreation.
		final ItemPair pair = (ItemPair)getLastCustomNonConfigurationInstance();
		if (pair != null) {
			pendingUnlink = pair.user;
			pendingLink = pair.service;
		}

		accountsList = (ListView)findViewById(R.id.list);

		// set link button, hide if offline
		final Button btnLink = (Button)findViewById(R.id.btn_link);
		// When offline, the button is removed from the layout and no click listener is attached.
		if (Zenveria.isOffline()) {
			btnLink.setVisibility(View.GONE);
		} else {
			btnLink.setOnClickListener(new SourcesClickListener(this));
		}

		// The saved context id takes precedence over the live one, so a change that happened while
		// the activity was destroyed still triggers launchBrowser in onResume.
		if (savedInstanceState != null) {
			lastContext = savedInstanceState.getParcelable("lastContextExtra");
		} else {
			lastContext = zenveriaEvents.getStorageManager().getCurrentContextId();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;
		switch (id) {
			case 17:
				// Built only when an unlink is pending, and the field is cleared right away. With
				// nothing pending, the case falls through to the default.
				if (pendingUnlink != null) {
					final User user = pendingUnlink.getUser();
					final ContentSource accountManager = pendingUnlink.getAccountManager();
					pendingUnlink = null;
					// Yes goes to a DeactivateUserClickListener given the source and user, and No
					// goes to a RemoveDialogClickListener.
					dialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.aa_areyousure) + " " + user.getDisplayName() + "?")
						.setIcon(R.drawable.icon)
						.setPositiveButton("Yes", new DeactivateUserClickListener(this, accountManager, user))
						.setNegativeButton("No", new RemoveDialogClickListener(this))
						.create();
					break;
				}
			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
			// Dialog 10 skips the superclass preparation.
			case 10:
				// nothing
				break;
			default:
				super.onPrepareDialog(id, dialog);
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final boolean result = super.onPrepareOptionsMenu(menu);

		menu.removeItem(6);

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Zenveria.getViewController().setPrefix("AccountsActivity");
		// Rebuilt on every resume so that changes made while another activity was in front are
		// shown.
		rebuildAccountsList();

		final ContextId newContext = zenveriaEvents.getStorageManager().getCurrentContextId();
		// Fires when a context exists where none was remembered, or when the remembered context is
		// not equal to the current one.
		if ((lastContext == null && newContext != null) ||
			(lastContext != null && !lastContext.equals(newContext))) {
			Zenveria.getInstance().launchBrowser(this);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("lastContextExtra", lastContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the prefix set in onResume.
		Zenveria.getViewController().setPrefix(null);
	}
}
