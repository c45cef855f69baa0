/*
 * Drives the app's download paths from its start screen. It covers MP4 downloads that resume after
 * a break, HLS downloads with an encrypted key, Wi-Fi-only holds, the low-space prompt and offline
 * expiry. It also covers the download manager's list, menus, queue order and erase, AUTO
 * preloading, refusals, expired sessions, and resuming after a login. Tests register free space
 * with ShadowStatFs and shape the server with `cutFile`, `releaseCut`, `addItem` and
 * `expireSessions`. They fire context-menu choices built by `contextItem`, then poll the
 * downloader's MediaEntry with `await`. The manager's rows are read through a proxy ContextMenu
 * that records added items and the header title in the static `header`.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.ui.fragment.ContextAuthDialog;
import com.zenveria.android.ui.fragment.MediaDownloaderFragment;
import com.zenveria.android.utils.Md5Utils;
import com.zenveria.android.video.VideoActivity;
import com.zenveria.android.video.escomedytv.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, the download manager and the offline expiration, run from the app's start. */
public class DownloadJobsTest extends AppTestCase {

    /**
     * Menu item ids of the channel's long-press Download and Stop download choices, passed to
     * `contextItem`.
     */
    private static final int DOWNLOAD = 29, STOP_DOWNLOAD = 30;

    @After
    public void deleteDownloads() {
        // Running downloads are stopped first, so no download is still writing while its folders
        // are emptied.
        DownloadService.cancelAllDownloads();
        // The app keeps its storage folders in statics too: the next test's app would find this test's files there
        for (File dir : new File[] {Zenveria.getInstance().getContentDir(), Zenveria.getInstance().getDownloadDir()}) {
            delete(dir);
        }
    }

    @Test
    public void downloadsAnMp4AndResumesWithRangeAfterABreak() throws Exception {
        // At 4 KB a block, 50000 free blocks are about 204 MB, well above the 5 MB at which the
        // app asks before downloading.
        freeSpace(50000);
        // The server sends only the first 320 bytes of the file and holds the rest until
        // `releaseCut`.
        server.cutFile("media/video.mp4", 320);
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        int cell = position(videos, "Welcome video");

        videos.onContextItemSelected(contextItem(DOWNLOAD, cell));
        // The entry reaching exactly 320 bytes shows the download is stalled at the cut while
        // still running, so the notification is still in the foreground.
        MediaEntry entry = await("demo-video-free", e -> e.getDownloaded() == 320);
        Notification notification = shadowOf(Zenveria.getDownloadService()).getLastForegroundNotification();
        assertEquals("Downloading Welcome video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 download running", notification.extras.getString(Notification.EXTRA_TEXT));

        // Stop is chosen while the transfer is held. Once the cut is released the entry settles as
        // CANCELLED, and the next Download starts from it.
        videos.onContextItemSelected(contextItem(STOP_DOWNLOAD, cell));
        server.releaseCut();
        await("demo-video-free", e -> e.hasStatus(DownloadStatus.CANCELLED));
        videos.onContextItemSelected(contextItem(DOWNLOAD, cell));
        await("demo-video-free", e -> e.hasStatus(DownloadStatus.SUCCEEDED));

        File file = Zenveria.getInstance().getMediaStore(entry.getStoreType()).openEntry(entry).getFile();
        assertTrue(file.getPath(), file.getPath().startsWith(Zenveria.getInstance().getContentDir().getPath()));
        // The resumed file must match the source byte for byte, so the ranged second request
        // appended at offset 320 correctly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/media/video.mp4").toPath()),
                Files.readAllBytes(file.toPath()));
        // Each attempt asks for content info before fetching, and the second fetch sends a Range
        // header from byte 320 on.
        assertEquals(Arrays.asList("API Zenveria.Content.GetContentInfo", "GET media/video.mp4",
                "API Zenveria.Content.GetContentInfo", "GET media/video.mp4 bytes=320-"), requests("GetContentInfo|video"));
    }

    @Test
    public void downloadsTheHighestHlsVariantWithItsKeyStoredEncrypted() throws Exception {
        freeSpace(50000);
        // The added episode points at a master playlist; the download must pick its highest
        // variant, fetch that variant's segments, and then fetch the key.
        server.addItem("demo-videos", "<episode slug=\"demo-video-hls\" title=\"Live recording\" mediaType=\"Video\""
                + " ppvModel=\"Free\" url=\"" + files() + "hls/master.m3u8\"><media url=\"" + files() + "hls/master.m3u8\""
                + " containerType=\"HLS\" bitRate=\"800\" width=\"640\" height=\"360\"/></episode>");
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");

        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Live recording")));
        MediaEntry entry = await("demo-video-hls", e -> e.hasStatus(DownloadStatus.SUCCEEDED));

        assertEquals(Arrays.asList("GET hls/master.m3u8", "GET hls/high.m3u8", "GET hls/high-0.ts", "GET hls/high-1.ts",
                "GET hls/key.bin"), requests("GET hls"));
        assertTrue(entry.hasSecureContent());
        // The key is stored under the MD5 hex of its URL, and its stored bytes must differ from
        // the served ones.
        File key = Zenveria.getInstance().getMediaStore(entry.getStoreType())
                .getEntry(entry, Md5Utils.md5Hex(files() + "hls/key.bin")).getFile();
        byte[] plain = Files.readAllBytes(new File("stubs/server/data/files/hls/key.bin").toPath());
        assertFalse(Arrays.equals(plain, Files.readAllBytes(key.toPath())));
        // Decrypting with the item's id must give back the served key; a single read is expected
        // to return every byte.
        InputStream decrypted = Zenveria.getInstance().getMediaLoader().decrypt(new FileInputStream(key), ItemId.ofEntry(entry));
        byte[] read = new byte[plain.length];
        assertEquals(plain.length, decrypted.read(read));
        assertArrayEquals(plain, read);
    }

    /** Wi-Fi only holds the download on a mobile connection; it starts once Wi-Fi comes (the receiver restarts the queue). */
    @Test
    public void wifiOnlyHoldsTheDownloadUntilWifiComes() throws Exception {
        freeSpace(50000);
        // The preference is committed before the app starts, so the download service sees Wi-Fi
        // only from the first request.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_key_wifidownload", true).commit();
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");

        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Welcome video")));
        // The entry waits in REQUESTING. After 1.5 s still no file request was made, yet the
        // service still counts the item as downloading.
        MediaEntry waiting = await("demo-video-free", e -> e.hasStatus(DownloadStatus.REQUESTING));
        runServices(1500);
        assertEquals(Arrays.asList(), requests("GET media"));
        assertTrue("held in the queue", DownloadService.isDownloading(waiting.getItemId()));

        // Sending a disconnected and then a connected Wi-Fi broadcast makes the app see Wi-Fi
        // arrive, which restarts the queue.
        connection(ConnectivityManager.TYPE_WIFI, false);
        connection(ConnectivityManager.TYPE_WIFI, true);
        await("demo-video-free", e -> e.hasStatus(DownloadStatus.SUCCEEDED));
    }

    /** Below 5 MB free the app asks first; No downloads nothing, Yes goes on. A 404 ends FAILED. */
    @Test
    public void littleSpaceAsksFirstAndA404EndsFailed() throws Exception {
        // 1000 blocks of 4 KB are 4,096,000 bytes, below 5 MB (5,242,880), so the app asks before
        // downloading.
        freeSpace(1000);
        server.addItem("demo-videos", "<episode slug=\"demo-video-gone\" title=\"Gone video\" mediaType=\"Video\""
                + " ppvModel=\"Free\" url=\"" + files() + "media/gone.mp4\"><media url=\"" + files() + "media/gone.mp4\""
                + " containerType=\"MP4\" bitRate=\"400\" width=\"320\" height=\"240\"/></episode>");
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        int cell = position(videos, "Gone video");

        videos.onContextItemSelected(contextItem(DOWNLOAD, cell));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Too little space remaining. Proceed anyway?", shadowOf(ask).getMessage().toString());
        // No must leave no file request behind, even after the service runs for 1.5 s.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runServices(1500);
        assertEquals(Arrays.asList(), requests("GET media"));

        videos.onContextItemSelected(contextItem(DOWNLOAD, cell));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test also waits for the service to drop the item, so the status read below is final.
        MediaEntry entry = await("demo-video-gone", e -> e.hasStatus(DownloadStatus.FAILED)
                && !DownloadService.isDownloading(e.getItemId()));
        assertTrue(requests("GET media").contains("GET media/gone.mp4"));
        // The entry keeps the HTTP status of the failed request, not a generic failure code.
        assertEquals("the 404 stays the reason", 404, entry.getDownloadCompleteStatus());
    }

    @Test
    public void offlinePastTheWipeDaysWipesTheDownloadsAndClosesTheSplash() throws Exception {
        freeSpace(50000);
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Welcome video")));
        MediaEntry entry = await("demo-video-free", e -> e.hasStatus(DownloadStatus.SUCCEEDED));
        File file = Zenveria.getInstance().getMediaStore(entry.getStoreType()).openEntry(entry).getFile();

        connection(ConnectivityManager.TYPE_WIFI, false);
        // 31 days plus a minute is 44,641 minutes offline, past the 30-day wipe.
        offlineSince(31L * 24 * 60 + 1);
        // A second start runs the offline check; the splash shows the wipe message instead of
        // moving on.
        Activity splash = startApp();

        assertEquals(SplashActivity.class, splash.getClass());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.offlineWipeExpired), shadowOf(dialog).getMessage().toString());
        // The wipe erases the entry and its file even while the dialog is still open.
        await("demo-video-free", e -> e.hasStatus(DownloadStatus.ERASED));
        assertFalse(file.exists());
        // OK closes the splash without starting any other screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices(200);
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    /** DEMO allows 4320 minutes (3 days) offline and wipes after 30 days. */
    @Test
    public void offlineExpirationBoundaries() throws Exception {
        FragmentActivity screen = (FragmentActivity) startApp();
        connection(ConnectivityManager.TYPE_WIFI, false);
        // The thresholds come from the DEMO source's device settings as stored in the database.
        DeviceSettings settings = Zenveria.getDatabase().loadDeviceSettings("demo");
        // Each value ends up a second past the given minutes, through `offlineSince`. The expected
        // results run: none up to 1440, day before up to 2880, last day up to 4320, then expired
        // at 4321 and at 44,641.
        long[] minutes = {1440, 1441, 2880, 2881, 4320, 4321, 30L * 24 * 60 + 1};
        List<String> shown = new ArrayList<String>();
        for (long m : minutes) {
            offlineSince(m);
            boolean dialog = Zenveria.getInstance().showExpirationDialog(screen.getSupportFragmentManager(), settings);
            screen.getSupportFragmentManager().executePendingTransactions();
            DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("expiration_dialog");
            shown.add(dialog ? shadowOf((AlertDialog) fragment.getDialog()).getMessage().toString() : "none");
            if (dialog) {
                // Each shown dialog is dismissed, so the next round's tag lookup finds only that
                // round's dialog.
                fragment.dismiss();
                screen.getSupportFragmentManager().executePendingTransactions();
            }
        }
        assertEquals(Arrays.asList("none", app().getString(R.string.day_before_offline_expiration),
                app().getString(R.string.day_before_offline_expiration), app().getString(R.string.last_day_offline_expiration),
                app().getString(R.string.last_day_offline_expiration), app().getString(R.string.offlineExpired),
                app().getString(R.string.offlineExpired)), shown);
    }

    @Test
    public void theDownloadManagerListsLocatesAndErasesTheDownload() throws Exception {
        freeSpace(50000);
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Welcome video")));
        MediaEntry entry = await("demo-video-free", e -> e.hasStatus(DownloadStatus.SUCCEEDED));
        File file = Zenveria.getInstance().getMediaStore(entry.getStoreType()).openEntry(entry).getFile();

        DownloadManagerActivity manager = (DownloadManagerActivity) launch(new Intent(videos, DownloadManagerActivity.class));
        runServices(1500);
        Fragment list = null;
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaDownloaderFragment) list = f;
        }
        assertTrue(texts(list.getView()).contains("Welcome video"));

        List<MenuItem> menu = new ArrayList<MenuItem>();
        // Groups are tried in turn until one's first row yields a menu, because the finished
        // download's group is not fixed here.
        for (int group = 0; menu.isEmpty() && group < 8; group++) {
            list.onCreateContextMenu(contextMenu(menu), list.getView(), new ExpandableListContextMenuInfo(null,
                    ExpandableListView.getPackedPositionForChild(group, 0), 0));
        }
        List<String> titles = new ArrayList<String>();
        for (MenuItem item : menu) titles.add(item.getTitle().toString());
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Locate in folders", "Erase file")));
        ((RoboMenuItem) menu.get(titles.indexOf("Locate in folders"))).click();
        // Locate opens the channel that holds the item, demo-videos.
        Intent located = settle(5000);
        assertEquals(ChannelActivity.class.getName(), located.getComponent().getClassName());
        assertEquals("demo-videos", located.getStringExtra("slug"));
        ((RoboMenuItem) menu.get(titles.indexOf("Erase file"))).click();
        runServices(1500);
        assertEquals(DownloadStatus.ERASED, entry.getDownloadStatus());
        assertFalse(file.exists());
    }

    /** The AUTO source's device settings preload audio, not video: its audio downloads as the app shows the folder. */
    @Test
    public void autoPreloadDownloadsTheAudioTheDeviceSettingsAskFor() throws Exception {
        freeSpace(50000);
        startApp("AUTO");

        // Nothing is tapped: the AUTO start alone must download the 400-byte audio, while the clip
        // gets no entry.
        MediaEntry audio = await("auto", "auto-news", e -> e.hasStatus(DownloadStatus.SUCCEEDED));
        assertEquals(400, audio.getDownloaded());
        assertEquals(null, Zenveria.getInstance().getDownloader().findEntry(ItemId.ofSlugs("auto-clip", "auto",
                "app_context_system")));
        assertEquals(Arrays.asList("GET media/audio.mp4"), requests("GET media"));
    }

    /** A paid item that is not purchased (canDownloadAsset false) is refused: no entry, no request. */
    @Test
    public void refusesAPaidItemThatIsNotPurchased() throws Exception {
        freeSpace(50000);
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");

        // Because the item cannot be downloaded, no entry is created and neither media nor HLS is
        // requested.
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Season pass video")));
        runServices(2000);
        assertEquals(null, Zenveria.getInstance().getDownloader().findEntry(ItemId.ofSlugs("demo-video-show", "demo",
                "app_context_system")));
        assertEquals(Arrays.asList(), requests("GET media|GET hls"));
    }

    /**
     * The app's session (50 minutes) is over and the server will not renew it: the download ends UNAUTHENTICATED
     * without a request for the file. The manager's restart asks to log in; without a token the download stays
     * UNAUTHENTICATED.
     */
    @Test
    public void anExpiredSessionEndsUnauthenticatedAndTheRestartAsksToLogIn() throws Exception {
        freeSpace(50000);
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        server.expireSessions();
        // 3,000,001 ms is 50 minutes and 1 ms, so the last sync is just past the 50-minute session
        // and the app must renew it.
        Zenveria.lastSyncTime = System.currentTimeMillis() - 3000001L;

        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Welcome video")));
        await("demo-video-free", e -> e.hasStatus(DownloadStatus.UNAUTHENTICATED));
        assertEquals(Arrays.asList(), requests("GET media"));

        DownloadManagerActivity manager = (DownloadManagerActivity) launch(new Intent(videos, DownloadManagerActivity.class));
        runServices(1500);
        // The refused download sits in group 2, the not-downloaded rows, and is the only row
        // there.
        assertEquals(Arrays.asList("Welcome video"), rows(downloads(manager), 2));
        rowMenu(downloads(manager), "Welcome video").get("Restart download").click();
        runServices(500);
        // Restart shows the login dialog under its fragment tag; nobody logs in, so the entry
        // stays UNAUTHENTICATED with no file request.
        DialogFragment login = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag(ContextAuthDialog.FRAGMENT_TAG);
        assertTrue(login.getDialog().isShowing());
        runServices(1500);
        await("demo-video-free", e -> e.hasStatus(DownloadStatus.UNAUTHENTICATED));
        assertEquals(Arrays.asList(), requests("GET media"));
    }

    /**
     * A new download goes to the head of the queue; in the manager, Move to bottom and Move to top reorder the queue
     * the user sees, and the downloads then run in that order (the first one resuming where it was broken off).
     */
    @Test
    public void theManagerMovesDownloadsInTheQueueAndTheyRunInThatOrder() throws Exception {
        freeSpace(50000);
        video("demo-video-hd", "HD video", "media/video-hd.mp4");
        video("demo-video-audio", "Sound only", "media/audio.mp4");
        server.cutFile("media/video.mp4", 320);
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Welcome video")));
        // The first download is stalled at its 320-byte cut, so the two added later can only queue
        // up.
        await("demo-video-free", e -> e.getDownloaded() == 320);
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "HD video")));
        await("demo-video-hd", e -> e.hasStatus(DownloadStatus.LOADING));
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Sound only")));
        await("demo-video-audio", e -> e.hasStatus(DownloadStatus.LOADING));

        DownloadManagerActivity manager = (DownloadManagerActivity) launch(new Intent(videos, DownloadManagerActivity.class));
        runServices(1500);
        Fragment list = downloads(manager);
        // New downloads go to the head of the queue, so the last requested comes first.
        assertEquals(Arrays.asList("Sound only", "HD video", "Welcome video"), rows(list, 0));
        rowMenu(list, "Sound only").get("Move to bottom").click();
        Thread.sleep(500);
        runServices(1500);
        // After Move to bottom, Sound only is last and the other two move up.
        assertEquals(Arrays.asList("HD video", "Welcome video", "Sound only"), rows(list, 0));
        rowMenu(list, "Welcome video").get("Move to top").click();
        Thread.sleep(500); // the queue is reordered in the background; the event that refreshes the list comes after
        runServices(1500);
        // After Move to top, Welcome video leads again.
        assertEquals(Arrays.asList("Welcome video", "HD video", "Sound only"), rows(list, 0));

        server.releaseCut();
        // Sound only is last in the queue, so its success means the ones ahead of it have run. The
        // `await` with a condition that is always true below only fetches the entry.
        await("demo-video-audio", e -> e.hasStatus(DownloadStatus.SUCCEEDED));
        assertEquals(DownloadStatus.SUCCEEDED, await("demo-video-free", e -> true).getDownloadStatus());
        // The order of the requests matches the queue: the broken-off file resumes from byte 320
        // first, then HD, then audio.
        assertEquals(Arrays.asList("GET media/video.mp4", "GET media/video.mp4 bytes=320-", "GET media/video-hd.mp4",
                "GET media/audio.mp4"), requests("GET media"));
    }

    /**
     * From the manager, Play plays a finished download. The Erase menu's choices erase the downloads of their kind:
     * Incomplete leaves finished and failed ones, Failed erases the failed one, All the finished one and its file.
     */
    @Test
    public void theManagerPlaysAFinishedDownloadAndErasesByKind() throws Exception {
        freeSpace(50000);
        video("demo-video-gone", "Gone video", "media/gone.mp4");
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Welcome video")));
        MediaEntry entry = await("demo-video-free", e -> e.hasStatus(DownloadStatus.SUCCEEDED));
        File file = Zenveria.getInstance().getMediaStore(entry.getStoreType()).openEntry(entry).getFile();
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Gone video")));
        // gone.mp4 fails, so the manager has one finished and one failed download.
        await("demo-video-gone", e -> e.hasStatus(DownloadStatus.FAILED));

        DownloadManagerActivity manager = (DownloadManagerActivity) launch(new Intent(videos, DownloadManagerActivity.class));
        runServices(1500);
        Fragment list = downloads(manager);
        rowMenu(list, "Welcome video").get("Play").click();
        Intent played = null;
        // Polls up to 100 times at 50 ms for the player to start, since Play starts it in the
        // background.
        for (int i = 0; played == null && i < 100; i++) {
            runServices(50);
            played = shadowOf(app()).getNextStartedActivity();
        }
        assertEquals(VideoActivity.class.getName(), played.getComponent().getClassName());

        List<List<String>> shown = new ArrayList<List<String>>();
        // Erase dialog choices 0, 2 and 3 in turn. After 0 both rows remain, after 2 the failed
        // row is gone, and after 3 the finished one is gone too.
        for (int choice : new int[] {0, 2, 3}) {
            list.onOptionsItemSelected(new RoboMenuItem(1237)); // the options menu's Erase
            manager.getSupportFragmentManager().executePendingTransactions();
            DialogFragment erase = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("eraseDialog");
            shadowOf((AlertDialog) erase.getDialog()).clickOnItem(choice);
            runServices(1500);
            // Group 1 is the downloaded rows and group 2 the not-downloaded rows, each read after
            // the service has run.
            shown.add(Arrays.asList(String.valueOf(rows(list, 1)), String.valueOf(rows(list, 2))));
        }
        assertEquals(Arrays.asList(Arrays.asList("[Welcome video]", "[Gone video]"), Arrays.asList("[Welcome video]", "[]"),
                Arrays.asList("[]", "[]")), shown);
        assertEquals(DownloadStatus.ERASED, entry.getDownloadStatus());
        assertFalse(file.exists());
    }

    /**
     * Exit stops the downloads and leaves the broken-off one queued. On the next start the source asks for its login
     * first: the download waits, and once the user logs in through the login dialog (AUTHENTICATED, DownloadRunner,
     * ContextItemsTask) it resumes where it stopped.
     */
    @Test
    public void aQueuedDownloadResumesAfterTheUserLogsIn() throws Exception {
        freeSpace(50000);
        // The user is bound to the ACME source before the start, and the login dialog still has to
        // be filled in below.
        Zenveria.getConnectionHelper().bindUser("acme", "jdoe", "acme-pass", null);
        server.cutFile("media/video.mp4", 320);
        ChannelActivity root = (ChannelActivity) startApp("ACME");
        logIn("jdoe", "acme-pass");
        root.onContextItemSelected(contextItem(DOWNLOAD, position(root, "Safety intro")));
        ItemId intro = ItemId.ofSlugs("acme-intro", "acme", "jdoe");
        await(intro, e -> e.getDownloaded() == 320);

        root.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        runServices(500);
        shadowOf(app()).clearNextStartedActivities(); // the channel Exit starts only to finish it
        server.releaseCut();
        // After Exit and the release, the broken-off download is back in REQUESTING: it is held,
        // not cancelled.
        await(intro, e -> e.hasStatus(DownloadStatus.REQUESTING));
        startApp();
        // Before the login only the first, broken-off request has been made, so the download waits
        // for authentication.
        runServices(2000);
        assertEquals(Arrays.asList("GET media/video.mp4"), requests("GET media"));
        logIn("jdoe", "acme-pass");
        await(intro, e -> e.hasStatus(DownloadStatus.SUCCEEDED));
        // After the login the download resumes from byte 320.
        assertEquals(Arrays.asList("GET media/video.mp4", "GET media/video.mp4 bytes=320-"), requests("GET media"));
    }

    // ---- helpers

    /** Deletes the files below dir; the folders stay, as the app's stores made them. */
    static void delete(File dir) {
        // A null folder or an unreadable one has nothing to delete. Subfolders are emptied
        // recursively but kept.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) delete(child);
                else child.delete();
            }
        }
    }

    /** Adds a free MP4 video of the stand-in's file at path to the DEMO Videos channel. */
    void video(String slug, String title, String path) throws Exception {
        // Slug, title and path go into the episode's XML attributes without escaping, with the
        // file URL used for both the episode and its media.
        server.addItem("demo-videos", "<episode slug=\"" + slug + "\" title=\"" + title + "\" mediaType=\"Video\""
                + " ppvModel=\"Free\" url=\"" + files() + path + "\"><media url=\"" + files() + path + "\""
                + " containerType=\"MP4\" bitRate=\"400\" width=\"320\" height=\"240\"/></episode>");
    }

    /** The download manager's list. */
    static Fragment downloads(DownloadManagerActivity manager) {
        // Returns the first list fragment the manager holds, and fails if there is none.
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaDownloaderFragment) return f;
        }
        throw new AssertionError("no list");
    }

    /** The titles of the manager's rows in the group (0 the queue, 1 downloaded, 2 not downloaded), as their menus head them. */
    static List<String> rows(Fragment list, int group) {
        List<String> titles = new ArrayList<String>();
        // Builds the context menu of each child in turn; the first child that sets no header title
        // ends the group.
        for (int child = 0; ; child++) {
            // Cleared before each menu, so a stale title from the last row cannot repeat as a new
            // one.
            header = null;
            list.onCreateContextMenu(contextMenu(new ArrayList<MenuItem>()), list.getView(), new ExpandableListContextMenuInfo(
                    null, ExpandableListView.getPackedPositionForChild(group, child), child));
            if (header == null) return titles;
            titles.add(header);
        }
    }

    /** The long-press menu of the manager's first row titled title: its items by title. */
    static Map<String, RoboMenuItem> rowMenu(Fragment list, String title) {
        // Searches at most 3 groups of 8 rows each, and returns the menu of the first row whose
        // header matches.
        for (int group = 0; group < 3; group++) {
            for (int child = 0; child < 8; child++) {
                List<MenuItem> menu = new ArrayList<MenuItem>();
                header = null;
                list.onCreateContextMenu(contextMenu(menu), list.getView(), new ExpandableListContextMenuInfo(null,
                        ExpandableListView.getPackedPositionForChild(group, child), child));
                if (title.equals(header)) {
                    // A linked map keeps the items in the order the screen added them.
                    Map<String, RoboMenuItem> items = new java.util.LinkedHashMap<String, RoboMenuItem>();
                    for (MenuItem item : menu) items.put(item.getTitle().toString(), (RoboMenuItem) item);
                    return items;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The title the last context menu was headed with. */
    static String header;

    /** A context menu that keeps the items the screen adds to it. */
    static ContextMenu contextMenu(final List<MenuItem> items) {
        return (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class},
                (proxy, method, args) -> {
                    // Only the add(groupId, itemId, order, title) form is recorded. args[1] is the
                    // item id, and the title is a string resource or text.
                    if (method.getName().equals("add") && args.length == 4) {
                        RoboMenuItem item = new RoboMenuItem((Integer) args[1]);
                        item.setTitle(args[3] instanceof Integer ? app().getString((Integer) args[3]) : (CharSequence) args[3]);
                        items.add(item);
                        return item;
                    }
                    if (method.getName().equals("clear")) items.clear();
                    if (method.getName().equals("setHeaderTitle") && args[0] instanceof CharSequence) header = args[0].toString();
                    // Methods that return the menu hand back the proxy so chained calls work;
                    // other methods return false, 0 or null.
                    return method.getReturnType() == ContextMenu.class ? proxy
                            : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                });
    }

    String files() {
        // Files are served by the test server on the loopback address at its own port.
        return "http://127.0.0.1:" + server.getPort() + "/files/";
    }

    /** The active network as the system reports it, then the connectivity broadcast. */
    static void connection(int type, boolean connected) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow changes only what the app reads as the active network; the broadcast is what
        // makes the app react to it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED
                : DetailedState.DISCONNECTED, type, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runServices(500);
    }

    /** Moves the moment the app recorded going offline back by the given minutes. */
    static void offlineSince(long minutes) {
        // Requires the app to be offline with an offline moment already recorded, or there would
        // be nothing to move back.
        assertTrue(Zenveria.isOffline());
        long recorded = Zenveria.getInstance().getWentOfflineTimestamp();
        assertTrue(recorded > 0);
        SharedPreferences prefs = app().getSharedPreferences("DEMOMobilePrefs", Context.MODE_PRIVATE);
        // Example: 1440 minutes writes a time 86,400,000 + 1000 ms ago, so the app sees just over
        // one day offline.
        prefs.edit().putLong("preferencesKeyWentOfflineTimestamp", System.currentTimeMillis() - minutes * 60000 - 1000).commit();
        // Checks the app reads the preference back, so later expiry checks use the earlier moment.
        assertTrue(Zenveria.getInstance().getWentOfflineTimestamp() < recorded);
    }

    /** Logs in through the login dialog the source's channel shows. */
    static void logIn(String user, String password) throws InterruptedException {
        // The dialog must already be showing; the fields are filled and Login clicked, then the
        // service gets 2 s to sign in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.username)).setText(user);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
        runServices(2000);
    }

    /** Free blocks (of 4 KB) on external storage, as StatFs reports them to the app. */
    static void freeSpace(int blocks) {
        // Registers 100000 blocks in all, with the given number both free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
    }

    /** Opens the cell titled title of the channel, as a tap on it, and returns the channel screen it opens. */
    static ChannelActivity open(ChannelActivity channel, String title) throws Exception {
        // Unlike a retrying tap, the cell must already be in the adapter, or `position` fails at
        // once.
        channel.onItemClick(null, null, position(channel, title), 0);
        Activity next = launch(settle(5000));
        idle(1000);
        return (ChannelActivity) next;
    }

    /**
     * Returns the first cell with the exact title, or fails the test.
     */
    static int position(ChannelActivity channel, String title) {
        for (int i = 0; i < channel.itemsAdapter.getCount(); i++) {
            if (title.equals(channel.itemsAdapter.getItemAt(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** A long-press menu choice on the cell at position, as the context menu hands it to the activity. */
    static MenuItem contextItem(int id, int position) {
        // The position serves as both position and id. The activity reads the cell from the item's
        // menu info, which a plain RoboMenuItem does not carry.
        final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The DEMO source's entry of the item, once it meets the condition (runs the main looper and the service). */
    static MediaEntry await(String slug, Predicate<MediaEntry> condition) throws InterruptedException {
        // Uses the DEMO source and the app_context_system user.
        return await("demo", slug, condition);
    }

    static MediaEntry await(String source, String slug, Predicate<MediaEntry> condition) throws InterruptedException {
        return await(ItemId.ofSlugs(slug, source, "app_context_system"), condition);
    }

    static MediaEntry await(ItemId id, Predicate<MediaEntry> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        MediaEntry entry = null;
        while (System.currentTimeMillis() < end) {
            // Runs the service before each lookup, polling every 100 ms for up to 15 s.
            runServices(100);
            entry = Zenveria.getInstance().getDownloader().findEntry(id);
            if (entry != null && condition.test(entry)) {
                return entry;
            }
        }
        // The failure reports the last entry seen, for example "LOADING 320/…", or null if the
        // downloader never created one.
        throw new AssertionError("entry of " + id.getItemSlug() + " is " + (entry == null ? null
                : entry.getDownloadStatus() + " " + entry.getDownloaded() + "/" + entry.getSize()));
    }
}
