/*
 * Adapter for a mixed list of BaseItem entries that picks one of two renderers by item kind:
 * CollectionItem entries use the channel renderer and all others the media renderer. Renderers are
 * installed through setMediaAdapter and setChannelAdapter and the items through setItems; the base
 * class's getView then creates or binds each row with the renderer chosen here.
 */
package com.zenveria.android.ui.adapter;

import android.view.LayoutInflater;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.ValueIndexLookup;
import com.zenveria.android.ui.useritem.ChannelRenderer;
import com.zenveria.android.ui.useritem.ItemRenderer;
import com.zenveria.android.ui.useritem.MediaItemRenderer;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.CollectionItem;
import com.zenveria.android.ui.useritem.model.MediaItem;
import com.zenveria.android.utils.MediaEntryUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

public class ZenveriaItemsAdapter extends AbstractViewAdapter
{
	private List<? extends BaseItem> items = Collections.emptyList();
	private final EnumMap<ItemType, ItemRenderer<? extends BaseItem>> itemAdapters = new EnumMap<ItemType, ItemRenderer<? extends BaseItem>>(ItemType.class);

	public ZenveriaItemsAdapter(LayoutInflater inflater)
	{
		super(inflater);

		// reserve both view types so getViewTypeCount() counts them before the renderers are set
		itemAdapters.put(ItemType.MEDIA, null);
		itemAdapters.put(ItemType.CHANNEL, null);
	}

	public BaseItem getItemAt(int position)
	{
		return items.get(position);
	}

	public ItemRenderer<? extends BaseItem> getAdapterFor(int position, BaseItem data)
	{
		// The renderer depends on the item type only; it is null until setMediaAdapter or
		// setChannelAdapter replaces the placeholder for that type.
		return itemAdapters.get(getItemType(data));
	}

	@Override
	public ItemRenderer<? extends BaseItem> getViewAdapter(int position, Object data)
	{
		return getAdapterFor(position, (BaseItem) data);
	}

	public ItemType getItemType(BaseItem data)
	{
		return (data instanceof CollectionItem) ? ItemType.CHANNEL : ItemType.MEDIA;
	}

	public List<? extends BaseItem> getItems()
	{
		return items;
	}

	public void setMediaAdapter(BrowseModel model, GridLayoutSizes sizes, DeviceSettings deviceSettings, ValueIndexLookup itemStatusColor)
	{
		itemAdapters.put(ItemType.MEDIA, MediaItemRenderer.create(model, sizes, deviceSettings, itemStatusColor));
	}

	public void setChannelAdapter(BrowseModel model, GridLayoutSizes sizes, DeviceSettings deviceSettings, Collection<ChannelId> favoriteChannels)
	{
		itemAdapters.put(ItemType.CHANNEL, ChannelRenderer.create(model, sizes, deviceSettings, favoriteChannels));
	}

	public void updateDownloadState(MediaEntry entry)
	{
		for (BaseItem item : items)
		{
			// Stops at the first MediaItem with the entry's item id and calls notifyDataSetChanged
			// only when the derived download state differs, so an unchanged state causes no
			// redraw.
			if (entry.getItemId().equals(item.getItemId()) && (item instanceof MediaItem))
			{
				MediaItem mediaItem = (MediaItem) item;
				DownloadState downloadState = MediaEntryUtils.getDownloadState(entry);

				if (mediaItem.getDownloadState() != downloadState)
				{
					mediaItem.setDownloadState(downloadState);
					notifyDataSetChanged();
				}

				break;
			}
		}
	}

	public void setItems(List<? extends BaseItem> itemList)
	{
		// The given list is kept rather than copied, null becomes an empty list so items is never
		// null, and no change notification is sent here.
		if (itemList == null)
			this.items = Collections.emptyList();
		else
			this.items = itemList;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		// View types are enum ordinals, CHANNEL 0 and MEDIA 1, both below the count of 2 that
		// getViewTypeCount returns.
		return getItemType(getItemAt(position)).ordinal();
	}

	@Override
	public int getViewTypeCount()
	{
		return itemAdapters.size();
	}

	public enum ItemType
	{
		CHANNEL, MEDIA;
	}
}
