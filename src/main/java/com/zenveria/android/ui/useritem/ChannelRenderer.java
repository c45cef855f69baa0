/*
 * Binds CollectionItem data to channel views for grid or list browsing. create picks the subclass
 * that supplies the layout, holder, thumbnail size and default thumbnail. bindView fills the
 * holder in one pass and asks the shared image loader for the thumbnail. The new-channel banner
 * depends on the device settings and on the channel ids given at construction.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.useritem.model.CollectionItem;

import java.util.Collection;

/**
 * User Item that is used for rendering in the Content Browser
 */
public abstract class ChannelRenderer extends BaseRenderer<CollectionItem> {

    /**
     * Resolved once when the class initialises and shared by every ChannelRenderer.
     */
    protected static final DrawableManager imageLoader = Zenveria.getViewController();

    private final Collection<ChannelId> channelIds;

    protected final GridLayoutSizes imageCache;
    protected final DeviceSettings settings;

    protected ChannelRenderer(GridLayoutSizes imageCache, DeviceSettings settings, Collection<ChannelId> channelIds) {
        this.imageCache = imageCache;
        this.settings = settings;
        this.channelIds = channelIds;
    }

    public static ChannelRenderer create(BrowseModel browseModel, GridLayoutSizes imageCache,
            DeviceSettings settings, Collection<ChannelId> channelIds) {
        // A null browseModel throws NullPointerException here; any enum value other than GRID or
        // LIST falls through to the exception below.
        switch (browseModel) {
        case GRID:
            return new ChannelGridRenderer(imageCache, settings, channelIds);
        case LIST:
            return new ChannelListRenderer(imageCache, settings, channelIds);
        }

        throw new IllegalArgumentException("Unsupported browseModel");
    }

    protected abstract ChannelHolder getHolder(View view);

    @Override
    public void bindView(View view, CollectionItem item, int position) {
        // getHolder runs first because it creates and tags the holder on a fresh view.
        ChannelHolder holder = getHolder(view);

        holder.setTitle(item.getTitle());
        holder.setDescription(item.getSubtitle());
        holder.setNumber(item.getPosition());

        String imgUrl = item.getThumbnailUrl();
        ImageView imgView = holder.getImage();
        imageLoader.setIcon(imgView, getDefaultThumbnail(), imgUrl, getThumbnailSize());

        // Without settings or new banners, the banner view is not touched at all. Example: an item
        // whose provider, media and owner ids form a ChannelId in channelIds shows the banner, and
        // any other item hides it.
        if (settings != null && settings.hasNewBanners()) {
            if (channelIds != null && channelIds.contains(
                    ChannelId.ofSlugs(item.getProviderId(), item.getMediaId(), item.getOwnerId()))) {
                holder.showBanner(settings.getNewBannersText(), settings.getNewBannersTextColor(),
                        settings.getNewBannersBackground());
            } else {
                holder.hideBanner();
            }
        }
    }

    protected abstract int getThumbnailSize();

    protected abstract int getDefaultThumbnail();
}
