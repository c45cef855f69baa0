/*
 * Shows a login form for a content source. When the source offers an association code method, it
 * also shows a link block whose message has that method's data filled in. The source comes from
 * saved state or the intent's "contentsource" extra, and otherwise defaults to the current show.
 * The login button schedules a LinkSubmitTask and the link button a LinkFinishTask on the shared
 * secondary timer. A single LinkCodeTask is scheduled when no association code is known yet. View
 * refreshes are requested by sending messages 1 and 6 to LinkHandler. Dialogs 17 to 20 report
 * verification and the linking outcome, using the trimmed username from the form.
 */
package com.zenveria.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.video.escomedytv.R;

import java.util.TimerTask;

/**
 * Lets the user log in to a content source or link this device to an account with an
 * association code.
 * 
 */
public class LinkActivity extends BasePlayerActivity implements View.OnClickListener {
	ContentSource contentSource;
	TextView associationCodeView = null;
	EditText usernameField = null;
	EditText passwordField = null;
	EditText pinField = null;
	/**
	 * Association code in use. onSaveInstanceState keeps it only when it is non-empty, and a null
	 * value makes onCreate start polling.
	 */
	String associateCode = null;

	/**
	 * Never reset after the first schedule, so each activity instance creates at most one
	 * LinkCodeTask.
	 */
	TimerTask pollTask = null;
	ScrollView scrollView = null;

	Handler handler = new LinkHandler(this);

	/**
	 * Runs the task once after 1 ms rather than repeatedly; the null guard prevents a second task.
	 */
	private void startPolling(final String contentSourceSlug) {
		if (pollTask == null) {
			pollTask = new LinkCodeTask(this, contentSourceSlug);
			Zenveria.gcTimerSecondary.schedule(pollTask, 1L);
		}
	}

	@Override
	public void onClick(final View view) {
		// Both buttons only schedule a task to run after 1 ms on gcTimerSecondary, so the work
		// happens outside the click callback.
		switch (view.getId()) {
			case R.id.btn_link:
				Zenveria.gcTimerSecondary.schedule(new LinkFinishTask(this), 1L);
				break;
			case R.id.btn_login:
				Zenveria.gcTimerSecondary.schedule(new LinkSubmitTask(this), 1L);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link);

		scrollView = (ScrollView)findViewById(R.id.main);

		setTitle("Log in");
		final TextView loginLabel = (TextView)findViewById(R.id.log_in_label);

		Bundle bundle;
		if (savedInstanceState != null) {
			// bundle has last viewed content source
			bundle = savedInstanceState;
		} else {
			// no bundle: grab intent extras, if any
			bundle = getIntent().getExtras();
		}
		// A slug that no longer resolves leaves contentSource null, which the fallback below
		// covers.
		if (bundle != null) {
			final String slug = bundle.getString("contentsource");
			if (slug != null) {
				// saved the slug, revive it
				contentSource = Zenveria.contentSources.findShow(slug);
			}
		}
		if (contentSource == null) {
			// no bundle or it couldn't find the source with that slug
			contentSource = Zenveria.contentSources.getCurrentShow();
		}

		loginLabel.setText("Log in to " + contentSource.getTitle());

		// The PIN row is shown and bound only for sources with the UsernamePasswordPin method;
		// otherwise pinField stays null.
		if (contentSource.hasMethod("UsernamePasswordPin")) {
			findViewById(R.id.et_pin).setVisibility(View.VISIBLE);
			pinField = (EditText)findViewById(R.id.pin);
		} else {
			findViewById(R.id.et_pin).setVisibility(View.GONE);
		}

		// only show if the provider supports association
		if (contentSource.hasMethod("AssociationCode")) {
			findViewById(R.id.link_block).setVisibility(View.VISIBLE);
			final TextView linkMessage = (TextView)findViewById(R.id.link_msg);
			// The method's data replaces the XXX placeholder in the link message.
			final String code = contentSource.findMethod("AssociationCode").data;
			linkMessage.setText(getString(R.string.link_msg1).replace("XXX", code));

			associationCodeView = (TextView)findViewById(R.id.tv_associationcode);
			// On recreation, the saved code is restored and message 1 is sent to the handler. On a
			// fresh start associateCode stays null, so polling begins below.
			if (savedInstanceState != null) {
				// restore last viewed association code
				associateCode = savedInstanceState.getString("associate_code");
				handler.sendEmptyMessage(1);
			}

			if (associateCode == null) {
				// start polling
				startPolling(contentSource.slug);
			}

			final Button linkButton = (Button)findViewById(R.id.btn_link);
			linkButton.setOnClickListener(this);
		}

		final Button loginButton = (Button)findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);

		usernameField = (EditText)findViewById(R.id.et_username);
		passwordField = (EditText)findViewById(R.id.et_password);

		// Message 6 is sent here and again from onResume.
		handler.sendEmptyMessage(6);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final Dialog dialog;

		// Read before the switch, so every dialog here, including dialog 17, needs usernameField,
		// which onCreate sets.
		final String username = usernameField.getText().toString().trim();
		switch (id) {
			case 17:
				// Dialog 17 is a title-less loading panel with a fixed verification message.
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.loading);
				final TextView textView = (TextView)dialog.findViewById(R.id.loadingtext);
				textView.setText("Verifying credentials. Please wait.");
				break;
			case 18:
				dialog = new AlertDialog.Builder(this)
					.setMessage(username + "'s account was successfully linked with this device.")
					.setIcon(R.drawable.icon)
					.setPositiveButton("Ok", new LinkNoOpListenerOne(this))
					.create();
				break;
			case 20:
				dialog = new AlertDialog.Builder(this)
					.setMessage("User " + username + " is already linked to this device.")
					.setIcon(R.drawable.icon)
					.setPositiveButton("Ok", new LinkNoOpListenerThree(this))
					.create();
				break;
			case 19:
				dialog = new AlertDialog.Builder(this)
					.setMessage("Could not link user " + username + ". Please verify your username and password and your Internet connection, and try again.")
					.setIcon(R.drawable.icon)
					.setPositiveButton("Ok", new LinkNoOpListenerTwo(this))
					.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final boolean result = super.onPrepareOptionsMenu(menu);
		// Removes menu item 6 after the superclass has built the menu.
		menu.removeItem(6);
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ask the handler to refresh the view when we resume
		handler.sendEmptyMessage(6);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the slug
		outState.putString("contentsource", contentSource.slug);

		// save the association code if we have one
		if (associateCode != null && associateCode.length() > 0) {
			// A null or empty code is not saved, so the recreated activity starts polling again.
			outState.putString("associate_code", associateCode);
		}
	}

}
