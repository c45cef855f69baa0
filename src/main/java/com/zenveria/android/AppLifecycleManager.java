/*
 * Starts and stops the app's process-wide runtime, most of it kept in static fields of Zenveria:
 * executors, timers, the device id, system service handles, settings read from MobilePreferences,
 * location updates, and event-bus and broadcast-receiver registrations. The started flag guards
 * startup and shutdown, so a repeated call does nothing until the opposite call has run.
 * stopIfIdle calls shutdown only when no download is running and no viewer is active or still
 * running. startup registers the receivers last and sets started only after that, and shutdown
 * unregisters exactly the set that registerAll added.
 */
package com.zenveria.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenveria.android.analytics.AnalyticsSubscriber;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.LocationHelper;
import com.zenveria.android.video.escomedytv.R;

import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class AppLifecycleManager
{
    private final MobilePreferences prefs;
    private final Zenveria app;

    /**
     * True from the end of a startup until the next shutdown. Without it, a second startup would
     * register every receiver again, and a second shutdown would call shutdown on executors
     * already set to null.
     */
    private boolean started;
    /**
     * Rebuilt on every startup before registerAll registers it, and unregistered again in
     * unregisterAll.
     */
    private AnalyticsSubscriber subscriber;

    public AppLifecycleManager(Zenveria app, MobilePreferences prefs)
    {
        this.app = app;
        this.prefs = prefs;
    }

    /**
     * Matches registerAll receiver for receiver. Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that isn't registered, so this may run only after
     * registerAll; the started check in shutdown ensures that.
     */
    private void unregisterAll()
    {
        app.unregister(app);
        app.unregister(subscriber);
        app.unregisterReceiver(app.storageStateReceiver);
        app.unregisterReceiver(Zenveria.memoryCache.getReceiver());
        app.unregisterReceiver(app.resumeReceiver);
        app.unregisterReceiver(app.pauseReceiver);
        app.unregisterReceiver(app.headsetReceiver);
        app.unregisterReceiver(app.resetReceiver);
        app.unregisterReceiver(app.appReceiver);
    }

    /**
     * Puts the app and the analytics subscriber on the event bus first, then registers each
     * broadcast receiver with its own filter.
     */
    private void registerAll()
    {
        app.register(app);
        app.register(subscriber);
        // register for SD mount/unmount events
        IntentFilter sdFilter = new IntentFilter();
        // Media mount and unmount intents carry a file: URI as their data, so without this scheme
        // the filter would match none of the actions below.
        sdFilter.addDataScheme("file");
        sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        app.registerReceiver(app.storageStateReceiver, sdFilter);
        app.registerReceiver(Zenveria.memoryCache.getReceiver(), new IntentFilter("com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast"));
        app.registerReceiver(app.resumeReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        app.registerReceiver(app.pauseReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        app.registerReceiver(app.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        app.registerReceiver(app.resetReceiver, new IntentFilter("com.zenveria.android.intent.Exit"));
        app.registerReceiver(app.appReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Random UUID string, used as the device id when the Android id is missing or is one of the
     * rejected values.
     */
    private final String randomDeviceId()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * True only when this process or its caller holds fine location permission. startup creates
     * and starts the location helper only in that case.
     */
    private boolean hasLocationPermission()
    {
        String perm = "android.permission.ACCESS_FINE_LOCATION";
        return app.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    void stopIfIdle()
    {
        // Counts as downloading only when the download service exists and reports more than zero
        // active tasks.
        boolean downloading = Zenveria.getDownloadService() != null && Zenveria.getDownloadService().getActiveCount() > 0;
        // All of these must hold for shutdown: nothing downloading, no viewer, the last viewer
        // absent or stopped, the foreground viewer absent or stopped, and started set. For
        // example, a last viewer that is paused but not stopped keeps the whole runtime alive.
        if (!(downloading || Zenveria.hasViewer()))
            if (Zenveria.getLastViewer() == null || Zenveria.getLastViewer().isStopped())
                if (Zenveria.getForegroundViewer() == null || Zenveria.getForegroundViewer().isStopped())
                    if (started)
                        shutdown();
    }
    
    void shutdown()
    {
        if (!started)
            return;
        // Cleared before any teardown, so a second call made while this one is still running
        // returns at once.
        started = false;
        
        unregisterAll();

        if (app.locationProvider != null)
        {
            app.locationProvider.stopLocationUpdates();
        }

        if (app.pieceCache != null)
        {
            app.pieceCache.release();
            // Set to null after release so no later code reaches the released cache. startup
            // doesn't rebuild it.
            app.pieceCache = null;
        }

        // Each executor and timer is stopped and its static field set to null. Code that reaches
        // these fields after shutdown finds null until the next startup creates them again.
        Zenveria.ioExecutor.shutdown();
        Zenveria.ioExecutor = null;

        Zenveria.backgroundExecutor.shutdown();
        Zenveria.backgroundExecutor = null;

        Zenveria.scheduler.cancel();
        Zenveria.scheduler = null;

        Zenveria.gcTimer.cancel();
        Zenveria.gcTimer = null;

        Zenveria.gcTimerSecondary.cancel();
        Zenveria.gcTimerSecondary = null;
    }

    void startup()
    {
        if (!started)
        {
            // A single thread with an unbounded queue, so network tasks run one at a time in the
            // order they were submitted. DiscardPolicy drops tasks that are rejected after
            // shutdown without throwing.
            Zenveria.ioExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    AppUtils.newNamedThreadFactory("[Zenveria.network-{0}]"), new ThreadPoolExecutor.DiscardPolicy());

            // A fixed pool of cpuCount threads, with the same unbounded queue and the same
            // drop-on-reject behaviour.
            Zenveria.backgroundExecutor = new ThreadPoolExecutor(Zenveria.cpuCount, Zenveria.cpuCount, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), AppUtils.newNamedThreadFactory("[Mediafly.pool-{0}]"), new ThreadPoolExecutor.DiscardPolicy());

            // daemon timer for helper tasks
            Zenveria.scheduler = new Timer("[Zenveria.helperTimer]", true);
            // timer for UI updates
            Zenveria.gcTimer = new Timer("[Zenveria.uiTimer]");
            // Another thread that can be used for network operations
            Zenveria.gcTimerSecondary = new Timer("[Zenveria.networkTimer]");

            Zenveria.viewController = new DrawableManager();
            Zenveria.viewController.setDefaultDrawable(app.getResources().getDrawable(R.drawable.defaultthumb));

            // A device id stored by an earlier run wins. The Android id is read only when nothing
            // is stored, and the chosen id is saved so later starts reuse it.
            Zenveria.selectedPath = prefs.getString("deviceId");

            // Created only when missing and never cleared by shutdown, so they outlive a restart.
            // The download controller takes accountState, so this order must stay.
            if (app.accountState == null)
                app.accountState = SettingsManager.create(app);
            
            if (app.downloadController == null)
                app.downloadController = new MediaCacheManager(app, app.accountState, Zenveria.database);

            // Needs the download controller built just above.
            subscriber = new AnalyticsSubscriber(app, app.downloadController);
            
            if (Zenveria.selectedPath == null)
            {
                Zenveria.selectedPath = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                // fall back to a generated id when the android id is missing or one of the known invalid values
                if (Zenveria.selectedPath == null || "9774d56d682e549c".equalsIgnoreCase(Zenveria.selectedPath) || "dead00beef".equalsIgnoreCase(Zenveria.selectedPath))
                {
                    Zenveria.selectedPath = randomDeviceId();
                }

                // Written only on the run that first chooses the id, which keeps the id stable
                // across starts.
                prefs.putString2("deviceId", Zenveria.selectedPath);
            }

            Zenveria.storageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

            // The null check, together with shutdown never clearing this field, means the
            // call-state listener is added once per process even across several startups.
            if (Zenveria.telephonyManager == null)
            {
                Zenveria.telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                Zenveria.telephonyManager.listen(Zenveria.dataLock, PhoneStateListener.LISTEN_CALL_STATE);
            }

            if (Zenveria.connectivityManager == null)
            {
                Zenveria.connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            }

            if (Zenveria.notificationManager == null)
            {
                Zenveria.notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        
            // Defaults to -1 when no full update has ever been stored.
            Zenveria.lastFullUpdateTime = prefs.getLong("lastFullUpdate", -1);

            // restore number of times the download prompt was shown
            Zenveria.pleaseDownloadCount = prefs.getInt("numPleaseDownloadShown");

            // The stored value replaces debugInfo only when the key exists; otherwise the current
            // value stays.
            Zenveria.debugInfo = prefs.getBooleanOrDefault("debuginfo", Zenveria.debugInfo);

            String dmcode = prefs.getString("defaultmcode");
            // With no stored default, defaultMcode keeps whatever value it already had.
            if (dmcode != null)
                Zenveria.defaultMcode = dmcode;
            
            Zenveria.customMcode = prefs.getString("PREFERENCES_KEY_CUSTOMIZATION_MCODE");
            // A stored empty string is treated as no custom mcode and is passed on as null.
            if (Zenveria.customMcode != null && Zenveria.customMcode.length() == 0)
            {
                app.setCustomMcode((String)null);
            }
            
            String ssslug = prefs.getString("defaultcontentsourceslug");
            if (ssslug != null)
                Zenveria.contentSources.setCurrentSlug(ssslug);

            // whether a database cleanup is pending
            Zenveria.dbCleanupPending = prefs.getBooleanValue("triggerdbcleanup");

            // offline is the inverse of the network check made at startup time.
            Zenveria.offline = !NetworkManager.isNetworkAvailable(true);
            
            if (hasLocationPermission())
            {
                app.locationProvider = new LocationHelper(app);
                app.locationProvider.startLocationUpdates();
            }
            
            // Receivers are registered only after every field above is set, so a broadcast
            // delivered at once sees initialised state. started becomes true only after
            // registration.
            registerAll();

            started = true;
            
            // Run only when this call actually started the runtime, after started is set.
            app.updateOfflineTimestamp();
            app.postRestartTask();
        }
    }
}
