/*
 * Browse listener for the interactive viewer that turns navigation requests into activity
 * launches. A slug is tried first as an item, then as a channel, then as the item of an episode,
 * and opens the first of these that exists. When the target belongs to a different channel than
 * the current one, that channel is opened as well. Start finishes the viewer, and end and refresh
 * show and hide the action bar.
 */
package com.zenveria.android.ui.activity;

import android.content.Intent;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.DirectoryType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.User;
import com.zenveria.android.ui.BrowseListener;

/**
 * Handles navigation requests coming from the interactive viewer.
 * 
 */
class ViewerNavigator implements BrowseListener {

    final BaseInteractiveViewerActivity activity;

    ViewerNavigator(BaseInteractiveViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the channel named by slug when it differs from the current channel slug; the result of
     * shouldShowChannel is ignored.
     */
    private void openChannelIfChanged(String channelSlug, String slug) {
        final ContextId contextId = BasePlayerActivity.zenveriaEvents.getStorageManager().getContextId();
        // Without a context id no channel id can be built, so nothing is opened.
        if (contextId == null) {
            return;
        }
        if (!channelSlug.equals(slug)) {
            shouldShowChannel(ChannelId.of(slug, contextId));
        }
    }

    @Override
    public void onStart() {
        // A start request closes the viewer.
        activity.finish();
    }

    @Override
    public void onMessage(String channelSlug) {
        final ContentSource cs =
                Zenveria.contentSources.getCurrentShow();

        // Loading runs on the IO executor, wrapped with the current show.
        Zenveria.getIoExecutor().submit(new ChannelFutureTask(this,
                new DeferredLoad(this, cs), channelSlug, cs));
    }

    /**
     * Opens the channel screen only when the database already has the channel, and returns whether
     * it did.
     */
    @Override
    public boolean shouldShowChannel(final ChannelId channelId) {
        final User channelUser =
                Zenveria.contentSources.findShow(channelId.getContentSourceSlug())
                        .findUser(channelId.getUser());
        // A missing user leaves the display name null, which is passed on to the intent.
        final String channelUserName = channelUser != null ? channelUser.getDisplayName() : null;
        final boolean handled;
        if (Zenveria.getDatabase().getChannel(channelId) != null) {
            activity.startActivity(ChannelActivity.createIntentWithUser(activity,
                    channelId, channelUserName));
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean shouldShowItem(ItemId itemId) {
        return activity.downloader.openItem(activity, itemId, DirectoryType.UNSWIPABLE);
    }

    @Override
    public boolean shouldReplace(final String itemSlug, final String channelSlug) {
        final ContextId contextId = BasePlayerActivity.zenveriaEvents.getStorageManager().getContextId();
        // Without a context id the request is reported as unhandled.
        if (contextId == null) {
            return false;
        }

        AbstractItem item;
        try {
            item = BasePlayerActivity.zenveriaEvents.getDownloader()
                    .loadItem(ItemId.of(itemSlug, contextId));
        } catch (final ItemNotFoundException exception) {
            // An unknown item slug is logged at trace level and treated as no item, so the channel
            // and episode lookups run next.
            BaseInteractiveViewerActivity.LOG2.logTrace("Not MediaItem slug : " + itemSlug);
            item = null;
        }

        if (item != null) {
            // The item's channel is opened first when it differs, and then the item itself.
            openChannelIfChanged(channelSlug, item.parentSlug);
            BasePlayerActivity.zenveriaEvents.getDownloader().openItem(activity, item);
            return true;
        } else {
            final String channelUserName;
            {
                // The display name comes from the current context's show and user, not from the
                // target's.
                final User channelUser =
                        Zenveria.contentSources.findShow(contextId.getContentSourceSlug())
                                .findUser(contextId.getUser());
                channelUserName = channelUser != null ? channelUser.getDisplayName() : null;
            }

            // The same slug is then tried as a channel id.
            final ChannelId channelId = ChannelId.of(itemSlug, contextId);
            if (shouldShowChannel(channelId)) {
                return true;
            } else {

                // Last, the slug is tried as the item of an episode.
                final Episode episode =
                        Zenveria.getDatabase().findEpisodeByItem(ItemId.of(itemSlug, contextId));
                if (episode != null) {
                    openChannelIfChanged(channelSlug, episode.parentSlug);

                    final Intent intent =
                            EpisodeShowActivity.newIntent(activity, contextId
                                    .getContentSourceSlug(), itemSlug, contextId.getUser(),
                                    channelUserName, false);
                    activity.startActivity(intent);

                    return true;
                }
            }
        }
        // Reached only when the slug matched no item, channel or episode.
        return false;
    }

    @Override
    public void onEnd() {
        // End of the interactive content brings the action bar back.
        activity.getActionBar().show();

    }

    @Override
    public void onRefresh() {
        // A refresh hides the action bar.
        activity.getActionBar().hide();
    }
}
