/*
 * Shows an interactive viewer fragment and loads into it the URL passed in the launch intent under
 * "loadUrl". createIntent builds that intent from the data of a content source's "Url" method, and
 * onCreate reads it back, inflates the layout and hands the URL to the fragment. Cancelling a
 * download or a context authorization finishes the activity, while a successful authorization
 * leaves it open. The navigator built around this activity is what the fragment receives through
 * getInteractiveController.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zenveria.android.downloader.DownloadCancelListener;
import com.zenveria.android.downloader.DownloadProgressFragment;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.ui.BrowseListener;
import com.zenveria.android.ui.fragment.ContextAuthDialog;
import com.zenveria.android.ui.fragment.interactive.InteractiveViewerFragment;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.video.escomedytv.R;

public class BaseInteractiveViewerActivity extends BasePlayerActivity implements DownloadCancelListener, ContextAuthDialog.Listener, InteractiveViewerFragment.Contract {
	protected InteractiveViewerFragment viewerFragment;
	protected final MediaCacheManager downloader = Zenveria.getInstance().getDownloader();
	/**
	 * Created once per activity instance and handed out unchanged by getInteractiveController.
	 */
	protected final BrowseListener interactiveController = new ViewerNavigator(this);
	static final Logger LOG2 = Logger.createNamed(BaseInteractiveViewerActivity.class.getSimpleName());

	public static Intent createIntent(final Context c, final ContentSource contentSource) {
		// The "loadUrl" key must match the one onCreate reads; without it onCreate skips both the
		// title removal and the load.
		return new Intent(c, BaseInteractiveViewerActivity.class).putExtra("loadUrl", contentSource.findMethod("Url").data);
	}

	@Override
	public void onDownloadCancelled(final DownloadProgressFragment fragment) {
		finish();
	}

	@Override
	public BrowseListener getInteractiveController() {
		return interactiveController;
	}

	@Override
	public void onContextAuthCancel(final ContextAuthDialog dialog) {
		finish();
	}

	/**
	 * Success needs no handling here; the activity stays open.
	 */
	@Override
	public void onContextAuthSuccess(ContextAuthDialog dialog) {

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String loadUrl = getIntent().getStringExtra("loadUrl");
		if (loadUrl != null) {
			// Window features must be requested before setContentView adds content, so this check
			// comes before the layout is inflated.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.interactive_browser_activity);
		// The lookup runs only after setContentView, so the inflated layout that carries this
		// fragment id is in place.
		viewerFragment = (InteractiveViewerFragment) FragmentUtils.findFragmentById(this, R.id.interactiveViewerFragment);
		if (loadUrl != null) {
			viewerFragment.load(loadUrl);
		}
	}
}
