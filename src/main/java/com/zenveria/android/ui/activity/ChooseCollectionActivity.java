/*
 * Lets the user pick a collection for one item, whose id arrives in the intent extra
 * "collectionIdExtra". onCreate installs a MediaCollectionsNavigationFragment under a string tag,
 * and getNavigationFragment finds it again by that tag. When onChannelsLoaded receives a
 * collection key, it looks up the item's title, adds the item to the collection in the database at
 * the key's version, and posts a toast runnable. The home button finishes the activity.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.ui.dialog.NewCollectionDialogFragment;
import com.zenveria.android.ui.fragment.MediaCollectionsNavigationFragment;
import com.zenveria.android.video.escomedytv.R;

public class ChooseCollectionActivity extends BasePlayerActivity implements MediaCollectionsNavigationHost, SubscribedChannelsCallback {

	private ItemId collectionId;

	@Override
	public MediaCollectionsNavigationFragment getNavigationFragment() {
		final Fragment fragmentById = getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_collections_fragment));
		// Returns null when nothing holds that tag or the fragment found is of another type.
		return fragmentById instanceof MediaCollectionsNavigationFragment ? (MediaCollectionsNavigationFragment) fragmentById : null;
	}

	@Override
	public void onChannelsLoaded(final ItemKey collectionKey) {
		// Does nothing unless both the item id and the key are present.
		if ((collectionId != null) && (collectionKey != null)) {
			String collection;
			try {
				final AbstractItem entry = zenveriaEvents.getDownloader().loadItem(collectionId);
				collection = entry.title;
			} catch (final ItemNotFoundException ignored) {
				// An item the downloader cannot find is named with the generic item string
				// instead.
				collection = getResources().getString(R.string.item);
			}
			final boolean actionForCollection = Zenveria.getDatabase().addToCollection(collectionId, collectionKey.getVersion());
			// runOnUiThread makes the toast work happen on the UI thread, whichever thread
			// delivered this callback.
			runOnUiThread(new CollectionToastRunnable(this, collection, actionForCollection, collectionKey));
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_collection_layout);
		setTitle(R.string.choose_collection);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final Fragment mediaCollectionFragment = new MediaCollectionsNavigationFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.choose_collections_container, mediaCollectionFragment, getString(R.string.tag_collections_fragment)).commit();
		// Uses getExtras() without a null check, so the launching intent must carry extras.
		collectionId = getIntent().getExtras().getParcelable("collectionIdExtra");
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void showNewCollectionDialog(final View v) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		new NewCollectionDialogFragment().show(fragmentManager, "fragment_new_collection");
	}
}
