package com.zenveria.android.ui;

/**
 * Positions and durations are in milliseconds. MediaController multiplies the buffer percent by 10
 * to fit its 0..1000 seek bar.
 */
public interface MediaPlayerControl 
{
    public void	start();
    public void	pause();
    public void stop();
    public String getTitle();
    public int getDuration();							// Get the duration of the current video
    public int getPosition();       					// Get the playback position of the current video
    public void seekTo(int pos);        				// Seek to <pos> milliseconds
    public boolean isPlaying();        					// Is the video currently playing
    public boolean isPreparing(); 
    public int getBufferPercent();   // Returns 0-100
}
