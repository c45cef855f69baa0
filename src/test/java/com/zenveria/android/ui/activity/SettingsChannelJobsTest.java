/*
 * Robolectric tests that drive the channel browser and the settings screens through the
 * activities' own callbacks (onItemClick, onContextItemSelected, onOptionsItemSelected, preference
 * clicks) and then check the effects: download status in the downloader, requests logged by the
 * test server, started intents, toasts and list rows. Static helpers build context menus and menu
 * items that carry an AdapterContextMenuInfo position, read option titles, open sub-channels and
 * the notifications list, and replay the Android lifecycle around the settings screen. Loading and
 * network work finish asynchronously, so most steps are followed by idle or runServices. States
 * that take a variable time are awaited by polling loops that stop at a deadline. Each download
 * test adds a video under its own slug, so its status is read from a fresh entry.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.LogEmailSender;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.video.escomedytv.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenveria.android.preferences.SettingsJobsTest.click;
import static com.zenveria.android.preferences.SettingsJobsTest.openSettings;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The settings jobs that run from the browser: Wi-Fi only downloads and the browse model, e-mail notifications
 * and their list, favourites and sharing by e-mail.
 */
public class SettingsChannelJobsTest extends AppTestCase {

    /**
     * Menu item ids of the activities' menus. contextItem and RoboMenuItem pass them to the
     * selection callbacks, and title looks them up with findItem, so an id that does not match
     * makes a lookup return null.
     */
    private static final int EPISODE_MENU_OPTIONS = 12, INFO = 17, EPISODE_OPTIONS = 22, SHARE = 26, DOWNLOAD = 29, FOLDER_NOTIFICATION = 33, ROOT_NOTIFICATION = 34;

    /**
     * Scans the adapter linearly, and with duplicate titles the first match wins. A missing title
     * throws an AssertionError that names the title, rather than letting a bad index fail later.
     */
    static int position(ChannelActivity channel, String title) {
        for (int i = 0; i < channel.itemsAdapter.getCount(); i++) {
            if (title.equals(channel.itemsAdapter.getItemAt(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no item " + title);
    }

    static ChannelActivity open(ChannelActivity channel, String title) throws Exception {
        // The view and id are null and 0, so this works only while the activity reads nothing but
        // the position.
        channel.onItemClick(null, null, position(channel, title), 0);
        ChannelActivity next = (ChannelActivity) launch(settle(5000));
        // The extra second lets the new channel's first loading work run before callers look up
        // its items.
        idle(1000);
        return next;
    }

    /** The long-press menu of the cell at position, as the activity builds it. */
    static ContextMenuBuilder contextMenu(ChannelActivity channel, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(channel);
        // The same value is passed as both position and id, and the target view is null, so the
        // activity must build its menu from the position in the info.
        channel.onCreateContextMenu(menu, null, new AdapterContextMenuInfo(null, position, position));
        return menu;
    }

    /** A choice in that menu, as the menu hands it to the activity. */
    static MenuItem contextItem(int id, int position) {
        // The info is captured once, so every getMenuInfo call returns the same position, just as
        // a real long-press choice hands it to onContextItemSelected.
        final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    static String title(ContextMenuBuilder menu, int id) {
        MenuItem item = menu.findItem(id);
        // Returns null when the menu lacks the item, which lets tests assert that an option is
        // hidden.
        return item == null ? null : item.getTitle().toString();
    }


    static DownloadStatus status(String slug) {
        // The id is built from the slug plus the fixed "demo" and "app_context_system" slugs. The
        // result is null when the downloader has no entry, for example before any download was
        // requested.
        MediaEntry entry = Zenveria.getInstance().getDownloader().findEntry(ItemId.ofSlugs(slug, "demo", "app_context_system"));
        return entry == null ? null : entry.getDownloadStatus();
    }

    /** The rows of Settings → Notifications, once the list has loaded. */
    static ListView subscribedChannels(ChannelActivity channel) throws Exception {
        PreferencesActivity prefs = openSettings(channel);
        click(prefs, "pref_key_notifications");
        // Clicking the notifications preference starts the list activity, which is launched and
        // idled so its rows can load from the server.
        NotificationSubscribedChannelsActivity list = (NotificationSubscribedChannelsActivity) launch(settle(2000));
        idle(2000);
        ListView view = list.findViewById(android.R.id.list);
        // A ListView's children exist only after they are laid out, so populateItems fills them
        // before callers read rows.
        shadowOf(view).populateItems();
        return view;
    }

    static View row(ListView list, String title) {
        // Populated again on every call, so rows reflect adapter changes made since the last call,
        // such as a removal.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    /** A video of its own in the DEMO source's Videos (the downloader keeps its entries in statics across tests). */
    void addVideo(String slug, String title) throws Exception {
        // Points at the test server's own file, so a download fetches real bytes over the local
        // connection.
        String url = "http://127.0.0.1:" + server.getPort() + "/files/media/video.mp4";
        // The slug and title are pasted into XML attributes unescaped, so they must not contain
        // quotes, ampersands or angle brackets.
        server.addItem("demo-videos", "<episode slug=\"" + slug + "\" title=\"" + title + "\" mediaType=\"Video\""
                + " ppvModel=\"Free\" url=\"" + url + "\"><media url=\"" + url + "\" containerType=\"MP4\""
                + " bitRate=\"400\" width=\"320\" height=\"240\"/></episode>");
    }

    @Test
    public void untickingWifiOnlyRestartsTheWaitingDownload() throws Exception {
        // Registers block counts for external storage so that free-space checks before a download
        // find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        addVideo("settings-wifi", "Wifi video");
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        PreferencesActivity prefs = openSettings(videos);
        // The first click ticks Wi-Fi-only. Under the test, a download requested after this waits
        // without fetching the media.
        click(prefs, "pref_key_wifidownload");
        runServices(1000);

        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Wifi video")));
        runServices(3000);
        // Still REQUESTING, and the server saw no media GET, so the Wi-Fi rule is holding the
        // download back.
        assertEquals(DownloadStatus.REQUESTING, status("settings-wifi"));
        assertEquals(Arrays.asList(), requests("GET media"));

        // Unticking must restart the waiting download. The loop runs services in 200 ms steps for
        // up to 15 s, until the status is SUCCEEDED.
        click(prefs, "pref_key_wifidownload");
        long end = System.currentTimeMillis() + 15000;
        while (status("settings-wifi") != DownloadStatus.SUCCEEDED && System.currentTimeMillis() < end) {
            runServices(200);
        }
        assertEquals(DownloadStatus.SUCCEEDED, status("settings-wifi"));
    }

    /** Settings → Display → the browse model set to value in its dialog, then Back: the lifecycle steps Android runs. */
    static void chooseBrowseModel(ChannelActivity channel, String value) throws Exception {
        PreferencesActivity prefs = openSettings(channel);
        // The activity's lifecycle methods are called directly, because settings opening on top
        // would otherwise not pause and stop the channel below.
        ActivityReflector below = reflector(ActivityReflector.class, channel);
        below.performPause();
        below.performStop(true, "settings");
        click(prefs, "browse_model");
        ListPreference browseModel = (ListPreference) prefs.findPreference("browse_model");
        ListView choices = ((AlertDialog) browseModel.getDialog()).getListView();
        long end = System.currentTimeMillis() + 10000;
        // The dialog's list is clicked only once it is attached to a window. Both waits share one
        // 10 s deadline.
        while (!choices.isAttachedToWindow() && System.currentTimeMillis() < end) {
            idle(50);
        }
        // findIndexOfValue gives -1 for an unknown value, so value must be one of the preference's
        // entry values.
        choices.performItemClick(null, browseModel.findIndexOfValue(value), 0);
        while (browseModel.getDialog() != null && System.currentTimeMillis() < end) {
            idle(50);
        }
        // After Back, the steps follow Android's order: pause the top screen, restart and resume
        // the channel, then stop and destroy settings. The channel's restart and resume are where
        // the test expects the new browse model to apply.
        prefs.onBackPressed();
        ActivityReflector top = reflector(ActivityReflector.class, prefs);
        top.performPause();
        below.performRestart(true);
        below.performResume(false, "back");
        top.performStop(true, "back");
        top.performDestroy();
    }

    /** The channel's browse widget of the id, once the browser shows it. */
    static View shown(ChannelActivity channel, int id) throws Exception {
        // Returns null if the view never appears within 10 s, so an instanceof assertion on the
        // result then fails.
        long end = System.currentTimeMillis() + 10000;
        while (channel.findViewById(id) == null && System.currentTimeMillis() < end) {
            idle(100);
        }
        return channel.findViewById(id);
    }

    @Test
    public void theBrowseModelChosenInSettingsShowsTheChannelAsAListOrAGrid() throws Exception {
        ChannelActivity root = (ChannelActivity) startApp("DEMO");
        // Before any choice, the DEMO root shows a grid.
        assertTrue(shown(root, R.id.grid) instanceof GridView);
        chooseBrowseModel(root, "list");
        assertTrue(shown(root, R.id.list) instanceof ListView);
        // The previous widget must be gone, not just hidden behind the new one.
        assertNull(root.findViewById(R.id.grid));
        chooseBrowseModel(root, "grid");
        assertTrue(shown(root, R.id.grid) instanceof GridView);
        assertNull(root.findViewById(R.id.list));
    }

    @Test
    public void sendLogMailsTheZippedLogOfTheDownloads() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        addVideo("settings-log", "Logged video");
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        videos.onContextItemSelected(contextItem(DOWNLOAD, position(videos, "Logged video")));
        long end = System.currentTimeMillis() + 15000;
        // The log is polled in 200 ms steps for up to 15 s, until it records the download's title,
        // so the zipped log has something to check.
        while (!LogEmailSender.getLogText().contains("title=Logged video") && System.currentTimeMillis() < end) {
            runServices(200);
        }

        click(openSettings(videos), "pref_key_send_log");
        // Send Log starts a chooser that wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        // The stream URI's path is read as a local file path to open the attachment.
        File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The first zip entry must be log.txt. Its bytes are read in 4096-byte chunks until
            // read returns -1.
            assertEquals("log.txt", in.getNextEntry().getName());
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                text.write(buf, 0, n);
            }
            assertTrue(text.toString(), text.toString().contains("type=download"));
            assertTrue(text.toString(), text.toString().contains("title=Logged video"));
        }
    }

    @Test
    public void emailNotificationsOnAFolderAndTheRootAreListedAndRemoved() throws Exception {
        ChannelActivity root = (ChannelActivity) startApp();
        int videos = position(root, "Videos");
        // The folder starts unsubscribed, so its option offers to enable.
        assertEquals("Enable email notifications", title(contextMenu(root, videos), FOLDER_NOTIFICATION));

        // The folder is subscribed through its context menu and the root through the options menu,
        // giving two AddNotification requests.
        root.onContextItemSelected(contextItem(FOLDER_NOTIFICATION, videos));
        root.onOptionsItemSelected(new RoboMenuItem(ROOT_NOTIFICATION));
        idle(2000);
        assertEquals(2, requests("AddNotification").size());
        assertEquals("Disable email notifications", title(contextMenu(root, videos), FOLDER_NOTIFICATION));

        ListView list = subscribedChannels(root);
        // Two rows: the Videos folder and the root, listed as Home.
        assertEquals(2, list.getAdapter().getCount());
        row(list, "Home").findViewById(R.id.remove).performClick();
        idle(1500);
        // Removing Home leaves only Videos and sends one RemoveNotification.
        assertEquals(Arrays.asList("Videos"), texts(list));
        assertEquals(1, requests("RemoveNotification").size());

        // The same context option on a subscribed folder now disables it. That makes a second
        // removal, and the menu goes back to offering enable.
        root.onContextItemSelected(contextItem(FOLDER_NOTIFICATION, videos));
        idle(1500);
        assertEquals(2, requests("RemoveNotification").size());
        assertEquals("Enable email notifications", title(contextMenu(root, videos), FOLDER_NOTIFICATION));
    }

    @Test
    public void aFailedRemovePutsTheRowBack() throws Exception {
        ChannelActivity root = (ChannelActivity) startApp();
        root.onContextItemSelected(contextItem(FOLDER_NOTIFICATION, position(root, "Videos")));
        idle(1500);
        ListView list = subscribedChannels(root);

        // With the server stopped, the removal request cannot succeed.
        server.stop();
        row(list, "Videos").findViewById(R.id.remove).performClick();
        // The row disappears at once, before the request's result arrives.
        assertEquals(0, list.getAdapter().getCount());
        idle(3000);
        // Once the request fails, the row is put back and a toast reports the failure.
        assertEquals(Arrays.asList("Videos"), texts(list));
        assertEquals("Could not disable notifications.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareByEmailSendsTheItemsLinkWhereSharingIsAllowed() throws Exception {
        ChannelActivity videos = open((ChannelActivity) startApp(), "Videos");
        int welcome = position(videos, "Welcome video");
        // The share option is absent for the season pass video and present for the welcome video.
        assertNull(title(contextMenu(videos, position(videos, "Season pass video")), SHARE));
        assertNotNull(title(contextMenu(videos, welcome), SHARE));

        videos.onContextItemSelected(contextItem(SHARE, welcome));
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Welcome video", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must hold the title, a colon and the media URL on the test server.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).contains("Welcome video: http://127.0.0.1:" + server.getPort() + "/files/media/video.mp4"));
    }

    /** The CLUB source browsed by everyone (system context), after its accounts Amy and Bob were linked. */
    static ChannelActivity clubWithLinkedAccounts() throws Exception {
        return linkAccounts((ChannelActivity) startApp("CLUB"));
    }

    static ChannelActivity linkAccounts(ChannelActivity root) throws Exception {
        // Binds both accounts, then reloads the CLUB show's users so that its menus and account
        // chooser see them.
        Zenveria.getConnectionHelper().bindUser("club", "amy", "amy-pass", null);
        Zenveria.getConnectionHelper().bindUser("club", "bob", "bob-pass", null);
        Zenveria.getContentSources().findShow("club").reloadUsers();
        return root;
    }

    /** The channel of an account, as the account chooser opens it. */
    static ChannelActivity channelOf(ChannelActivity from, String account, String name) throws Exception {
        // Opens the root channel under the account's slug, as the account chooser would.
        ChannelActivity channel = (ChannelActivity) launch(ChannelActivity.createIntentWithUser(from,
                ChannelId.ofSlugs("__root__", "club", account), name));
        // Waits up to 25 × 200 ms = 5 s for items, and returns the channel even if it is still
        // empty.
        for (int i = 0; i < 25 && channel.itemsAdapter.getCount() == 0; i++) {
            idle(200);
        }
        return channel;
    }

    /** Long press on the episode, then the button of the episode options dialog. */
    static Dialog episodeOptions(ChannelActivity channel, String title) throws Exception {
        channel.onContextItemSelected(contextItem(EPISODE_OPTIONS, position(channel, title)));
        idle(300);
        // The options dialog is taken as the latest dialog shown, so no other dialog may open in
        // between.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void favouriteAddedForAChosenAccountThenRemoved() throws Exception {
        ChannelActivity everyone = clubWithLinkedAccounts();
        // With linked accounts, the long-press option reads "Add".
        assertEquals("Add", title(contextMenu(everyone, position(everyone, "Club talk")), EPISODE_OPTIONS));
        Dialog add = episodeOptions(everyone, "Club talk");
        Spinner accounts = add.findViewById(R.id.add_to_users);
        // Bob is the second account in the spinner, at index 1, and is chosen before confirming.
        assertEquals("Bob", accounts.getAdapter().getItem(1));
        accounts.setSelection(1);
        add.findViewById(R.id.addadd).performClick();
        idle(1500);
        assertEquals("Added for Bob.", ShadowToast.getTextOfLatestToast());
        // Exactly one subscribe call reached the server.
        assertEquals(Arrays.asList("API Zenveria.Subscriptions.Subscribe"), requests("Subscriptions"));

        ChannelActivity bob = channelOf(everyone, "bob", "Bob");
        // The info option on Bob's channel opens the episode screen, which is launched and idled
        // to load.
        bob.onContextItemSelected(contextItem(INFO, position(bob, "Club talk")));
        EpisodeShowActivity episode = (EpisodeShowActivity) launch(settle(3000));
        idle(1000);
        RoboMenu menu = new RoboMenu(episode);
        episode.onCreateOptionsMenu(menu);
        // Both menu callbacks run, in Android's order, before the option's title is read.
        episode.onPrepareOptionsMenu(menu);
        assertEquals("Remove", menu.findItem(EPISODE_MENU_OPTIONS).getTitle().toString());
        // Broadcasts are cleared here, so index 0 below is the one sent by the removal.
        shadowOf(app()).clearBroadcastIntents();
        episode.onOptionsItemSelected(new RoboMenuItem(EPISODE_MENU_OPTIONS));
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.removeepisode).performClick();
        idle(1500);
        // The removal adds one unsubscribe call after the earlier subscribe.
        assertEquals(Arrays.asList("API Zenveria.Subscriptions.Subscribe", "API Zenveria.Subscriptions.Unsubscribe"),
                requests("Subscriptions"));
        assertEquals("com.zenveria.android.intent.ShowEpRemovedBroadcast",
                shadowOf(app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void favouritesNeedAccountsAndTheNetworkAndARemoveCanFail() throws Exception {
        ChannelActivity everyone = (ChannelActivity) startApp("CLUB");
        // Without linked accounts, the long press offers no favourite option.
        assertNull("no accounts", title(contextMenu(everyone, position(everyone, "Club talk")), EPISODE_OPTIONS));

        ChannelActivity amy = channelOf(linkAccounts(everyone), "amy", "Amy");
        // In Amy's channel, removing the episode fails, and a toast asks the user to check the
        // connection.
        episodeOptions(amy, "Club talk").findViewById(R.id.removeepisode).performClick();
        idle(1500);
        assertEquals("Could not remove the item. Check your internet connection.", ShadowToast.getTextOfLatestToast());

        // An OFFLINE status event hides the option again, even though accounts are linked.
        Zenveria.getInstance().publishEvent(new StatusEvent(StatusEvent.Status.OFFLINE));
        idle(500);
        assertNull("offline", title(contextMenu(amy, position(amy, "Club talk")), EPISODE_OPTIONS));
    }
}
