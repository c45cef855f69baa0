/*
 * Lists the channels the user gets notifications for, each row with a remove button. Each row
 * looks up its channel record in the database using an id built from the item's slug and the
 * current context. Removal happens first in the list and then through a connection call on the IO
 * executor; if that call fails, the item is put back on the main thread and a toast is shown.
 * updateSubscribedChannels swaps in a new list and a fresh adapter.
 */
package com.zenveria.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;

public class NotificationSubscribedChannelsFragment extends ListFragment
{
	final SettingsManager settingsManager = Zenveria.getInstance().getStorageManager();

	/**
	 * Starting empty lets the adapter show no rows until updateSubscribedChannels supplies data.
	 */
	ArrayList<SubscribedChannelInfo> subscribedChannels = new ArrayList<SubscribedChannelInfo>();

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setListAdapter(new SubscribedChannelsAdapter());
	}

	/**
	 * Replaces the subscribed channels and rebuilds the list adapter.
	 * 
	 * @param categories The new subscribed channels
	 */
	public void updateSubscribedChannels(final ArrayList<SubscribedChannelInfo> categories)
	{
		// The caller's list object itself is kept, so later removals and restores change it.
		subscribedChannels = categories;
		setListAdapter(new SubscribedChannelsAdapter());
	}

	class SubscribedChannelsAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;

		private final DrawableManager drawableManager = Zenveria.getViewController();

		/**
		 * The restore after a failed removal must touch the list and adapter, so it is posted to
		 * the main looper.
		 */
		final Handler uiHanler = new Handler(Looper.getMainLooper());

		SubscribedChannelsAdapter()
		{
			this.inflater = getLayoutInflater(null);
		}

		@Override
		public int getCount()
		{
			return subscribedChannels.size();
		}

		@Override
		public SubscribedChannelInfo getItem(final int position)
		{
			return subscribedChannels.get(position);
		}

		@Override
		public long getItemId(final int position)
		{
			return 0;
		}

		@SuppressWarnings("boxing")
		@Override
		public View getView(final int position, View row, final ViewGroup parent)
		{
			// Reuse
			if (row == null)
			{
				row = inflater.inflate(R.layout.notification_subscribed_list_item, null);
			}
			// Get values, populate view
			final ViewHolder holder = new ViewHolder(row);

			final SubscribedChannelInfo item = getItem(position);
			// find channel by id from item
			ContextId context = settingsManager.getContextId();
			// The id combines the item's content source slug with the context's own slug and user.
			ChannelId channelId = ChannelId.ofSlugs(item.getContentSourceSlug(), context.getContentSourceSlug(),
					context.getUser());
			final Channel channel = Zenveria.getDatabase().getChannel(channelId);
			// With no channel record, the row's fields are cleared so a recycled row shows nothing stale.
			if (channel != null)
			{
				// text
				holder.title().setText("__root__".equals(channel.slug) ? getString(R.string.home_channel_title) : channel.title);
				holder.description().setText(channel.subtitle);

				// thumbnail
				drawableManager.setIcon(holder.thumbnail(), R.drawable.defaultthumb, channel.description,
						getResources().getDimensionPixelSize(R.dimen.listItemThumbnailSize));

				// Register for button interactions.
				holder.remove().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View view)
					{
						// The index is looked up at click time because earlier removals may have
						// shifted rows; a second tap on an item already removed finds -1 and does
						// nothing.
						final int indexOf = subscribedChannels.indexOf(item);
						if (indexOf >= 0 && indexOf < subscribedChannels.size())
						{
							subscribedChannels.remove(indexOf);
							notifyDataSetChanged();

							Zenveria.getIoExecutor().execute(new Runnable()
							{
								@Override
								public void run()
								{
									boolean failed = !Zenveria.getConnectionHelper().removeNotification(channel,
											item.getChannelSlug());
									if (failed)
									{
										// restore on error
										uiHanler.post(new Runnable()
										{
											@Override
											public void run()
											{
												// restore
												subscribedChannels.add(Math.min(indexOf, subscribedChannels.size()), item);
												notifyDataSetChanged();
												Toast.makeText(view.getContext(),
														R.string.notification_remove_failed,
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							});
						}
					}
				});
			}
			else
			{
				holder.title().setText(null);
				holder.description().setText(null);
				holder.thumbnail().setImageResource(R.drawable.defaultthumb);
				// Clearing the listener stops a recycled row from removing the channel it showed
				// before.
				holder.remove().setOnClickListener(null);
			}
			return holder.row();
		}
	}

	/**
	 * Each accessor looks up its child view on first use and caches it for later calls.
	 */
	static class ViewHolder
	{
		private final View row;
		private ImageView thumbnail;
		private TextView title;
		private TextView description;
		private ImageView remove;

		ViewHolder(final View row)
		{
			this.row = row;
		}

		public TextView description()
		{
			if (description == null)
			{
				description = (TextView) row.findViewById(R.id.description);
			}
			return description;
		}

		public ImageView remove()
		{
			if (remove == null)
			{
				remove = (ImageView) row.findViewById(R.id.remove);
			}
			return remove;
		}

		public View row()
		{
			return row;
		}

		public ImageView thumbnail()
		{
			if (thumbnail == null)
			{
				thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
			}
			return thumbnail;
		}

		public TextView title()
		{
			if (title == null)
			{
				title = (TextView) row.findViewById(R.id.title);
			}
			return title;
		}
	}

}
