/*
 * A playback control bar that drives a MediaPlayerControl. It inflates its layout, wires buttons
 * and a seek bar to helper listener classes, and shows either the full controls or a scrolling
 * title line. Progress is kept on a 0–1000 scale in the progress field. A MediaControllerUpdater
 * thread refreshes that value and posts MediaControllerProgressRunnable work to the handler. The
 * dragging flag, set by the seek listener, suspends both the updater and view refreshes.
 * setMediaPlayer must run before show, key handling or button clicks, because those read player.
 */
package com.zenveria.android.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.utils.InterruptibleThread;
import com.zenveria.android.video.escomedytv.R;

import java.util.Formatter;

public class MediaController extends FrameLayout 
{
	public MediaController(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		defaultButtons = true;
	}

	private Context				context;
	/**
	 * Package-private so the helper listener classes can call the player directly; several paths
	 * dereference it without a null check.
	 */
	MediaPlayerControl			player;
	
	/**
	 * Starts as this view so onFinishInflate can bind children from XML; createView replaces it
	 * with the inflated layout.
	 */
	private View				view = this;
	TextView					currentTimeView;
	private TextView			totalTimeView;
	private TextView			titleView;
	private TextView			runningLine;
	
	private View				contentView;
	private View				runningLineContainer;
	private boolean				defaultButtons;
	boolean						dragging;
	/**
	 * Static, so every controller shares whether controls or the running line are shown, and a
	 * newly bound controller restores that choice.
	 */
	static boolean				contentVisible = true;
	/**
	 * Position as thousandths of the duration, matching the seek bar maximum of 1000; the updater
	 * thread also reads it to time its next refresh.
	 */
	long						progress = 0;

	private ProgressBar 		seekBar;
	private ImageButton			pauseButton;
	private ImageButton			rewindButton;
	private ImageButton			forwardButton;
	private ImageButton			nextButton;
	private ImageButton			prevButton;
	private View.OnClickListener nextListener, prevListener;
	
	private int 				bufferPercent = 0;
	private InterruptibleThread updater = null;
	private boolean				hasCustomButtons;
	
	private View.OnLongClickListener longClickListener = new MediaControllerLongClickListener(this);
	/**
	 * Bound to the looper of the thread that builds the controller, so progress runnables posted
	 * from the updater thread run there.
	 */
	private Handler				handler = new Handler();
	
	private View.OnClickListener pauseListener = new MediaControllerPlayPauseListener(this);
	
	private View.OnClickListener rewindListener = new MediaControllerRewindListener(this);
	
	private View.OnClickListener forwardListener = new MediaControllerForwardListener(this);
	
	private SeekBar.OnSeekBarChangeListener seekListener = new MediaControllerSeekListener(this);
	
	// There are two scenarios that can trigger the seekbar listener to trigger:
	//
	// The first is the user using the touchpad to adjust the posititon of the
	// seekbar's thumb. In this case onStartTrackingTouch is called followed by
	// a number of onProgressChanged notifications, concluded by onStopTrackingTouch.
	// We're setting the field "dragging" to true for the duration of the dragging
	// session to avoid jumps in the position in case of ongoing playback.
	//
	// The second scenario involves the user operating the scroll ball, in this
	// case there WON'T be onStartTrackingTouch/onStopTrackingTouch notifications,
	// we will simply apply the updated position without suspending regular updates.

	public static String formatTime(int timeMs) 
	{
		// Truncates to whole seconds. Example: 3,725,000 ms gives 3725 s, so 1 hour, 2 minutes and
		// 5 seconds, formatted as "1:02:05"; 65,000 ms has no hours and is formatted as "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		Formatter formatter = new Formatter();
		
		try 
		{
			if (hours > 0) {
				return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
			} 
			else {
				return formatter.format("%02d:%02d", minutes, seconds).toString();
			}
		} 
		finally {
			formatter.close();
		}
	}

	void updateProgressViews(int pos, int duration)
	{
		if (seekBar != null) {
			// Uses the stored progress field rather than pos, so the bar shows the last value
			// computed in setProgress.
			seekBar.setProgress((int) progress);
			// Buffer percent runs from 0 to 100 and the bar from 0 to 1000, so it is multiplied by
			// 10: 45% becomes 450.
			seekBar.setSecondaryProgress(bufferPercent * 10);
		}
		
		String durationString = formatTime(duration);
		
		if (totalTimeView != null) {
			totalTimeView.setText(durationString);
		}
		
		updateRunningLine();
		
		// With an unknown duration of 0, the current-time text keeps its previous value.
		if (currentTimeView != null && duration != 0)
		{
			currentTimeView.setText(formatTime(pos));
		}
	}
	
	private void bindViews(View v)
	{
		pauseButton = (ImageButton) v.findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.requestFocus();
			pauseButton.setOnClickListener(pauseListener);
		}
		nextButton = (ImageButton)v.findViewById(R.id.next);
		if (nextButton != null && !defaultButtons && !hasCustomButtons)
		{
			nextButton.setVisibility(View.GONE);
		}
		prevButton = (ImageButton)v.findViewById(R.id.prev);
		if (prevButton != null && !defaultButtons && !hasCustomButtons)
		{
			prevButton.setVisibility(View.GONE);
		}
		
		rewindButton = (ImageButton)v.findViewById(R.id.rewind);
		if (rewindButton != null)
		{
			rewindButton.setOnClickListener(rewindListener);
		}
		
		forwardButton = (ImageButton)v.findViewById(R.id.ff);
		if (forwardButton != null)
		{
			forwardButton.setOnClickListener(forwardListener);
		}
		
		seekBar = (SeekBar)v.findViewById(R.id.mediacontroller_progress);
		if (seekBar != null)
		{
			if (seekBar instanceof SeekBar)
			{
				SeekBar sb = (SeekBar)seekBar;
				sb.setOnSeekBarChangeListener(seekListener);
			}
			// Matches the 0–1000 scale used by setProgress and by MediaControllerSeekListener.
			seekBar.setMax(1000);
		}
		
		totalTimeView = (TextView)v.findViewById(R.id.time);
		currentTimeView = (TextView)v.findViewById(R.id.time_current);
		runningLineContainer = v.findViewById(R.id.running_line_container);
		titleView = (TextView)v.findViewById(R.id.episodetitle);
		
		if (titleView != null)
		{
			titleView.setOnLongClickListener(longClickListener);			
			titleView.setOnClickListener(new MediaControllerTitleClickListener(this));
		}
			
		runningLine = (TextView)v.findViewById(R.id.running_line);
		contentView = v.findViewById(R.id.content);
		if (runningLine != null)
		{
			runningLine.setSelected(true);
			if (contentView != null)
			{
				runningLine.setOnClickListener(new MediaControllerRunningLineClickListener(this));
			}
			
			runningLine.setOnLongClickListener(longClickListener);
		}
		
		updateNavButtons();
		updateTitle();
		updateRunningLine();
		
		// Visibility is applied last, after the running line text has been set.
		if (contentVisible) {
			showContent();
		} 
		else {
			showRunningLine();
		}
	}

	final void stopUpdater()
	{
		if (updater != null)
		{
			updater.interrupt();
			updater = null;
		}
	}
	
	final void startUpdater()
	{
		// Interrupting any previous thread first keeps at most one updater per controller.
		stopUpdater();
		updater = new MediaControllerUpdater(this);
		updater.start();
	}

	private void updateRunningLine()
	{
		if (runningLine != null && player != null)
		{
			String title = player.getTitle();
			String duration = formatTime(player.getDuration());
			// Example: title "Ep 3" with a duration of 65,000 ms gives "Ep 3 - 01:05"; a null
			// title gives an empty line.
			String text = title == null ? "" : (title + " - " + duration);
			
			// The text is reset only when it changes, so the marquee scroll does not restart on
			// every refresh.
			if (runningLine.getText() == null || !runningLine.getText().equals(text))
			{
				runningLine.setText(text);
				runningLine.setSelected(true);
			}
		}
	}

	final void updatePauseButton()
	{
		if (view != null)
		{
			// Looks the button up in the current view each time instead of using the bound field.
			ImageButton pauseButton = (ImageButton)view.findViewById(R.id.pause);
			if (pauseButton != null)
			{
				if (player != null && player.isPlaying())
					pauseButton.setImageResource(R.drawable.ic_media_pause);
				else
					pauseButton.setImageResource(R.drawable.ic_media_play);
			}
		}
	}

	private void updateTitle()
	{
		if (view != null && titleView != null && player != null)
		{
			String title = player.getTitle();
			titleView.setText(title == null ? "" : title);
		}
	}
	
	final void togglePlayback()
	{
		if (player.isPlaying()) 
		{
			player.pause();
			// Pausing stops progress updates. Starting does not restart them; callers such as
			// dispatchKeyEvent follow with show(true) for that.
			stopUpdater();
		} 
		
		else {
			player.start();
		}
		
		updatePauseButton();
	}

	private void updateNavButtons()
	{
		if (nextButton != null)
		{
			nextButton.setOnClickListener(nextListener);
			nextButton.setEnabled(nextListener != null);
		}

		if (prevButton != null)
		{
			prevButton.setOnClickListener(prevListener);
			prevButton.setEnabled(prevListener == null ? false : true);
		}
	}

	final void onLongPress()
	{
		if (player != null) {
			player.stop();
		}
	}

	final void setProgress(boolean forced)
	{
		// The early return while dragging keeps the thumb where the user put it; while preparing,
		// position and duration are not read at all.
		if (player == null || dragging || player.isPreparing()) return;
		
		int position = player.getPosition();
		int duration = player.getDuration();
		
		if (duration > 0) {
			// The long multiply avoids int overflow once the position passes about 2,147,483 ms.
			// Example: 90,000 of 3,600,000 ms gives 25. With a duration of 0, the previous
			// progress is kept.
			progress = 1000L * position / duration;
		}
		
		bufferPercent = player.getBufferPercent();
		
		// Forced calls come from UI callbacks and update at once; the updater thread passes false,
		// so the view work is posted to the handler.
		if (forced) {
			updateProgressViews(position, duration);
		}
		else {
			handler.post(new MediaControllerProgressRunnable(this, position, duration));
		}
	}

	protected View createView()
	{
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflate.inflate(R.layout.media_controller, null);
		bindViews(view);
		return view;
	}

	public void setNavigationListeners(View.OnClickListener nextListener, View.OnClickListener prevListener)
	{
		this.nextListener = nextListener;
		this.prevListener = prevListener;
		// Marks the navigation buttons as customised so bindViews will not hide them later.
		hasCustomButtons = true;

		// If the layout is already bound, the listeners and visibility are applied now; otherwise
		// bindViews applies them when the views are bound.
		if (view != null)
		{
			updateNavButtons();
			if (nextButton != null && !defaultButtons) {
				nextButton.setVisibility(View.VISIBLE);
			}
			if (prevButton != null && !defaultButtons) {
				prevButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void show(boolean startUpdates)
	{
		setProgress(true);
		updatePauseButton();
		updateTitle();
		updateRunningLine();
		
		if (startUpdates) {
			startUpdater();
		}
	}

	public void showContent()
	{
		if (runningLineContainer != null) {
			runningLineContainer.setVisibility(View.GONE);
		}
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
		
		contentVisible = true;
	}

	public void showRunningLine()
	{
		if (runningLineContainer != null) {
			runningLineContainer.setVisibility(View.VISIBLE);
			updateRunningLine();
		}
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
		
		contentVisible = false;
	}

	public void showController()
	{
		show(true);
		// showController and hideController keep this global flag in step with whether updates
		// were started.
		Zenveria.startupDone = true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = true;
		// Only the first down of a key counts, so holding play/pause does not toggle repeatedly.
		boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		
		final int keyCode = event.getKeyCode();
		
		if (uniqueDown && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE 
				  || keyCode == KeyEvent.KEYCODE_SPACE)) 
		{
			togglePlayback();
			show(true);
		}
		
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) 
		{
			// Handles both the down and the up of stop; the isPlaying check turns the second one
			// into a no-op.
			if (player.isPlaying()) 
			{
				player.pause();
				updatePauseButton();
				stopUpdater();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			// Volume keys go to the normal dispatch, and their result is returned.
			result = super.dispatchKeyEvent(event);
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
		{
			// consumed without dispatching
		} 
		else
		{
			// Any other key refreshes the controls once, without starting updates, and is then
			// dispatched.
			show(false);
			updatePauseButton();
			result = super.dispatchKeyEvent(event);
		}
		
		return result;
	}

	/**
	 * Stops the progress updates.
	 */
	public void hideController()
	{
		stopUpdater();
		Zenveria.startupDone = false;
	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		updateRunningLine();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// The updater is stopped before detaching so its thread does not keep posting to a view
		// that is gone.
		stopUpdater();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onFinishInflate()
	{
		if (view != null)
		{
			bindViews(view);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch after refreshing the display; trackball events are refreshed too
		// but reported as unhandled.
		show(false);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev)
	{
		show(false);
		return false;
	}
	
	public void setAnchorView(View v) 
	{
	    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	    // Replaces any earlier children with a newly inflated layout that fills this frame.
	    removeAllViews();
	    addView(createView(), frameParams);
    }
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			// A navigation button stays disabled without a listener, even when enabling.
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(enabled);
		}
		if (forwardButton != null) {
			forwardButton.setEnabled(enabled);
		}
		if (seekBar != null) {
			seekBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
	
	public void setMediaPlayer(MediaPlayerControl player)
	{
		this.player = player;
		updatePauseButton();
	}
	
	public void setSeekEnabled(boolean enabled)
	{
		// Needs bound views; seekBar is null until bindViews has found the progress bar.
		seekBar.setEnabled(enabled);
	}
}
