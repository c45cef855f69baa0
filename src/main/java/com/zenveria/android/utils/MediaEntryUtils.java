/*
 * Static helpers for media entries. They map a cached entry's download status to a DownloadState,
 * look up the entry and watched status for an asset, test whether an item is the one now playing,
 * open a channel screen, and pick apart video and stream URLs.
 */
package com.zenveria.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.ChannelActivity;

public class MediaEntryUtils {

    public static DownloadState getDownloadState(MediaEntry entry) {
        MediaEntry.DownloadStatus mediaDownloadState = MediaEntry.DownloadStatus.UNKNOWN;
        // A null entry, or one with an empty URL, keeps UNKNOWN and so ends as NOT_DOWNLOADED.
        if (entry != null && !TextUtils.isEmpty(entry.getUrl())) {
            mediaDownloadState = entry.getDownloadStatus();
        }

        DownloadState downloadState;
        // While external storage is not mounted, every entry reports NOT_DOWNLOADED, including ones
        // already downloaded.
        if (!Zenveria.storageMounted) {
            downloadState = DownloadState.NOT_DOWNLOADED;
        }
        else {
            // REQUESTING shows as QUEUED and LOADING as DOWNLOADING; the three failure statuses,
            // NO_SPACE among them, all become FAILED.
            switch (mediaDownloadState) {
                case SUCCEEDED:
                    downloadState = DownloadState.DOWNLOADED;
                    break;
                case REQUESTING:
                    downloadState = DownloadState.QUEUED;
                    break;
                case LOADING:
                    downloadState = DownloadState.DOWNLOADING;
                    break;
                case FAILED:
                case NO_SPACE:
                case UNAUTHENTICATED:
                    downloadState = DownloadState.FAILED;
                    break;
                default:
                    downloadState = DownloadState.NOT_DOWNLOADED;
                    break;
            }
        }

        return downloadState;
    }

    public static DownloadState getDownloadState(Asset asset) {
        // A null from findEntry gives NOT_DOWNLOADED.
        final MediaEntry entry = MediaCacheManager.findEntry(asset);
        return getDownloadState(entry);
    }

    public static String extractVideoId(String url) {
        // Takes the text after the first "v=" up to the first '&': "watch?v=abc&t=5" gives "abc".
        // Without "v=", indexOf returns -1 and the result starts at index 1.
        String videoId = url.substring(url.indexOf("v=") + 2);
        if (videoId.indexOf('&') != -1) {
            videoId = videoId.substring(0, videoId.indexOf('&'));
        }
        return videoId;
    }

    public static void openChannel(final Context context, final Channel channel) {
        final Intent intent = ChannelActivity.createIntent(context, channel.getChannelId());
        intent.putExtra("CHANNEL_VIEW_HINT", channel.getListViewHint());
        intent.putExtra("title", channel.title);
        context.startActivity(intent);
    }

    public static boolean isPlaying(String mediaItemId, String sourceId, String routingContext) {
        boolean isPlaying = false;
        // A null service leaves the result false.
        final PlayerManagerService playerService = Zenveria.getOrStartPlayerService(false);
        if (playerService != null) {
            final Episode playingEpisode = playerService.getEpisode();
            // The episode's slug, content source and app context must all match the arguments and
            // the player must be playing; once an episode is loaded, a null argument throws at
            // equals.
            if (playingEpisode != null &&
                    mediaItemId.equals(playingEpisode.slug) &&
                    sourceId.equals(playingEpisode.contentSource) &&
                    routingContext.equals(playingEpisode.getAppContext()) &&
                    playerService.isPlaying()) {

                isPlaying = true;
            }
        }

        return isPlaying;
    }

    public static MediaEntry.ExperiencedStatus getExperiencedStatus(Asset asset) {
        final MediaEntry.ExperiencedStatus status;
        final MediaEntry entry = MediaCacheManager.findEntry(asset);
        if (entry != null ) {
            status = entry.getExperiencedStatus();
        }
        else {
            // Assets without a cached entry report NONE.
            status = MediaEntry.ExperiencedStatus.NONE;
        }
        return status;
    }

    public static boolean isM3u8(String url) {
        // A null extension from AppUtils gives false, because the literal is the receiver of
        // equals.
        return "m3u8".equals(AppUtils.getUrlFileExtension(url));
    }
}
