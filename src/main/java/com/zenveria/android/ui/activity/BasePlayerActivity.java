/*
 * Base activity for the player screens. It links the playback service state to the on-screen
 * controls, which are either a MediaController or a floating play/pause button. It sends each
 * chosen episode through login, authentication, purchase, offline and resume checks before
 * scheduling playback, and it hosts the managed dialogs those paths open. Player and preload
 * broadcast receivers are registered in onResume and released in onPause, while the exit receiver
 * lives from onCreate to onDestroy. Fields that dialogs read in onPrepareDialog are set before
 * showDialogSafely is called, and every activity started from here gets the current referrer
 * attached.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.AppComponents;
import com.zenveria.android.ContentManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.downloader.FileDownloader;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.MediaEntryEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.media.PlaybackCallback;
import com.zenveria.android.media.PlayerControlsImpl;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.receiver.MediaButtonReceiver;
import com.zenveria.android.ui.ImageLoadState;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.video.VideoActivity;
import com.zenveria.android.video.escomedytv.R;

import java.util.Objects;

public abstract class BasePlayerActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener, View.OnLongClickListener, PlaybackCallback {

    /**
     * Static logger shared by every instance; showDialogSafely writes its warnings here.
     */
    static final Logger LOG = Logger.createNamed(BasePlayerActivity.class.getSimpleName());

    /**
     * Managed dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     * onCreateDialog also uses a bare literal 6, so any new id must avoid 6 as well as the named
     * values.
     */
    private static final int LOADING_DIALOG = 1;
    private static final int DELETE_BAD_FILE_DIALOG = 3;

    /**
     * Assigned once when the class loads. Used to publish auth and media entry events, to start
     * services in onCreate, and to stop idle services when back is pressed at the task root.
     */
    protected static final AppComponents zenveriaEvents = Zenveria.getInstance();

    /**
     * Built in onCreate with this activity, then registered with a high-priority MEDIA_BUTTON
     * filter each time registerReceivers(true) runs.
     */
    private MediaButtonReceiver mediaButtonReceiver;
    /**
     * isPortrait is computed once in onCreate from the display size, not updated on rotation here.
     */
    protected boolean isPlayingMode;
    protected boolean isPortrait;
    protected ImageLoadState contentPanel;
    /**
     * False after onCreate and set to true by the first onPause, so it tells subclasses whether
     * the screen has been left at least once.
     */
    protected boolean wasStopped;
    /**
     * Mirrors the icon bindFloatingPlayPause chose: true means the play icon is shown. onClick
     * reads it to pick resume or pause.
     */
    protected boolean isPaused;
    private static final int NO_NET_DIALOG = 2;

    protected static final int PRELOAD_NOT_ENOUGH_SPACE_DIALOG = 4;
    private static final int LOGIN_DIALOG = 8;
    private static final int RESUME_DIALOG = 5;
    private static final int FAILED_LOGIN2_DIALOG = 9;
    private static final int MUST_PURCHASE_DIALOG = 7;
    private static final int LOADING_MEDIA_DIALOG = 11;

    protected MediaController mediaController;
    /**
     * At most one task is kept. setLoadTask cancels the previous one before replacing it, and
     * releaseReceivers cancels it on pause.
     */
    private AsyncTask<Void, Void, ?> loadTask;
    /**
     * contentSourceName and purchaseEpisode are written by onEpisodeChanged on its purchase paths
     * and read when MUST_PURCHASE_DIALOG is prepared.
     */
    private String contentSourceName;
    private Episode purchaseEpisode;
    /**
     * Only saved and restored across recreation here; nothing in this class assigns it otherwise.
     */
    private String channelSlugToChooseUser;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Static, so the last prepared LOADING_MEDIA_DIALOG is shared by every instance of this class.
     */
    private static LoadingMediaDialog mustPurchaseDialogRef;
    /**
     * Episode the LOADING_DIALOG displays. If it is still null when that dialog is prepared, it is
     * filled from the player's preparing episode.
     */
    protected Episode loadingEpisode;
    private static final int MISSING_PLAYER_DIALOG = 12;
    protected static final int RESUME_VIDEO_DIALOG = 14;

    /**
     * Each receiver is built with this activity at field initialization. All of them except
     * exitReceiver are registered in registerReceivers(true) and unregistered in
     * releaseReceivers(true).
     */
    protected BroadcastReceiver channelSyncEndingReceiver = new ChannelSyncEndingReceiver(this);
    protected BroadcastReceiver showEpisodeInfoReceiver = new EpisodeInfoReceiver(this);
    /**
     * Bundle keys read from intent extras in onCreate and written to and read from saved state.
     */
    private static final String INTENT_KEY_LOADING_EPISODE = "INTENT_KEY_LOADING_EPISODE";
    private static final String INTENT_KEY_LOADING_DOC = "INTENT_KEY_LOADING_DOC";
    protected BroadcastReceiver preloadStartedReceiver = new PreloadStartedReceiver(this);
    protected BroadcastReceiver preloadStoppedReceiver = new PreloadStoppedReceiver(this);
    protected BroadcastReceiver playEpisodeReceiver = new EpisodeReceiver(this);
    protected BroadcastReceiver playEndReceiver = new PlayEndReceiver(this);
    protected BroadcastReceiver streamStopReceiver = new SlowNetworkReceiver(this);
    protected BroadcastReceiver playerStartedReceiver = new TitleUpdateReceiver(this);
    protected BroadcastReceiver playerStoppedReceiver = new SlugReceiver(this);
    private static final String INTENT_KEY_BINDING_CS_SLUG = "INTENT_KEY_BINDING_CS_SLUG";

    protected BroadcastReceiver playerErrorReceiver = new ErrorReceiver(this);
    protected BroadcastReceiver deleteBadFileReceiver = new DeleteBadFileReceiver(this);
    protected BroadcastReceiver exitReceiver = new ExitReceiver(this);
    /**
     * Handler bound to this activity. It receives the empty messages 4 and 5 sent from
     * preloadContext and onEpisodeChanged, plus every posted UI runnable, so those run on a later
     * turn of the main thread.
     */
    protected final Handler uiHandler = new DownloadMessageHandler(this);
    /**
     * Content source the LOGIN_DIALOG works on. Set by showLoginDialog and, after recreation,
     * looked up again from its saved slug.
     */
    ContentSource contentSource;
    /**
     * Static, so a download thread started by one instance can be interrupted by another through
     * cancelDownloadThread.
     */
    private static FileDownloader downloadThread;
    /**
     * Episode that RESUME_DIALOG and RESUME_VIDEO_DIALOG bind in onPrepareDialog and that
     * resumeEpisode hands to the player.
     */
    private Episode queuedEpisode;
    /**
     * pendingPiece, pendingDownload and downloadRunnable keep the arguments of a preloadContext
     * call held back by low storage while PRELOAD_NOT_ENOUGH_SPACE_DIALOG is shown. That dialog's
     * positive button uses RetryDownloadClickListener, which is bound to this activity.
     */
    Piece pendingPiece;
    boolean pendingDownload;
    Runnable downloadRunnable;
    private static final String EXTRA_CS_SLUG_TO_CHOOSE_USER = "EXTRA_CS_SLUG_TO_CHOOSE_USER";
    /**
     * True from onStop until the next onResume.
     */
    private boolean isStopped = false;
    private Document loadingDoc;
    private static final int PLAY_EPISODE_FAILED_DIALOG = 10;
    /**
     * The latest preload task; onDestroy cancels it.
     */
    ScheduleDownloadTask preloadTask;

    /**
     * Passes false for the task flag, so the channel opens on top of the current task.
     */
    public static void openChannel(Activity callingActivity, String contentSourceSlug, String accountName, String displayName) {
        openChannel(callingActivity, contentSourceSlug, accountName, displayName, false);
    }

    /**
     * The channel is always "__root__". With messageNewTaskFlag the channel opens in a
     * fresh task that replaces the current one.
     */
    public static void openChannel(Activity activity, String contentSourceSlug, String accountName, String displayName, boolean messageNewTaskFlag) {
        String channelSlug = "__root__";
        Intent intent = ChannelActivity.createIntentWithUser(activity, ChannelId.ofSlugs(channelSlug, contentSourceSlug, accountName), displayName);

        if (messageNewTaskFlag) {
            // CLEAR_TASK is only honored together with NEW_TASK, which is why both flags are
            // added.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        activity.startActivity(intent);
    }

    /**
     * Acts only when USER_CHANGED_FLAG is true, which switchUser sets on the relaunch intent. It
     * is called from onCreate for a fresh start only and from onNewIntent, and it records the user
     * as this activity's result.
     */
    private void applyUserChange(Intent intent) {
        if (intent.getBooleanExtra("USER_CHANGED_FLAG", false)) {
            setActiveUser(
                    intent.getStringExtra("activeusername"),
                    intent.getStringExtra("activeuserdisplayname"));
        }
    }

    /**
     * Returns true for menu_exit even when the broadcast is skipped, so the item counts as
     * handled. For every other item it returns false, and onOptionsItemSelected then falls through
     * to super.
     */
    public static boolean handleExitItem(BasePlayerActivity activity, MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_exit:
                // isUserAMonkey is true while the monkey UI exerciser drives the device, so no
                // exit broadcast is sent during such runs.
                if (!ActivityManager.isUserAMonkey()) {
                    activity.sendBroadcast(Zenveria.exitIntent);
                }

                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void setQueuedEpisode(Episode episode) {
        queuedEpisode = episode;
    }

    /**
     * Schedules playback with resume true only when indexOf returns a non-negative index, meaning
     * HlsContainerMatcher matched one of the episode's media modes. Otherwise it shows a short
     * toast and plays nothing.
     */
    private void playLocalEpisode(Episode episode) {
        if (MediaMode.loadAllForEpisode(episode).indexOf(new HlsContainerMatcher(this)) >= 0) {
            scheduleEpisode(episode, true);
        } else {
            Toast.makeText(this, "No media was found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * String.replace swaps every "XXX" in the resource text. For example, with contentSourceName
     * "ProviderA", each XXX becomes "ProviderA". With a null name the default-provider string is
     * used instead.
     */
    private String getMustPurchaseMessage() {
        final String defaultMessage = getString(R.string.ca_mustpurchase);
        return contentSourceName != null ? defaultMessage.replace("XXX", contentSourceName) :
                defaultMessage.replace("XXX", getString(R.string.ca_mustpurchase_default_provider));
    }

    /**
     * With the floating preference on, it hides the now-playing controller and refreshes the
     * play/pause layout. With it off, it binds the MediaController and posts a show and a reset of
     * it. Both branches set Zenveria.floatingPlayerShown, which onPlayerStarted reads later.
     */
    private void applyFloatingPlayerPreference() {
        if (Zenveria.preferFloatingPlayer) {
            Zenveria.floatingPlayerShown = true;
            postPlayerRefresh();
            postLayoutRefresh();
        } else {
            Zenveria.floatingPlayerShown = false;
            bindMediaController();
            postControllerRefresh();
            postControllerReset();
        }
    }

    /**
     * Finds the controller inside R.id.main and anchors it to R.id.nowplaying. Player controls are
     * attached only when the player service is already running; otherwise the controller stays
     * enabled but has no player.
     */
    public void bindMediaController() {
        View mainView = findViewById(R.id.main);

        if (mainView != null) {
            mediaController = (MediaController) mainView.findViewById(R.id.mediacontroller);
        }

        if (mediaController != null) {
            View anchor = mainView.findViewById(R.id.nowplaying);

            if (anchor != null) {
                mediaController.setAnchorView(anchor);
                mediaController.setEnabled(true);

                if (Zenveria.isPlayerRunning()) {
                    mediaController.setMediaPlayer(new PlayerControlsImpl(Objects.requireNonNull(Zenveria.requirePlayerService())));
                }
            }
        }
    }

    /**
     * This and the three post methods below do not touch views inline. Each queues a runnable
     * holding this activity on uiHandler, so several calls in a row run in the order they were
     * posted.
     */
    public void postControllerRefresh() {
        uiHandler.post(new ShowNowPlayingRunnable(this));
    }

    public void postPlayerRefresh() {
        uiHandler.post(new HideNowPlayingRunnable(this));
    }

    protected void postLayoutRefresh() {
        uiHandler.post(new PlayPauseVisibilityRunnable(this));
    }

    protected void postControllerReset() {
        uiHandler.post(new HidePlayPauseRunnable(this));
    }

    /**
     * Binds the floating play/pause button and sets its icon from the current player state.
     */
    protected void bindFloatingPlayPause() {
        // The view is cast to ImageButton and held as an ImageView, so the layout must declare
        // floatingPlayPause as an ImageButton.
        ImageView playPauseButton = (ImageButton) findViewById(R.id.floatingPlayPause);

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(this);
            playPauseButton.setOnLongClickListener(this);

            // requirePlayerService is only reached after isPlayerRunning is true, so a stopped
            // player takes the play-icon branch.
            if (Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().isPlaying()) {
                playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                isPaused = false;
            } else {
                playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                isPaused = true;
            }
        }
    }

    /**
     * Interrupts the static thread and clears it. A second call does nothing until another thread
     * is assigned.
     */
    void cancelDownloadThread() {
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    /**
     * Hook for subclasses; the base class just reapplies the floating-player preference.
     */
    protected void applyPlaybackMode() {
        applyFloatingPlayerPreference();
    }

    /**
     * Called on playback stop. It hides the now-playing controller and resets the play/pause
     * state.
     */
    protected void refreshAll() {
        postPlayerRefresh();
        postControllerReset();
    }

    /**
     * Parses the "referrer" extra that startActivityForResult writes on outgoing intents, so the
     * referrer passes from one activity to the next.
     */
    public Referrer getReferrerExtra() {
        return Referrer.parse(getIntent().getStringExtra("referrer"));
    }

    public SettingsManager getStatusHelper() {
        return SettingsManager.from(this);
    }

    public boolean isStopped() {
        return isStopped;
    }

    /**
     * The content source slug is passed to TitledSetupTask twice, both as the second argument and
     * as the last one.
     */
    protected ImageLoadState createContentPanel(String contentSourceSlug, int width,
                                                boolean portrait, String accountName) {
        return new TitledSetupTask(this, contentSourceSlug, width, portrait, accountName, contentSourceSlug);
    }

    /**
     * Cancels the previously set task, if any, and keeps the given one.
     */
    public void setLoadTask(AsyncTask<Void, Void, Bitmap> task) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = task;
    }

    /**
     * The order is: credentials check, then authentication, then the switch on episode index. A
     * source that needs credentials opens the login dialog. A failed authenticateShow stops here.
     * A null source skips both checks and still reaches the switch.
     */
    @Override
    public void onEpisodeChanged(Episode episode) {
        ContentManager manager = Zenveria.getContentSources();
        ContentSource source = manager.findShow(episode.contentSource);

        if (source != null && source.needsCredentials()) {
            showLoginDialog(source);
            return;
        }
        else if (source != null) {
            if (!manager.authenticateShow(getSupportFragmentManager(), source, episode.getAppContext())) {
                return;
            }
        }

        // Index 4 opens ContentSourcesBindingsActivity with request code 1 and the episode slug.
        // Index 3 shows MUST_PURCHASE_DIALOG. Both first store the provider name and episode,
        // because getMustPurchaseMessage and onPrepareDialog read them.
        switch(episode.getIndex()) {
            case 4:
                contentSourceName = source != null ? source.getProvider() : null;
                purchaseEpisode = episode;
                Intent intent = ContentSourcesBindingsActivity.createIntent(this,
                        source != null ? source.slug : null);

                intent.putExtra("episode", episode.slug);
                startActivityForResult(intent, 1);
                break;
            case 3:
                contentSourceName = source != null ? source.getProvider() : null;
                purchaseEpisode = episode;
                showDialogSafely(MUST_PURCHASE_DIALOG);
                break;
            default:
                // The episode is queued before any branch, so a ResumeDialog shown further down
                // can bind it in onPrepareDialog.
                setQueuedEpisode(episode);

                if (episode.resolveItemType()) {
                    playLocalEpisode(episode);
                }
                else {
                    MediaEntry entry = MediaCacheManager.findEntry((Asset) episode);

                    // When offline, playback needs a cached entry that is complete. Otherwise
                    // message 5 goes to uiHandler and nothing plays.
                    if (!NetworkManager.isOnline() && (entry == null || !entry.isComplete())) {
                        uiHandler.sendEmptyMessage(5);
                    }
                    else {
                        // For example, a cached entry with a stored position of 120 that is not
                        // FULL gives 120. An entry marked FULL, or no entry, gives 0, so the
                        // episode starts from the beginning.
                        int resumePosition = entry != null && entry.getExperiencedStatus() != MediaEntry.ExperiencedStatus.FULL ?
                                entry.getResumePosition() : 0;

                        if (Zenveria.isPlayerRunning()) {
                            PlayerManagerService pmService = Zenveria.requirePlayerService();

                            // If the same playable episode is already loaded, it is restarted
                            // without resume only when paused. If it is already playing, nothing
                            // happens.
                            if (episode.equals(pmService.getCurrentEpisode()) && episode.isPlayable()) {
                                if (!pmService.isPlaying()) {
                                    startEpisode(episode, false);
                                }
                            } else if (resumePosition != 0) {
                                // Resumes straight away when asking is turned off; otherwise
                                // RESUME_DIALOG lets the user choose.
                                if (!Zenveria.shouldAskToResume()) {
                                    startEpisode(episode, true);
                                } else {
                                    showDialogSafely(RESUME_DIALOG);
                                }
                            } else {
                                startEpisode(episode, false);
                            }
                        } else {
                            // When the player is not running, a stored position always opens
                            // RESUME_DIALOG, without checking shouldAskToResume.
                            if (resumePosition != 0) {
                                showDialogSafely(RESUME_DIALOG);
                            } else {
                                startEpisode(episode, false);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Items whose type resolves to local go through the HLS check in playLocalEpisode. Everything
     * else is scheduled with the given resume flag.
     */
    protected void startEpisode(Episode episode, boolean resume) {
        if (episode.resolveItemType()) {
            setQueuedEpisode(episode);
            playLocalEpisode(episode);
        }
        else {
            scheduleEpisode(episode, resume);
        }
    }

    /**
     * Removes the entry from the downloader: its files are erased before the mode refresh and the
     * event, so listeners see it erased. A null entry is ignored.
     */
    public void eraseEntry(MediaEntry entry) {
        if (entry != null) {
            entry.delete();
            applyPlaybackMode();
            zenveriaEvents.publishEvent(new MediaEntryEvent(entry));
        }
    }

    public void preloadContext(Piece piece, boolean download, Runnable runnable) {
        // A piece with no URL from getUrl(true) is not preloaded; message 4 is sent to uiHandler
        // instead.
        if (piece.getUrl(true) != null) {
            // less than 5 MB of free storage
            if (Zenveria.getFreeSpace() < 5242880L) {
                // The request is stored in fields rather than dropped, so the low-space dialog's
                // positive button can act on the same piece, flag and runnable.
                pendingPiece = piece;
                pendingDownload = download;
                downloadRunnable = runnable;
                showDialogSafely(PRELOAD_NOT_ENOUGH_SPACE_DIALOG);
            } else {
                ContentManager manager = Zenveria.getContentSources();

                // Authentication is checked for the piece's context first. If authenticate returns
                // false, no task is created and preloadTask keeps its old value.
                if (manager.authenticate(getSupportFragmentManager(), ContextId.ofElement(piece))) {
                    preloadTask = new ScheduleDownloadTask(this, piece, download, runnable);
                    preloadTask.execute();
                }
            }
        }
        else {
            uiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Login and password hash are set on the source before the event is published, so listeners
     * handling the authenticated event already see the credentials.
     */
    protected void authorizeContext(ContentSource source,
                                    String username, String passwordHash) {
        source.setLogin(username);
        source.setPasswordHash(passwordHash);
        zenveriaEvents.publishEvent(ContextAuthEvent.authenticated(ContextId.of(
                source.slug, username)));
    }

    /**
     * Only records the user as this activity's result; the activity keeps running.
     */
    public void handleUserSelection(UserName user) {
        setUserResult(user.accountName, user.displayName, null);
    }

    protected void launchChannel(String contentSource, UserName user) {
        openChannel(this, contentSource, user.accountName, user.displayName);
    }

    /**
     * With no controller, or with the floating player shown, only the floating layout is
     * refreshed; otherwise the controller is shown and reset. The download prompt is posted only
     * while the stream is playing and pleaseDownloadCount is below 3, for example at counts 0, 1
     * or 2.
     */
    public void onPlayerStarted(String episodeSlug, String title) {
        bindMediaController();

        if (mediaController == null || Zenveria.floatingPlayerShown) {
            postLayoutRefresh();
            postPlayerRefresh();
        } else {
            postControllerRefresh();
            postControllerReset();
        }

        if (Zenveria.pleaseDownloadCount < 3 && Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().isStreaming()) {
            uiHandler.post(new DownloadPromptRunnable(this));
        }
    }

    /**
     * Relaunches this activity's own intent with the new user extras and USER_CHANGED_FLAG, then
     * finishes. The new instance applies the user in onCreate. FORWARD_RESULT requires a negative
     * request code, hence -1, and the final result then goes to this activity's caller.
     */
    public void switchUser(String userName, String userDisplayName, Bundle data) {
        setActiveUser(userName, userDisplayName);
        Intent resultIntent =
                getIntent()
                        .putExtra("activeusername", userName)
                        .putExtra("activeuserdisplayname", userDisplayName)
                        .putExtra("USER_CHANGED_FLAG", true);

        if (data != null) {
            resultIntent.putExtra("DATA_EXTRAS", data);
        }

        startActivityForResult(resultIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT), -1);
        finish();
    }

    protected void onPreloadStopped(String contentSourceSlug, String itemSlug, String userName) {
    }

    /**
     * removeDialog throws IllegalArgumentException for an id that was never shown; it is caught so
     * callers can remove any id unconditionally.
     */
    public void dismissDialog2(int dialogId) {
        try {
            removeDialog(dialogId);
        } catch (IllegalArgumentException e) {
            // Dialog ain't present or attached to window
        }
    }

    /**
     * The field is set before the dialog is shown, because onPrepareDialog reads loadingEpisode
     * when LOADING_DIALOG is shown.
     */
    protected final void setLoadingEpisode(Episode episode) {
        this.loadingEpisode = episode;
        showDialogSafely(LOADING_DIALOG);

        if (mediaController != null) {
            mediaController.show(false);
        }
    }

    protected void scheduleEpisode(Episode episode, boolean messageFlag) {
        // Delay 0L runs the task as soon as Zenveria.gcTimer gets to it, not inline on this call.
        Zenveria.gcTimer.schedule(new DelayedPlayTask(this, episode, messageFlag), 0L);
    }

    protected void onContextReady(ContentSource contentSource) {
    }

    /**
     * Posts ItemSetupRunnable with the source and credentials to uiHandler, so it runs later on
     * the main thread.
     */
    void postAuthEvent(ContentSource contentSource, String name, String password) {
        uiHandler.post(new ItemSetupRunnable(this, contentSource, name, password));
    }

    /**
     * Resets the floating button to the play icon, since the player service is no longer playing,
     * and hides the controller.
     */
    public void onPlayerStopped(String episodeSlug) {
        // The id must match the one the player notification was posted with.
        Zenveria.notificationManager.cancel(2349893);
        bindFloatingPlayPause();

        if (mediaController != null) {
            mediaController.show(false);
        }
    }

    protected void checkContentSource(String accountName, String contentSourceSlug) {
        if (Zenveria.contentSources.findShow(contentSourceSlug) == null) {
        }
    }

    /**
     * Extras from data are copied first, so the two user keys written after them override any keys
     * of the same name. Result code 1001 is the value onActivityResult looks for.
     */
    public void setUserResult(String accountName, String thatDisplayName, Bundle data) {
        Intent resultIntent = new Intent();
        if (data != null) {
            resultIntent.putExtras(data);
        }

        resultIntent.putExtra("activeusername", accountName);
        resultIntent.putExtra("activeuserdisplayname", thatDisplayName);
        setResult(1001, resultIntent);
    }

    protected void onPreloadStarted(String contentSourceSlug, String itemSlug, String userName) {
    }

    /**
     * The base class returns 0, which matches no case in onActivityResult, so it only forwards the
     * result. Subclasses return 1 to switch user or 2 to finish.
     */
    protected int resolveUserResult(String userName) {
        return 0;
    }

    /**
     * Any exception from showDialog is logged with the dialog id and not rethrown, so callers
     * never fail on a dialog.
     */
    public void showDialogSafely(int id) {
        try {
            showDialog(id);
        } catch (Exception e) {
            LOG.logWarning(" safeShowDialog(" + id + "):", e);
        }
    }

    /**
     * The player service must be running here, because requirePlayerService is used without an
     * isPlayerRunning check. A non-playable episode opens RESUME_VIDEO_DIALOG instead.
     */
    public void resumeEpisode(Episode episode) {
        if (episode.resolveItemType()) {
            setQueuedEpisode(episode);
            playLocalEpisode(episode);
        } else {
            setQueuedEpisode(episode);

            if (episode.isPlayable()) {
                Zenveria.requirePlayerService().play(queuedEpisode, false, true);
            } else {
                showDialogSafely(RESUME_VIDEO_DIALOG);
            }
        }
    }

    /**
     * The video activity is started in a new task through a posted runnable, not inline in this
     * call.
     */
    public void openVideo(Episode episode, boolean messageFlag) {
        Intent videoIntent = VideoActivity.createIntent(this, episode, messageFlag)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        uiHandler.post(new StartActivityRunnable(this, videoIntent));
    }

    /**
     * contentSource is set before the dialog is shown, because onPrepareDialog passes it to
     * LoginDialog.applyAccount.
     */
    protected void showLoginDialog(ContentSource source) {
        this.contentSource = source;
        showDialogSafely(LOGIN_DIALOG);
    }

    public void setActiveUser(String userName, String userDisplayName) {
        setUserResult(userName, userDisplayName, null);
    }

    public void postUserMessage(String slug, String title, String error) {
        uiHandler.post(new PlaybackErrorRunnable(this, slug, title, error));
    }

    /**
     * Each unregister goes through the override below, which swallows exceptions, so releasing a
     * receiver that is not registered is harmless. The pending load task is cancelled, dialogs are
     * removed and this activity is marked as no longer in the foreground.
     */
    protected void releaseReceivers(boolean messageFlag) {
        if (messageFlag) {
            unregisterReceiver(channelSyncEndingReceiver);
            unregisterReceiver(showEpisodeInfoReceiver);
            unregisterReceiver(preloadStartedReceiver);
            unregisterReceiver(preloadStoppedReceiver);
            unregisterReceiver(playEpisodeReceiver);
            unregisterReceiver(playEndReceiver);
            unregisterReceiver(streamStopReceiver);
            unregisterReceiver(playerStartedReceiver);
            unregisterReceiver(playerStoppedReceiver);
            unregisterReceiver(playerErrorReceiver);
            unregisterReceiver(deleteBadFileReceiver);
            unregisterReceiver(mediaButtonReceiver);
        }

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        dismissAllDialogs();
        Zenveria.setForegroundViewer(this, false);
    }

    /**
     * Marks the activity as foreground first and syncs the controls with the player, showing the
     * controller only when the service has both a player and an episode. It then registers the
     * receivers and, if the player is still preparing, shows LOADING_DIALOG.
     */
    protected void registerReceivers(boolean messageFlag) {
        Zenveria.setForegroundViewer(this, true);

        if (Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().hasPlayer() && Zenveria.requirePlayerService().hasEpisode()) {
            bindMediaController();
            postControllerRefresh();
            postControllerReset();
        }
        else {
            postPlayerRefresh();
            postControllerReset();
        }

        if (messageFlag) {
            registerReceiver(channelSyncEndingReceiver,
                    new IntentFilter("com.zenveria.android.intent.DoChannelSyncEndingBroadcast"));
            registerReceiver(showEpisodeInfoReceiver,
                    new IntentFilter("com.zenveria.android.intent.ShowInformationForEpisodeBroadcast"));
            registerReceiver(preloadStartedReceiver,
                    new IntentFilter("com.zenveria.android.intent.PreloadStartedBroadcast"));
            registerReceiver(preloadStoppedReceiver,
                    new IntentFilter("com.zenveria.android.intent.PreloadStoppedBroadcast"));
            registerReceiver(playEpisodeReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnPlayStartBroadcast"));
            registerReceiver(playEndReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnPlayEndBroadcast"));
            registerReceiver(streamStopReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnStreamStopUpdates"));
            registerReceiver(playerStartedReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnPlayerStartedBroadcast"));
            registerReceiver(playerStoppedReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnPlayerStoppedBroadcast"));
            registerReceiver(playerErrorReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnPlayerErrorBroadcast"));
            registerReceiver(deleteBadFileReceiver,
                    new IntentFilter("com.zenveria.android.intent.OnDeleteBadFile"));

            IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_BUTTON");
            // MEDIA_BUTTON is an ordered broadcast, and higher priority values are delivered
            // first, so this receiver sees the button before lower-priority ones.
            filter.setPriority(50000);
            registerReceiver(mediaButtonReceiver, filter);
        }

        if (Zenveria.isPlayerRunning() && Zenveria.requirePlayerService().isPreparing()) {
            showDialogSafely(LOADING_DIALOG);
        }
    }

    @Override
    public void onPlaybackStopped() {
        refreshAll();
    }

    @Override
    public void onPlaybackStarted() {
    }

    protected boolean shouldShowSettings() {
        return false;
    }

    /**
     * The player service must be running. Nothing opens when the service has no episode or no
     * intent can be built for it.
     */
    protected void openCurrentEpisodeInfo() {
        Episode episode = Zenveria.requirePlayerService().getEpisode();

        if (episode != null) {
            Intent episodeIntent = IntentUtils.createEpisodeIntent(
                    this, episode, episode.getAppContext(), null);

            if (episodeIntent != null) {
                startActivity(episodeIntent);
            }
        }
    }

    protected void onChannelSyncEnding() {
    }

    protected void dismissLoadingDialog() {
        try {
            removeDialog(LOADING_DIALOG);
        } catch (IllegalArgumentException e) {
            // Dialog ain't present or attached to window
        }
    }

    /**
     * Removes five of the managed dialogs on pause. Dialogs not listed here keep their managed
     * state.
     */
    protected void dismissAllDialogs() {
        dismissDialog2(NO_NET_DIALOG);
        dismissDialog2(DELETE_BAD_FILE_DIALOG);
        dismissDialog2(PRELOAD_NOT_ENOUGH_SPACE_DIALOG);
        dismissDialog2(LOGIN_DIALOG);
        dismissDialog2(FAILED_LOGIN2_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (resultCode == 1001) {
                Bundle extras = data.getExtras();

                if (extras != null) {
                    setResult(resultCode, data);
                    String username = extras.getString("activeusername");
                    String userDisplayName = extras.getString("activeuserdisplayname");

                    switch (resolveUserResult(username)) {
                        case 1:
                            switchUser(username, userDisplayName, extras);
                            break;
                        case 2:
                            finish();
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Services are stopped only when this activity was the last one in its task.
        if (isTaskRoot()) {
            zenveriaEvents.stopServicesIfIdle();
        }
    }

    /**
     * The floating button toggles on isPaused: resume when paused, otherwise a scheduled pause.
     * The icon itself is updated later through the player callbacks.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floatingPlayPause:
                if (isPaused) {
                    Zenveria.requirePlayerService().resumeEpisode();
                } else {
                    Zenveria.requirePlayerService().schedulePause();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zenveriaEvents.startServices();
        Intent intent = getIntent();

        if (savedInstanceState == null) {
            applyUserChange(intent);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        isPortrait = screenWidth < screenHeight;

        mediaButtonReceiver = new MediaButtonReceiver(this);
        wasStopped = false;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (savedInstanceState == null) {
            savedInstanceState = intent.getExtras();
        }

        if (savedInstanceState != null) {
            String activeContextSlug = savedInstanceState.getString(INTENT_KEY_BINDING_CS_SLUG);

            if (activeContextSlug != null) {
                ContentSource contentSource = Zenveria.getContentSources().findShow(activeContextSlug);
                this.contentSource = contentSource;
            }

            loadingDoc = savedInstanceState.getParcelable(INTENT_KEY_LOADING_DOC);
            loadingEpisode = savedInstanceState.getParcelable(INTENT_KEY_LOADING_EPISODE);
        }

        registerReceiver(exitReceiver, new IntentFilter("com.zenveria.android.intent.Exit"));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch(id) {
            case LOADING_DIALOG:
                dialog = new LoadingDialog(this);
                break;
            case NO_NET_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("No network found. You must be connected to the network to do this.")
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", new NoOpClickListenerB(this))
                        .create();
                break;
            case RESUME_DIALOG:
                dialog = new ResumeDialog(this);
                break;
            case DELETE_BAD_FILE_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("An error occured while playing an episode. Do you want to erase the bad file?")
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Yes", new EraseBadFileClickListener(this))
                        .setNegativeButton("No", new NoOpClickListenerC(this))
                        .create();
                break;
            case PRELOAD_NOT_ENOUGH_SPACE_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("Too little space remaining. Proceed anyway?")
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Yes", new RetryDownloadClickListener(this))
                        .setNegativeButton("No", new NoOpClickListenerA(this))
                        .create();
                break;
            case LOGIN_DIALOG:
                dialog = new LoginDialog(this, this, screenWidth, screenHeight);
                break;
            case FAILED_LOGIN2_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("Could not authenticate. Please verify your credentials and your Internet connection, and try again.")
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", new RetryLoadListener(this))
                        .create();
                break;
            case MUST_PURCHASE_DIALOG:
                dialog = new MustPurchaseDialog(this);
                break;
            case LOADING_MEDIA_DIALOG:
                dialog = new LoadingMediaDialog(this);
                break;
            // Reuses the loading_media layout with its image and cancel button hidden and back
            // disabled, so it cannot be dismissed from the dialog itself.
            case PLAY_EPISODE_FAILED_DIALOG:
                dialog = new Dialog(this);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.loading_media);
                dialog.setTitle(R.string.loading);

                ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
                imageView.setVisibility(View.GONE);
                Button button = (Button) dialog.findViewById(R.id.cancel);
                button.setVisibility(View.GONE);
                break;
            case MISSING_PLAYER_DIALOG:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.ca_nopdfviewer)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ca_getpdfviewer, new GetPdfViewerClickListener(this))
                        .setNegativeButton(R.string.str_close, new DismissDialogListener(this))
                        .create();
                break;
            case RESUME_VIDEO_DIALOG:
                dialog = new RestoreVideoDialog(this);
                break;
            // Id 6 has no named constant; it builds a title-less loading dialog with fixed text.
            case 6:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading);

                TextView loadingText = (TextView) dialog.findViewById(R.id.loadingtext);
                loadingText.setText("Schedule download...");
                break;
            // Unknown ids go to the framework, which returns null for them.
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);

        if (preloadTask != null) {
            preloadTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        bindMediaController();
        postControllerReset();
        postControllerRefresh();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyUserChange(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case 5:
                applyFloatingPlayerPreference();
                break;
            case 6:
                startActivity(PreferencesActivity.createIntent(this, shouldShowSettings()));
                break;
            case 8:
                startActivity(new Intent(this, DownloadManagerActivity.class));
                break;
            default:
                if (!handleExitItem(this, item) && !super.onOptionsItemSelected(item)) {
                    result = false;
                }
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasStopped = true;
        releaseReceivers(true);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case LOADING_DIALOG:
                if (Zenveria.isPlayerRunning()) {
                    PlayerManagerService manager = Zenveria.requirePlayerService();

                    // The preparing episode is used only when no episode was set explicitly, so a
                    // value from setLoadingEpisode or restored state takes precedence.
                    if (manager.isPreparing() && loadingEpisode == null) {
                        loadingEpisode = manager.getPreparingEpisode();
                    }
                }

                LoadingDialog loadingDialog = (LoadingDialog) dialog;
                loadingDialog.showEpisode(loadingEpisode);
                break;
            case LOGIN_DIALOG:
                ((LoginDialog) dialog).applyAccount(contentSource);
                break;
            case MUST_PURCHASE_DIALOG:
                MustPurchaseDialog purchaseDialog = (MustPurchaseDialog) dialog;
                purchaseDialog.setPurchaseMessage(getMustPurchaseMessage());
                purchaseDialog.bind(purchaseEpisode);
                break;
            case LOADING_MEDIA_DIALOG:
                // The prepared dialog is kept in the static field before its document is set.
                mustPurchaseDialogRef = (LoadingMediaDialog) dialog;
                mustPurchaseDialogRef.showDocument(loadingDoc);
                break;
            case RESUME_DIALOG:
                // With no queued episode, the dialog keeps whatever it was bound to the last time
                // it was shown.
                if (queuedEpisode != null) {
                    ((ResumeDialog) dialog).bind(queuedEpisode);
                }
                break;
            case RESUME_VIDEO_DIALOG:
                if (queuedEpisode != null) {
                    ((RestoreVideoDialog) dialog).bind(queuedEpisode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
        menu.add(0, 6, 145, "Settings").setIcon(
                android.R.drawable.ic_menu_preferences).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, R.id.menu_exit, 155, R.string.str_exit)
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        channelSlugToChooseUser = savedInstanceState.getString(EXTRA_CS_SLUG_TO_CHOOSE_USER);
        String activeContextSlug = savedInstanceState.getString(INTENT_KEY_BINDING_CS_SLUG);

        if (activeContextSlug != null) {
            ContentManager manager = Zenveria.contentSources;
            contentSource = manager.findShow(activeContextSlug);
        }

        loadingEpisode = savedInstanceState.getParcelable(INTENT_KEY_LOADING_EPISODE);
        loadingDoc =
                (Document) savedInstanceState.getParcelable(INTENT_KEY_LOADING_DOC);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;

        if (!isFinishing()) {
            registerReceivers(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (contentSource != null) {
            bundle.putString(INTENT_KEY_BINDING_CS_SLUG, contentSource.slug);
        }

        if (loadingEpisode!= null) {
            bundle.putParcelable(INTENT_KEY_LOADING_EPISODE, loadingEpisode);
        }

        if (loadingDoc != null) {
            bundle.putParcelable(INTENT_KEY_LOADING_DOC, loadingDoc);
        }

        if (channelSlugToChooseUser != null) {
            bundle.putString(EXTRA_CS_SLUG_TO_CHOOSE_USER, channelSlugToChooseUser);
        }
    }

    /**
     * Otto delivers StatusEvent here only while this object is registered on the bus.
     */
    @com.squareup.otto.Subscribe
    public void onStatusEvent(StatusEvent statusEvent) {
        if (statusEvent.isOnline()) {
            Toast.makeText(this, R.string.status_online, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.status_offline, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Hook for subclasses to supply a different referrer for outgoing intents.
     */
    protected Referrer getIntentReferrer() {
        return getReferrerExtra();
    }

    @Override
    public void startActivity(Intent intent) {
        startActivityForResult(intent, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Referrer source = getIntentReferrer();
        if (source != null) {
            intent.putExtra("referrer", source.toReferenceString());
        }

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignore it
        }
    }
}
