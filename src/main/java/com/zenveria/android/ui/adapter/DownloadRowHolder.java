/*
 * Holds the row view of a download entry and finds each child view lazily: a getter calls
 * findViewById on the root the first time and returns the cached view afterwards, so repeated
 * binds of a recycled row skip the lookups. If the layout lacks an id, findViewById returns null,
 * which is not cached, so each later call searches again.
 */
package com.zenveria.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveria.android.video.escomedytv.R;

class DownloadRowHolder
{
	private View root;
	private ImageView image;
	private View publishedArea;
	private TextView published;
	private TextView sourceUser;
	private TextView title;
	private ProgressBar progressBar;
	private TextView bytes;
	private TextView percent;
	private View downloadingRow;
	private ImageView statusImage;
	private ImageView docTypeImage;

	/**
	 * The root stays fixed, so one holder serves only the row view it was built from.
	 */
	public DownloadRowHolder(View root)
	{
		this.root = root;
	}

	public ImageView getImage()
	{
		if (this.image == null)
		{
			this.image = ((ImageView) this.root.findViewById(R.id.image));
		}
		return this.image;
	}

	public View getDownloadingRow()
	{
		if (this.downloadingRow == null)
		{
			// Plain View getters return the lookup as is; the typed getters cast it to their
			// widget class.
			this.downloadingRow = this.root.findViewById(R.id.downloading_row);
		}
		return this.downloadingRow;
	}

	public TextView getSourceUser()
	{
		if (this.sourceUser == null)
		{
			this.sourceUser = ((TextView) this.root.findViewById(R.id.content_source_user));
		}
		return this.sourceUser;
	}

	public TextView getTitle()
	{
		if (this.title == null)
		{
			this.title = ((TextView) this.root.findViewById(R.id.episodetitle));
		}
		return this.title;
	}

	public ProgressBar getProgress()
	{
		if (this.progressBar == null)
		{
			// The maximum of the progress bar is not set here; DownloadsExpandableAdapter sets it
			// to 100 when it creates a row.
			this.progressBar = ((ProgressBar) this.root.findViewById(R.id.downloadprogress));
		}
		return this.progressBar;
	}

	public TextView getBytes()
	{
		if (this.bytes == null)
		{
			this.bytes = ((TextView) this.root.findViewById(R.id.bytes));
		}
		return this.bytes;
	}

	public TextView getPercent()
	{
		if (this.percent == null)
		{
			this.percent = ((TextView) this.root.findViewById(R.id.percent));
		}
		return this.percent;
	}

	public ImageView getStatusImage()
	{
		if (this.statusImage == null)
		{
			this.statusImage = ((ImageView) this.root.findViewById(R.id.status_imageview));
		}
		return this.statusImage;
	}

	public TextView getPublished()
	{
		if (this.published == null)
		{
			this.published = ((TextView) this.root.findViewById(R.id.published));
		}
		return this.published;
	}

	public View getPublishedArea()
	{
		if (this.publishedArea == null)
		{
			this.publishedArea = this.root.findViewById(R.id.published_area);
		}
		return this.publishedArea;
	}

	public ImageView getDocTypeImage()
	{
		if (this.docTypeImage == null)
		{
			this.docTypeImage = ((ImageView) this.root.findViewById(R.id.doctype_image));
		}
		return this.docTypeImage;
	}
}
