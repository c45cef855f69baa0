/*
 * Queues background downloads for the items of one context. run() gives up when storage is
 * unmounted or when the connection type does not allow downloads under the Wi-Fi preference.
 * Otherwise it walks the preload slugs from the database, reads each slug's rows, builds an
 * Episode or Document per row and passes it to preloadEntry. preloadEntry queues a download only
 * for a downloadable item with a URL and no finished cache entry, and it sends the channel-update
 * broadcast for each item it queues.
 */
package com.zenveria.android.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.Piece;

import java.util.ConcurrentModificationException;

import net.sqlcipher.Cursor;

/** Internally used channel preloader thread implementation */
public class Preloader extends Thread {

    private static final Logger LOG = Logger.createNamed(Preloader.class.getSimpleName());

    private final ContextId context;
    /**
     * Read before each slug, so it stops the run between slugs but not within one slug's rows.
     */
    private volatile boolean cancelled;

    public Preloader(ContextId context) {
        super("Preload");
        this.context = context;
    }

    private void preloadCursor(Cursor cursor, DownloadService ds) {
        try {
            Piece piece;
            int typeIndex = cursor.getColumnIndex("type");
            while (cursor.moveToNext()) {
                int type = cursor.getInt(typeIndex);

                // Reset for each row so that a row of any other type is skipped instead of reusing
                // the previous row's piece.
                piece = null;
                // 2 = episode, 3 = document
                switch (type) {
                    case 2:
                        piece = Episode.fromCursor(cursor);
                        break;
                    case 3:
                        piece = Document.fromCursor(cursor);
                        break;
                }
                if (piece != null) {
                    preloadEntry(piece, ds);
                }
            }
        } finally {
            // Closed even when building or queueing a row throws.
            cursor.close();
        }
    }

    /**
     * Static, so the lookup and queueing in preloadEntry run one caller at a time across all
     * Preloader threads and any other callers of this method.
     */
    private static final Object LOCK = new Object();

    public static boolean preloadEntry(AbstractItem item, DownloadService ds) {
        if (!item.canDownloadAsset()) {
            return false;
        }

        synchronized (LOCK) {
            MediaEntry existing = MediaCacheManager.findEntry(item);
            // don't queue media if it's already downloaded
            if (existing != null && existing.isDownloaded()) {
                return false;
            }

            // skip preloading if no asset info is available
            if (item.getUrl(true) == null) return false;

            ds.queueDownload(item.getItemId(), true);

            Intent n = new Intent("com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast");
            n.putExtra("slug", item.parentSlug);
            n.putExtra("contentsource", item.contentSource);
            n.putExtra("user", item.getAppContext());
            Zenveria.getInstance().sendBroadcast(n);
            // True only on this path; every skip returns false.
            return true;
        }
    }

    @Override
    public void run() {
        if (!Zenveria.storageMounted) return;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Zenveria.getInstance());
        // Defaults to false when unset; the flag is passed to allowsDownload to decide whether
        // this connection type may download.
        boolean download = sp.getBoolean("pref_key_wifidownload", false);

        if (!NetworkManager.getConnectionType().allowsDownload(download)) return;

        try {
            DownloadService ds = Zenveria.getOrStartDownloadService();
            String[] slugs = Zenveria.getDatabase().getPreloadSlugs(context, Zenveria.PreloaderType.CHANNEL);

            if (slugs != null) {
                for (int i = 0; i < slugs.length && !cancelled; i++) {
                    String slug = slugs[i];
                    if (slug == null) continue;

                    preloadCursor(Zenveria.getDatabase().queryByContextAndSlug(context, slug), ds);
                }
            }
        } catch (ConcurrentModificationException e) {
            // A ConcurrentModificationException ends the whole run after a verbose log.
            LOG.logVerbose("NetworkManager.doPreload: exception: " + e);
        }
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
