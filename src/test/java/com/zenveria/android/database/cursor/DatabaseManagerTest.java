package com.zenveria.android.database.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.net.xml.ChannelResponseParser;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.DeviceSettings.NotificationType;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.User;
import com.zenveria.android.postaction.Referrer;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The app's database through DatabaseManager, called as the app calls it (Zenveria's own database, opened by the
 * Application), with data as the backend stand-in sends it.
 */
public class DatabaseManagerTest extends AppTestCase {

    private static final String SYSTEM = "app_context_system";

    @Before
    public void freshNetworkState() {
        // A new process has no token yet and the connectivity service of its own context (Robolectric keeps
        // statics between tests, and AppLifecycleManager fetches it only once).
        Zenveria.lastSyncTime = -1L;
        Zenveria.connectivityManager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Waits until the database executor (DatabaseManager.execute) has run what was handed to it. */
    private static void drainDatabaseExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DatabaseManager.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Persists the elements of a GetChannel reply as ChannelSyncManager.storeSyncResult does. */
    private static List<AbstractElement> storeChannelReply(String reply, String channelSlug) {
        ChannelResponseParser handler = new ChannelResponseParser();
        handler.setNames(channelSlug, SYSTEM, "demo");
        List<AbstractElement> elements = handler.parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
        assertTrue(handler.isOk());
        for (AbstractElement element : elements) {
            element.persist();
        }
        for (DocumentFormat format : handler.getFormats()) {
            format.save();
        }
        return elements;
    }

    private static final String ROOT_REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"ok\">"
            + "<channel slug=\"__root__\" count=\"1\" versionHash=\"h0\"><metadata><title>Demo</title></metadata>"
            + "<channel slug=\"demo-videos\" count=\"3\" versionHash=\"h1\"><metadata><title>Videos</title></metadata>"
            + "</channel></channel></response>";

    private static final String VIDEOS_REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"ok\">"
            + "<channel slug=\"demo-videos\" count=\"3\" versionHash=\"h1\"><metadata><title>Videos</title></metadata>"
            + "<episode slug=\"demo-video-free\" title=\"Welcome video\" description=\"A free video.\" mediaType=\"Video\""
            + " ppvModel=\"Free\" url=\"http://127.0.0.1/files/media/video.mp4\" published=\"2024-05-01T10:00:00.000Z\""
            + " created=\"2024-05-01T10:00:00.000Z\" versionHash=\"e1\" isPurchased=\"false\" favoriteType=\"None\">"
            + "<media url=\"http://127.0.0.1/files/media/video.mp4\" containerType=\"MP4\" bitRate=\"400\"/></episode>"
            + "<episode slug=\"demo-video-show\" title=\"Season pass video\" mediaType=\"Video\" ppvModel=\"Show\""
            + " url=\"http://127.0.0.1/files/media/video.mp4\" published=\"2024-05-02T10:00:00.000Z\""
            + " created=\"2024-05-02T10:00:00.000Z\" versionHash=\"e2\" isPurchased=\"false\" favoriteType=\"None\"/>"
            + "<document slug=\"demo-doc-pdf\" title=\"User guide\" docType=\"pdf\" ppvModel=\"Free\""
            + " url=\"http://127.0.0.1/files/docs/guide.pdf\" created=\"2024-05-06T10:00:00.000Z\" versionHash=\"d1\""
            + " isPurchased=\"false\" favoriteType=\"None\"><format url=\"http://127.0.0.1/files/docs/guide.pdf\""
            + " docType=\"pdf\"/></document>"
            + "</channel></response>";

    @Test
    public void contentSourceWithUsersAndDeviceSettingsIsSavedAndReadBack() throws Exception {
        NetworkManager api = Zenveria.getConnectionHelper();
        // Bound first, so that the source's GetBoundUsers answers the user.
        assertEquals("jdoe", api.bindUser("acme", "jdoe", "acme-pass", null).accountName);
        ContentSource fetched = api.addContentSource("ACME");
        assertNotNull(fetched);
        fetched.reloadUsers();

        ContentSource stored = Zenveria.getContentSources().loadShowFromDb("acme");
        assertEquals("Acme Training", stored.getTitle());
        assertEquals("Acme Corp", stored.getProvider());
        assertTrue(stored.getRequiresAuthentication());
        stored.loadMethods();
        assertTrue(stored.hasMethod("UsernamePassword"));
        stored.loadUsers();
        assertEquals(1, stored.getUsers().size());
        User jdoe = stored.findUser("jdoe");
        assertEquals("John Doe", jdoe.getDisplayName());
        assertTrue(jdoe.isDefault());

        DeviceSettings settings = Zenveria.getDatabase().loadDeviceSettings("acme");
        assertEquals(60, settings.getOfflineExpirationMinutes());
        assertEquals(2, settings.getOfflineExpirationWipeDays());
        assertTrue(settings.getImagesBaseUrl().endsWith("/files/theme/"));
        assertNotNull(settings.getWatermark());

        // PINCO's phone default view is the list, stored as its index 0.
        assertNotNull(api.addContentSource("PINCO"));
        drainDatabaseExecutor();
        assertEquals(BrowseModel.LIST, Zenveria.getDatabase().loadDeviceSettings("pinco").getDefaultBrowseModel());
    }

    @Test
    public void channelWithEpisodesAndDocumentsIsSavedAndListed() throws Exception {
        storeChannelReply(ROOT_REPLY, "__root__");
        storeChannelReply(VIDEOS_REPLY, "demo-videos");
        DatabaseManager db = Zenveria.getDatabase();

        assertEquals("Videos", db.getChannel(ChannelId.ofSlugs("demo-videos", "demo", SYSTEM)).title);
        List<String> slugs = new ArrayList<>();
        for (AbstractElement element : db.findElements(ItemId.ofSlugs("demo-videos", "demo", SYSTEM))) {
            slugs.add(element.slug);
        }
        assertEquals(Arrays.asList("demo-video-free", "demo-video-show", "demo-doc-pdf"), slugs);

        Episode episode = db.findEpisode(ItemId.ofSlugs("demo-video-show", "demo", SYSTEM));
        assertEquals("Season pass video", episode.title);
        // The purchase gate is kept with the stored episode: paid, no user.
        assertEquals(3, episode.getIndex());
        Document document = db.findDocument(ItemId.ofSlugs("demo-doc-pdf", "demo", SYSTEM));
        assertEquals("User guide", document.title);
        assertEquals(1, db.queryDocumentFormats("demo-doc-pdf").getCount());
    }

    @Test
    public void mediaEntryStatusAndBookmarkAreUpdatedAndReadBack() throws Exception {
        storeChannelReply(VIDEOS_REPLY, "demo-videos");
        DatabaseManager db = Zenveria.getDatabase();
        ItemId itemId = ItemId.ofSlugs("demo-video-free", "demo", SYSTEM);
        Episode episode = db.findEpisode(itemId);

        // The download record is created for the episode as the downloader does.
        MediaEntry entry = MediaCacheManager.findEntry(episode, true);
        assertNotNull(entry);
        entry.setStatus(MediaEntry.DownloadStatus.LOADING);
        entry.setBookmark(90000);
        entry.save();
        drainDatabaseExecutor();

        MediaEntry read = MediaEntry.fromItem(db.queryMediaEntries(itemId), null);
        assertEquals(MediaEntry.DownloadStatus.LOADING, read.getDownloadStatus());
        assertEquals(90000, read.getBookmark());
        assertEquals(90000, db.getBookmark(itemId));

        entry.setStatus(MediaEntry.DownloadStatus.FAILED, MediaEntry.FailStatus._404);
        read = MediaEntry.fromItem(db.queryMediaEntries(itemId), null);
        assertEquals(MediaEntry.DownloadStatus.FAILED, read.getDownloadStatus());
        assertEquals(404, read.getDownloadCompleteStatus());
        assertEquals(1, read.getRetryCount());
        assertEquals(90000, read.getBookmark());
    }

    @Test
    public void collectionItemsAreAddedAndRemoved() {
        Zenveria.getInstance().getStorageManager().setCurrentContextId(ContextId.of("demo", SYSTEM));
        DatabaseManager db = Zenveria.getDatabase();
        ItemId video = ItemId.ofSlugs("demo-video-free", "demo", SYSTEM);
        ItemId podcast = ItemId.ofSlugs("demo-audio-free", "demo", SYSTEM);

        // MediaCollectionsNavigationFragment creates, ChooseCollectionActivity adds, MediaCollectionActivity removes.
        ItemKey favourites = db.createCollection("Favourites");
        ItemKey later = db.createCollection("Later");
        assertTrue(db.addToCollection(video, favourites.getVersion()));
        assertTrue(db.addToCollection(podcast, favourites.getVersion()));
        assertFalse("an item is in a collection once", db.addToCollection(video, favourites.getVersion()));
        assertEquals(Arrays.asList(video, podcast), db.findItemIds(favourites.getVersion()));
        assertEquals(Arrays.asList("Favourites:2", "Later:0"), names(db.listCollections()));

        db.removeFromCollection(favourites.getVersion(), video);
        assertEquals(Arrays.asList(podcast), db.findItemIds(favourites.getVersion()));
        assertEquals(Arrays.asList("Favourites:1", "Later:0"), names(db.listCollections()));
        db.removeFromCollection(favourites.getVersion(), video);
        assertEquals("an item no longer in it", Arrays.asList("Favourites:1", "Later:0"), names(db.listCollections()));

        // Reordering keeps the listed collections only, in the new order.
        db.syncCollections(Arrays.asList(later));
        assertEquals(Arrays.asList("Later:0"), names(db.listCollections()));
        db.removeCollection(later.getVersion());
        assertTrue(db.listCollections().isEmpty());
    }

    private static List<String> names(List<ItemKey> keys) {
        List<String> names = new ArrayList<>();
        for (ItemKey key : keys) {
            names.add(key.getName() + ":" + key.getNumber());
        }
        return names;
    }

    @Test
    public void subscriptionsAreUpdatedInPlaceAndReplacedPerUser() {
        DatabaseManager db = Zenveria.getDatabase();
        db.upsertSubscribedChannel(new SubscribedChannelInfo("n1", "demo-videos", NotificationType.EMAIL), "amy");
        db.upsertSubscribedChannel(new SubscribedChannelInfo("n1", "demo-videos", NotificationType.PUSH), "amy");
        db.upsertSubscribedChannel(new SubscribedChannelInfo("n1", "demo-videos", NotificationType.EMAIL), "bob");
        assertEquals(NotificationType.PUSH, db.getNotificationType("demo-videos", "amy"));

        // Settings -> Notifications reloads one user's list; the other user's rows stay.
        db.replaceSubscribedChannels(new ArrayList<SubscribedChannelInfo>(), "amy");
        assertEquals(NotificationType.NONE, db.getNotificationType("demo-videos", "amy"));
        assertEquals(NotificationType.EMAIL, db.getNotificationType("demo-videos", "bob"));
    }

    @Test
    public void failedPostActionIsKeptOnceAndDeletedWhenSent() {
        DatabaseManager db = Zenveria.getDatabase();
        ItemId itemId = ItemId.ofSlugs("demo-video-free", "demo", SYSTEM);
        NetworkManager api = Zenveria.getConnectionHelper();

        // An action that is not sent (no session) or not answered "ok" is kept for PendingEventSender; a second
        // failure of the same action updates the kept row instead of adding one.
        assertNotEquals("ok", api.sendPostAction(itemId, "episode", "stop", "http://127.0.0.1/v.mp4", 30000, 600000,
                Referrer.of(Referrer.ReferType.CHANNEL_SLUG, "demo-videos")));
        assertNotEquals("ok", api.sendPostAction(itemId, "episode", "stop", "http://127.0.0.1/v.mp4", 45000, 600000, null));

        Cursor pending = db.queryExperienced();
        long id;
        try {
            assertEquals(1, pending.getCount());
            pending.moveToFirst();
            id = pending.getLong(pending.getColumnIndex("_id"));
            assertEquals("stop", pending.getString(pending.getColumnIndex("action")));
            assertEquals(45000, pending.getLong(pending.getColumnIndex("time")));
            assertEquals(Referrer.ReferType.CHANNEL_SLUG.ordinal(), pending.getInt(pending.getColumnIndex("referrerType")));
        } finally {
            pending.close();
        }

        assertEquals(1, db.deleteExperienced(id));
        assertEquals(0, db.deleteExperienced(id));
        Cursor after = db.queryExperienced();
        assertEquals(0, after.getCount());
        after.close();
    }

    @Test
    public void unknownOrEmptySlugsAreAnsweredWithoutACrash() throws Exception {
        DatabaseManager db = Zenveria.getDatabase();
        ItemId unknown = ItemId.ofSlugs("no-such-item", "demo", SYSTEM);

        assertNull(db.findItem(unknown));
        assertNull(db.findEpisode(unknown));
        assertNull(db.getChannel(ChannelId.ofSlugs("no-such-channel", "demo", SYSTEM)));
        assertNull(MediaEntry.fromItem(db.queryMediaEntries(unknown), null));
        assertEquals(0, db.getBookmark(unknown));
        assertNull(Zenveria.getContentSources().loadShowFromDb("no-such-source"));
        assertNull(db.loadDeviceSettings(""));
        assertNull(db.querySourceColumn("no-such-source", "password_hash"));
        assertFalse(db.hasYoutubeFormat(""));
        assertEquals(-1, db.insertBindingMethod(null, null));
        assertEquals(-1, db.insertDocumentFormat(null));
        assertTrue(db.findItemIds(-1).isEmpty());
        try {
            db.getRequiredItem(unknown);
            fail();
        } catch (ItemNotFoundException expected) {
            // the callers show "not found" for it
        }
    }

    @Test
    public void plainDatabaseIsMigratedToTheEncryptedOneWithItsRows() {
        Context app = app();
        SQLiteDatabase old = new DatabaseHelper(app, "data").getWritableDatabase("");
        ContentValues source = new ContentValues();
        source.put("slug", "oldsource");
        source.put("mcode", "OLD");
        source.put("title", "Old Source");
        old.insert("contentsources", null, source);
        ContentValues entry = new ContentValues();
        entry.put("slug", "old-episode");
        entry.put("contentsource", "oldsource");
        entry.put("user", SYSTEM);
        entry.put("bookmark", 12000);
        entry.put("downloadstatus", MediaEntry.DownloadStatus.SUCCEEDED.code());
        old.insert("episodemedia", null, entry);
        old.close();

        DatabaseManager db = new DatabaseManager(app).open();

        assertFalse(app.getDatabasePath("data").exists());
        Cursor sources = db.getContentSourceCursor("oldsource");
        assertEquals(1, sources.getCount());
        sources.close();
        MediaEntry migrated = MediaEntry.fromItem(db.queryMediaEntries(ItemId.ofSlugs("old-episode", "oldsource", SYSTEM)), null);
        assertEquals(12000, migrated.getBookmark());
        assertEquals(MediaEntry.DownloadStatus.SUCCEEDED, migrated.getDownloadStatus());
    }
}
