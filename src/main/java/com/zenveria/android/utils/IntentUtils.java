/*
 * Builds and sends the intents used to open episode and channel screens, to announce the start and
 * end of a preload as broadcasts, and to hand YouTube links or other URIs to external apps. Extras
 * use plain string keys such as "slug" and "contentsource", so receivers must read the same keys.
 */
package com.zenveria.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.EpisodeShowActivity;
import com.zenveria.android.video.escomedytv.R;

public class IntentUtils {

    /**
     * Holds static methods only.
     */
    private IntentUtils() {
        super();
    }

    /**
     * Returns null for elements that are not a leaf, a container or cached, so callers must check
     * before starting an activity.
     */
    public static Intent createEpisodeIntent(Context context, AbstractElement element,
            String username,
            String userDisplayName) {
        final boolean isLeaf = element.isLeaf();
        if (isLeaf || element.isContainer() || element.isCached()) {
            return EpisodeShowActivity.newIntent(context,
                    element.contentSource,
                    element.slug,
                    username,
                    userDisplayName,
                    isLeaf);
        } else {
            return null;
        }
    }

    @Deprecated
    public static Intent createIntent2(Context context, Class<?> cls,
            final String contentSource,
            final String slug, final String activeUsername, final String activeUserDisplayName) {
        final Intent intent = new Intent(context, cls);
        intent.putExtra("slug", slug);
        intent.putExtra("activeusername", activeUsername);
        intent.putExtra("activeuserdisplayname", activeUserDisplayName);
        intent.putExtra("contentsource", contentSource);
        // Null values still go into the intent; they are only logged, at verbose level.
        if (slug == null || activeUsername == null || contentSource == null) {
            Logger.createDefault().logVerbose("NULL FIELD in createIntent(" + context + ", " + cls + ", "
                    + contentSource + ", " + slug + ", " + activeUsername + ")");
        }
        return intent;
    }

    @Deprecated
    public static Intent createChannelIntent(Context context, String contentSource, String slug, UserName user) {
        // A null user gives an intent whose user name and display name extras are null.
        if (user != null) {
            return createIntent2(context, ChannelActivity.class, contentSource, slug, user.accountName,
                    user.displayName);
        } else {
            return createIntent2(context, ChannelActivity.class, contentSource, slug, null, null);
        }
    }

    public static void broadcastPreloadStarted(Context context, MediaEntry entry) {
        // The start and stop broadcasts carry the same three extras, so a receiver can pair them
        // by slug, content source and user.
        Intent intent = new Intent("com.zenveria.android.intent.PreloadStartedBroadcast");
        intent.putExtra("slug", entry.slug);
        intent.putExtra("contentsource", entry.contentSource);
        intent.putExtra("user", entry.user);
        context.sendBroadcast(intent);
    }

    /**
     * Tries the YouTube app through its vnd.youtube scheme first, then falls back to the web watch
     * URL. If nothing handles that either, the second ActivityNotFoundException propagates.
     */
    public static void openYoutube(Context context, String url) {
        String video = MediaEntryUtils.extractVideoId(url);
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="
                + video)));
        }
    }

    public static boolean openUri(Context context, Uri file) {
        return openUriWithType(context, file, null);
    }

    /**
     * Shows a short toast and returns false, instead of throwing, when no installed app can handle
     * the URI.
     */
    public static boolean openUriWithType(Context context, Uri file, String mimeType) {
        boolean ok;
        try {
            Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(file, mimeType);
            context.startActivity(open);
            ok = true;
        } catch (ActivityNotFoundException notfound) {
            Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            Logger.createNamed(IntentUtils.class.getSimpleName()).logError(notfound);
            ok = false;
        }
        return ok;
    }

    public static void broadcastPreloadStopped(Context context, MediaEntry entry) {
        Intent intent = new Intent("com.zenveria.android.intent.PreloadStoppedBroadcast");
        intent.putExtra("slug", entry.slug);
        intent.putExtra("user", entry.user);
        intent.putExtra("contentsource", entry.contentSource);
        context.sendBroadcast(intent);
    }

}
