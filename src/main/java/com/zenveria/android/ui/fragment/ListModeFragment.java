/*
 * Shows a list screen with an optional banner header row and a background image behind the list.
 * The adapter and the item-click listener may be set before or after the view exists: they are
 * kept in fields and applied in onCreateView, or applied directly once listView is set. Click and
 * context-menu positions are shifted by the header count, so callers get adapter positions rather
 * than raw list positions.
 */
package com.zenveria.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.ui.ImageLoadState;
import com.zenveria.android.ui.useritem.Recyclable;
import com.zenveria.android.video.escomedytv.R;

public class ListModeFragment extends BrowsingFragment {

	public static ListModeFragment newInstance() {
		return new ListModeFragment();
	}

	ListView listView;

	private ImageView backgroundView;
	private View bannerLayout;
	private View layout;
	private ListAdapter listAdapter;
	private AdapterView.OnItemClickListener itemClickListener;
	protected boolean withoutBanner;

	@Override
	protected void applyTitle(CharSequence title, CharSequence subtitle) {
		// bannerLayout is only inflated in onCreateView and only when withoutBanner is false, so
		// titles are dropped when there is no banner or no view yet.
		if (bannerLayout != null) {
			View view = bannerLayout.findViewById(R.id.banner);
			((TextView) view.findViewById(R.id.banner_text1)).setText(title);
			((TextView) view.findViewById(R.id.banner_text2)).setText(subtitle);
		}
	}

	@Override
	public AsyncTask<Void, Void, Bitmap> createBannerLoadingTask(
			ImageLoadState imageLoadState) {

		// without a banner there is nothing to load
		if (bannerLayout == null) {
			// The caller gets a task that yields a null bitmap, instead of a null task.
			return new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return null;
				}
			};
		}

		final View view = bannerLayout.findViewById(R.id.banner);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.banner_image);
		// Only this path enables the load state; the no-banner path leaves it as it was passed in.
		imageLoadState.setEnabled(true);
		return Zenveria.getViewController().loadBanner(view, imageView,
				imageLoadState);
	}

	public View getListView() {
		return listView;
	}

	@Override
	public AbsListView getScrollableView() {
		return listView;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// subtract header items
		info.position -= listView.getHeaderViewsCount();
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_list, null);

		listView = (ListView) layout.findViewById(R.id.list);
		backgroundView = (ImageView) layout.findViewById(R.id.background);

		// withoutBanner must be set before the view is created; changing it later does not add or
		// remove the header.
		if (!withoutBanner) {
			bannerLayout = inflater.inflate(R.layout.banner, null);
			// The header goes in before setAdapter below; older ListView versions reject headers
			// added after an adapter is set.
			listView.addHeaderView(bannerLayout, null, false);
		}
		// This applies an adapter set before the view existed, when setListAdapter could only
		// store it.
		if (listAdapter != null) {
			listView.setAdapter(listAdapter);
		}
		if (itemClickListener != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
		listView.setRecyclerListener(Recyclable.recycleListener);

		// Listeners notified here get a list that already has its header, adapter and click
		// listener in place.
		fireOnCreateView(this, layout, savedInstanceState);

		// Registering the list makes long presses reach onCreateContextMenu above.
		registerForContextMenu(listView);

		return layout;
	}

	@Override
	public void setBackgroundImage(Bitmap bitmap) {
		// A null bitmap leaves the background's current image and visibility unchanged.
		if (bitmap != null) {
			backgroundView.setImageBitmap(bitmap);
			backgroundView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		listAdapter = adapter;
		// Before onCreateView, listView is null, so the adapter is only stored for later.
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header count is read at click time. With the banner, a click at list
				// position 3 reaches the listener as position 2.
				int adjustment = listView.getHeaderViewsCount();
				listener.onItemClick(parent, view, (position - adjustment), id);
			}
		};
		if (listView != null) {
			listView.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public boolean supportsBackgroundImage() {
		// This stays false until onCreateView has found the background view.
		return backgroundView != null;
	}
}
