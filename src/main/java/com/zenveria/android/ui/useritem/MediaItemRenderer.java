/*
 * Binds MediaItem data to media views for grid or list browsing. create returns the subclass that
 * supplies the layout, holder, type icon, thumbnail size and default thumbnail. bindView gets the
 * holder first. It then fills the title, description, thumbnail, experience icon, premium label,
 * status, download state, type icon and time, and sets the banner last. The image loader is shared
 * and is obtained at class initialisation.
 */
package com.zenveria.android.ui.useritem;

import android.view.View;
import android.widget.ImageView;

import com.zenveria.android.GridLayoutSizes;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.ValueIndexLookup;
import com.zenveria.android.ui.useritem.model.MediaItem;
import com.zenveria.android.utils.MediaEntryUtils;
import com.zenveria.android.video.escomedytv.R;

/**
 * User Item that is used for rendering in the Content Browser
 */
public abstract class MediaItemRenderer extends BaseRenderer<MediaItem> {

    protected static final DrawableManager imageLoader = Zenveria.getViewController();

    protected final ValueIndexLookup activity;
    protected final GridLayoutSizes imageCache;
    protected final DeviceSettings settings;

    protected MediaItemRenderer(ValueIndexLookup activity, GridLayoutSizes imageCache, DeviceSettings settings) {
        this.activity = activity;
        this.imageCache = imageCache;
        this.settings = settings;
    }

    public static MediaItemRenderer create(BrowseModel browseModel, GridLayoutSizes imageCache,
            DeviceSettings settings, ValueIndexLookup activity) {
        // A null browseModel throws NullPointerException; GRID and LIST are the only handled
        // values, and any other value reaches the exception.
        switch (browseModel) {
        case GRID:
            return new MediaGridRenderer(activity, imageCache, settings);
        case LIST:
            return new MediaListRenderer(activity, imageCache, settings);
        }

        throw new IllegalArgumentException("Unsupported browseModel");
    }

    protected abstract int getIconResId(MediaItemType mediaItemType);

    protected abstract MediaItemHolder getHolder(View v);

    @Override
    public void bindView(View view, MediaItem item, int position) {
        MediaItemHolder holder = getHolder(view);

        holder.setTitle(item.getTitle());
        holder.setDescription(item.getSubtitle());

        // Show custom image from artwork
        String imgUrl = item.getThumbnailUrl();
        ImageView imgView = holder.getImage();
        imageLoader.setIcon(imgView, getDefaultThumbnail(), imgUrl, getThumbnailSize());

        // Unavailable items get id 0, which hides the experience icon.
        if (item.getAvailable()) {
            // if media is currently playing, show music icon, else
            // experiencing status
            if (MediaEntryUtils.isPlaying(item.getProviderId(), item.getMediaId(), item.getOwnerId())) {
                holder.setExperienceIcon(R.drawable.ic_play_mark);
            } else {
                // For an item that is not playing, NONE, PARTIAL and FULL each pick their
                // drawable, and any other status passes 0, which hides the icon.
                switch (item.getExperiencedStatus()) {
                case NONE:
                    holder.setExperienceIcon(R.drawable.experienced_none);
                    break;
                case PARTIAL:
                    holder.setExperienceIcon(R.drawable.experienced_partial);
                    break;
                case FULL:
                    holder.setExperienceIcon(R.drawable.experienced_complete);
                    break;
                default:
                    holder.setExperienceIcon(0);
                }
            }
        } else {
            holder.setExperienceIcon(0);
        }

        // The item's progress value is the code setPremium maps to a label. Its artwork URL is the
        // status string, and whether that string is empty decides if the status label shows.
        holder.setPremium(item.getProgress());
        holder.setStatus(item.getArtworkUrl(), activity);
        holder.setDownloadState(item.getDownloadState());
        holder.setTypeIcon(getIconResId(item.getMediaItemType()));
        // The last-played value is boxed for setPublished, which hides the label unless the value
        // is positive.
        holder.setPublished(Long.valueOf(item.getLastPlayed()));
        // The banner shows for downloadable items and hides otherwise; with no settings or no new
        // banners, the banner view keeps its previous state.
        if (settings != null && settings.hasNewBanners()) {
            if (item.getDownloadable()) {
                holder.showBanner(settings.getNewBannersText(), settings.getNewBannersTextColor(), settings.getNewBannersBackground());
            } else {
                holder.hideBanner();
            }
        }
    }

    protected abstract int getThumbnailSize();

    protected abstract int getDefaultThumbnail();
}
