/*
 * Custom on-screen playback controls, added to a parent view group and driving any
 * MediaPlayerControl. setAnchorView inflates the control layout and wires its buttons.
 * showWithTimeout attaches the controller to the parent, starts the progress refresh and schedules
 * an auto-hide, and hide detaches it again. ControllerHandler handles the timing, with message 1
 * hiding and message 2 refreshing, and it reads the dragging and showing flags that the seek and
 * touch listeners also change. A player must be set through setMediaPlayer before buttons or keys
 * are used, because togglePlayPause and updatePlayButton call it without a null check.
 */
package com.zenveria.android.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.video.escomedytv.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoMediaController extends FrameLayout
{
  /**
   * Only checked for null: until setAnchorView runs, hide does nothing.
   */
  private View anchorView;
  private ImageButton ffwdButton;
  /**
   * Listeners are created with the fields, so they exist before any layout is inflated and are
   * attached in bindViews.
   */
  private View.OnClickListener ffwdListener = new ForwardClickListener(this);
  private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarChangeListener(this);
  private View.OnClickListener rewListener = new RewindClickListener(this);
  private ImageButton rewButton;
  /**
   * Supplied through setPrevNextListeners. While it is null the previous button has no click
   * handler and stays disabled.
   */
  private View.OnClickListener prevListener;
  private View.OnClickListener nextListener;
  private ImageButton nextButton;
  private ImageButton prevButton;
  private ImageButton pauseButton;
  private View.OnClickListener pauseListener = new PlayPauseClickListener(this);
  /**
   * True while the user holds the seek bar thumb. updateProgress then returns 0 and leaves the bar
   * alone, and ControllerHandler stops rescheduling.
   */
  boolean dragging;
  private TextView durationLabel;
  private SeekBar progressBar;
  TextView currentTimeLabel;
  /**
   * Buffer behind formatter. formatTime clears it on each call, so results do not pile up.
   */
  StringBuilder timeBuilder;
  Formatter formatter;
  /**
   * Created with no looper argument, so it binds to the looper of the thread that constructs the
   * controller.
   */
  Handler handler = new ControllerHandler(this);
  private Context context;
  /**
   * Set by setPrevNextListeners. Until then bindViews hides the next and previous buttons.
   */
  private boolean hasPrevNext;
  /**
   * True from the time showWithTimeout adds this view to parent until hide removes it. It guards
   * both steps.
   */
  boolean showing;
  private boolean fixedMode;
  private View controllerView;
  private ViewGroup parent;
  private ControllerVisibilityListener visibilityListener;
  /**
   * Read directly by the click, seek and key handlers and by ControllerHandler.
   */
  MediaPlayerControl mediaPlayer;
  /**
   * Set true in the constructor. bindViews shows the rewind and fast-forward buttons only while it
   * is true.
   */
  private boolean showSeekButtons;
  private View.OnTouchListener touchListener = new ControllerTouchListener(this);

  /**
   * parent is the view group the controller adds itself to when shown. The control layout is not
   * built until setAnchorView.
   */
  public VideoMediaController(Context paramContext, ViewGroup paramViewGroup)
  {
    super(paramContext);
    this.context = paramContext;
    this.parent = paramViewGroup;
    this.showSeekButtons = true;
    initListeners();
  }

  /**
   * Looks up each control in the inflated layout. Missing buttons are tolerated, but the progress
   * bar is used without a null check, so the layout must contain it.
   */
  private void bindViews(View paramView)
  {
    int i = 0;
    this.pauseButton = ((ImageButton)paramView.findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      this.pauseButton.requestFocus();
      this.pauseButton.setOnClickListener(this.pauseListener);
    }
    this.ffwdButton = ((ImageButton)paramView.findViewById(R.id.ffwd));
    if (this.ffwdButton != null)
    {
      this.ffwdButton.setOnClickListener(this.ffwdListener);
      // Visibility 8 is View.GONE; the button stays at 0, visible, only while showSeekButtons is
      // true.
      if (!this.fixedMode)
      {
        ImageButton localImageButton3 = this.ffwdButton;
        int k = 8;
        if (this.showSeekButtons)
          k = i;
        localImageButton3.setVisibility(k);
      }
    }
    this.rewButton = ((ImageButton)paramView.findViewById(R.id.rew));
    if (this.rewButton != null)
    {
      this.rewButton.setOnClickListener(this.rewListener);
      if (!this.fixedMode)
      {
        ImageButton localImageButton2 = this.rewButton;
        int j = 0;
        if (!this.showSeekButtons)
          j = 8;
        localImageButton2.setVisibility(j);
      }
    }
    this.nextButton = ((ImageButton)paramView.findViewById(R.id.next));
    // Before any prev/next listeners are set the buttons are removed from the layout.
    // setPrevNextListeners makes them visible again.
    if ((this.nextButton != null) && (!this.fixedMode) && (!this.hasPrevNext))
      this.nextButton.setVisibility(View.GONE);
    this.prevButton = ((ImageButton)paramView.findViewById(R.id.prev));
    if ((this.prevButton != null) && (!this.fixedMode) && (!this.hasPrevNext))
      this.prevButton.setVisibility(View.GONE);
    this.progressBar = ((SeekBar)paramView.findViewById(R.id.mediacontroller_progress));
    this.progressBar.setOnSeekBarChangeListener(this.seekListener);
    // With a range of 1000 steps, updateProgress writes position times 1000 over duration, and the
    // buffer percentage times 10 as secondary progress.
    this.progressBar.setMax(1000);
    this.durationLabel = ((TextView)paramView.findViewById(R.id.time));
    this.currentTimeLabel = ((TextView)paramView.findViewById(R.id.time_current));
    this.timeBuilder = new StringBuilder();
    this.formatter = new Formatter(this.timeBuilder, Locale.getDefault());
    // Applies any prev/next listeners that were set before the layout existed.
    updateNavButtons();
  }

  /**
   * Turns milliseconds into clock text, adding hours only when nonzero. 3725000 ms is 3725 s,
   * which gives 1 h, 2 min and 5 s, shown as 1:02:05. 65000 ms gives 01:05.
   */
  final String formatTime(int paramInt)
  {
    int i = paramInt / 1000;
    int j = i % 60;
    int k = i / 60 % 60;
    int m = i / 3600;
    this.timeBuilder.setLength(0);
    if (m > 0)
      return this.formatter.format("%d:%02d:%02d", new Object[] { Integer.valueOf(m), Integer.valueOf(k), Integer.valueOf(j) }).toString();
    return this.formatter.format("%02d:%02d", new Object[] { Integer.valueOf(k), Integer.valueOf(j) }).toString();
  }

  /**
   * Installs the touch listener that hides the controls on touch-down, and takes focus so key
   * presses are routed to dispatchKeyEvent.
   */
  private void initListeners()
  {
    setOnTouchListener(this.touchListener);
    setFocusable(true);
    setFocusableInTouchMode(true);
    // Child buttons get focus before the controller.
    setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    requestFocus();
  }

  /**
   * Returns the position so ControllerHandler can time its next tick. Position 30000 of 120000
   * sets progress 250, and a 40 percent buffer sets secondary progress 400. A duration of 0 or
   * less leaves the primary progress unchanged, which avoids a division by zero.
   */
  final int updateProgress()
  {
    int i;
    if ((this.mediaPlayer == null) || (this.dragging))
    {
      i = 0;
    }
    else
    {
      i = this.mediaPlayer.getCurrentPosition();
      int j = this.mediaPlayer.getDuration();
      if (this.progressBar != null)
      {
        if (j > 0)
        {
          // Uses long because 1000 times a position above 2147483 ms, about 36 minutes, would
          // overflow int.
          long l = 1000L * i / j;
          this.progressBar.setProgress((int)l);
        }
        int k = this.mediaPlayer.getBufferPercentage();
        this.progressBar.setSecondaryProgress(10 * k);
      }
      if (this.durationLabel != null)
        this.durationLabel.setText(formatTime(j));
      if (this.currentTimeLabel != null)
        this.currentTimeLabel.setText(formatTime(i));
    }
    return i;
  }

  /**
   * Finds the pause button again through controllerView, so it does nothing before setAnchorView
   * has inflated the layout.
   */
  final void updatePlayButton()
  {
    if (this.controllerView != null)
    {
      ImageButton localImageButton = (ImageButton)this.controllerView.findViewById(R.id.pause);
      if (localImageButton != null)
      {
        if (this.mediaPlayer.isPlaying())
          localImageButton.setImageResource(android.R.drawable.ic_media_pause);
        else
          localImageButton.setImageResource(android.R.drawable.ic_media_play);
      }
    }
  }

  /**
   * Shared by the play/pause button and the media keys. The icon is refreshed afterwards to match
   * the new state.
   */
  final void togglePlayPause()
  {
    if (this.mediaPlayer.isPlaying())
      this.mediaPlayer.pause();
    else
      this.mediaPlayer.start();
    updatePlayButton();
  }

  /**
   * A null listener both clears the click handler and disables the button.
   */
  private void updateNavButtons()
  {
    if (this.nextButton != null)
    {
      this.nextButton.setOnClickListener(this.nextListener);
      this.nextButton.setEnabled(this.nextListener != null);
    }
    if (this.prevButton != null)
    {
      this.prevButton.setOnClickListener(this.prevListener);
      this.prevButton.setEnabled(this.prevListener != null);
    }
  }

  /**
   * Inflated without a parent, and setAnchorView adds the result to this frame at full size. The
   * root is kept in controllerView for updatePlayButton.
   */
  protected View makeView()
  {
    this.controllerView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller2, null);
    bindViews(this.controllerView);
    return this.controllerView;
  }

  /**
   * The timeout is in milliseconds. Passing 0 schedules no hide and leaves any hide already queued
   * in place. The play button refresh, message 2 and onShow happen on every call, not only on the
   * first show.
   */
  public void showWithTimeout(int paramInt)
  {
    if (!this.showing)
    {
      updateProgress();
      // Adding a view that already has a parent throws, so the showing flag keeps this to one add.
      this.parent.addView(this);
      this.showing = true;
    }
    updatePlayButton();
    // Starts the refresh loop in ControllerHandler, which keeps rescheduling itself while the
    // controls are up and playback runs.
    this.handler.sendEmptyMessage(2);
    if (this.visibilityListener != null)
      this.visibilityListener.onShow();
    Message localMessage = this.handler.obtainMessage(1);
    if (paramInt != 0)
    {
      // Removing earlier hide messages first means repeated calls extend the timeout rather than
      // stacking hides.
      this.handler.removeMessages(1);
      this.handler.sendMessageDelayed(localMessage, paramInt);
    }
  }

  /**
   * The first argument is next and the second is previous. If the layout is not built yet, the
   * listeners are only stored and bindViews applies them later.
   */
  public void setPrevNextListeners(View.OnClickListener paramOnClickListener1, View.OnClickListener paramOnClickListener2)
  {
    this.nextListener = paramOnClickListener1;
    this.prevListener = paramOnClickListener2;
    this.hasPrevNext = true;
    if (this.controllerView != null)
    {
      updateNavButtons();
      if ((this.nextButton != null) && (!this.fixedMode))
        this.nextButton.setVisibility(View.VISIBLE);
      if ((this.prevButton != null) && (!this.fixedMode))
        this.prevButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the controls with the default three-second auto-hide.
   */
  public void show()
  {
    showWithTimeout(3000);
  }

  public boolean isShowing()
  {
    return this.showing;
  }

  /**
   * Nothing happens until an anchor has been set. An IllegalArgumentException from removeView is
   * only logged, and showing is still cleared. onHide fires even when the controls were already
   * hidden.
   */
  public void hide()
  {
    if (this.anchorView != null)
    {
      if (this.showing)
      {
        try
        {
          // The refresh loop is stopped before detaching, so no ticks update a hidden bar.
          this.handler.removeMessages(2);
          this.parent.removeView(this);
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
          Logger.createNamed("MediaController").logDebug("already removed");
        }
        this.showing = false;
      }
      if (this.visibilityListener != null)
        this.visibilityListener.onHide();
    }
  }

  /**
   * Returns true, consuming the key, in the toggle, stop and back/menu branches. Repeats and
   * key-up events of the toggle keys fail its first test and fall to the last branches, so a
   * release shows the controls and is dispatched normally.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    boolean bool1 = true;
    int i = paramKeyEvent.getKeyCode();
    // Headset hook, play/pause and space toggle playback
    if ((paramKeyEvent.getRepeatCount() == 0) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) && ((i == KeyEvent.KEYCODE_HEADSETHOOK) || (i == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (i == KeyEvent.KEYCODE_SPACE)))
    {
      togglePlayPause();
      showWithTimeout(3000);
    }
    else if (i == KeyEvent.KEYCODE_MEDIA_STOP)
    {
      // Stop only pauses and never resumes.
      if (this.mediaPlayer.isPlaying())
      {
        this.mediaPlayer.pause();
        updatePlayButton();
      }
    }
    else if ((i == KeyEvent.KEYCODE_VOLUME_DOWN) || (i == KeyEvent.KEYCODE_VOLUME_UP))
    {
      // Volume keys pass through without showing the controls.
      bool1 = super.dispatchKeyEvent(paramKeyEvent);
    }
    else if ((i != KeyEvent.KEYCODE_BACK) && (i != KeyEvent.KEYCODE_MENU))
    {
      // Any other key except back and menu keeps the controls up for three seconds. Back
      // and menu hide them and are consumed.
      showWithTimeout(3000);
      bool1 = super.dispatchKeyEvent(paramKeyEvent);
    }
    else
    {
      // Back and menu reach this branch on both key-down and key-up, so hide runs twice per press;
      // the second call only calls onHide again.
      hide();
    }
    return bool1;
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Any touch that reaches the controller restarts the three-second auto-hide and is consumed.
    showWithTimeout(3000);
    return true;
  }

  /**
   * Shows the controls but reports the trackball event as unhandled.
   */
  @Override
  public boolean onTrackballEvent(MotionEvent paramMotionEvent)
  {
    showWithTimeout(3000);
    return false;
  }

  /**
   * Rebuilds the whole control layout, replacing any earlier one, and records the anchor that hide
   * checks. Within this class the anchor is used only for that null check.
   */
  public void setAnchorView(View paramView)
  {
    this.anchorView = paramView;
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    removeAllViews();
    addView(makeView(), localLayoutParams);
  }

  /**
   * Next and previous are enabled only when enabling and their listener is set. For example,
   * setEnabled(true) with no next listener still leaves next disabled.
   */
  @Override
  public void setEnabled(boolean paramBoolean)
  {
    boolean bool1 = true;
    if (this.pauseButton != null)
      this.pauseButton.setEnabled(paramBoolean);
    if (this.ffwdButton != null)
      this.ffwdButton.setEnabled(paramBoolean);
    if (this.rewButton != null)
      this.rewButton.setEnabled(paramBoolean);
    if (this.nextButton != null)
    {
      ImageButton localImageButton2 = this.nextButton;
      boolean bool3 = false;
      if (paramBoolean)
      {
        View.OnClickListener localOnClickListener2 = this.nextListener;
        bool3 = false;
        if (localOnClickListener2 != null)
          bool3 = bool1;
      }
      localImageButton2.setEnabled(bool3);
    }
    if (this.prevButton != null)
    {
      ImageButton localImageButton1 = this.prevButton;
      boolean bool2 = false;
      if (paramBoolean)
      {
        View.OnClickListener localOnClickListener1 = this.prevListener;
        bool2 = false;
        if (localOnClickListener1 != null)
          bool2 = bool1;
      }
      localImageButton1.setEnabled(bool2);
    }
    if (this.progressBar != null)
      this.progressBar.setEnabled(paramBoolean);
    super.setEnabled(paramBoolean);
  }

  /**
   * Refreshes the play/pause icon at once, which calls isPlaying on the new player when a layout
   * exists.
   */
  public void setMediaPlayer(MediaPlayerControl paramMediaPlayerControl)
  {
    this.mediaPlayer = paramMediaPlayerControl;
    updatePlayButton();
  }

  /**
   * The listener gets onShow on every showWithTimeout call, and onHide on every hide once an
   * anchor is set.
   */
  public void setVisibilityListener(ControllerVisibilityListener paramControllerVisibilityListener)
  {
    this.visibilityListener = paramControllerVisibilityListener;
  }
}
