/*
 * Drives the whole app under Robolectric from its start screen against a local test server, using
 * startApp, launch, settle, idle, texts, app and server inherited from AppTestCase. It covers
 * episode details, video and audio playback, offline and purchase rules, resuming from a bookmark,
 * call and headset interruptions, queued stop posts, and playback of a downloaded HLS video. Most
 * tests open a channel by title, tap or pick a context menu entry on an item by title, then take
 * the next started Intent from settle. They then check screens, dialogs, toasts, the player
 * service and the actions the server received. ShadowMediaPlayer must be given a file's length
 * through media before the app opens it, and play advances the main looper so playback time
 * passes.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.media.MediaPlayer;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.video.VideoActivity;
import com.zenveria.android.video.escomedytv.R;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Episode details and playback from the app's start, against the backend stand-in; Robolectric's
 * MediaPlayer stands in for the device's player.
 */
public class PlaybackJobsTest extends AppTestCase {

    /** Starts the app and opens the root's channel titled title, as a tap on its cell. */
    ChannelActivity openChannel(String title) throws Exception {
        // startApp must land on the root ChannelActivity. The tap passes a null parent and view,
        // so onItemClick can use only the position. settle(5000) yields the Intent the tap
        // started, launch opens it, and idle lets the new channel load its items.
        ChannelActivity root = (ChannelActivity) startApp();
        root.onItemClick(null, null, indexOf(root, title), 0);
        ChannelActivity channel = (ChannelActivity) launch(settle(5000));
        idle(1500);
        return channel;
    }

    /**
     * Exact-title linear search over the adapter, where the first match wins, so duplicate titles
     * resolve to the earliest cell. The AssertionError names the title instead of passing a bad
     * index on to onItemClick.
     */
    static int indexOf(ChannelActivity channel, String title) {
        for (int i = 0; i < channel.itemsAdapter.getCount(); i++) {
            if (title.equals(channel.itemsAdapter.getItemAt(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** A tap on the item's cell. */
    static void tap(ChannelActivity channel, String title) {
        channel.onItemClick(null, null, indexOf(channel, title), 0);
    }

    /** The item's context menu entry id (14 play, 17 info). */
    static void contextMenu(ChannelActivity channel, String title, int id) {
        final int position = indexOf(channel, title);
        // RoboMenuItem carries no menu info by itself, so an anonymous subclass returns an
        // AdapterContextMenuInfo whose position and id are both the cell index, with a null target
        // view. position is final so the inner class can capture it.
        channel.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
    }

    /** Lets Robolectric's MediaPlayer open the stand-in's file at path, as a medium of the given length. */
    void media(String path, int millis) {
        // The key must equal the URL the app hands to MediaPlayer, which is built from files();
        // the MediaInfo gives that source its length in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files() + path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    String files() {
        // Drops everything from "/api/" onward in the server's API base and appends "/files/", so
        // base + "/api/anything" becomes base + "/files/".
        return server.getApiBase().replaceAll("/api/.*", "") + "/files/";
    }

    /** The video view's surface comes up, as the window would give it. */
    static void surfaceUp(VideoActivity video) {
        // The surface view has no real window here, so each registered callback is driven by hand:
        // created, then changed to 640 by 360, the order a real surface reports.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) video.findViewById(R.id.video))
                .getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 360);
        }
    }

    /** Lets played media advance by seconds. */
    static void play(int seconds) {
        // Advancing the main looper's clock runs every message due in that span; this moves
        // ShadowMediaPlayer's position and fires the app's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The first PostAction with this action and a position that the stand-in got, waiting a little for the app's
     * timer; null if none came. */
    Map<String, String> post(String action) throws Exception {
        // Polls at most 40 times with 100 ms settles, about 4 s in all. Each round rescans every
        // post from the start, so the earliest match is returned. Posts without a position key are
        // skipped, such as the stop from the view's own pause.
        for (int i = 0; i < 40; i++) {
            settle(100);
            for (Map<String, String> post : server.getPostActions()) {
                if (action.equals(post.get("action")) && post.containsKey("position")) {
                    return post;
                }
            }
        }
        return null;
    }

    /**
     * Walks up from the runtime class until some class declares the named field, so private fields
     * of superclasses can be read. If no class declares it, cls becomes null after Object and the
     * next getDeclaredFields call throws NullPointerException.
     */
    static Object field(Object object, String name) throws Exception {
        Class<?> cls = object.getClass();
        while (!Arrays.stream(cls.getDeclaredFields()).anyMatch(f -> f.getName().equals(name))) {
            cls = cls.getSuperclass();
        }
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Any visibility other than VISIBLE, whether INVISIBLE or GONE, reads as null, which tests use
     * to assert that a label is hidden.
     */
    static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void episodeDetailsShowTheItemFromTheDatabase() throws Exception {
        ChannelActivity videos = openChannel("Videos");
        contextMenu(videos, "Welcome video", 17);
        EpisodeShowActivity details = (EpisodeShowActivity) launch(settle(3000));
        idle(500);

        assertEquals("Welcome video", text(details, R.id.mediumheader));
        assertEquals("A free video.", text(details, R.id.episodedescription));
        assertNotNull(text(details, R.id.published));
        assertNull(text(details, R.id.ppv)); // Free: no label
        assertEquals(View.VISIBLE, details.findViewById(R.id.playbutton).getVisibility());
        // The list is read only after the click and an idle, so whatever the click posts has
        // already run.
        details.findViewById(R.id.supportingitems_button).performClick();
        idle(200);
        assertEquals(Arrays.asList("Show notes"), texts(details.findViewById(R.id.supportingitems_list)));
    }

    @Test
    public void freeVideoStreamsTheHlsUrlAndPostsItsStop() throws Exception {
        // Registered before the tap so the player can prepare the master playlist as a 600000 ms
        // medium.
        media("hls/master.m3u8", 600000);
        ChannelActivity videos = openChannel("Videos");
        tap(videos, "Welcome video");
        // Builds the player from the Intent the tap started and sets it up through resume. The
        // controller is kept so the test can later drive pause, stop and destroy.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, settle(5000)).setup();
        VideoActivity video = player.get();
        // The surface is raised before checking isPlaying, as the window would do after resume.
        surfaceUp(video);
        settle(2000);
        assertTrue(VideoActivity.videoView.isPlaying());
        // 95 s of looper time advances the shadow player, so the stop must report a position of at
        // least 95.
        play(95);
        settle(1500);

        // Back finishes the activity. The controller then runs the pause, stop and destroy that
        // finishing brings, which leads to the stop posts read below.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(video.isFinishing());
        player.pause().stop().destroy();
        // The view's own pause reports the released player (no position); the saved bookmark follows with it.
        Map<String, String> stop = post("stop");
        assertEquals("demo-video-free", stop.get("slug"));
        assertEquals("video", stop.get("type"));
        assertEquals(files() + "hls/master.m3u8", stop.get("url"));
        // The 600000 ms given to media reads back as "600", so length is posted in seconds.
        assertEquals("600", stop.get("length"));
        assertTrue(Integer.parseInt(stop.get("position")) >= 95);
    }

    @Test
    public void freeAudioPlaysInTheBackgroundWithItsNotificationAndPostsItsStop() throws Exception {
        media("hls/master.m3u8", 1200000);
        ChannelActivity audio = openChannel("Audio");
        tap(audio, "Free podcast");
        assertNull(settle(3000)); // no screen opens
        PlayerManagerService player = Zenveria.getOrStartPlayerService(false);
        assertTrue(player.isPlaying());
        // Reads the service's private MediaPlayer by reflection to confirm that its data source is
        // the HLS URL registered with media.
        assertEquals(DataSource.toDataSource(files() + "hls/master.m3u8"),
                shadowOf((MediaPlayer) field(player, "player")).getDataSource());
        // The service runs in the foreground, and the ticker of its last foreground notification
        // names the episode.
        Notification playing = shadowOf(player).getLastForegroundNotification();
        assertEquals("Playing Free podcast", playing.tickerText.toString());

        play(40);
        settle(3000); // the app's poll takes the position
        View nowPlaying = audio.findViewById(R.id.mediacontroller);
        assertTrue(texts(nowPlaying).contains("Free podcast"));
        // Pausing from the channel's now-playing bar yields the stop post. The 1200000 ms length
        // reads back as "1200".
        nowPlaying.findViewById(R.id.pause).performClick();
        Map<String, String> stop = post("stop");
        assertEquals("demo-audio-free", stop.get("slug"));
        assertEquals("audio", stop.get("type"));
        assertEquals("1200", stop.get("length"));
        assertTrue(stop.toString(), Integer.parseInt(stop.get("position")) >= 40);
        assertTrue(!player.isPlaying());

        // An error that comes after the episode has ended is still told, as one of the media file.
        player.finishEpisode(player.getEpisode());
        player.onPlaybackError("Unknown error.");
        // The dialog may come later, so waitFor polls the latest dialog's text for up to 3 s.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).contains("An error occurred during playback of the media file. Please try downloading the media first."), 3000));
    }

    @Test
    public void aLongPressOnTheNowPlayingTitleShowsThePlayingEpisodeInTheOpenDetails() throws Exception {
        media("hls/master.m3u8", 1200000);
        ChannelActivity audio = openChannel("Audio");
        tap(audio, "Free podcast");
        // Waits until the service really plays, so the details screen's now-playing bar has a
        // playing episode.
        playing();
        // Details of the free video open while the podcast plays. The long press on the bar's
        // title must switch that same screen to the playing episode, seen as its header changing.
        EpisodeShowActivity details = (EpisodeShowActivity) launch(EpisodeShowActivity.newIntent(app(), "demo",
                "demo-video-free", "app_context_system", null, false));
        idle(500);
        assertEquals("Welcome video", text(details, R.id.mediumheader));
        details.findViewById(R.id.mediacontroller).findViewById(R.id.episodetitle).performLongClick();
        assertTrue(waitFor(() -> "Free podcast".equals(text(details, R.id.mediumheader)), 5000));
    }

    @Test
    public void aStreamThatEndsEarlyIsPlayedAgainLaterWithoutHoldingTheMainThread() throws Exception {
        media("hls/master.m3u8", 1200000);
        ChannelActivity audio = openChannel("Audio");
        tap(audio, "Free podcast");
        PlayerManagerService player = playing();
        play(40);
        // The private playerThread is read before the completion so that a later start shows up as
        // a different object.
        Object firstThread = field(player, "playerThread");
        player.onCompletion((MediaPlayer) field(player, "player")); // the stream ends at 40 s of 1200, online
        assertSame(firstThread, field(player, "playerThread")); // no new start yet: the callback returned at once
        // Three seconds of looper time let the delayed restart run. A new playerThread with the
        // same slug shows the episode was started again.
        play(3);
        assertNotSame(firstThread, field(player, "playerThread"));
        assertEquals("demo-audio-free", playing().getEpisode().slug);
    }

    @Test
    public void offlineAnItemWithoutACompleteCopyDoesNotStream() throws Exception {
        ChannelActivity videos = openChannel("Videos");
        // Clearing the active network makes the app see itself as offline before the tap.
        shadowOf(Zenveria.connectivityManager).setActiveNetworkInfo(null);
        tap(videos, "Welcome video");
        // No Intent follows the tap, and the toast and the stopped player show that the stream was
        // refused.
        assertNull(settle(2000));
        assertEquals("Streaming is not allowed in offline mode", ShadowToast.getTextOfLatestToast());
        assertTrue(!Zenveria.isPlayerRunning());
    }

    @Test
    public void detailsOfAPaidItemSayPurchaseRequiredAndCloseWhenTheirUserIsGone() throws Exception {
        openChannel("Videos");
        EpisodeShowActivity paid = (EpisodeShowActivity) launch(EpisodeShowActivity.newIntent(app(), "demo",
                "demo-video-show", "app_context_system", null, false));
        assertEquals("Purchase Required", text(paid, R.id.ppv));
        // The same episode asked for under a user id that does not exist makes the details screen
        // finish at once.
        EpisodeShowActivity noUser = (EpisodeShowActivity) launch(EpisodeShowActivity.newIntent(app(), "demo",
                "demo-video-show", "nobody", "Nobody", false));
        assertTrue(noUser.isFinishing());
    }

    @Test
    public void aPaidItemWithNoUserShowsMustPurchaseAndPlaysNothing() throws Exception {
        ChannelActivity videos = openChannel("Videos");
        tap(videos, "Season pass video");
        assertNull(settle(2000));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MustPurchaseDialog && dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("This item must be purchased from Zenveria Demo."));
        assertTrue(!Zenveria.isPlayerRunning());
        // Beyond the player not running, no service start was requested at all.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void aBindingRequiredItemOpensTheBindingsScreen() throws Exception {
        ChannelActivity audio = openChannel("Audio");
        tap(audio, "Members podcast");

        // The bindings screen is started for a result with request code 1 and the episode slug as
        // an extra, so its answer comes back to the channel.
        ShadowActivity.IntentForResult bindings = shadowOf(audio).getNextStartedActivityForResult();
        assertEquals(ContentSourcesBindingsActivity.class.getName(), bindings.intent.getComponent().getClassName());
        assertEquals(1, bindings.requestCode);
        assertEquals("demo-audio-binding", bindings.intent.getStringExtra("episode"));
        assertTrue(!Zenveria.isPlayerRunning());
    }

    @Test
    public void aBookmarkedEpisodeOffersToResumeAndResumesThere() throws Exception {
        // Adds to the server an audio episode with a bookmark of 90, whose media is the same HLS
        // file registered below.
        server.addItem("demo-audio", "<episode slug=\"demo-audio-bookmarked\" title=\"Bookmarked podcast\" mediaType=\"Audio\""
                + " ppvModel=\"Free\" bookmark=\"90\" url=\"" + files() + "hls/master.m3u8\" created=\"2024-05-07T10:00:00.000Z\">"
                + "<media url=\"" + files() + "hls/master.m3u8\" containerType=\"HLS\" bitRate=\"64\"/></episode>");
        media("hls/master.m3u8", 1200000);
        ChannelActivity audio = openChannel("Audio");
        // The stand-in's bookmark lands on the item's entry once the item is in the database, on a later sync.
        for (int sync = 0; sync < 3 && bookmarkOf("demo-audio-bookmarked") != 90000; sync++) {
            audio.onRefresh();
            // bookmarkOf reads milliseconds, so the XML's 90 shows up as 90000. The loop makes up
            // to three refreshes and waits up to 10 s after each.
            waitFor(() -> bookmarkOf("demo-audio-bookmarked") == 90000, 10000);
        }
        assertTrue(bookmarkOf("demo-audio-bookmarked") == 90000);
        tap(audio, "Free podcast"); // the player is there, idle, when the bookmarked one is chosen
        playing();
        settle(1500);
        // The first podcast is paused and the test waits until it stops, so the bookmarked tap
        // meets an idle player.
        audio.findViewById(R.id.mediacontroller).findViewById(R.id.pause).performClick();
        assertTrue(waitFor(() -> !Zenveria.requirePlayerService().isPlaying(), 3000));
        tap(audio, "Bookmarked podcast");
        settle(500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResumeDialog && dialog.isShowing());
        // 90000 ms is 90 s, shown as 01:30 in the resume question.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Resume from 01:30?"));
        dialog.findViewById(R.id.button_yes).performClick();
        PlayerManagerService player = playing();
        assertEquals("demo-audio-bookmarked", player.getEpisode().slug);
        assertTrue(waitFor(() -> player.getPosition() >= 90000, 3000)); // the seek follows the start
    }

    /** Settles until the condition holds; false if it did not within millis. */
    static boolean waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    /** The player service once it plays. */
    static PlayerManagerService playing() throws Exception {
        // && short-circuits, so requirePlayerService is only reached once isPlayerRunning reports
        // a service.
        assertTrue(waitFor(() -> Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().isPlaying(), 5000));
        return Zenveria.requirePlayerService();
    }

    static int bookmarkOf(String slug) {
        // Looks the episode up by slug with the channel and context ids used throughout this
        // class. The episode is cast to Asset to find its cache entry. A missing episode or entry
        // reads as 0, the same as a zero bookmark.
        Episode episode = Zenveria.getDatabase().findEpisode(ItemId.ofSlugs(slug, "demo", "app_context_system"));
        MediaEntry entry = episode == null ? null : MediaCacheManager.findEntry((Asset) episode);
        return entry == null ? 0 : entry.getBookmark();
    }

    static int pendingPosts() {
        // Counts the rows queryExperienced returns, which the tests treat as posts still waiting
        // to be sent. The cursor is closed in finally even if getCount throws.
        Cursor pending = Zenveria.getDatabase().queryExperienced();
        try {
            return pending.getCount();
        } finally {
            pending.close();
        }
    }

    /**
     * Static, so the count grows across calls and each press gets a later time stamp.
     */
    static long presses;

    /**
     * Down and event times are both the current time plus 1000 ms times the press count, so the
     * third press lies 3 s ahead.
     */
    static void mediaButton() {
        long now = System.currentTimeMillis() + 1000 * ++presses; // not a bounce of the last press
        // An ordered broadcast with no receiver permission, carrying only a play/pause key-down
        // event.
        app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)), null);
    }

    @Test
    public void aCallAndTheHeadsetButtonPauseAndResumeTheAudio() throws Exception {
        media("hls/master.m3u8", 1200000);
        ChannelActivity audio = openChannel("Audio");
        tap(audio, "Free podcast");
        PlayerManagerService player = playing();

        ShadowTelephonyManager phone = shadowOf(Zenveria.telephonyManager);
        // A ringing call must pause playback, and returning to idle must resume it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(waitFor(() -> !player.isPlaying(), 3000));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(waitFor(player::isPlaying, 5000));

        mediaButton(); // headset control is off by default
        settle(1000);
        assertTrue(player.isPlaying());
        // commit writes the preference before returning, so the next press sees headset control
        // on. Each later press then toggles between pause and play.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_key_enableheadsetcontrol", true).commit();
        mediaButton();
        assertTrue(waitFor(() -> !player.isPlaying(), 3000));
        mediaButton();
        assertTrue(waitFor(player::isPlaying, 5000));
    }

    @Test
    public void aPostThatIsNotSentIsKeptAndSentOnTheNextStart() throws Exception {
        media("hls/master.m3u8", 1200000);
        ChannelActivity audio = openChannel("Audio");
        tap(audio, "Free podcast");
        PlayerManagerService player = playing();
        play(40);
        settle(3000); // the app's poll takes the position

        Zenveria.lastSyncTime -= 3600000; // an hour later the session has lapsed: no post is sent
        audio.findViewById(R.id.mediacontroller).findViewById(R.id.pause).performClick();
        assertTrue(waitFor(() -> !player.isPlaying(), 3000));
        // The unsent stop is kept as one pending row, and post("stop") then confirms that the
        // server received nothing.
        assertTrue(waitFor(() -> pendingPosts() == 1, 5000)); // it is kept
        assertNull(post("stop"));

        // A fresh start sends the kept post, after which no row is pending.
        startApp();
        Map<String, String> stop = post("stop");
        assertTrue(waitFor(() -> pendingPosts() == 0, 5000));
        assertEquals("demo-audio-free", stop.get("slug"));
        assertTrue(stop.toString(), Integer.parseInt(stop.get("position")) >= 40);
    }

    @Test
    public void detailsOfAnItemNotInTheDatabaseShowWhatGetEpisodeInfoGives() throws Exception {
        // This episode names a supporting item that the server gets only after the channel has
        // synced.
        server.addItem("demo-videos", "<episode slug=\"demo-video-extras\" title=\"Behind the scenes\" mediaType=\"Video\""
                + " ppvModel=\"Free\" url=\"" + files() + "media/video.mp4\" created=\"2024-05-08T10:00:00.000Z\">"
                + "<media url=\"" + files() + "media/video.mp4\" containerType=\"MP4\" bitRate=\"400\"/>"
                + "<supportingItem slug=\"demo-video-bonus\" itemType=\"episode\" title=\"Bonus\"/></episode>");
        ChannelActivity videos = openChannel("Videos");
        // Published after this device's sync: the server has it, the database not.
        server.addItem("demo-series", "<episode slug=\"demo-video-bonus\" title=\"Bonus scenes\" mediaType=\"Video\""
                + " ppvModel=\"Episode\" price=\"0.99\" url=\"" + files() + "media/video.mp4\" created=\"2024-05-08T10:00:00.000Z\">"
                + "<media url=\"" + files() + "media/video.mp4\" containerType=\"MP4\" bitRate=\"400\"/></episode>");
        contextMenu(videos, "Behind the scenes", 17);
        EpisodeShowActivity details = (EpisodeShowActivity) launch(settle(3000));
        idle(500);
        details.findViewById(R.id.supportingitems_button).performClick();
        idle(200);
        ((android.view.ViewGroup) details.findViewById(R.id.supportingitems_list)).getChildAt(0).performClick();

        // With no database row for the bonus, its details come from GetEpisodeInfo. The assertions
        // check the fetched title and purchase label, and that the row is still not stored.
        EpisodeShowActivity fetched = (EpisodeShowActivity) launch(settle(3000));
        idle(1500);
        assertTrue(server.getRequests().contains("API Zenveria.Episodes.GetEpisodeInfo"));
        assertNull(Zenveria.getDatabase().findEpisode(ItemId.ofSlugs("demo-video-bonus", "demo", "app_context_system")));
        assertEquals("Bonus scenes", text(fetched, R.id.mediumheader));
        assertEquals("Purchase Required", text(fetched, R.id.ppv));
    }

    @Test
    public void anItemOfAPinUserAsksForThePinFirstAndPlaysOnceItIsGiven() throws Exception {
        Activity bindings = startApp("PINCO"); // link a user, with a PIN
        ((TextView) bindings.findViewById(R.id.username)).setText("dora");
        ((TextView) bindings.findViewById(R.id.password)).setText("dora-pass");
        ((TextView) bindings.findViewById(R.id.pin)).setText("4444");
        bindings.findViewById(R.id.btn_login).performClick();
        // Logging in leads to the root channel; the Kids channel is then opened from it by a tap.
        ChannelActivity root = (ChannelActivity) launch(settle(5000));
        idle(1500);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof PinLoginDialog)); // her channels open without the PIN
        root.onItemClick(null, null, indexOf(root, "Kids"), 0);
        ChannelActivity kids = (ChannelActivity) launch(settle(5000));
        idle(1500);
        tap(kids, "Cartoon");
        // Tapping the PIN user's item starts nothing and shows the PIN dialog instead.
        assertNull(settle(1000));

        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(texts(pin.getWindow().getDecorView()).contains("Please enter your PIN for dora user:"));
        ((TextView) pin.findViewById(R.id.pin)).setText("9999");
        pin.findViewById(R.id.btn_login).performClick();
        settle(2000);
        // A wrong PIN keeps the dialog open and shows the invalid-auth message.
        assertTrue(pin.isShowing());
        assertTrue(texts(pin.getWindow().getDecorView()).contains(app().getString(R.string.err_invalid_auth)));
        ((TextView) pin.findViewById(R.id.pin)).setText("4444");
        pin.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> !pin.isShowing(), 5000));
        // The right PIN only closes the dialog, so a second tap is needed to start the
        // VideoActivity with the cartoon's slug.
        assertNull(shadowOf(app()).getNextStartedActivity());

        tap(kids, "Cartoon");
        Intent video = settle(3000);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("pinco-cartoon", video.getStringExtra("slug"));
    }

    @Test
    public void aDownloadedHlsVideoPlaysThroughTheAppsOwnStreamingServer() throws Exception {
        // Registers free space on external storage for ShadowStatFs, so the download has room to
        // store its files.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        server.addItem("demo-videos", "<episode slug=\"demo-video-hls\" title=\"Live recording\" mediaType=\"Video\""
                + " ppvModel=\"Free\" url=\"" + files() + "hls/master.m3u8\"><media url=\"" + files() + "hls/master.m3u8\""
                + " containerType=\"HLS\" bitRate=\"800\" width=\"640\" height=\"360\"/></episode>");
        ChannelActivity videos = openChannel("Videos");
        contextMenu(videos, "Live recording", 29); // download
        // Waits up to 15 s for the entry to reach SUCCEEDED, then records how many requests the
        // server has seen, so later requests can be told apart.
        assertTrue(waitFor(() -> downloaded("demo-video-hls"), 15000));
        int requests = server.getRequests().size();

        tap(videos, "Live recording");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, settle(5000)).setup().get();
        // The path given to the video view is read by reflection and must point at the app's own
        // local server.
        String url = (String) field(VideoActivity.videoView, "videoPath");
        assertTrue(url, url.startsWith("http://127.0.0.143:"));
        // The shadow player needs media info for this local URL, which can only be registered once
        // the URL is known, here as 20 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        surfaceUp(video);
        settle(1000);
        assertTrue(VideoActivity.videoView.isPlaying());

        // The cached playlists, the segments and the key (stored encrypted) come from the app's own server.
        URL variant = new URL(new URL(url), uris(get(new URL(url))).get(0));
        List<String> parts = uris(get(variant)); // the key, then the segments
        assertEquals(3, parts.size());
        // Each part fetched from the local server must equal, byte for byte, the file the test
        // server serves from stubs/server/data/files.
        assertArrayEquals(stored("hls/key.bin"), get(new URL(variant, parts.get(0))));
        assertArrayEquals(stored("hls/high-0.ts"), get(new URL(variant, parts.get(1))));
        assertArrayEquals(stored("hls/high-1.ts"), get(new URL(variant, parts.get(2))));
        // Only requests made after the download are checked, and none may be an HLS GET, so
        // playback used the local copy.
        assertTrue(server.getRequests().subList(requests, server.getRequests().size()).stream()
                .noneMatch(request -> request.startsWith("GET hls"))); // nothing of it from the backend
    }

    /** The URIs a playlist names, in order: keys and media lines. */
    static List<String> uris(byte[] playlist) throws Exception {
        List<String> uris = new java.util.ArrayList<>();
        for (String line : new String(playlist, "UTF-8").split("\n")) {
            if (line.startsWith("#EXT-X-KEY")) {
                uris.add(line.replaceAll(".*URI=\"([^\"]*)\".*", "$1"));
            } else if (!line.startsWith("#") && !line.trim().isEmpty()) {
                uris.add(line.trim());
            }
        }
        return uris;
    }

    /**
     * A download counts as done only when its entry has SUCCEEDED status; a missing entry reads as
     * not downloaded.
     */
    static boolean downloaded(String slug) {
        MediaEntry entry = Zenveria.getInstance().getDownloader().findEntry(ItemId.ofSlugs(slug, "demo", "app_context_system"));
        return entry != null && entry.hasStatus(MediaEntry.DownloadStatus.SUCCEEDED);
    }

    /**
     * The path is relative to the working directory the tests run in.
     */
    static byte[] stored(String path) throws Exception {
        return java.nio.file.Files.readAllBytes(new java.io.File("stubs/server/data/files/" + path).toPath());
    }

    /**
     * Reads the whole response into memory, stops at the end of the stream, and closes the stream
     * through try-with-resources.
     */
    static byte[] get(URL url) throws Exception {
        try (java.io.InputStream in = url.openStream()) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
