/*
 * Full-screen player for one episode. onCreate restores slug, content source, user, url and
 * episode from saved state or intent extras, finds the episode's MediaEntry and wires the media
 * controller and player callbacks; onResume then either points the view at the downloaded copy,
 * directly or through a StreamSession, or hands loading to LoadVideoTask, and startPlayback starts
 * or pauses and seeks to the saved position. A PlaybackPollingThread runs from onPrepared until
 * completion, error or pause, and bookmark events are queued as PlayEventTask runs. Finishing
 * clears the player service's episode and releases the view.
 */
package com.zenveria.android.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.StreamSession;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.receiver.MediaButtonReceiver;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.WatermarkController;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.video.escomedytv.R;

public class VideoActivity
        extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        android.view.View.OnClickListener {
    /**
     * Set by openEpisode; onCreate compares it with the clock to tell whether this screen follows
     * another episode within 3 seconds.
     */
    private static long lastEpisodeStartTime;
    /**
     * Static, so it refers to the view of the most recently created instance; onCreate reassigns
     * it and finishActivity releases it.
     */
    public static CustomVideoView videoView;
    static final Logger LOG = Logger.createNamed(VideoActivity.class.getSimpleName());
    String playerName;
    WatermarkController watermark;

    final AppComponents appConfig = Zenveria.getInstance();
    Episode episode;
    MediaEntry mediaEntry;
    StreamSession streamer;
    String url;
    String contentSource;
    String slug;
    /**
     * Default user, also restored in onCreate when the bundle carries none.
     */
    String user = "app_context_system";
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the activity.
     */
    final Handler handler = new Handler();

    /**
     * Started in onPrepared; onCompletion, onError and onPause call wake() on it and drop the
     * reference.
     */
    private PlaybackPollingThread playbackTimer;
    private MediaButtonReceiver mediaButtonReceiver;
    private VideoMediaController mediaController;
    private View streamingView;
    private String loadingPrefix;
    private LoadVideoTask loadTask;

    /**
     * Guards onCompletion against running again while it is already in progress.
     */
    private boolean completing;
    /**
     * Set by onError; after that saveBookmark still saves the entry but schedules no bookmark
     * event.
     */
    private boolean hasError;
    /**
     * True from onPause until the end of onResume; startPlayback shows the preparing dialog while
     * it is set, and onSaveInstanceState keeps the onPause snapshot of wasPaused.
     */
    private boolean paused;
    private boolean ready;
    /**
     * Whether playback was stopped when the screen was last paused or saved, carried across
     * recreation as zenveria:episode-paused.
     */
    private boolean wasPaused;
    /**
     * True for every orientation except landscape; onStop finishes the screen only when this is
     * false.
     */
    private boolean isPortrait;
    /**
     * From the PAUSE_AFTER_INIT extra; keeps startPlayback from starting playback.
     */
    private boolean pauseAfterInit;
    /**
     * Set when onResume hands loading to LoadVideoTask, which makes onResume skip startPlayback.
     */
    boolean asyncLoading;
    /**
     * Set when the entry is not downloaded; chooses the streaming text in the error dialog and
     * shows the streaming view in the preparing dialog.
     */
    boolean streamingFallback;
    /**
     * Registered in onCreate for the com.zenveria.android.intent.Exit action and unregistered in
     * onDestroy.
     */
    protected final BroadcastReceiver exitReceiver = new ActivityBroadcastReceiver(this);

    public static Intent createIntent(Context context, Episode episode, boolean pauseAfterLoad) {
        return createIntent(context, episode, pauseAfterLoad, null);
    }

    /**
     * Adds the episode itself and whether to pause once loaded; link may be null, in which case
     * onResume plays a downloaded copy when there is one.
     */
    public static Intent createIntent(Context context, Episode episode, boolean pauseAfterLoad, String link) {
        return createIntent(context, episode.contentSource, episode.slug, episode.getAppContext(), link)
                .putExtra("episode", episode)
                .putExtra("PAUSE_AFTER_INIT", pauseAfterLoad);
    }

    /**
     * The extra keys here must match the ones onCreate and onSaveInstanceState read and write.
     */
    public static Intent createIntent(
            Context context,
            String contentSource,
            String slug,
            String user,
            String link) {
        return new Intent(context, VideoActivity.class)
                .putExtra("contentsource", contentSource)
                .putExtra("slug", slug)
                .putExtra("user", user)
                .putExtra("url", link);
    }

    /**
     * Queues a stop or end bookmark event with the entry's position and duration unless an error
     * occurred. If reading them throws IllegalStateException the event is skipped and logged, but
     * the entry is saved either way.
     */
    private void saveBookmark(boolean stopping) {
        if (mediaEntry != null) {
            try {
                int position = mediaEntry.getPosition();
                int duration = mediaEntry.getDuration();
                if (!hasError) {
                    scheduleBookmarkSave(mediaEntry.slug, stopping ? "stop" : "end", url, position, duration, getIntentReferrer());
                }
            } catch (IllegalStateException e) {
                LOG.logVerbose("PlayerManager.stop: error on setting bookmark: " + e);
            }
            mediaEntry.save();
        }
    }

    /**
     * Looks the entry up only if it is still unset, then rewinds a fully watched entry to 0 so it
     * plays again from the start.
     */
    private void loadMediaEntry() {
        if (mediaEntry == null) {
            mediaEntry = MediaCacheManager.findEntry((Asset) episode, true);
        }
        if (mediaEntry != null && mediaEntry.getExperiencedStatus() == MediaEntry.ExperiencedStatus.FULL) {
            mediaEntry.setPosition(0);
        }
    }

    /**
     * Builds the controller and wires the adjacent episodes: the previous button gets a listener
     * only when findEpisode returns an episode, while the next listener is created whatever
     * loadEpisode returns. The activity itself becomes the view's completion, error and prepared
     * listener.
     */
    private void setupControls() {
        mediaController = new VideoMediaController(this, (FrameLayout) findViewById(R.id.media_controll_holder));
        Episode prev = PlayerManagerService.findEpisode(episode, false);
        Episode next = PlayerManagerService.loadEpisode(episode);
        mediaController.setPrevNextListeners(
                prev != null ? new EpisodeClickListener(this, prev) : null,
                new EpisodePlayClickListener(this, next));
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnVideoSizeChangedListener(new VideoSizeForwarder(this));
        mediaController.setVisibilityListener(new SystemUiVisibilityController(this));
    }

    /**
     * Starts playback only when neither wasPaused nor pauseAfterInit is set; with wasPaused it
     * pauses instead, and with only pauseAfterInit it does neither. It then marks the screen
     * ready, which enables togglePlayPause, and seeks to the saved position, which also reaches
     * the view listener as a seek. mediaEntry must already be set.
     */
    final void startPlayback() {
        if (paused) {
            showDialogSafely(DIALOG_PREPARING);
        }

        videoView.requestFocus();
        if (!wasPaused && !pauseAfterInit) {
            videoView.start();
        } else if (wasPaused) {
            try {
                videoView.pause();
            } catch (Exception ex) {
                LOG.logException(ex);
            }
        }
        ready = true;
        videoView.seekTo(mediaEntry.getPosition());
    }

    /**
     * dismissDialog throws IllegalArgumentException for a dialog that was never shown, so each
     * dialog is tried on its own and that case ignored.
     */
    private void dismissDialogs() {
        try {
            dismissDialog(VideoActivity.DIALOG_ERROR);
        } catch (IllegalArgumentException ignore) {
        }
        try {
            dismissDialog(DIALOG_PREPARING);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Reached from the cancel button of the preparing dialog; the dialog is removed, not just
     * dismissed, before the view stops and the screen finishes.
     */
    void closeVideo() {
        removeDialogSafely(DIALOG_PREPARING);
        videoView.stopVideo();
        finishActivity();
    }

    /**
     * Any exception from showDialog is logged as a warning instead of reaching the lifecycle
     * method that called it.
     */
    protected void showDialogSafely(int dialogId) {
        try {
            showDialog(dialogId);
        } catch (Exception ex) {
            LOG.logWarning(this + " safeShowDialog(" + dialogId + "):", ex);
        }
    }

    /**
     * Takes the last viewer before finishing and stamps the time, so a VideoActivity created
     * within 3 seconds turns on next-video compatibility. Zenveria.getLastViewer must return a
     * viewer here.
     */
    public void openEpisode(Episode episode) {
        BasePlayerActivity viewer = Zenveria.getLastViewer();
        finishActivity();
        lastEpisodeStartTime = System.currentTimeMillis();
        viewer.onEpisodeChanged(episode);
    }

    /**
     * Runs a PlayEventTask 100 ms later on the secondary timer rather than inline.
     */
    protected void scheduleBookmarkSave(String id, String type, String link, int elapsed, int duration,
                                        Referrer referrer) {
        Zenveria.gcTimerSecondary.schedule(new PlayEventTask(this, id, type, link, elapsed, duration, referrer),
                100L);
    }

    /**
     * Shared exit path for back, completion, episode change and cancel: clears the service's
     * episode, calls finish only if not already finishing, and releases the static view.
     */
    public void finishActivity() {
        Zenveria.requirePlayerService().setEpisode((Episode) null);
        if (!isFinishing()) {
            finish();
        }
        videoView.release();
    }

    protected void removeDialogSafely(int dialogId) {
        try {
            removeDialog(dialogId);
        } catch (IllegalArgumentException ignore) {
        }
    }

    /**
     * Does nothing until startPlayback has set ready.
     */
    public void togglePlayPause() {
        if (ready) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
    }

    public Referrer getIntentReferrer() {
        return Referrer.parse(getIntent().getStringExtra("referrer"));
    }

    /**
     * Only the preparing dialog's cancel button is wired to this listener, in onCreateDialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            closeVideo();
        }
    }

    /**
     * Stops the poller, queues an end bookmark and finishes the episode only when the position is
     * within 5000 ms of the duration. Example: duration 600000 and position 596000 give 596000 >=
     * 595000, so the episode is finished and the screen closes; position 590000 leaves the screen
     * open.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!completing) {
            completing = true;
            if (playbackTimer != null) {
                playbackTimer.wake();
                playbackTimer = null;
            }
            saveBookmark(false);
            if (mediaEntry.getPosition() >= mediaEntry.getDuration() - 5000) {
                Zenveria.requirePlayerService().finishEpisode(episode);
                finishActivity();
            }
            completing = false;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LOG.logTrace("onCreate()");
        // Landscape is the only orientation counted as not portrait.
        isPortrait = Configuration.ORIENTATION_LANDSCAPE != getResources().getConfiguration().orientation;
        paused = false;
        mediaButtonReceiver = new MediaButtonReceiver(this);
        // It must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.video);
        setTitle("Video player");
        // No saved state means a fresh launch, so the intent extras supply the same keys.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        slug = bundle.getString("slug");
        contentSource = bundle.getString("contentsource");
        user = bundle.getString("user");
        url = bundle.getString("url");
        if (user == null) {
            user = "app_context_system";
        }
        // When the episode was not passed as a parcel, it is looked up from slug, content source
        // and user.
        episode = (Episode) bundle.getParcelable("episode");
        if (episode == null) {
            episode = Zenveria.getDatabase().findEpisode(ItemId.ofSlugs(slug, contentSource, user));
        }
        // Only saved state carries this flag; a fresh intent leaves it false.
        wasPaused = bundle.getBoolean("zenveria:episode-paused", false);
        pauseAfterInit = bundle.getBoolean("PAUSE_AFTER_INIT", false);
        // System accounts are shown as Default; other users get their display name from the show
        // found for the content source.
        if (user == null || UserName.isSystemAccount(user)) {
            playerName = "Default";
        } else {
            playerName = Zenveria.getContentSources().findShow(contentSource).findUser(user).getDisplayName();
        }
        // The service may be null because it is not started here; when present it is told to
        // schedule a pause and later given this episode, otherwise ActivityReportTask is run at
        // once on the timer.
        PlayerManagerService service = Zenveria.getOrStartPlayerService(false);
        if (service != null) {
            service.schedulePause();
        }
        loadingPrefix = getString(R.string.loading_prefix);
        videoView = (CustomVideoView) findViewById(R.id.video);
        // Example: opening 1200 ms after openEpisode stamped the time gives true; 5000 ms gives
        // false.
        videoView.setNextVideoCompatibility(
                System.currentTimeMillis() - lastEpisodeStartTime < 3000L ? true : false);
        // loadMediaEntry below finds this already set and only rewinds a fully watched entry.
        mediaEntry = MediaCacheManager.findEntry((Asset) episode, true);
        if (service != null) {
            service.setEpisode(episode);
        } else {
            Zenveria.gcTimer.schedule(new ActivityReportTask(this), 0L);
        }
        setupControls();
        videoView.setVideoViewListener(new PlaybackEventListener(this));
        registerReceiver(exitReceiver, new IntentFilter("com.zenveria.android.intent.Exit"));
        watermark = new WatermarkController((FrameLayout) findViewById(R.id.watermarkContainer));
        loadMediaEntry();
    }

    /**
     * Managed dialogs are built once per id and then reused, so text set here, such as the error
     * message chosen by streamingFallback, reflects the state when the dialog was first created;
     * onPrepareDialog refreshes the preparing dialog on each show.
     */
    @Override
    protected Dialog onCreateDialog(int which) {
        Dialog dialog;
        switch (which) {
            case DIALOG_DEAD_VIDEO_LINK:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("We couldn't find this video to play. The publisher may have removed it.")
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", new DialogDismissExitListener(this))
                        .create();
                break;
            case DIALOG_ERROR:
                // In debug builds the failing URL is copied to the clipboard.
                if (Zenveria.DEBUG) {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setText(url);
                    Toast.makeText(VideoActivity.this, "URL copied to clipboard.", Toast.LENGTH_LONG).show();
                }
                StringBuilder bob = new StringBuilder(150);
                if (streamingFallback) {
                    bob.append(
                            "Sorry, we can not continue streaming this video. You may see better results by downloading the video first.");
                } else {
                    bob.append("Sorry, this video can not be played by Android.");
                }
                // Both the OK button and cancelling go to exit listeners.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Can not play video")
                        .setMessage(bob.toString())
                        .setIcon(R.drawable.icon)
                        .setPositiveButton("Ok", new DialogOkExitListener(this))
                        .setOnCancelListener(new DialogCancelExitListener(this))
                        .create();
                break;
            // The cancel button goes to onClick and then closeVideo; touches outside are ignored,
            // while back cancels through DialogCancelListener.
            case DIALOG_PREPARING:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.loading_media);
                dialog.setTitle(R.string.loading);
                dialog.setOnCancelListener(new DialogCancelListener(this));
                ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(this);
                dialog.setCanceledOnTouchOutside(false);
                break;
            default:
                dialog = super.onCreateDialog(which);
        }
        return dialog;
    }

    /**
     * Cancels a pending load task with interruption and releases the view found in this activity's
     * own layout.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(exitReceiver);
        } catch (Exception ex) {
            LOG.logError(ex);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        ((CustomVideoView) findViewById(R.id.video)).release();
    }

    /**
     * hasError is set first so saveBookmark queues no end event; an error event with zero position
     * and duration is queued instead. Returning true marks the error handled.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        hasError = true;
        showDialogSafely(DIALOG_ERROR);
        if (playbackTimer != null) {
            playbackTimer.wake();
            playbackTimer = null;
        }
        saveBookmark(false);
        Time now = new Time("UTC");
        now.setToNow();
        scheduleBookmarkSave(slug, "error", url, 0, 0, getIntentReferrer());
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back without key repeat goes through finishActivity so the service and view are cleaned
        // up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Snapshot taken before the pause below, so it records whether the user had paused rather
        // than the pause done here.
        wasPaused = !videoView.isPlaying();
        // Pairs with the registration in onResume.
        unregisterReceiver(mediaButtonReceiver);
        // A pending load is cancelled only when the screen is finishing; a plain pause leaves it
        // running.
        if (isFinishing() && loadTask != null) {
            loadTask.cancel(true);
        }
        if (playbackTimer != null) {
            playbackTimer.wake();
            playbackTimer = null;
        }
        videoView.pause();
        saveBookmark(true);
        dismissDialogs();
        paused = true;
        // The session is closed here and a new one is made in the next onResume.
        if (streamer != null) {
            streamer.close();
            streamer = null;
        }
        Zenveria.setCurrentActivity(this, false);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_PREPARING:
                dialog.setTitle(R.string.loading);
                TextView loadingText = (TextView) dialog.findViewById(R.id.loadingtext);
                ImageView image = (ImageView) dialog.findViewById(R.id.image);
                // Shows the episode title after the loading prefix along with its image, falling
                // back to the default drawable when loadImage returns false or there is no
                // episode.
                if (episode != null) {
                    StringBuilder builder = new StringBuilder(100);
                    builder.append(loadingPrefix).append(" '").append(episode.title).append('\'');
                    loadingText.setText(builder.toString());
                    loadingText.setMinimumWidth(275);
                    int size =
                            (int) getResources().getDimension(R.dimen.IconSize);
                    if (!Zenveria.getViewController()
                            .loadImage(episode.description, size, image, false)) {
                        image.setImageDrawable(DrawableManager.getDefaultDrawable());
                    }
                } else {
                    loadingText.setText(R.string.loading);
                    image.setImageDrawable(DrawableManager.getDefaultDrawable());
                }
                streamingView = dialog.findViewById(R.id.streaming);
                // The streaming note is visible only when playing from the network instead of a
                // download.
                streamingView.setVisibility(streamingFallback ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Any previous poller is woken before being replaced by a fresh one for this episode's
        // slug.
        if (playbackTimer != null) {
            playbackTimer.wake();
        }
        playbackTimer = new PlaybackPollingThread(this, episode.slug);
        playbackTimer.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.logTrace("onResume()");
        // The preparing dialog is shown on every resume; onPause dismisses it.
        showDialogSafely(DIALOG_PREPARING);
        streamer = null;
        // With no url and a downloaded entry, playback is local: a partial download streams
        // through an entry session, an available cache plays the file directly, and otherwise a
        // direct session serves the cached entry. Any failure shows the dead link dialog. Both
        // branches read mediaEntry, so onCreate must have found it.
        if (url == null && mediaEntry.isDownloaded()) {
            try {
                EntryCache entryCache = appConfig.getMediaStore(mediaEntry.getStorageId());
                if (mediaEntry.isPartial()) {
                    streamer = appConfig.getSyncManager().createEntrySession(entryCache, mediaEntry);
                    videoView.setVideoPath(streamer.getUrl());
                } else if (entryCache.isAvailable()) {
                    videoView.setVideoFile(entryCache.openEntry(mediaEntry).getFile());
                } else {
                    CachedEntry cachedEntry = entryCache.openEntry(mediaEntry);
                    streamer = appConfig.getSyncManager().createDirectSession(cachedEntry);
                    videoView.setVideoPath(streamer.getUrl());
                }
            } catch (Exception ex) {
                showDialog(DIALOG_DEAD_VIDEO_LINK);
            }
        } else {
            streamingFallback = !mediaEntry.isDownloaded();
            asyncLoading = true;
            // Any earlier load task is cancelled before a new one starts.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadVideoTask(this);
            loadTask.execute(new Void[0]);
        }
        Zenveria.setCurrentActivity(this, true);
        IntentFilter filter = new IntentFilter("android.intent.action.MEDIA_BUTTON");
        // High priority so this receiver gets media button broadcasts ahead of lower-priority
        // receivers.
        filter.setPriority(60000);
        registerReceiver(mediaButtonReceiver, filter);
        // Local playback starts at once; with async loading startPlayback is skipped here.
        if (!asyncLoading) {
            startPlayback();
        }
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Keys match those onCreate reads back.
        if (slug != null) {
            state.putString("slug", slug);
        }
        if (url != null) {
            state.putString("url", url);
        }
        state.putString("contentsource", contentSource);
        state.putString("user", user);
        state.putParcelable("episode", episode);
        // After onPause the activity has already paused the view, so the snapshot taken there is
        // kept instead of reading isPlaying again.
        if (!paused) {
            wasPaused = !videoView.isPlaying();
        }
        state.putBoolean("zenveria:episode-paused", wasPaused);
    }

    @Override
    protected void onStart() {
        super.onStart();
        watermark.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops this activity's own view, passing the url.
        CustomVideoView ownView = (CustomVideoView) findViewById(R.id.video);
        if (ownView != null) {
            ownView.stopPlayback(url);
        }
        // Outside portrait, a stopped screen is finished.
        if (!isPortrait && !isFinishing()) {
            finish();
        }
        watermark.stop();
    }

    /**
     * Ids for the managed dialogs shown, dismissed and removed above; they must stay distinct.
     */
    private static final int DIALOG_DEAD_VIDEO_LINK = 3;
    static final int DIALOG_ERROR = 0;
    private static final int DIALOG_PREPARING = 2;
}
