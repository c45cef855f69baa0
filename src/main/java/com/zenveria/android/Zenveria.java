/*
 * Application subclass that holds process-wide state in static fields and builds the app's
 * managers on demand, handing them out through static getters and the AppComponents interface.
 * onCreate reads the app id, shared secret, mcode and feature flags from resources, derives
 * storage paths, creates the preferences wrapper, opens the database and starts the lifecycle
 * manager, so instance methods that touch appPreferences need onCreate to have run first. The
 * download and player services publish themselves through static setters, while the await and
 * getOrStart methods start them and poll every 250 ms until that setter has run. Events go through
 * one Otto Bus, either directly on the main thread or by a message to mainHandler from other
 * threads. Synchronized viewer and activity setters decide when a pending episode is resumed and
 * whether shouldAskToResume returns true.
 */
package com.zenveria.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.squareup.otto.Bus;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.ChannelTreeManager;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.channelcache.StreamingServer;
import com.zenveria.android.database.ElementCache;
import com.zenveria.android.database.cursor.DatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.Event;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.BaseInteractiveViewerActivity;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.ui.activity.ChooseAccountActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.ExternalMediaStore;
import com.zenveria.android.utils.InterruptibleThread;
import com.zenveria.android.utils.LocationHelper;
import com.zenveria.android.video.VideoActivity;
import com.zenveria.android.video.escomedytv.R;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * instance is assigned in the constructor, so every static helper that calls instance or
 * getInstance() works only once Android has created this Application.
 */
public class Zenveria extends Application implements AppComponents {
    static final Logger log = Logger.createNamed(Zenveria.class.getSimpleName());
    /**
     * Both directories are fixed when the class loads, under the external storage root, and
     * systemDir sits inside zenveriaDir.
     */
    private static final File zenveriaDir;
    private static final File systemDir;

    /**
     * volatile so that the polling loop in awaitDownloadService sees the value that
     * setDownloadService writes from the service side.
     */
    static volatile DownloadService downloadService;
    static DatabaseManager database;
    public static NotificationManager notificationManager;
    public static ConnectivityManager connectivityManager;
    static String selectedPath;
    public static String appTag;
    /**
     * foregroundViewer is cleared when its player leaves the front, while lastViewer keeps the
     * most recent player so that a pending episode can still be resumed on it.
     */
    private static BasePlayerActivity foregroundViewer;
    private static BasePlayerActivity lastViewer;
    private static Activity currentActivity;
    static boolean offline;
    static String appId;
    static String mcode;
    static boolean customizeMcodeOnStart;
    public static String appName;
    /**
     * Read and then cleared by setCurrentActivity and setForegroundViewer when they are called
     * with closing set to true.
     */
    static Episode pendingEpisode;
    /**
     * Both directories are built lazily by getContentDir and getDownloadDir and stay null while
     * the matching external directory is unavailable.
     */
    private static volatile File contentDir;
    private static volatile File contentCacheDir;
    private static String sharedSecret;
    /**
     * Otto's default Bus requires posts from the main thread, which is why publishEvent, register
     * and unregister route work from other threads through mainHandler.
     */
    static final Bus eventBus = new Bus();
    private static Zenveria instance;
    public static String downloadPath;
    public static String pdfPath;
    static final int cpuCount = Runtime.getRuntime().availableProcessors();

    static ExecutorService ioExecutor;
    static ExecutorService backgroundExecutor;
    static Timer scheduler;
    public static Timer gcTimer;
    public static Timer gcTimerSecondary;
    /**
     * Shared broadcast intents, each one identified only by its action string.
     */
    public static final Intent channelSyncEndingIntent = new Intent("com.zenveria.android.intent.DoChannelSyncEndingBroadcast");
    public static final Intent showEpisodeInfoIntent = new Intent("com.zenveria.android.intent.ShowInformationForEpisodeBroadcast");
    public static final Intent episodeRemovedIntent = new Intent ("com.zenveria.android.intent.ShowEpRemovedBroadcast");
    public static final Intent playStartIntent = new Intent("com.zenveria.android.intent.OnPlayStartBroadcast");
    public static final Intent streamStopIntent = new Intent("com.zenveria.android.intent.OnStreamStopUpdates");
    public static final Intent playerStartedIntent = new Intent("com.zenveria.android.intent.OnPlayerStartedBroadcast");
    public static final Intent playerStoppedIntent = new Intent("com.zenveria.android.intent.OnPlayerStoppedBroadcast");
    public static final Intent playerErrorIntent = new Intent("com.zenveria.android.intent.OnPlayerErrorBroadcast");
    public static final Intent playEndIntent = new Intent("com.zenveria.android.intent.OnPlayEndBroadcast");
    public static final Intent deleteBadFileIntent = new Intent("com.zenveria.android.intent.OnDeleteBadFile");
    public static final Intent imageFetchedIntent = new Intent("com.zenveria.android.intent.ImageFetchedBroadcast");
    public static final Intent exitIntent = new Intent("com.zenveria.android.intent.Exit");
    public static TelephonyManager telephonyManager;
    public static final com.zenveria.android.utils.CallStateListener dataLock = new com.zenveria.android.utils.CallStateListener();
    /**
     * -1 means no value has been recorded yet in this process; setLastFullUpdate overwrites the
     * field and also persists it.
     */
    public static long lastFullUpdateTime = -1L;
    public static long lastSyncTime = -1L;
    public static int pleaseDownloadCount = 0;
    public static String userAgent = "Mozilla/5.0 (Linux; U; Android 1.0; en-us; dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
    public static boolean syncEnabled = true;
    public static boolean storageMounted = true;
    /**
     * debugInfo can be toggled at runtime through setDebugInfo, but DEBUG stays fixed and decides
     * only whether WebView debugging is enabled.
     */
    public static boolean debugInfo = DebugConfig.isEnabled();
    public static final boolean DEBUG = DebugConfig.isEnabled();
    public static boolean preferFloatingPlayer;
    public static boolean floatingPlayerShown;
    public static String defaultMcode;
    public static String customMcode;
    public static boolean startupDone;
    public static boolean wipeInProgress;
    public static boolean dbCleanupPending;
    public static boolean updateAvailable;
    /**
     * Emptied by releaseMemory when the rank is above 20.
     */
    public static final ElementCache memoryCache = new ElementCache();
    public static final ContentManager contentSources = new ContentManager();
    volatile static NetworkManager connectionHelper;
    static volatile DrawableManager viewController;
    volatile static PlayerManagerService playerService;
    /**
     * Bound to the external storage root once at class load; getFreeSpace calls restat before each
     * read so the figures are current.
     */
    private static StatFs statFs;
    private static boolean updateBanners;
    private static boolean updateSplash;
    /**
     * Delivers events posted off the main thread, along with deferred bus registration and
     * unregistration, so all of them reach the bus in message order on one thread.
     */
    private static final Handler mainHandler;
    AppLifecycleManager serviceController;
    /**
     * Assigned only in onCreate, so any method reading preferences before that would fail on a
     * null field.
     */
    private MobilePreferences appPreferences;
    SettingsManager accountState;
    ContentStore contentStore;
    StreamingServer stateCache;
    MediaCacheManager downloadController;
    /**
     * volatile for the double-checked locking in getPlaylistStore, so that other threads never see
     * a half-built manager.
     */
    volatile ChannelTreeManager pieceCache;
    InterruptibleThread displayHelper;
    /**
     * Built lazily by getMediaDatabase without a lock.
     */
    private GridLayoutSizes notifier;
    LocationHelper locationProvider;

    /**
     * One cache per store type; getMediaStore synchronizes on this map both for the lookup and for
     * the lazy creation.
     */
    private final Map<MediaStoreType, EntryCache> storeCache = new EnumMap<MediaStoreType, EntryCache>(MediaStoreType.class);

    /**
     * Cached with the longer side as x, so a later rotation does not change it.
     */
    private volatile Point screenSize;
    /**
     * Held in a field because SharedPreferences keeps change listeners only weakly, so a listener
     * stored nowhere else could be garbage collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);
    boolean headsetPlugged;

    protected BroadcastReceiver resumeReceiver = new ResumeReceiver(this);
    protected BroadcastReceiver pauseReceiver = new PauseReceiver(this);
    protected BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);
    protected BroadcastReceiver resetReceiver = new ResetReceiver(this);
    final BroadcastReceiver appReceiver = new AppReceiver(this);
    protected BroadcastReceiver storageStateReceiver = new StorageStateReceiver(this);

    static {
        // The static initializer fixes the storage directories and the StatFs instance at class
        // load and creates the single PostEventHandler used by every event path.
        database = null;
        selectedPath = null;
        offline = false;
        pendingEpisode = null;
        contentDir = null;
        contentCacheDir = null;
        zenveriaDir = new File(Environment.getExternalStorageDirectory(), "/mediaflyav/");
        systemDir = new File(zenveriaDir, "system/");
        statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        updateBanners = true;
        updateSplash = true;
        mainHandler = new PostEventHandler();
    }

    /**
     * Android creates the Application before any other component, so instance is set before
     * activities or services call getInstance().
     */
    public Zenveria() {
        instance = this;
    }

    public static DownloadService getDownloadService() {
        return downloadService;
    }

    public static int getActiveDownloadCount() {
        // Returns 0 while no download service has registered itself, rather than failing.
        return downloadService == null ? 0 : downloadService.getActiveCount();
    }

    /**
     * Block size times free blocks gives the free bytes; the pre-18 path widens to long before
     * multiplying because 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is
     * past the int maximum of 2,147,483,647.
     */
    public static long getFreeSpace() {
        statFs.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }
        return ((long) statFs.getBlockSize()) * statFs.getAvailableBlocks();
    }

    public static BasePlayerActivity getForegroundViewer() {
        return foregroundViewer;
    }

    public static BasePlayerActivity getLastViewer() {
        return lastViewer;
    }

    /**
     * True when either a player screen or an activity registered through setCurrentActivity or
     * setVideoActivity is being tracked.
     */
    public static boolean hasViewer() {
        return foregroundViewer != null || currentActivity != null;
    }

    public static boolean isOffline() {
        return offline;
    }

    public static ContentManager getContentSources() {
        return contentSources;
    }

    public static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public static ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    public static Timer getScheduler() {
        return scheduler;
    }

    public static File getZenveriaDir() {
        return zenveriaDir;
    }

    public static File getSystemDir() {
        return systemDir;
    }

    public static String getSelectedPath() {
        return selectedPath;
    }

    /**
     * Runs a PlayerUpdateTask one second later on the shared Timer; unlike scheduleTask it has no
     * null check, so scheduler must already exist.
     */
    public static void scheduleStartupTask() {
        scheduler.schedule(new PlayerUpdateTask(), 1000L);
    }

    public static DatabaseManager getDatabase() {
        return database;
    }

    // Starts the download service if needed and waits for it; a negative timeout waits without limit.
    public static DownloadService awaitDownloadService(int timeout) {
        // Zero and negative timeouts assert a worker thread first, since a negative value can
        // block until the service appears.
        if (timeout <= 0) {
            AppUtils.assertNotMainThread();
        }
        if (downloadService == null) {
            instance.startService(new Intent(instance, DownloadService.class));
            long startTime;
            // The timeout is multiplied by 1000 twice before being compared with nanoTime, so 3000
            // becomes 3,000,000,000 ns, which is three seconds; a negative timeout leaves
            // startTime at 0, which removes the deadline.
            if (timeout >= 0) {
                startTime = System.nanoTime();
                timeout *= 1000;
            } else {
                startTime = 0L;
            }
            // The loop polls every 250 ms and ignores interrupts, ending only when
            // setDownloadService has run or the deadline has passed, so the result can still be
            // null after a timeout.
            while (downloadService == null && (startTime <= 0L || System.nanoTime() - startTime <= timeout * 1000L)) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
            }
        }
        return downloadService;
    }

    public static synchronized void setCurrentActivity(Activity activity, boolean closing) {
        // Works as a toggle: a new activity, or closing set to true, records the activity, while a
        // second call with the same activity and closing false clears the tracking.
        if (closing || currentActivity != activity) {
            currentActivity = activity;
            // On closing, any pending episode is resumed on the last player, so getLastViewer must
            // be non-null at that point.
            if (closing && pendingEpisode != null) {
                getLastViewer().resumeEpisode(pendingEpisode);
                pendingEpisode = null;
            }
        } else {
            currentActivity = null;
        }
    }

    public static void setDownloadService(DownloadService downloadService) {
        Zenveria.downloadService = downloadService;
    }

    public static void setPlayerService(PlayerManagerService playerService) {
        Zenveria.playerService = playerService;
    }

    public static synchronized void setForegroundViewer(BasePlayerActivity viewer, boolean closing) {
        if (closing || foregroundViewer != viewer) {
            // wasEmpty is read before the field changes, so a pending episode resumes only when no
            // viewer or activity was tracked before this call; in every closing case the pending
            // episode is then dropped.
            boolean wasEmpty = !hasViewer();
            foregroundViewer = viewer;
            lastViewer = viewer;
            if (closing) {
                if (wasEmpty && pendingEpisode != null) {
                    viewer.resumeEpisode(pendingEpisode);
                }
                pendingEpisode = null;
            }
        } else {
            foregroundViewer = null;
        }
    }

    public static synchronized void setVideoActivity(VideoActivity videoActivity, boolean closing) {
        // Follows the same toggle rule as setCurrentActivity, and clearing the video activity also
        // schedules the one-second player update.
        if (closing || currentActivity != videoActivity) {
            currentActivity = videoActivity;
        } else {
            currentActivity = null;
            scheduleStartupTask();
        }
    }

    /**
     * Tasks are silently dropped while the background executor has not yet been created.
     */
    public static void postBackground(Runnable task) {
        if (backgroundExecutor != null) {
            backgroundExecutor.execute(task);
        }
    }

    /**
     * Tasks are silently dropped while the scheduler has not yet been created.
     */
    public static void scheduleTask(TimerTask task, long when) {
        if (scheduler != null) {
            scheduler.schedule(task, when);
        }
    }

    @SuppressLint({"NewApi"})
    private void enableWebDebugging() {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19, which is why the NewApi
        // lint check is suppressed behind this runtime guard.
        if (Build.VERSION.SDK_INT < 19 || !DEBUG) {
            return;
        }
        WebView.setWebContentsDebuggingEnabled(true);
    }

    private void registerPrefsListener() {
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public static PlayerManagerService getOrStartPlayerService(boolean force) {
        // With force set, the method starts the service and polls every 250 ms with no deadline
        // and no thread check until setPlayerService runs; without force it returns the current
        // value, which may be null.
        if (playerService == null && force) {
            instance.startService(new Intent(instance, PlayerManagerService.class));
            while (playerService == null) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                }
            }
        }
        return playerService;
    }

    /**
     * A saved position is offered (resume or from the beginning) whenever a screen is in front to
     * ask on; without one, playback starts from the beginning.
     */
    public static boolean shouldAskToResume() {
        return hasViewer();
    }

    @Deprecated
    public static boolean isPlayerRunning() {
        return playerService != null;
    }

    public static boolean isFakeMcode(String mcode2) {
        // Calling equals on the constant keeps a null argument safe; null simply returns false.
        return "~~&&~~FAKE~~&&~~MCODE~~&&~~".equals(mcode2);
    }

    public static Zenveria getInstance() {
        return instance;
    }

    public static boolean isUpdateBanners() {
        return updateBanners;
    }

    public static boolean isUpdateSplash() {
        return updateSplash;
    }

    public static String getSharedSecret() {
        return sharedSecret;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getMcode() {
        return mcode;
    }

    public static DrawableManager getViewController() {
        return viewController;
    }

    /**
     * Double-checked locking on the class object, with a volatile field, ensures that only one
     * NetworkManager is ever created.
     */
    public static NetworkManager getConnectionHelper() {
        if (connectionHelper == null) {
            synchronized (Zenveria.class) {
                if (connectionHelper == null) {
                    connectionHelper = new NetworkManager(getInstance());
                }
            }
        }
        return connectionHelper;
    }

    public static PlayerManagerService requirePlayerService() {
        return getOrStartPlayerService(true);
    }

    public static DownloadService getOrStartDownloadService() {
        return awaitDownloadService(-1);
    }

    /**
     * Passing rank 16 to releaseMemory trims drawables and purges the gc timers, but it stays
     * below the threshold of 21 that clears the caches.
     */
    public void releaseSomeMemory() {
        releaseMemory(16);
    }

    void updateOfflineTimestamp() {
        // While offline, only the first transition stores a time, so the earliest offline moment
        // is kept; going online resets the value to 0, which showExpirationDialog reads as not
        // offline.
        if (offline) {
            if (appPreferences.getLongOrZero("preferencesKeyWentOfflineTimestamp") == 0) {
                appPreferences.putLong2("preferencesKeyWentOfflineTimestamp", System.currentTimeMillis());
                return;
            }
            return;
        }
        appPreferences.putLong2("preferencesKeyWentOfflineTimestamp", 0L);
    }

    public long getWentOfflineTimestamp() {
        return appPreferences.getLongOrZero("preferencesKeyWentOfflineTimestamp");
    }

    public boolean isAddMcodeAtRoot() {
        return appPreferences.getBooleanValue("PREFERENCES_KEY_ADD_MCODE_AT_ROOT");
    }

    public Point getScreenSize() {
        // For example, a 1080 by 1920 portrait display is stored as Point(1920, 1080); the cache
        // has no lock, so two threads may compute the same value at once.
        if (screenSize == null) {
            WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            if (width > height) {
                screenSize = new Point(width, height);
            } else {
                screenSize = new Point(height, width);
            }
        }
        return screenSize;
    }

    public void wipeData() {
        // Every entry that the database lists for erase in the current context has its downloaded
        // item deleted, and the cursor is closed in finally even when a delete throws.
        Cursor st = getDatabase().queryForErase(ClearDownloaderEvent.EraseEvent.FINISHED, Zenveria.getInstance().accountState.getContextId());
        try {
            while (st.moveToNext()) {
                getDownloader().findEntry(MediaEntry.fromCursor(st, null, false, false).getItemId()).delete();
            }
        } finally {
            st.close();
        }
        // This flag is consumed by requestContextAuth, which posts a single ENTER event after the
        // wipe.
        appPreferences.putBoolean2("preferencesKeyDataWiped", true);
        instance.stopDownloads();
    }

    public void postRestartTask() {
        postBackground(new PendingCleanupTask(this));
    }

    public void restartApp() {
        stopDownloads();
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // The launch activity replaces the ones above it in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void stopDownloads() {
        // The playlist store is released and the service is marked as requesting before every
        // download is cancelled.
        instance.getPlaylistStore().release();
        if (downloadService != null) {
            downloadService.setCurrentStatus(MediaEntry.DownloadStatus.REQUESTING);
        }
        DownloadService.cancelAllDownloads();
    }

    public void stopServices() {
        // Downloads are cancelled only when a download service has registered, after which the
        // lifecycle manager is shut down.
        if (downloadService != null) {
            DownloadService.cancelAllDownloads();
        }
        if (serviceController != null) {
            serviceController.shutdown();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public EntryCache getMediaStore(MediaStoreType id) {
        EntryCache cache;
        synchronized (storeCache) {
            cache = storeCache.get(id);
            // An unmatched type stores null, so a later call finds no cache and runs the switch
            // again.
            if (cache == null) {
                switch (id) {
                    case LEGACY_STORE:
                        cache = new ExternalMediaStore();
                        break;
                    case SECURE_STORE:
                        // The secure store is given the shared ContentStore, which is created on
                        // first use by getMediaLoader.
                        cache = new com.zenveria.android.utils.SecureStore(this, getMediaLoader());
                        break;
                    case PLAIN_STORE:
                        cache = new com.zenveria.android.utils.FileMediaStore(this);
                        break;
                    default:
                        break;
                }
                storeCache.put(id, cache);
            }
        }
        return cache;
    }

    public void setLastFullUpdate(long time) {
        lastFullUpdateTime = time;
        appPreferences.putLong2("lastFullUpdate", lastFullUpdateTime);
    }

    public void launchBrowser(Activity activity) {
        Zenveria.getInstance().stopDownloads();
        ContentSource source = Zenveria.contentSources.getCurrentShow();
        Intent intent;
        // The target depends on the current source: a Url method opens the interactive viewer, a
        // source without users opens the bindings at the root node, and any other source opens
        // account selection.
        if (source.hasMethod("Url")) {
            intent = BaseInteractiveViewerActivity.createIntent(activity, source);
        } else if (source.hasNoUsers()) {
            intent = ContentSourcesBindingsActivity.createIntent(activity, source.slug, "__root__");
        } else {
            intent = ChooseAccountActivity.createIntent(activity, source.slug);
            intent.putExtra("singleStartAllowed", true);
        }
        // NEW_TASK together with CLEAR_TASK makes the target the only activity in a fresh task,
        // and the calling activity is finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void publishEvent(Event event) {
        // Off the main thread, the event travels as the obj of a msg_post_event message to
        // mainHandler, which brings the post back onto the main thread that Otto requires.
        if (AppUtils.isMainThread()) {
            eventBus.post(event);
        } else {
            Message.obtain(mainHandler, R.id.msg_post_event, event).sendToTarget();
        }
    }

    @Override
    public void requestContextAuth(ContextId id) {
        // Fires at most once per wipe, because the flag is cleared right after the event is
        // published.
        if (appPreferences.getBooleanValue("preferencesKeyDataWiped")) {
            publishEvent(ContextAuthEvent.enter(id));
            appPreferences.putBoolean2("preferencesKeyDataWiped", false);
        }
    }

    public void applyDeviceSettings(DeviceSettings deviceSettings) {
        // These two flags are overwritten every time, but the browse model and the preload choices
        // below are applied only when none is stored yet, so earlier local settings keep priority.
        appPreferences.putBoolean2("PREFERENCES_KEY_PROMPT_FOR_MCODE", deviceSettings.isPromptForCustomSource());
        appPreferences.putBoolean2("PREFERENCES_KEY_ADD_MCODE_AT_ROOT", deviceSettings.isAddContentSourceMethodAtRoot());
        BrowseModel browseModel = deviceSettings.getDefaultBrowseModel();
        if (browseModel != null) {
            SettingsManager sp = Zenveria.getInstance().getStorageManager();
            if (!(sp.getBrowseModel(false) != null)) {
                sp.setBrowseModel(browseModel);
            }
        }
        SettingsManager sp2 = Zenveria.getInstance().getStorageManager();
        if (!sp2.hasAutoPreloadSettings()) {
            sp2.setAutoPreloadAudio(deviceSettings.isAutoPreloadAudio());
            sp2.setAutoPreloadVideo(deviceSettings.isAutoPreloadVideo());
            sp2.setAutoPreloadPdf(deviceSettings.isAutoPreloadPdf());
        }
    }

    @Override
    public void register(Object subscriber) {
        // Registration is deferred to the main handler, so it runs on the main thread in order
        // with queued event posts.
        mainHandler.post(new EventPostRunnable(this, subscriber));
    }

    public void setCustomMcode(String newMcode) {
        customMcode = newMcode;
        // A null mcode removes the key instead of storing an empty value.
        if (newMcode == null) {
            appPreferences.remove2("PREFERENCES_KEY_CUSTOMIZATION_MCODE");
        } else {
            appPreferences.putString2("PREFERENCES_KEY_CUSTOMIZATION_MCODE", newMcode);
        }
    }

    public void setDebugInfo(boolean debugInfo2) {
        debugInfo = debugInfo2;
        appPreferences.putBoolean2("debuginfo", debugInfo);
    }

    public boolean showExpirationDialogIfNeeded(android.support.v4.app.FragmentManager fm) {
        if (!offline) {
            return false;
        }
        // Loads the device settings of the current show before delegating, and does nothing while
        // online.
        return showExpirationDialog(fm, Zenveria.getDatabase().loadDeviceSettings(Zenveria.contentSources.getCurrentShow().slug));
    }

    public boolean showExpirationDialog(android.support.v4.app.FragmentManager fm, DeviceSettings deviceSettings) {
        OfflineExpirationDialog.ExpirationType expirationType = null;
        if (!offline) {
            return false;
        }
        // The dialog needs both stored settings and a recorded offline time; a stored time of 0
        // means no dialog.
        long offlineSince = getWentOfflineTimestamp();
        if (deviceSettings != null && offlineSince != 0) {
            long current = System.currentTimeMillis();
            int daysOffline = (int) ((current - offlineSince) / 86400000);
            int minutesOffline = (int) ((current - offlineSince) / 60000);
            // A wipe deadline that has passed wins over the minute-based checks, and daysOffline
            // is truncated, so 2.9 days counts as 2.
            if (deviceSettings.hasOfflineExpirationWipeDays() && daysOffline > deviceSettings.getOfflineExpirationWipeDays()) {
                expirationType = OfflineExpirationDialog.ExpirationType.WIPE_EXPIRED;
            } else if (deviceSettings.hasOfflineExpirationMinutes()) {
                if (minutesOffline > deviceSettings.getOfflineExpirationMinutes()) {
                    expirationType = OfflineExpirationDialog.ExpirationType.EXPIRED;
                } else if ((deviceSettings.getOfflineExpirationMinutes() - minutesOffline) / 1440L == 1L) {
                    expirationType = OfflineExpirationDialog.ExpirationType.DAY_BEFORE_EXPIRATION;
                } else if ((deviceSettings.getOfflineExpirationMinutes() - minutesOffline) / 1440L == 0L) {
                    expirationType = OfflineExpirationDialog.ExpirationType.LAST_DAY_EXPIRATION;
                }
            }
        }
        if (expirationType == null) {
            return false;
        }
        OfflineExpirationDialog dialog = OfflineExpirationDialog.newInstance(expirationType);
        // The dialog cannot be cancelled, and the method returns true only when one is shown.
        dialog.setCancelable(false);
        dialog.show(fm, "expiration_dialog");
        return true;
    }

    public void markUpdateDialogShown() {
        appPreferences.putLong2("preferencesKeyUpdateDialogShown", System.currentTimeMillis());
    }

    public boolean isUpdateDialogDue() {
        // 172,800,000 ms is 48 hours; if the dialog was never shown the stored value is 0, so it
        // is due at once.
        return System.currentTimeMillis() - appPreferences.getLongOrZero("preferencesKeyUpdateDialogShown") > 172800000;
    }

    public void clearDefaults() {
        appPreferences.remove2("defaultmcode");
        appPreferences.remove2("defaultcontentsourceslug");
    }

    public Location getLocation() {
        if (locationProvider != null) {
            return locationProvider.getLastLocation();
        }
        return null;
    }

    @Override
    public File getContentDir() {
        // Returns null while the external files directory is unavailable, and because nothing is
        // cached in that case, a later call tries again.
        if (contentDir == null) {
            File externalFilesDir = getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return null;
            }
            contentDir = new File(externalFilesDir, "content");
        }
        return contentDir;
    }

    public void releaseMemory(int rank) {
        // For example, onTrimMemory with TRIM_MEMORY_UI_HIDDEN (20) trims drawables and purges the
        // timers, while TRIM_MEMORY_BACKGROUND (40) or above also clears the playlist cache,
        // memoryCache and SQLCipher's memory.
        if (viewController != null) {
            viewController.trimMemory(rank);
        }
        if (rank > 15) {
            if (gcTimer != null) {
                gcTimer.purge();
            }
            if (gcTimerSecondary != null) {
                gcTimerSecondary.purge();
            }
        }
        if (rank > 20) {
            if (pieceCache != null) {
                pieceCache.clearCache();
            }
            memoryCache.clear();
            SQLiteDatabase.releaseMemory();
        }
    }

    @Override
    public void unregister(Object subscriber) {
        mainHandler.post(new PostEventRunnable(this, subscriber));
    }

    public void setDefaultMcode(String mcode2) {
        defaultMcode = mcode2;
        appPreferences.putString2("defaultmcode", mcode2);
    }

    public void setDbCleanupPending(boolean dbCleanupPending2) {
        dbCleanupPending = dbCleanupPending2;
        appPreferences.putBoolean2("triggerdbcleanup", dbCleanupPending2);
    }

    @Override
    public File getDownloadDir() {
        // As with getContentDir, null is returned and not cached while the external cache
        // directory is missing.
        if (contentCacheDir == null) {
            File externalCacheDir = getExternalCacheDir();
            if (externalCacheDir == null) {
                return null;
            }
            contentCacheDir = new File(externalCacheDir, "content-cache");
        }
        return contentCacheDir;
    }

    public void setDefaultContentSource(String slug) {
        // The in-memory current slug is updated before the choice is persisted.
        Zenveria.contentSources.setCurrentSlug(slug);
        appPreferences.putString2("defaultcontentsourceslug", slug);
    }

    @Override
    public MediaCacheManager getDownloader() {
        return downloadController;
    }

    @Override
    public SettingsManager getStorageManager() {
        return accountState;
    }

    @Override
    public ContentStore getMediaLoader() {
        if (contentStore == null) {
            synchronized (Zenveria.class) {
                if (contentStore == null) {
                    contentStore = new ContentStore(getInstance());
                }
            }
        }
        return contentStore;
    }

    public boolean isSyncAllowed() {
        // External storage must be mounted; in wifi-only mode the current connection must also be WIFI.
        return storageMounted && (!accountState.isWifiOnly() || NetworkManager.getConnectionType() == ConnectionType.WIFI);
    }

    @Override
    public ChannelTreeManager getPlaylistStore() {
        if (pieceCache == null) {
            // This lock is on the instance and not on the class as in getMediaLoader; the volatile
            // field keeps the double check correct.
            synchronized (this) {
                if (pieceCache == null) {
                    pieceCache = new ChannelTreeManager();
                }
            }
        }
        return pieceCache;
    }

    @Override
    public StreamingServer getSyncManager() {
        if (stateCache == null) {
            synchronized (this) {
                if (stateCache == null) {
                    stateCache = new StreamingServer();
                }
            }
        }
        return stateCache;
    }

    @Override
    public GridLayoutSizes getMediaDatabase() {
        // Built lazily without locking, so concurrent first calls could each create a
        // GridLayoutSizes.
        if (notifier == null) {
            notifier = new GridLayoutSizes(this);
        }
        return notifier;
    }

    public InterruptibleThread getDisplayHelper() {
        return displayHelper;
    }

    @Override
    public void startServices() {
        if (serviceController != null) {
            serviceController.startup();
        }
    }

    @Override
    public void stopServicesIfIdle() {
        if (serviceController != null) {
            serviceController.stopIfIdle();
        }
    }

    @com.squareup.otto.Subscribe
    public void onContextAuthEvent(ContextAuthEvent event) {
        ContextId contextId = event.getContextId();
        switch (event.getAction()) {
            // On EXIT, the player is asked to refresh, the context's playlists are cleared, and
            // downloads are cancelled before the store is released.
            case EXIT:
                if (playerService != null) {
                    playerService.scheduleUpdate();
                }
                getPlaylistStore().clearContext(contextId);
                DownloadService.cancelAllDownloads();
                instance.getPlaylistStore().release();
                return;
            case ENTER:
            case AUTHENTICATED:
                // On ENTER or AUTHENTICATED, the context's channels are linked and a background
                // download run begins, but only when the context is unlocked.
                if (contentSources.isUnlocked(contextId, true)) {
                    getPlaylistStore().linkChannel(contextId, (ChannelId) null);
                    postBackground(new DownloadRunner(this));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Resources resources = getResources();
        // The listener is registered before appPreferences exists, so any change callback arriving
        // this early must not depend on it.
        registerPrefsListener();
        appId = resources.getString(R.string.zenveria_app_id);
        sharedSecret = resources.getString(R.string.zenveria_shared_secret);
        mcode = resources.getString(R.string.mcode);
        // An empty mcode becomes null, which appTag then replaces with Zenveria; for example mcode
        // abc gives appTag abcmobile and downloadPath /mediaflyav/downloads/abcmobile/.
        if (TextUtils.isEmpty(mcode)) {
            mcode = null;
        }
        appTag = (mcode == null ? "Zenveria" : mcode) + "mobile";
        downloadPath = "/mediaflyav/downloads/" + appTag + "/";
        pdfPath = "/mediaflyav/downloads/pdfs/" + appTag + "/";
        appName = resources.getString(R.string.app_name);
        updateBanners = resources.getBoolean(R.bool.update_banners);
        updateSplash = resources.getBoolean(R.bool.update_splash);
        customizeMcodeOnStart = resources.getBoolean(R.bool.customize_mcode_on_start);
        enableWebDebugging();
        // The order matters here: preferences come first, then the database is opened, and only
        // then does the lifecycle manager that uses both start.
        appPreferences = new MobilePreferences(this);
        database = new DatabaseManager(instance);
        database.open();
        serviceController = new AppLifecycleManager(this, appPreferences);
        serviceController.startup();
    }

    @Override
    public void onLowMemory() {
        // Reuses the rank-16 trim, which leaves the caches intact.
        releaseSomeMemory();
    }

    @com.squareup.otto.Subscribe
    public void onStatusEvent(StatusEvent event) {
        // The offline flag is updated before the timestamp, because updateOfflineTimestamp reads
        // it.
        offline = !event.isOnline();
        updateOfflineTimestamp();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        releaseMemory(level);
    }

    public void incrementPleaseDownloadShown() {
        pleaseDownloadCount++;
        appPreferences.putInt2("numPleaseDownloadShown", pleaseDownloadCount);
    }

    public boolean shouldPromptForMcode() {
        // True if the resource flag asks for it or if device settings stored the prompt preference
        // through applyDeviceSettings.
        return customizeMcodeOnStart || appPreferences.getBooleanValue("PREFERENCES_KEY_PROMPT_FOR_MCODE");
    }

    /**
     * Each preloader kind carries a one-letter code that is returned by code().
     */
    public static enum PreloaderType {
        CHANNEL("c"),
        SHOW("s");

        private final String code;

        private PreloaderType(String s) {
            this.code = s;
        }

        public String code() {
            return this.code;
        }
    }
}
