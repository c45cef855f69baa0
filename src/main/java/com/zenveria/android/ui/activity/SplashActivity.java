/*
 * Startup screen. onCreate starts the application services and shows the splash image and status
 * line. It then either opens the company code dialog or starts a SplashInitThread, and the other
 * methods here are the startup steps, several of which report progress by sending numbered
 * messages to handler. checkLaunch picks the next screen from the current content source and
 * finishes this activity. The finishing flag, set by back navigation and by onDestroy, blocks any
 * further launch. The exit receiver and event bus registration last from onCreate to onDestroy.
 */
package com.zenveria.android.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.video.escomedytv.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Splash screen that runs the application startup and then launches the first screen.
 */
public class SplashActivity extends android.support.v4.app.FragmentActivity implements OfflineExpirationDialog.ExpirationListener {

    static final Logger         logger          = Logger.createNamed(SplashActivity.class.getSimpleName());

    /**
     * Application settings and services.
     */
    final Zenveria              zenveria        = Zenveria.getInstance();

    /**
     * Preferences.
     */
    SettingsManager             settingsManager;

    /**
     * Channel content store.
     */
    ContentStore                contentStore;

    /**
     * Status line below the splash image.
     */
    TextView                    statusText;

    /**
     * Online/offline status of app. 
     */
    private boolean             online          = true;

    /**
     * Only the first status event is handled.
     */
    private boolean             statusEventHandled;

    /**
     * Set once the activity is leaving, so no further activity is launched.
     */
    private AtomicBoolean       finishing       = new AtomicBoolean();
    
    /**
     * Set in onCreate from isFakeMcode(customMcode), and forced to true just before the code entry
     * dialog is shown.
     */
    boolean                     companyCodeValid;
    
    /**
     * The thread that does most of the work.
     */
    volatile Thread             splashThread;

    /**
     * Most recently selected content source.
     */
    private String              pendingSourceId;

    /**
     * Receives the numbered messages this class sends (0, 3, 4, 9 and 14) and runs the runnables
     * posted by postUpdate and onStatusEvent.
     */
    protected final Handler     handler         = new SplashMessageHandler(this);

    /**
     * Interrupts the startup thread only if one was started, since onCreate may have shown the
     * code dialog instead; the exit broadcast is sent either way.
     */
    protected void cancelSplash() {
        if (splashThread != null) {
            splashThread.interrupt();
        }
        sendBroadcast(Zenveria.exitIntent);
    }

    /**
     * Any exception from showDialog is logged at verbose level and swallowed, so the caller
     * carries on.
     */
    void showDialogSafely(int id) {
        try {
            showDialog(id);
        } catch (Exception e) {
            logger.logVerbose(SplashActivity.this + " safeShowDialog(" + id + "):" + e);
        }
    }

    /**
     * Applies the theme only when splash updating is on. ThemeApplyTask is scheduled with zero
     * delay on the secondary timer, so it runs on the timer's thread rather than the caller's.
     */
    private void scheduleStart(String theSrcId, int orientation) {
        if (Zenveria.isUpdateSplash()) {
            DrawableManager dm = Zenveria.getViewController();
            Zenveria.gcTimerSecondary.schedule(new ThemeApplyTask(this, dm, theSrcId, orientation), 0);
        }
    }

    /**
     * Each call starts a new thread and overwrites the field; the field is volatile so that
     * cancelSplash, called from back navigation, sees the latest thread.
     */
    void startSplashThread(boolean refresh, boolean makeAvail) {
        splashThread = new SplashInitThread(this, "Splash", refresh, makeAvail);
        splashThread.start();
    }

    /**
     * Content source selected.
     */
    boolean handleSourceSelected(ContentSource src) {
        // A null source returns false and changes nothing. Otherwise the source's mcode and slug
        // become the defaults and any stored device settings fill in values that are not yet set.
        // The theme is then scheduled for the current orientation.
        final boolean success;
        if (src != null) {
            String cId = src.slug;
            zenveria.setDefaultMcode(src.mcode);
            zenveria.setDefaultContentSource(cId);
            DeviceSettings ds = Zenveria.getDatabase().loadDeviceSettings(cId);
            if (ds != null) {
                BrowseModel browseModel = ds.getDefaultBrowseModel();
                // The stored default is applied only when getBrowseModel(false) returns null, so
                // an existing value is kept; preload flags are likewise copied only when none
                // exist.
                if ((browseModel != null) && (settingsManager.getBrowseModel(false) == null)) {
                    settingsManager.setBrowseModel(browseModel);
                }
                if (!settingsManager.hasPreloadSettings()) {
                    this.settingsManager.setAutoPreloadAudio(ds.isAutoPreloadAudio());
                    this.settingsManager.setAutoPreloadVideo(ds.isAutoPreloadVideo());
                    this.settingsManager.setAutoPreloadPdf(ds.isAutoPreloadPdf());
                }
            }
            success = true;
            // Kept so onConfigurationChanged can reschedule the theme for a new orientation.
            pendingSourceId = cId;

            scheduleStart(cId, getResources().getConfiguration().orientation);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Shows the splash image for the given orientation, if one is available.
     */
    boolean showSplashImage(int orientation) {
        // Returns false both when splash updating is off and when no file bitmap exists for the
        // orientation; the image view then keeps what it already shows.
        Bitmap bm;
        if (Zenveria.isUpdateSplash()) {
            bm = DrawableManager.getSplashFromFileSystem(orientation);
        } else {
            bm = null;
        }
        boolean result;
        if (bm != null) {
            ImageView logo = (ImageView) findViewById(R.id.splashimage);
            logo.setImageBitmap(bm);
            logo.postInvalidate();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Message 0 is queued before the token refresh. The result is refreshToken's own return value,
     * with refresh passed as its second argument.
     */
    boolean startNetworkSync(boolean refresh) {
        handler.sendEmptyMessage(0);
        return Zenveria.getConnectionHelper().refreshToken(true, refresh);
    }

    /**
     * Creates file so files aren't shown in Android gallery/media player apps.
     */
    static void createNomediaFile() {
        // Runs only when storageMounted is set. mkdirs and createNewFile leave an existing
        // directory or file as it is. Only an IOException is logged.
        if (Zenveria.storageMounted) {
            File zenveriaDir = Zenveria.getZenveriaDir();
            zenveriaDir.mkdirs();
            File noMedia = new File(zenveriaDir, ".nomedia");
            try {
                noMedia.createNewFile();
            } catch (IOException ex) {
                logger.logDebug("SplashActivity.createNomediaFile for cache: " + ex);
            }
        }
    }

    /**
     * Perform message-producing startup tasks.
     */
    final void sendLaunchMessages() {
        // Message 3 is always sent. Message 4 is sent only when external storage is not mounted.
        this.handler.sendEmptyMessage(3);
        if (!Zenveria.storageMounted) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Posts the user agent loader to the handler.
     */
    final void postUpdate() {
        // Posted rather than run directly, so UserAgentLoader runs on the handler's thread
        // whichever thread calls this.
        Runnable agtr = new UserAgentLoader(this);
        handler.post(agtr);
    }

    /**
     * Promote player service to receive notification messages when player is in the background.
     */
    final void showNowPlayingNotification() {
        // Does nothing when no player service is returned or it is not playing.
        PlayerManagerService ps = Zenveria.getOrStartPlayerService(false);
        if (ps != null && ps.isPlaying()) {
            final Episode ep = ps.getEpisode();
            // The notification opens EpisodeShowActivity for the playing episode, with the episode
            // title passed as the "title" extra.
            Notification notification = new Notification(R.drawable.notification_player, "Playing " + ep.title, System.currentTimeMillis());
            Intent notificationIntent = IntentUtils.createIntent2(this, EpisodeShowActivity.class, ep.contentSource, ep.slug, ep.getAppContext(), null);
            notificationIntent.putExtra("title", ep.title);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.setLatestEventInfo(this, ep.title, Zenveria.appName, contentIntent);

            // Ongoing notification that the user cannot clear
            notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            ps.startForegroundNotification(notification);
        }
    }

    /**
     * Cleans up the database when a cleanup is pending.
     */
    final void releaseServices() {
        // Message 9 is sent before the database work starts. The pending flag is cleared only
        // after all three database steps, so if one throws, the cleanup stays pending.
        if (Zenveria.dbCleanupPending) {
            handler.sendEmptyMessage(9);
            Zenveria.getDatabase().clearCse();
            Zenveria.getDatabase().resetAll();
            Zenveria.getDatabase().compact();
            zenveria.setDbCleanupPending(false);
        }
    }

    /**
     * Launches the next activity, unless finishing or an expiration dialog is shown.
     */
    final void checkLaunch() {
        // Nothing launches once finishing is set. When showExpirationDialogIfNeeded returns true,
        // launching waits for onExpireDialogAccept.
        if (!finishing.get()) {
            if (!zenveria.showExpirationDialogIfNeeded(getSupportFragmentManager())) {
                launchNextActivity();
            }
        }
    }

    /**
     * Launch next activity.
     */
    private void launchNextActivity() {
        // The screen is chosen in this order. A source with the "Url" method opens the interactive
        // viewer. One with no users opens the bindings screen at "__root__", flagged
        // startedFromSplash. One supporting user bindings opens account choice unless it allows
        // unbound users and has none. Otherwise the selected user's account opens the channel
        // directly, or account choice if that account name is null. Example: bindings supported,
        // unbound users allowed and userCount 0 falls through to the selected user.
        Intent intent = null;
        final ContentSource src = Zenveria.contentSources.getCurrentShow();
        if (src.hasMethod("Url")) {
            intent = BaseInteractiveViewerActivity.createIntent(this, src);
        } else {
            if (src.hasNoUsers()) {
                intent = ContentSourcesBindingsActivity.createIntent(this, src.slug, "__root__");
                intent.putExtra("startedFromSplash",true);
            } else if (src.getSupportsUserBindings() && (!src.getAllowsUnboundUsers() || src.userCount() > 0)) {
                intent = ChooseAccountActivity.createIntent(this, src.slug);
            } else {
                final UserName user = src.getSelectedUser();
                if (user.accountName == null) {
                    intent = ChooseAccountActivity.createIntent(this, src.slug);
                } else {
                    // This path opens the channel itself and leaves intent null, so the
                    // startActivity step below is skipped.
                    settingsManager.setContextId(ContextId.of(src.slug, user.accountName));
                    if (!finishing.get()) {
                        BasePlayerActivity.openChannel(this, src.slug, user.accountName, user.displayName);
                    }
                }
            }
        }
        if (intent != null) {
            if (!finishing.get()) {
                startActivity(intent);
            }
        }
        // Runs on every path, even when finishing suppressed the launch, so this activity always
        // closes without a transition animation.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before the back handling and the thread interrupt, so a concurrent checkLaunch or
        // launchNextActivity starts no activity.
        finishing.set(true);
        super.onBackPressed();
        cancelSplash();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ImageView iv = (ImageView) findViewById(R.id.splashimage);
        // The default splash drawable is cleared and set again so it is looked up for the new
        // configuration; a file image for the new orientation replaces it below when one exists.
        iv.setImageResource(0);
        iv.setImageResource(R.drawable.splash);
        int orientation = getResources().getConfiguration().orientation;
        if (!showSplashImage(orientation)) {
            // Without a file image, the theme is rescheduled for the new orientation, but only
            // once a source has been selected.
            if (pendingSourceId != null) {
                scheduleStart(pendingSourceId, orientation);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zenveria.startServices();
        settingsManager = zenveria.getStorageManager();
        contentStore = zenveria.getMediaLoader();

        // True only when the restored state carries EXTRA_IN_APP_CALL; in that case the content
        // source list is not reloaded below.
        boolean activityRestart = savedInstanceState != null ? savedInstanceState.getBoolean("EXTRA_IN_APP_CALL", false) : false;

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        View rg = findViewById(R.id.main);
        rg.setBackgroundColor(getResources().getColor(R.color.splash_bcg_color));

        showSplashImage(getResources().getConfiguration().orientation);

        statusText = (TextView) findViewById(R.id.splashstatus);
        statusText.setTextColor(getResources().getColor(R.color.splash_text_color));
        // Starting offline publishes an OFFLINE status event; the same flag later decides whether
        // the splash thread refreshes.
        online = NetworkManager.isOnline();
        if (!online) {
            zenveria.publishEvent(new StatusEvent(StatusEvent.Status.OFFLINE));
        }
        if (!activityRestart) {
            Zenveria.contentSources.reload();
        }
        // The code dialog opens only when isFakeMcode rejects the custom code, prompting is wanted
        // and no custom code is set. In that case companyCodeValid becomes true and no splash
        // thread starts here. Otherwise the thread starts at once, refreshing only when online.
        companyCodeValid = Zenveria.isFakeMcode(Zenveria.customMcode);
        final boolean promptForMcode = !companyCodeValid && zenveria.shouldPromptForMcode();
        if (promptForMcode && (Zenveria.customMcode == null)) {
            companyCodeValid = true;
            showDialog(1);
        } else {
            startSplashThread(online, false);
        }

        // Both registrations are undone in onDestroy.
        registerReceiver(exitReceiver, new IntentFilter("com.zenveria.android.intent.Exit"));
        zenveria.register(this);
        Runnable ssr = new SplashServiceRunnable(this);
        Zenveria.postBackground(ssr);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        // Dialog 1 is the code entry dialog opened from onCreate. Dialog 2 reports a failed code
        // registration with a retry button and a cancel listener, and a touch outside cannot
        // dismiss it. Other ids go to the superclass.
        switch (id) {
        case 1:
            dialog = new McodeEntryDialog(this);
            break;
        case 2:
            dialog = new AlertDialog.Builder(this)
            .setTitle("No content provider")
            .setMessage(
            "The application can't register your company code. The network connection may be too slow, or your company code may be incorrect.")
            .setPositiveButton("Try again", new SplashRetryClickListener(this))
            .setOnCancelListener(new SplashCancelListener(this)).create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Listens for exit intent.
     */
    protected final BroadcastReceiver exitReceiver = new FinishReceiver(this);

    @Override
    protected void onDestroy() {
        // Set first, so a checkLaunch arriving after destruction has begun does nothing.
        finishing.set(true);
        unregisterReceiver(exitReceiver);
        zenveria.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onExpireDialogAccept(OfflineExpirationDialog dialog, OfflineExpirationDialog.ExpirationType type) {
        // Only the two pre-expiry warning types continue to the next screen; any other type, and a
        // cancelled dialog, finish without launching.
        if (type == OfflineExpirationDialog.ExpirationType.DAY_BEFORE_EXPIRATION 
            || type == OfflineExpirationDialog.ExpirationType.LAST_DAY_EXPIRATION) {
            launchNextActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onExpireDialogCancel(OfflineExpirationDialog dialog) {
        finish();
    }

    private static final int ITEM_GO_OFFLINE = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == ITEM_GO_OFFLINE) {
            // During monkey testing the offline item falls through to the superclass, so automated
            // runs cannot switch the app offline.
            if (!ActivityManager.isUserAMonkey()) {
                zenveria.publishEvent(new StatusEvent(StatusEvent.Status.OFFLINE));
                // After the OFFLINE event, message 14 goes to the handler and the selection is
                // consumed.
                handler.sendEmptyMessage(14);
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each preparation, so the offline item disappears once the app
        // reports being offline.
        menu.clear();
        if (!Zenveria.isOffline()) {
            menu.add(0, ITEM_GO_OFFLINE, 0, R.string.menu_go_offline).setIcon(android.R.drawable.presence_offline);
        }
        return true;
    }

    @com.squareup.otto.Subscribe
    public void onStatusEvent(StatusEvent event) {
        // Only the first event this activity receives posts a toast runnable; later events are
        // ignored for the activity's lifetime.
        if (!statusEventHandled) {
            statusEventHandled = true;
            handler.post(new StatusToastRunnable(this,event));
        }
    }
}
