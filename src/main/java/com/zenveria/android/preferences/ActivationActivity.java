/*
 * Loads one user's service activation or deactivation URL in a JavaScript-enabled WebView and
 * polls every half second with ActivationPollTask while the activity is in the foreground. The
 * intent from createIntent carries the URL, the user's slug and account name, the service name and
 * the action's ordinal. onCreate turns the ordinal into a target status and looks up the content
 * source by slug. isActivated refreshes that source and checks the named service against the
 * target status. The poll task is created in onResume and cancelled in onPause, so polling stops
 * whenever the activity leaves the foreground.
 */
package com.zenveria.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserService;
import com.zenveria.android.video.escomedytv.R;

import java.util.TimerTask;

/**
 * Hosts a web page for activating or deactivating an external service of a user. This
 * activity loads a WebView and polls the content source periodically until the service
 * reaches the requested status.
 * 
 */
public class ActivationActivity extends Activity {
	private static final String EXTRA_ACTION = "zenveria:action";
	private static final String EXTRA_ACCOUNT_NAME = "zenveria:accountName";
	private static final String EXTRA_SERVICE_NAME = "zenveria:serviceName";
	private static final String EXTRA_CONTENT_SOURCE_SLUG = "zenveria:contentSourceSlug";
	private static final String EXTRA_URL = "zenveria:url";

	public enum Action {
		ACTIVATE,
		DEACTIVATE;

		/**
		 * Maps an ordinal back to its constant: 0 gives ACTIVATE and 1 gives DEACTIVATE. Any other
		 * value throws ArrayIndexOutOfBoundsException.
		 */
		public static Action valueOf(final int action) {
			return values()[action];
		}
	}

	private UserService.Status targetStatus;
	private String accountName;
	private String serviceName;
	private ContentSource contentSource;

	private TimerTask pollTask;

	public static Intent createIntent(final Context context, final User user, final String serviceName, final Action action, final String url) {
		return new Intent(context, ActivationActivity.class)
			.putExtra(EXTRA_URL, url)
			.putExtra(EXTRA_CONTENT_SOURCE_SLUG, user.slug)
			.putExtra(EXTRA_ACCOUNT_NAME, user.accountName)
			.putExtra(EXTRA_SERVICE_NAME, serviceName)
			.putExtra(EXTRA_ACTION, action.ordinal());
	}

	public static Intent createActivateIntent(final Context context, final User user, final String serviceName, final String url) {
		return createIntent(context, user, serviceName, Action.ACTIVATE, url);
	}

	/**
	 * Returns false in four cases: the account is not found, the service is not found, the status
	 * differs, or the refresh or lookup throws (the exception is logged first). Only the first
	 * account with a matching name is checked. Each call forces a refresh of the source.
	 */
	final boolean isActivated() {
		// checks whether the service of the account has reached the target status
		try {
			contentSource.refresh(true);
			for (final User user : contentSource.getUsers()) {
				if (accountName.equals(user.accountName)) {
					for (final UserService service : user.getServices()) {
						if (serviceName.equals(service.getName()) ) {
							return service.getStatus() == targetStatus;
						}
					}
					break;
				}
			}
		} catch (final RuntimeException e) {
			Logger.createDefault().logException(e);
		}

		return false;
	}

	public static Intent createDeactivateIntent(final Context context, final User user, final String serviceName, final String url) {
		return createIntent(context, user, serviceName, Action.DEACTIVATE, url);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accounts_activation);

		final WebView webView = (WebView)findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);

		final Bundle extras = getIntent().getExtras();
		final String contentSourceSlug = extras.getString(EXTRA_CONTENT_SOURCE_SLUG);
		final String url = extras.getString(EXTRA_URL);
		accountName = extras.getString(EXTRA_ACCOUNT_NAME);
		serviceName = extras.getString(EXTRA_SERVICE_NAME);
		switch (Action.valueOf(extras.getInt(EXTRA_ACTION))) {
		case ACTIVATE:
			targetStatus = UserService.Status.ACTIVE;
			break;
		case DEACTIVATE:
			targetStatus = UserService.Status.INACTIVE;
			break;
		}

		contentSource = Zenveria.getContentSources().findShow(contentSourceSlug);
		webView.setWebViewClient(new ActivationWebViewClient(this));
		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		// Android always calls onResume before onPause, so pollTask is set by the time this runs.
		pollTask.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		pollTask = new ActivationPollTask(this);
		// First run after 500 ms, then every 500 ms on the shared secondary timer, until
		// cancelled.
		Zenveria.gcTimerSecondary.schedule(pollTask, 500, 500);
	}
}
