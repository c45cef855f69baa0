/*
 * Feeds an expandable list of download entries. Group positions follow the groupNames array, and
 * each group's rows come from the list stored under that name in the groups map. Each child row is
 * bound through a DownloadRowHolder kept in the view's tag and shows either a progress area or a
 * status icon depending on the entry's download status. Reads and replacements of the map go
 * through a private lock, and group headers are colored by position.
 */
package com.zenveria.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.model.DocumentEntry;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.video.escomedytv.R;

import java.util.List;
import java.util.Map;

public class DownloadsExpandableAdapter extends BaseExpandableListAdapter
{
	private final LayoutInflater inflater;
	private final Context context;
	private final int iconSize;
	private final Map<String, List<DocumentEntry>> groups;
	/**
	 * Fixed order of group names; a group's position is its index here, and getGroupCount returns
	 * the array's length.
	 */
	private final String[] groupNames;
	/**
	 * Guards the groups map in the synchronized blocks; it is held only while reading or replacing
	 * lists, never while views are bound.
	 */
	private final Object lock = new Object();

	public DownloadsExpandableAdapter(Context context, String[] groupNames, Map<String, List<DocumentEntry>> groups)
	{
		this.context = context;
		this.groupNames = groupNames;
		this.groups = groups;
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Icon size in pixels from the IconSize dimension, passed to the view controller when
		// entry images are loaded.
		this.iconSize = ((int) context.getResources().getDimension(R.dimen.IconSize));
	}

	private void bindRow(DownloadRowHolder holder, DocumentEntry entry)
	{
		// A null entry, such as one from a child position past the list's end, binds nothing, so
		// the row keeps whatever its views already show.
		if (entry != null)
		{
			bindSource(holder, entry.getPublished());
			bindDownloadState(holder, entry);
			bindSourceUser(holder, entry);
			holder.getTitle().setText(entry.getName());

			ImageView image = holder.getImage();

			if (image != null)
			{
				Zenveria.getViewController().setIcon(image, DrawableManager.getDefaultDrawable(), entry.getImageUrl(), this.iconSize);
			}

			DocumentType docType = entry.getDocType();

			holder.getDocTypeImage().setImageResource(docType.getItemType().getListIconResourceId());
		}
	}

	private void bindStatus(DownloadRowHolder holder, MediaEntry.DownloadStatus status)
	{
		holder.getDownloadingRow().setVisibility(View.GONE);
		holder.getStatusImage().setVisibility(View.VISIBLE);

		// SUCCEEDED shows the downloaded icon, REQUESTING the queued icon, and every other status,
		// including any not listed, the failed icon.
		switch (status)
		{
		case SUCCEEDED:
			holder.getStatusImage().setImageResource(R.drawable.status_downloaded);
			break;
		case REQUESTING:
			holder.getStatusImage().setImageResource(R.drawable.status_queued);
			break;
		default:
			holder.getStatusImage().setImageResource(R.drawable.status_failed);
		}
	}

	private void bindSource(DownloadRowHolder holder, String source)
	{
		// TextUtils.isEmpty treats null and "" alike, so both hide the whole published area rather
		// than showing an empty label.
		if (!TextUtils.isEmpty(source))
		{
			holder.getPublished().setText(source);
			holder.getPublishedArea().setVisibility(View.VISIBLE);
		}
		else
		{
			holder.getPublishedArea().setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a group position to a header color: positions 0, 1 and 2 take downloader_loading,
	 * downloader_finished and downloader_failed; any other position keeps -1.
	 */
	private int colorForState(int state)
	{
		int color = -1;
		switch (state)
		{
		case 0:
			color = this.context.getResources().getColor(R.color.downloader_loading);
			break;
		case 1:
			color = this.context.getResources().getColor(R.color.downloader_finished);
			break;
		case 2:
			color = this.context.getResources().getColor(R.color.downloader_failed);
		}

		return color;
	}

	private void bindProgress(DownloadRowHolder holder, DocumentEntry entry)
	{
		holder.getDownloadingRow().setVisibility(View.VISIBLE);
		holder.getStatusImage().setVisibility(View.GONE);

		int percent = 0;
		long actualSize = entry.getFileSize();

		if (actualSize > 0)
		{
			// Percent is the modified time value times 100 over the file size, e.g. 250 and 1000
			// give 25; multiplying first keeps integer division from dropping to 0.
			percent = (int) (entry.getModifiedTime() * 100L / actualSize);

			holder.getProgress().setProgress(percent);
		}
		else
		{
			holder.getProgress().setProgress(0);
		}

		// The label reads "0%" whenever the size is 0 or 1; larger sizes show the computed
		// percent, such as "25%".
		if (actualSize <= 1L)
			holder.getPercent().setText("0%");
		else
			holder.getPercent().setText(percent + "%");

		// The byte label shows the modified time value formatted as a human-readable file size.
		holder.getBytes().setText(Formatter.formatFileSize(this.context, entry.getModifiedTime()));
	}

	private void bindDownloadState(DownloadRowHolder holder, DocumentEntry entry)
	{
		MediaEntry.DownloadStatus downloadStatus = entry.getDownloadStatus();

		// Only LOADING shows the progress area; every other status goes to the status icon.
		if (downloadStatus == MediaEntry.DownloadStatus.LOADING)
			bindProgress(holder, entry);
		else
			bindStatus(holder, downloadStatus);
	}

	private void bindSourceUser(DownloadRowHolder holder, DocumentEntry entry)
	{
		TextView userName = holder.getSourceUser();
		String userSource = "";

		// An id value or slug of "###" shows empty text and returns.
		if (("###".equals(entry.getItemIdValue())) || ("###".equals(entry.getItemIdSlug())))
		{
			userName.setText(userSource);
			return;
		}

		// A slug is shown as the source user only when present and not a system context slug;
		// otherwise the label is set to empty text.
		if ((entry.getItemIdSlug() != null) && (!ContentSource.isSystemContextSlug(entry.getItemIdSlug())))
			userSource = entry.getItemIdSlug();

		if (userSource != null)
			userName.setText(userSource);
		else
			userName.setText("");
	}

	/**
	 * Returns null instead of throwing when childPosition is at or past the end of the group's
	 * list, e.g. position 3 in a list of 3.
	 */
	public DocumentEntry getChildItem(int groupPosition, int childPosition)
	{
		synchronized (lock)
		{
			List<DocumentEntry> list = this.groups.get(this.groupNames[groupPosition]);
			DocumentEntry entry = null;

			if (list.size() > childPosition)
				entry = list.get(childPosition);

			return entry;
		}
	}

	public String getGroupName(int groupPosition)
	{
		return this.groupNames[groupPosition];
	}

	public Map<String, List<DocumentEntry>> getGroupsMap()
	{
		synchronized (lock)
		{
			return this.groups;
		}
	}

	/**
	 * Replaces the contents of the first named group in place, so that list object stays the same
	 * and other groups are untouched; no change notification is sent here.
	 */
	public void setItems(List<DocumentEntry> items)
	{
		synchronized (lock)
		{
			this.groups.get(this.groupNames[0]).clear();
			this.groups.get(this.groupNames[0]).addAll(items);

			return;
		}
	}

	/**
	 * Clears the existing map and copies the given entries into it, so the map passed to the
	 * constructor is the one changed and getGroupsMap keeps returning it.
	 */
	public void setGroups(Map<String, List<DocumentEntry>> groups)
	{
		synchronized (lock)
		{
			this.groups.clear();
			this.groups.putAll(groups);

			return;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions and hasStableIds returns false, so an id carries no meaning once
		// the data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLast, View convertView, ViewGroup parent)
	{
		DownloadRowHolder holder;

		if (convertView == null)
		{
			// A new row is inflated without a parent, gets a holder stored as its tag and a
			// progress maximum of 100, matching the percent scale bindProgress uses.
			convertView = this.inflater.inflate(R.layout.mediamanager_row, null);
			holder = new DownloadRowHolder(convertView);
			convertView.setTag(holder);
			holder.getProgress().setMax(100);
		}
		else
		{
			// A recycled row reuses the holder from its tag, so its cached child views are not
			// looked up again.
			holder = (DownloadRowHolder) convertView.getTag();
		}

		bindRow(holder, getChildItem(groupPosition, childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		synchronized (lock)
		{
			List<DocumentEntry> list = this.groups.get(this.groupNames[groupPosition]);

			return list == null ? 0 : list.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupName(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this.groupNames.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String groupName = getGroupName(groupPosition);

		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.downloader_list_group, null);

		// The header color depends only on the group position, through colorForState, not on the
		// group's contents.
		convertView.findViewById(R.id.downloader_group).setBackgroundColor(colorForState(groupPosition));
		((TextView) convertView.findViewById(R.id.list_header)).setText(groupName);

		List<DocumentEntry> list;

		// Only the map read is locked; the list's size is read after the lock is released.
		synchronized (this.lock)
		{
			list = this.groups.get(groupName);
		}

		TextView listCount = (TextView) convertView.findViewById(R.id.list_count);
		// Shows the count in parentheses, e.g. "(3)" for three entries, or "(0)" when the map
		// holds no list for the group.
		listCount.setText('(' + Integer.toString(list == null ? 0 : list.size()) + ')');

		TextView listExpand = (TextView) convertView.findViewById(R.id.list_expand);
		listExpand.setText(isExpanded ? "-" : "+");

		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = true;

		synchronized (this.lock)
		{
			for (String groupName : this.groupNames)
			{
				// Groups absent from the map or holding an empty list are skipped; the first
				// non-empty group makes the result false, so the adapter is empty only when every
				// named group is.
				if ((!this.groups.containsKey(groupName)) || (this.groups.get(groupName).size() <= 0))
					continue;

				result = false;

				break;
			}
		}

		return result;
	}
}
