/*
 * Shows the user's collections in a reorderable list and loads and saves them through the database
 * manager on one background thread. onResume queues a load whose completion posts updateUi to the
 * UI thread; updateUi builds a new adapter and wires up the list again. onPause queues a save of
 * the current list, and addNewCollection inserts a new collection at the top, redraws the list and
 * queues a save. Item clicks and drag start and end are passed on to the activity when it
 * implements the matching callback interface.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.ui.activity.EpisodeLoadListener;
import com.zenveria.android.ui.activity.SubscribedChannelsCallback;
import com.zenveria.android.ui.adapter.CollectionListAdapter;
import com.zenveria.android.ui.widget.DynamicListView;
import com.zenveria.android.video.escomedytv.R;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class MediaCollectionsNavigationFragment extends Fragment
{

	static final Logger logger = Logger.createNamed(MediaCollectionsNavigationFragment.class.getSimpleName());

	final DatabaseManager databaseManager;

	List<ItemKey> collections;
	/**
	 * A single thread runs tasks in the order they are queued, so a save queued in onPause
	 * finishes before a load queued by the next onResume.
	 */
	private final ExecutorService singleThreadPool;
	private CollectionListAdapter adapter;
	private DynamicListView listView;

	public MediaCollectionsNavigationFragment()
	{
		this.singleThreadPool = Executors.newSingleThreadExecutor();
		this.databaseManager = Zenveria.getDatabase();
	}

	private void setupCollectionsListView(final Activity activity)
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> adapterView,
					final View view, final int position, final long id)
			{
				if (activity instanceof SubscribedChannelsCallback)
				{
					SubscribedChannelsCallback callback = (SubscribedChannelsCallback) activity;
					// position is used directly as an index into collections, with no header
					// offset.
					callback.onChannelsLoaded(collections.get(position));
				}
			}
		});

		listView.setItemsList(collections);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Drag start and end reach the activity as load success and failure; individual moves and
		// the wasRemoved flag are not passed on.
		DynamicListView.OnItemMovedListener onItemMovedListener = new DynamicListView.OnItemMovedListener()
		{
			@Override
			public void onActivated()
			{
				if (activity instanceof EpisodeLoadListener)
				{
					EpisodeLoadListener callback = (EpisodeLoadListener) activity;
					callback.onLoadSucceeded();
				}
			}

			@Override
			public void onDeactivated(final ItemKey item,
					final boolean wasRemoved)
			{
				if (activity instanceof EpisodeLoadListener)
				{
					EpisodeLoadListener callback = (EpisodeLoadListener) activity;
					callback.onLoadFailed();
				}
			}

			@Override
			public void onItemMove(final ItemKey item,
					final boolean isMovedToTop)
			{
			}
		};
		listView.setOnItemMovedToTopListener(onItemMovedListener);

	}

	public void addNewCollection(final String collectionName)
	{
		Activity activity = getActivity();
		if (activity != null)
		{
			// TextUtils.isEmpty also treats null as empty, so neither case reaches the database.
			if (TextUtils.isEmpty(collectionName))
			{
				Toast.makeText(activity, R.string.error_empty_collection_name,
						Toast.LENGTH_SHORT).show();
			}
			else if (ItemKey.containsName(collections, collectionName))
			{
				// The message is the name, a space, then the error text, for example "Jokes "
				// followed by the duplicate-name string.
				Toast.makeText(
						activity,
						new StringBuilder(collectionName).append(' ').append(
								getString(R.string.error_duplicate_collection_name)),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The collection is created on the calling thread, not on singleThreadPool.
				ItemKey collection = databaseManager
						.createCollection(collectionName);
				// New collections go to the top and are then saved in the background. The adapter is
				// built again, since its ids are mapped once from its list.
				listView.insertValue(collection, 0);
				updateUi();
				updateCollections();
			}
		}
	}

	protected boolean isEmpty()
	{
		// collections is null until the first load has finished.
		return collections == null || collections.isEmpty();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(
				R.layout.fragment_collectionslist, null);
		return fragmentView;
	}

	@Override
	public void onPause()
	{
		// Save changes
		updateCollections();

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		// shutdown still runs tasks already queued, such as the save from onPause, but new
		// submissions are rejected.
		singleThreadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		reloadCollections();
	}

	public void reloadCollections()
	{
		// Load collections
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>()
		{
			@Override
			public Void call()
			{
				// The whole list reference is replaced on the worker thread, and updateUi reads it
				// later on the UI thread.
				collections = databaseManager.listCollections();
				return null;
			}
		})
		{
			@Override
			protected void done()
			{
				try
				{
					get();
				}
				catch (Exception e)
				{
					logger.logErrorWithCause("Loading collections failed", e);
					return;
				}
				// If the fragment is detached by now, the loaded list is kept but not shown until
				// the next updateUi.
				Activity activity = getActivity();
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							updateUi();
						}
					});
				}
			}
		};
		singleThreadPool.submit(task);
	}

	public void updateCollections()
	{
		singleThreadPool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// This syncs whatever list collections refers to when the task runs, not when it
				// was queued.
				databaseManager.syncCollections(collections);
			}
		});
	}

	protected void updateUi()
	{
		Activity activity = getActivity();
		if (activity == null)
		{
			// UI can't be updated now
			return;
		}

		View parent = getView();
		if (parent == null)
		{
			// The view is gone, so there is nothing to update
			return;
		}
		// The adapter is rebuilt on each call, over the same collections list.
		adapter = new CollectionListAdapter(activity,
				R.layout.collection_list_item, collections);

		listView = (DynamicListView) parent.findViewById(R.id.listview);
		setupCollectionsListView(activity);

		// Display content
		activity.findViewById(R.id.collections_progressbar).setVisibility(
				View.GONE);
		// With no collections, the list holder keeps the visibility the layout gives it.
		if (!isEmpty())
		{
			activity.findViewById(R.id.collections_list_holder).setVisibility(
					View.VISIBLE);
		}
	}
}
