/*
 * Shows a multi-choice list in two sections, media formats and status labels, that edits a copy of
 * a MediaFilter. The positive button saves that copy through SettingsManager and passes it to the
 * FilterDialogListener. Each row reads and writes its checked state directly on the shared
 * mediaFilter, so a tap changes the filter at once, and getView re-syncs the ListView checkmarks
 * from it. The rows shown come from setExistingMediaTypes and setExistingStatusLabels, which may
 * arrive before or after the dialog is built. The positive button is enabled only while a media
 * type is checked, and a label too when any labels are listed.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.adapter.SectionedListAdapter;
import com.zenveria.android.video.escomedytv.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class FilterDialogFragment extends DialogFragment {
	/**
	 * Base for the list rows: ArrayAdapter shows the toString text, and toggle flips the state
	 * through the subclass.
	 */
	abstract static class FilterListItem implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String title;

		public FilterListItem(String title) {
			this.title = title;
		}

		public abstract boolean isChecked();

		public abstract void setChecked(boolean checked);

		@Override
		public String toString() {
			return this.title;
		}

		public void toggle() {
			this.setChecked(!this.isChecked());
		}
	}

	/**
	 * A row whose checked state is whether mediaFilter allows its media type; it keeps no state of
	 * its own.
	 */
	static class MediaTypeListItem extends FilterListItem {
		private static final long serialVersionUID = 1L;
		private final MediaItemType itemType;
		private final MediaFilter mediaFilter;

		public MediaTypeListItem(MediaFilter mediaFilter, MediaItemType itemType, String title) {
			super(title);
			this.itemType = itemType;
			this.mediaFilter = mediaFilter;
		}

		public MediaItemType getItemType() {
			return this.itemType;
		}

		@Override
		public boolean isChecked() {
			return this.mediaFilter.isMediaTypeAllowed(itemType);
		}

		@Override
		public void setChecked(boolean checked) {
			this.mediaFilter.setMediaTypeAllowed(this.itemType, checked);
		}
	}

	/**
	 * A row whose checked state is whether mediaFilter allows its raw status label.
	 */
	static class StatusLabelListItem extends FilterListItem {
		private static final long serialVersionUID = 1L;
		private final String statusLabel;
		private final MediaFilter mediaFilter;

		public StatusLabelListItem(MediaFilter mediaFilter, String statusLabel, String title) {
			super(title);
			this.statusLabel = statusLabel;
			this.mediaFilter = mediaFilter;
		}

		public String getStatusLabel() {
			return this.statusLabel;
		}

		@Override
		public boolean isChecked() {
			return this.mediaFilter.isLabelAllowed(this.statusLabel);
		}

		@Override
		public void setChecked(boolean enabled) {
			this.mediaFilter.setLabelAllowed(this.statusLabel, enabled);
		}
	}

	private static final String ARG_MEDIA_FILTER = "media-filter";

	public static FilterDialogFragment newInstance(MediaFilter mediaFilter) {
		FilterDialogFragment fragment = new FilterDialogFragment();
		Bundle args = new Bundle();
		// A copy is stored, so the caller's filter stays untouched and the edited copy is what
		// onMediaFilterSaved later receives.
		args.putSerializable(ARG_MEDIA_FILTER, mediaFilter.copy());
		fragment.setArguments(args);
		return fragment;
	}

	private MediaFilter mediaFilter;

	private AlertDialog filterDialog;

	/**
	 * Null until setExistingMediaTypes is called; updateMediaTypesAdapter does nothing while it is
	 * null.
	 */
	private Set<MediaItemType> existingMediaTypes;

	private Set<String> existingStatusLabels;
	DeviceSettings deviceSettings;

	ArrayList<MediaTypeListItem> mediaTypeItems;

	ArrayList<StatusLabelListItem> statusLabelItems;

	private FilterDialogListener listener;

	ListView listView;

	private ArrayAdapter<StatusLabelListItem> statusLabelsAdapter;

	private ArrayAdapter<MediaTypeListItem> mediaTypesAdapter;

	/**
	 * Rebuilds the media-type rows in MediaItemType declaration order, keeping only the types in
	 * existingMediaTypes. It must run after onCreateDialog, because it uses mediaTypeItems,
	 * mediaTypesAdapter and filterDialog.
	 */
	final void updateMediaTypesAdapter() {
		if (existingMediaTypes != null) {
			mediaTypeItems.clear();
			FragmentActivity activity = getActivity();
			for (MediaItemType itemType : MediaItemType.values()) {
				if (existingMediaTypes.contains(itemType)) {
					mediaTypeItems.add(new MediaTypeListItem(mediaFilter, itemType, itemType.getTitle(activity)));
				}
			}
			mediaTypesAdapter.notifyDataSetChanged();
			refreshButtonState();
		}
	}

	final void updateStatusLabelsAdapter() {
		// A null or empty label set leaves the previous rows as they were.
		if (existingStatusLabels != null && !existingStatusLabels.isEmpty()) {
			statusLabelItems.clear();
			int n = existingStatusLabels.size();
			if (n > 0) {
				for (String statusLabel : existingStatusLabels) {
					String label = statusLabel;
					if ("[NONE]".equals(label)) {
						// A lone "no label" entry is not offered as a choice
						if (n == 1) {
							break;
						}
						// Only the display text changes; the row still filters on the raw "[NONE]"
						// key. For example, the labels {[NONE], urgent} give two rows.
						label = "Unlabeled items";
					}
					statusLabelItems.add(new StatusLabelListItem(mediaFilter, statusLabel, label));
				}
			}
			statusLabelsAdapter.notifyDataSetChanged();
			statusLabelsAdapter.notifyDataSetInvalidated();
			refreshButtonState();
		}
	}

	/**
	 * Writes each row's checked state back into mediaFilter, which the rows already edit directly,
	 * then saves the filter and notifies the listener. It returns true in every case.
	 */
	protected boolean applyFilter() {
		MediaFilter mf = this.mediaFilter;

		for (MediaTypeListItem mediaTypeItem : mediaTypeItems) {
			mf.setMediaTypeAllowed(mediaTypeItem.getItemType(), mediaTypeItem.isChecked());
		}
		if (statusLabelItems != null) {
			for (StatusLabelListItem statusLabelItem : statusLabelItems) {
				mf.setLabelAllowed(statusLabelItem.getStatusLabel(), statusLabelItem.isChecked());
			}
		}

		// The filter is saved before the listener call, so the listener receives the filter that
		// was persisted.
		SettingsManager.getInstance(getActivity()).saveMediaFilter(mf);
		if (this.listener != null) {
			this.listener.onMediaFilterSaved(mf);
		}

		return true;
	}

	/**
	 * Returns false when no media-type row is checked, including when there are no rows at all.
	 */
	protected boolean isMediaTypeSelectionValid() {
		for (FilterListItem item : mediaTypeItems) {
			if (item.isChecked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike media types, an empty label section counts as valid, so it never blocks saving.
	 */
	protected boolean isStatusLabelSelectionValid() {
		if (statusLabelItems == null || statusLabelItems.isEmpty()) {
			return true;
		}
		for (FilterListItem item : statusLabelItems) {
			if (item.isChecked()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back the copy stored by newInstance; every row built later shares this one
		// instance.
		this.mediaFilter = (MediaFilter) getArguments().getSerializable(ARG_MEDIA_FILTER);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();

		// New lists are created with each dialog. The ArrayAdapters below wrap these same lists,
		// so the update methods change what is shown by clearing and refilling them.
		mediaTypeItems = new ArrayList<FilterDialogFragment.MediaTypeListItem>();
		statusLabelItems = new ArrayList<FilterDialogFragment.StatusLabelListItem>();

		final SectionedListAdapter listAdapter = new SectionedListAdapter(activity);

		mediaTypesAdapter = new ArrayAdapter<MediaTypeListItem>(activity, R.layout.filter_list_item, mediaTypeItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each time a row is drawn, the ListView check state is forced to match the
				// filter. The row is addressed in the combined list by passing section 0 and its
				// position within the section to getPositionOfSection.
				MediaTypeListItem item = mediaTypeItems.get(position);
				listView.setItemChecked(listAdapter.getPositionOfSection(0, position), item.isChecked());
				return super.getView(position, convertView, parent);
			}
		};
		listAdapter.addSection("Media formats to show", mediaTypesAdapter);

		statusLabelsAdapter = new ArrayAdapter<StatusLabelListItem>(activity, R.layout.filter_list_item, statusLabelItems) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				StatusLabelListItem item = statusLabelItems.get(position);
				listView.setItemChecked(listAdapter.getPositionOfSection(1, position), item.isChecked());
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// The no-label row is drawn plain. Other labels are bold and coloured from
				// deviceSettings, or black when deviceSettings is unset; a colour of 0 leaves the
				// view's current text colour.
				if ("[NONE]".equals(item.getStatusLabel())) {
					tv.setTextColor(Color.BLACK);
					tv.setTypeface(Typeface.DEFAULT);
				} else {
					int color = Color.BLACK;
					if (deviceSettings != null) {
						color = deviceSettings.getStatusLabelColor(item.getStatusLabel(), true);
					}
					if (color != 0) {
						tv.setTextColor(color);
					}
					tv.setTypeface(Typeface.DEFAULT_BOLD);
				}
				return tv;
			}
		};
		listAdapter.addSection("Status labels to show", statusLabelsAdapter, true);

		// Row clicks are not passed through setAdapter; they are handled by the item listener set
		// on listView below.
		filterDialog = new AlertDialog.Builder(activity).setTitle("Choose your filters").setAdapter(listAdapter, null)
				.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Validity is checked again at click time; with no media type checked,
						// nothing is saved.
						if (isMediaTypeSelectionValid()) {
							applyFilter();
						}
					}
				}).setNegativeButton(R.string.button_cancel, null).create();
		// listView is set up before the update calls below, because getView and the click handling
		// depend on it.
		this.listView = filterDialog.getListView();
		this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Items that are not FilterListItem are ignored; a data row is toggled in the
				// filter and the button state is recomputed.
				Object o = listAdapter.getItem(position);
				if (o instanceof FilterListItem) {
					((FilterListItem) o).toggle();
					refreshButtonState();
				}
			}
		});

		// Fills the rows from any sets supplied before the dialog was built.
		updateMediaTypesAdapter();
		updateStatusLabelsAdapter();

		return filterDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The positive button may not exist until the dialog is shown, so this call sets its
		// initial enabled state.
		refreshButtonState();
	}

	protected void refreshButtonState() {
		// When the button is not yet created, nothing is changed.
		Button btn = filterDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setEnabled(isMediaTypeSelectionValid() && isStatusLabelSelectionValid());
		}
	}

	public void setDeviceSettings(DeviceSettings deviceSettings) {
		this.deviceSettings = deviceSettings;
	}

	/**
	 * This may be called before or after the dialog is built. Once listView exists, the rebuild is
	 * posted to run later on the UI thread rather than immediately.
	 */
	public void setExistingMediaTypes(Set<MediaItemType> existingMediaTypes) {
		this.existingMediaTypes = existingMediaTypes;
		if (this.listView != null) {
			this.listView.post(new Runnable() {

				@Override
				public void run() {
					updateMediaTypesAdapter();
				}
			});
		}
	}

	/**
	 * Same timing as setExistingMediaTypes, but for the label rows.
	 */
	public void setExistingStatusLabels(Set<String> existingStatusLabels) {
		this.existingStatusLabels = existingStatusLabels;
		if (this.listView != null) {
			this.listView.post(new Runnable() {
				@Override
				public void run() {
					updateStatusLabelsAdapter();
				}
			});
		}
	}

	public void setFilterDialogListener(FilterDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the filter copy after it has been saved.
	 */
	public interface FilterDialogListener {
		public void onMediaFilterSaved(MediaFilter mediaFilter);
	}
}
