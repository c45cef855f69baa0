package com.zenveria.android.media;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.receiver.MediaButtonReceiver;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.video.escomedytv.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import net.sqlcipher.Cursor;

/**
 * Controller for the episode player.
 */
public class PlayerManagerService extends Service
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Shared by the service and its helper classes; each message carries the episode slug where
     * one is known.
     */
    static final Logger log = Logger.createNamed(PlayerManagerService.class.getSimpleName());

    final AppComponents app = Zenveria.getInstance();
    volatile MediaPlayer player;
    final Object playerLock = new Object();
    private volatile Episode currentEpisode; // The last episode passed to play()
    private volatile boolean completing;
    private volatile AudioPlaybackThread playerThread;
    volatile Episode episode; // The current episode
    volatile int bufferPercent;
    volatile PlaybackPollingThread bookmarkTask;
    final Object bookmarkLock = new Object();
    volatile boolean streaming;
    volatile boolean waitingForNetwork;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private final MediaButtonReceiver mediaButtonReceiver = new MediaButtonReceiver();
    protected BroadcastReceiver exitReceiver = new StopServiceReceiver(this);
    protected BroadcastReceiver connectivityReceiver = new NetworkReceiver(this);
    volatile boolean seeking;
    private Referrer referrer;

    volatile boolean retrying;

    /**
     * The media entry of the current episode.
     */
    volatile MediaEntry mediaEntry;

    /**
     * Finds a playable episode in the database for the supplied episode.
     * This method does all of its work synchronously on the calling thread.
     * @param episode The episode to find an alternate for.
     * @return An Episode that is playable, or null if not found.
     */
    public static Episode findEpisode(final Episode episode, final boolean needsCached) {
        // A null episode gives null without touching the database.
        if (episode == null)
            return null;
        // The flag passed to the query is the inverse of needsCached; when a cached copy is
        // needed, each row is also checked against the media cache below.
        Cursor ep = Zenveria.getDatabase().queryNextEpisodes(episode, !needsCached);
        boolean resultFound = false;
        Episode result = null;
        if (ep != null) {
            // Rows are read in cursor order and the first acceptable one wins; without needsCached
            // that is simply the first row.
            while (ep.moveToNext()) {
                result = Episode.fromCursor(ep);
                if (needsCached) {
                    if (result != null) {
                        final MediaEntry entry = MediaCacheManager.findEntry((Asset) result);
                        // A row with no media entry, or one not yet cached, is skipped. A row that
                        // cannot be read (null result) leaves resultFound false.
                        resultFound = entry != null && entry.isCached();
                    }
                } else {
                    resultFound = true;
                }
                if (resultFound)
                    break;
            }
            ep.close();
        }

        // result can still hold the last rejected row, so the flag decides what is returned. A
        // null or empty cursor gives null.
        return resultFound ? result : null;
    }

    /**
     * Sends a pause command to the Android music player, so that it's not playing while we are.
     */
    private void sendPauseCommand() {
        // Broadcast command handled by the stock music player; it is only a request and nothing
        // waits for a reply.
        Intent pause = new Intent("com.android.music.musicservicecommand");
        pause.putExtra("command", "pause");
        sendBroadcast(pause);
    }

    public Episode getCurrentEpisode() {
        return currentEpisode;
    }

    public Episode findPlayableEpisode(final boolean needsCached) {
        return findEpisode(getEpisode(), needsCached);
    }

    /**
     * While a live thread that has not been asked to stop exists, its episode takes precedence
     * over the episode field.
     */
    public Episode getPreparingEpisode() {
        if (isPreparing())
            return playerThread.getEpisode();
        else
            return episode;
    }

    /**
     * The field is cleared even when notify is false; only the notification removal and the viewer
     * callback depend on it.
     */
    protected void clearEpisode(final boolean notify) {
        this.episode = null;
        if (notify) {
            stopForegroundNotification();
            final BasePlayerActivity viewer = Zenveria.getLastViewer();
            if (viewer != null && viewer instanceof PlaybackCallback)
                ((PlaybackCallback)viewer).onPlaybackStopped();
        }
    }

    public void playEpisode(final Episode episode) {
        play(episode, false, false);
    }

    /**
     * Plays an episode using the player (as opposed to a media player activity).
     * Playback commences asynchronously on a separate thread.
     * @param episode The episode to play.
     * @param keepPlaying Passed on to the player thread; set when the same episode is paused.
     */
    public void play(final Episode episode, boolean keepPlaying, final boolean contInd) {
        if (episode == null)
            return;
        sendPauseCommand();
        // Set before the checks below, so it records the last request even when no new thread is
        // started.
        currentEpisode = episode;
        final Episode current = this.episode;
        // The same instance, or equal slug, source and content id, counts as the same episode; if
        // its player exists and is not playing, keepPlaying is forced on.
        if (current != null &&
                (current == episode || (TextUtils.equals(episode.slug, current.slug) &&
                        TextUtils.equals(episode.contentSource, current.contentSource) &&
                        TextUtils.equals(episode.getAppContext(), current.getAppContext())))) {
            // The player is paused and the episode is the same as the current one.
            final MediaPlayer mp = player;
            if (mp != null && !mp.isPlaying())
                keepPlaying = true;
        }
        
        // Video with a viewer is handed to that activity; audio, or video with no viewer, runs on
        // an AudioPlaybackThread.
        if (!episode.isAudio() && Zenveria.hasViewer()) {
            scheduleLoad();
            final BasePlayerActivity a = Zenveria.getLastViewer();
            if (a != null)
                a.openVideo(episode, contInd);
        } else {
            // A running thread that has not been asked to stop keeps its episode, and this request
            // starts nothing.
            if (playerThread != null && playerThread.isAlive() && !playerThread.stopRequested) {
                // Thread already running, no need to start another one.
                return;
            }

            // The old thread is asked to stop only when it holds a different episode.
            if (playerThread == null || !playerThread.getEpisode().equals(episode)) {
                if (playerThread != null)
                    playerThread.requestStop();
            }
            playerThread = new AudioPlaybackThread(this, episode, keepPlaying, contInd, referrer);
            playerThread.start();
        }
    }

    /**
     * Sets a Referrer that identifies the source of the "play" parameters.
     * @param referrer
     */
    public void setReferrer(Referrer referrer) {
        this.referrer = referrer;
    }

    public void setEpisode(final Episode episode) {
        this.episode = episode;
    }

    /**
     * Event handler for when media playback encounters an error. An "error" bookmark is
     * reported, the bookmark task is woken and released, and a player error intent is broadcast.
     * @param errorString The error string generated by the playback error condition.
     */
    public void onPlaybackError(final String errorString) {
        // Read once into a local because the volatile field can be cleared by another thread.
        final Episode ep = this.episode;
        log.logVerbose("PlayerManager.onError, slug=" + (ep == null ? "[null]" : ep.slug) +
            " message=" + errorString);
        // The bookmark is taken from the player as it stands at the error, before the bookmark
        // task is woken and dropped.
        saveBookmark("error");
        synchronized (bookmarkLock) {
            if (bookmarkTask != null) {
                bookmarkTask.wake();
                bookmarkTask = null;
            }
        }
        // The shared intent is reused, so these extras overwrite those of any earlier error.
        Zenveria.playerErrorIntent.putExtra("slug", ep == null ? null : ep.slug);
        Zenveria.playerErrorIntent.putExtra("title", ep == null ? null : ep.title);
        Zenveria.playerErrorIntent.putExtra("error", errorString);
        sendBroadcast(Zenveria.playerErrorIntent);
    }

    /**
     * Stop, reset and release run under the lock, and the field is null afterwards, so a second
     * call does nothing. clear adds stop() before reset().
     */
    protected void releasePlayer(final boolean clear) {
        synchronized (playerLock) {
            if (player != null) {
                if (clear)
                    player.stop();

                player.reset();
                player.release();
                player = null;
            }
        }
    }

    /**
     * Gets the current episode.
     * @return
     */
    public Episode getEpisode() {
        return episode;
    }

    private void saveBookmark(final String finishState) {
        final Episode episode = this.episode;
        if (episode != null) {
            final boolean isAudio = episode.isAudio();
            // -1 marks a value that could not be read, either with no player or when the player
            // throws in its current state.
            int position = -1;
            int duration = -1;
            final MediaPlayer mp = player;
            if (mp != null) {
                try { position = mp.getCurrentPosition(); } catch (Exception ignored) {}
                try { duration = mp.getDuration(); } catch (Exception ignored) {}
            }
            scheduleBookmark(episode.slug, episode.contentSource, episode.getAppContext(), isAudio ? "audio" : "video", finishState,
                    episode.getUrl(false), position, duration, referrer);
        }
    }

    static void scheduleBookmark(String id, String app, String cont, String mediaType, String finishState,
            String url, int position, int duration, Referrer referrer) {
        final ReportActionTask reportTask = new ReportActionTask(id, app, cont,
                mediaType, finishState, url, position, duration, referrer);
        // Reporting runs on the secondary timer after 100 ms, so callers never wait for it.
        Zenveria.gcTimerSecondary.schedule(reportTask, 100);
    }

    public static Episode loadEpisode(final Episode episode) {
        if (episode == null)
            return null;
        final Cursor cursor = Zenveria.getDatabase().queryPreviousEpisode(episode);
        if (cursor != null) {
            try {
                if (cursor.moveToNext())
                    return Episode.fromCursor(cursor);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Loads and returns the episode set by setEpisode().
     * This is a synchronous call.
     * @return The loaded episode.
     */
    public Episode loadCurrentEpisode() {
        return loadEpisode(getEpisode());
    }

    /**
     * Gets a value that indicates whether the player is currently running an episode on a separate
     * player thread.
     * @return True if an audio player thread is currently running and has not been stopped, false
     * otherwise.
     */
    public boolean isPreparing() {
        try {
            // Any IllegalStateException while reading the thread state is reported as not alive.
            return playerThread != null && !playerThread.stopRequested && playerThread.isAlive();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    public void seekTo(final int msec) {
        final MediaPlayer player = this.player;
        if (player != null) {
            seeking = true;
            final int oldPosition = player.getCurrentPosition();
            final int duration = player.getDuration();

            // Backwards gives "seekstart", forwards or the same position "seekend"; it is reported
            // before the seek is done.
            final String action = (msec - oldPosition < 0) ? "seekstart" : "seekend";
            saveBookmark(action);

            // Without streaming, a target within 10 ms of the end clears the episode instead of
            // seeking. Example: duration 60000, msec 59995.
            if (streaming || duration - msec > 10) {
                // The seek itself runs on the timer; seeking stays true until onSeekComplete.
                Zenveria.gcTimer.schedule(new DelayedSeekTask(this, msec), 0);
            } else {
                // Seeking to the very end without streaming clears the episode.
                seeking = false;
                clearEpisode(false);
            }
        }
    }

    /**
     * Synchronously seeks on the player.
     */
    protected void seekSynchronously(final int msec) {
        try {
            final MediaPlayer player = this.player;
            if (player != null)
                player.seekTo(msec);

        } catch (IllegalStateException e) {
            final Episode ep = this.episode;
            log.logVerbose("PlayerManager.synchronousSeekTo: error: " + e +
                    " slug=" + (ep == null ? "[null]" : ep.slug));
        }
    }

    /**
     * Plays the current episode again.
     */
    public void resumeEpisode() {
        play(episode, false, false);
    }

    /**
     * Plays the current episode with the keepPlaying flag set.
     */
    public void replayEpisode() {
        play(episode, true, false);
    }

    /**
     * Resets the stored position of a playable episode to the beginning and plays it.
     */
    public void restartEpisode(final Episode episode) {
        // Null or unplayable episodes are ignored. Without a cache entry, playback still starts
        // from the stored position.
        if (episode != null && episode.isPlayable()) {
            final MediaEntry media = MediaCacheManager.findEntry((Asset) episode);
            if (media != null)
                media.setPosition(0);
            play(episode, false, false);
        }
    }

    /**
     * Notifies the service that an episode has finished playing back. The episode's media
     * entry is marked finished and the current episode is cleared.
     */
    public void finishEpisode(final Episode episode) {
        // A null episode still clears the current episode and notifies the viewer.
        final MediaEntry media = episode != null ? MediaCacheManager.findEntry((Asset) episode) : null;
        if (media != null)
            media.markFinished();
        clearEpisode(true);
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void schedulePause() {
        Zenveria.gcTimer.schedule(new PauseTask(this), 0);
    }

    /**
     * Gets the current playback position in milliseconds of the current player, or -1
     * if there is no player. This method is synchronous.
     * @return -1 if there is no player. 0+ otherwise.
     */
    public int getPosition() {
        try {
            final MediaPlayer mp = player;
            return mp != null ? mp.getCurrentPosition() : -1;
        } catch (Exception ignored) {
            return -1;
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public boolean hasEpisode() {
        return episode != null;
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }

    public void scheduleLoad() {
        Zenveria.gcTimer.schedule(new ClearEpisodeTask(this), 0);
    }

    public void scheduleUpdate() {
        Zenveria.gcTimer.schedule(new StopPlaybackTask(this), 0);
    }

    /**
     * Plays the error sound; the given value is handed to its completion listener.
     */
    public void playErrorSound(final int finished) {
        try {
            // MediaPlayer.create returns null when creation fails; the resulting exception is
            // caught and logged below.
            MediaPlayer errorPlayer = MediaPlayer.create(PlayerManagerService.this, R.raw.error);
            errorPlayer.setOnCompletionListener(new ErrorSoundListener(this, finished));
            errorPlayer.start();

        } catch (Exception e) {
            log.logVerbose("PlayerManager.playErrorSound:" + e);
        }
        
    }

	/**
	 * Puts the service in the foreground with the given notification.
	 */
    public void startForegroundNotification(final Notification notification) {
        try {
            // Reflection keeps this working where startForeground is absent; any failure posts the
            // same notification id through the notification manager.
            final Method m = Service.class.getMethod("startForeground", int.class, Notification.class);
            m.invoke(this, 2349893, notification);
        } catch (final Exception e) {
            // Fall back to earlier API
            Zenveria.notificationManager.notify(2349893, notification);
        }
    }

    /**
     * Cancels the player notification.
     */
    public void stopForegroundNotification() {
        try {
            // Same id as in startForegroundNotification, so the fallback cancels that
            // notification.
            final Method m = Service.class.getMethod("stopForeground", boolean.class);
            m.invoke(this, true);
        } catch (final Exception e) {
            // Fall back to earlier API
            Zenveria.notificationManager.cancel(2349893);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
        // Percentage reported by MediaPlayer, 0 to 100.
        bufferPercent = arg1;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The flag makes a completion that arrives while one is still being handled a no-op.
        if (!completing) {
            completing = true;
            int pos = -1;
            int dur = 0;

            try {
                pos = mp.getCurrentPosition();
                dur = mp.getDuration();
            } catch (final IllegalStateException ignored) {
            }
            // Falls back to the media entry's duration when the player reports none.
            if (dur <= 0)
                dur = mediaEntry.getDuration();
            
            // Ending more than five seconds before the duration counts as a failed playback.
            if (pos > 0 && pos < (dur - 5000)) {
                // Counted as a failed playback: the player is released and "stop" is reported.
                // Example: dur 60000, pos 30000 < 55000. A pos of 0 or -1 is treated as finished.
                stopPlayback(false, false);
                
                if (isStreaming()) {
                    playErrorSound(1);
                    if (NetworkManager.isOnline()) {
                        // Retries after 3 s, posted so that the callback's thread is not held.
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resumeEpisode();
                            }
                        }, 3000);
                    } else {
                        // The retry is left to whatever reads this flag when connectivity changes.
                        waitingForNetwork = true;
                    }
                } else
                    sendBroadcast(Zenveria.deleteBadFileIntent);
            } else {
                stopPlayback(false, true);
                finishEpisode(episode);
            }
            completing = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Zenveria.setPlayerService(this);
        // Every receiver registered here is unregistered in onDestroy; the two must stay paired.
        registerReceiver(exitReceiver, new IntentFilter("com.zenveria.android.intent.Exit"));
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // High priority so this receiver gets media buttons ahead of lower-priority receivers.
        filter.setPriority(55000);
        registerReceiver(mediaButtonReceiver, filter);

        // Removes any player notification left over from an earlier instance.
        stopForegroundNotification();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mediaButtonReceiver);
        Zenveria.setPlayerService((PlayerManagerService)null);
        // Released without stop().
        releasePlayer(false);
        synchronized (bookmarkLock) {
            if (bookmarkTask != null) {
                bookmarkTask.wake();
                bookmarkTask = null;
            }
        }
        stopForegroundNotification();
        unregisterReceiver(exitReceiver);
        unregisterReceiver(connectivityReceiver);
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, final int winner, final int extra) {
        onPlaybackError("Android player encountered an error: " + winner + " " + extra);
        // Returning false makes MediaPlayer also call onCompletion for this error.
        return false;
    }

    /**
     * Pauses or stops the current episode. Reports the "stop" or "end" action, closes the media
     * and broadcasts that the player stopped. Without a player, the player thread is stopped.
     */
    void stopPlayback(final boolean pausing, final boolean finished) {
        // With no player, only the player thread is asked to stop; nothing is reported or
        // broadcast.
        final MediaPlayer mp = player;
        if (mp != null) {
            synchronized (bookmarkLock) {
                if (bookmarkTask != null) {
                    bookmarkTask.wake();
                    bookmarkTask = null;
                }
            }

            if (mediaEntry != null) {
                try {
                    // The report uses the media entry's stored position and duration, not the
                    // player's.
                    final int pos = mediaEntry.getPosition();
                    final int dur = mediaEntry.getDuration();
                    final String slug = mediaEntry.slug;
                    final String source = mediaEntry.getUrl();
                    final String action = (finished) ? "end" : "stop";
                    scheduleBookmark(slug, mediaEntry.contentSource, mediaEntry.user,
                            "audio", action, source, pos, dur, referrer);
                } catch (IllegalStateException e) {
                    final Episode ep = this.episode;
                    log.logVerbose("PlayerManager.stop: error on setting bookmark: " + e +
                            " slug=" + (ep == null ? "[null]" : ep.slug));
                }
                // The entry is closed even when the bookmark could not be scheduled.
                mediaEntry.close();
            }

            if (pausing) {
                try { mp.pause(); } catch (IllegalStateException t) { }
            } else {
                try {
                    releasePlayer(true);
                } catch (IllegalStateException t) { }
            }

            stopForegroundNotification();
            final Episode ep = episode;
            // Falls back to the media entry's slug, then to an empty string.
            Zenveria.playerStoppedIntent.putExtra("slug", ep != null ? ep.slug : (mediaEntry == null ? "" : mediaEntry.slug));
            sendBroadcast(Zenveria.playerStoppedIntent);
        } else if (playerThread != null) {
            playerThread.requestStop();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        seeking = false;
    }
}
