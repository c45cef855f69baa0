package com.zenveria.android.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenveria.android.analytics.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays one video on its surface through a MediaPlayer. The player is created once both a video
 * and a surface are there, and prepared asynchronously. start and seekTo before that are kept in
 * pendingStart and seekWhenReady, and PreparedListener applies them.
 */
public class MediaVideoView extends SurfaceView implements MediaPlayerControl {

    static final Logger LOG = Logger.createNamed(MediaVideoView.class.getSimpleName());

    Context context;
    Handler handler;
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    VideoMediaController mediaController;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    MediaPlayer.OnPreparedListener preparedListener;
    VideoBoundsListener sizeListener;
    private String videoPath;
    private File videoFile;
    int bufferPercent;
    int seekWhenReady;
    int surfaceWidth;
    int surfaceHeight;
    int videoWidth;
    int videoHeight;
    boolean completed;
    /** True until start is called, and again after pause, completion or an error. */
    boolean paused;
    boolean pendingStart;
    boolean prepared;
    /** Delays preparing a new surface by one second, see VideoSurfaceCallback. */
    boolean waitForLayout;

    public MediaVideoView(Context context) {
        this(context, null);
    }

    public MediaVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        handler = new Handler();
        getHolder().addCallback(new VideoSurfaceCallback(this));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Fits the video's aspect ratio into the space the layout gives.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (prepared && mediaController != null) {
            mediaController.show();
        }
        return false;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        videoFile = null;
        openVideo();
    }

    /**
     * The file is handed to the player as an open descriptor, so files the media server may not
     * read by path play too.
     */
    public void setVideoFile(File file) {
        videoPath = null;
        videoFile = file;
        openVideo();
    }

    private void openVideo() {
        pendingStart = false;
        seekWhenReady = 0;
        paused = true;
        prepareSurface();
        requestLayout();
        invalidate();
    }

    /**
     * Opens the video on the current surface. Does nothing until both are there.
     */
    void prepareSurface() {
        if ((videoPath == null && videoFile == null) || surfaceHolder == null) {
            return;
        }
        stopPlayback();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
            mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
            mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
            prepared = false;
            completed = false;
            bufferPercent = 0;
            if (videoFile != null) {
                FileInputStream in = new FileInputStream(videoFile);
                try {
                    mediaPlayer.setDataSource(in.getFD());
                } finally {
                    in.close();
                }
            } else {
                mediaPlayer.setDataSource(videoPath);
            }
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            LOG.logWarning("Unable to open content: " + (videoFile != null ? videoFile : videoPath), ex);
            new ErrorListener(this).onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setMediaController(VideoMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(this);
            mediaController.setEnabled(prepared);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(VideoBoundsListener listener) {
        sizeListener = listener;
    }

    /**
     * Set when this view replaces the one of a player closed just before, whose release may still
     * reach it: the new surface is then prepared one second later.
     */
    public void setNextVideoCompatibility(boolean enabled) {
        waitForLayout = enabled;
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            pendingStart = false;
            completed = false;
        } else {
            pendingStart = true;
        }
        paused = false;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        pendingStart = false;
        paused = true;
    }

    /**
     * Shows the controls over a video that stays paused, for timeout ms or, with 0, until hidden.
     */
    void pauseAt(int timeout) {
        paused = true;
        if (mediaController != null) {
            mediaController.showWithTimeout(timeout);
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenReady = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    /**
     * After completion the position reads as the duration.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null && prepared) {
            return completed ? mediaPlayer.getDuration() : mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return mediaPlayer != null ? bufferPercent : 0;
    }

    /** Shows the controls with the current play state once playback resumed on a new surface. */
    void refreshPlayState() {
        if (mediaController != null) {
            mediaController.show();
        }
    }

    /** Lays the view out for the video size once playback started. */
    void updateLayout() {
        requestLayout();
        refreshPlayState();
    }

    /**
     * After completion or an error: nothing is left to start or seek, and the controls go away.
     */
    void resetState() {
        pendingStart = false;
        seekWhenReady = 0;
        paused = true;
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public void stopPlayback(String url) {
        LOG.logDebug("stopPlayback " + url);
        stopPlayback();
    }

    /**
     * Stops the video for good: it does not start again when a surface comes back.
     */
    public void stopVideo() {
        stopPlayback();
        pendingStart = false;
        paused = true;
    }

    public void release() {
        stopPlayback();
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    void releaseSurface() {
        surfaceWidth = 0;
        surfaceHeight = 0;
        if (mediaController != null) {
            mediaController.hide();
        }
    }
}
