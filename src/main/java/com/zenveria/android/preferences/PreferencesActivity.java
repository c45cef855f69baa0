/*
 * Builds the settings screen from several preference XML resources. The personalization group is
 * added only when the current source supports user bindings. The customization group is added only
 * when the app prompts for a media code or adds it at the root. onCreate attaches click handlers
 * to the about, version, notifications, send-log and customization entries. onResume refreshes the
 * user-count and active-download summaries and, in restricted mode, disables the download manager
 * entry. onPreferenceClick opens the accounts, download manager or notification subscription
 * screens, or sends the log email. The reset menu item calls clearMediaCode. An exit receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zenveria.android.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.LogEmailSender;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.ui.activity.DownloadManagerActivity;
import com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;

/**
 * Shows the application's preferences
 * 
 */
public class PreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	/**
	 * Field initializers run at construction, so Zenveria.getInstance and its storage manager must
	 * be ready before the activity is created.
	 */
	final Zenveria zenveria = Zenveria.getInstance();
	final SettingsManager settings = zenveria.getStorageManager();

	/**
	 * True when the intent has any action. Otherwise it comes from the restrictedMode extra, which
	 * defaults to true when absent.
	 */
	private boolean restrictedMode;

	public static Intent createIntent(final Context context,
			final boolean restrictedMode) {
		return new Intent(context, PreferencesActivity.class).putExtra(
				"restrictedMode", restrictedMode);
	}

	/**
	 * Passes the runnable and the progress dialog together to a CacheClearTask on the background
	 * executor. Because the dialog is not cancelable, Back does not close it, and nothing in this
	 * method dismisses it.
	 */
	final void clearMediaCode() {
		final CacheClearRunnable task = new CacheClearRunnable(this);
		final String title = null;

		final String message = getString(R.string.clean_mcode_message);

		// the progress dialog cannot be cancelled while the cleanup runs
		final ProgressDialog dialog = ProgressDialog.show(this,
				title, message, true /* indeterminate */);
		dialog.setCancelable(false);

		// run the cleanup on the background executor
		Zenveria.getBackgroundExecutor().submit(
				new CacheClearTask(this, task, dialog));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setHomeButtonEnabled(false);
		setTitle(R.string.settings);

		final Intent intent = getIntent();
		final String action = intent.getAction();

		// Any intent action forces restricted mode; only an intent with no action can turn it off
		// through the extra.
		if (action != null) {
			restrictedMode = true;
		} else {
			restrictedMode = intent.getBooleanExtra("restrictedMode", true);
		}
		// Registered before the null-source check, so the early finish path still pairs with the
		// unregister in onDestroy.
		registerReceiver(exitReceiver, new IntentFilter(
				"com.zenveria.android.intent.Exit"));

		final ContentSource source = Zenveria.contentSources
				.getCurrentShow();
		if (source == null) {
			finish();
			return;
		}

		if (source.getSupportsUserBindings()) {
			addPreferencesFromResource(R.xml.preferences_personalization);
		}

		addPreferencesFromResource(R.xml.preferences_display);
		addPreferencesFromResource(R.xml.preferences_playback);
		addPreferencesFromResource(R.xml.preferences_downloads);
		if (zenveria.shouldPromptForMcode() || zenveria.isAddMcodeAtRoot()) {
			addPreferencesFromResource(R.xml.preferences_customization);
		}
		addPreferencesFromResource(R.xml.preferences_about);

		// Repeats the condition used for loading the customization XML, because that screen exists
		// only when the group was added; the null check covers a missing key.
		if (zenveria.shouldPromptForMcode() || zenveria.isAddMcodeAtRoot()) {
			final PreferenceScreen widActivationScreen = (PreferenceScreen) findPreference("pref_key_customization");
			if (widActivationScreen != null) {
				widActivationScreen
						.setOnPreferenceClickListener(new PreferenceActionListener(
								this));
			}
		}

		// About
		{
			String title = null;
			final PreferenceScreen aboutScreen = (PreferenceScreen) findPreference("pref_key_about");
			if (aboutScreen != null) {
				title = getString(R.string.about_title).replace("XXX",
						Zenveria.appName);
				aboutScreen.setTitle(title);
				aboutScreen
						.setOnPreferenceClickListener(new ShowDialogOneListener(
								this));
			}
		}

		// Build Number
		{
			final PreferenceScreen versionPref = (PreferenceScreen) findPreference("pref_key_version");
			if (versionPref != null) {
				String value = null;
				final String versionNumber = AppUtils
						.getAppVersionName(this);
				// A missing version name leaves the summary empty. Otherwise the summary is the
				// app name, a space, then the version.
				if (versionNumber == null) {
					value = "";
				} else {
					final StringBuilder sb = new StringBuilder(40);
					sb.append(Zenveria.appName);
					sb.append(' ');
					sb.append(versionNumber);
					value = sb.toString();
				}
				versionPref.setSummary(value);
				versionPref
						.setOnPreferenceClickListener(new ShowDialogTwoListener(
								this));
			}
		}

		{
			final PreferenceScreen notificationPref = (PreferenceScreen) findPreference("pref_key_notifications");
			// With subscriptions off, the notifications entry is removed from the playback
			// category. Otherwise its clicks go to onPreferenceClick. Both preferences are
			// expected to exist in the loaded XML.
			if (!settings.isSubscriptionsEnabled()) {
				final PreferenceCategory prefCategory = (PreferenceCategory) findPreference("category_playback");
				prefCategory.removePreference(notificationPref);
			} else {
				notificationPref.setOnPreferenceClickListener(this);
			}
		}

		findPreference("pref_key_send_log").setOnPreferenceClickListener(this);

	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
			final String title = getString(R.string.about_title).replace("XXX",
					Zenveria.appName);
			final View contentView = View.inflate(this, R.layout.about_dialog,
					null);
			final WebView webView = (WebView) contentView
					.findViewById(R.id.webview);
			// The about page's initial WebView scale comes from an integer resource.
			int scale = getResources().getInteger(R.integer.aboutContentScale);
			webView.setInitialScale(scale);
			webView.loadUrl("file:///android_asset/about/about.html");
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle(title)
					.setView(contentView)
					.setPositiveButton(android.R.string.ok, null)
					.create();
			break;
		case 2:
			dialog = new Dialog(this);
			dialog.setTitle(R.string.dialog_version_title);
			dialog.setContentView(R.layout.version_dialog);
			final View view = dialog.findViewById(R.id.table);
			view.setLongClickable(true);
			// A long press on the version table is handled by a DebugToggleListener.
			view.setOnLongClickListener(new DebugToggleListener(this));
			((TextView) dialog.findViewById(R.id.tv_core))
					.setText(R.string.code_core);
			((TextView) dialog.findViewById(R.id.tv_provider))
					.setText(R.string.code_provider);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Item id 2 is the id onOptionsItemSelected maps to clearMediaCode.
		menu.add(0, 2, Menu.NONE, R.string.menu_reset)
				.setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case 2:
			clearMediaCode();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onPreferenceClick(final Preference pref) {
		final String key = pref.getKey();
		// Stays true for the three screen-opening keys only.
		boolean result = true;

		if ("pref_key_linkedaccounts".equals(key)) {
			final Intent intent = new Intent(this, AccountsActivity.class);
			startActivity(intent);
		}

		else if ("pref_key_preloaderstatus".equals(key)) {
			final Intent intent = new Intent(this, DownloadManagerActivity.class);
			startActivity(intent);
		}

		else if ("pref_key_notifications".equals(key)) {
			final Intent intent = new Intent(this,
					NotificationSubscribedChannelsActivity.class);
			startActivity(intent);
		}

		else {
			// Send-log lands in this final branch, so it sends the email yet reports the click as
			// unhandled, as unknown keys do.
			if ("pref_key_send_log".equals(key)) {
				LogEmailSender.sendLogEmail(this);
			}
			result = false;
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In restricted mode the download manager entry is disabled. The lookup is used without a
		// null check, so the entry must exist.
		if (restrictedMode) {
			final PreferenceScreen root = getPreferenceScreen();
			final Preference opt = root
					.findPreference("pref_key_preloaderstatus");
			opt.setEnabled(false);
		}

		final PreferenceScreen accountsPreference = (PreferenceScreen) findPreference("pref_key_linkedaccounts");
		if (accountsPreference != null) {
			final StringBuffer sb = new StringBuffer(50);
			// The figure shown after "Users:" is the current content source's user count, e.g.
			// "Users: 2". A zero count shows "None".
			final int userCount = Zenveria.contentSources.getCurrentShowSize();
			sb.append("Users: ");
			if (userCount == 0) {
				sb.append("None");
			} else {
				sb.append(userCount);
			}
			accountsPreference.setSummary(sb.toString());
			accountsPreference.setOnPreferenceClickListener(this);
		}

		// The summary reads, for example, "3 active downloads" and is recomputed on each resume.
		final PreferenceScreen downloadManagerPreference = (PreferenceScreen) findPreference("pref_key_preloaderstatus");
		if (downloadManagerPreference != null) {
	        String value = Zenveria.getActiveDownloadCount() + " active downloads";

			downloadManagerPreference.setSummary(value);
			downloadManagerPreference.setOnPreferenceClickListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks this activity current on start; onStop clears the mark before the superclass call.
		Zenveria.setCurrentActivity(this, true);
	}

	@Override
	protected void onStop() {
		Zenveria.setCurrentActivity(this, false);
		super.onStop();
	}

	/**
	 * Created at construction and registered in onCreate for the exit action.
	 */
	protected BroadcastReceiver exitReceiver = new FinishReceiver(this);
}
