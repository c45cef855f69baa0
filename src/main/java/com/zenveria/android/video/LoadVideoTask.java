/*
 * Looks up the playable stream address for the activity's current episode on a worker thread, then
 * sets it on the shared video view on the main thread and starts playback. doInBackground
 * delegates to loadVideo, and onPostExecute delegates to onVideoLoaded. The two halves share no
 * return value: loadVideo writes the activity's url field, nulling it on an error-message or I/O
 * failure, and onVideoLoaded reads that same field.
 */
package com.zenveria.android.video;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.net.NetworkManager;

import java.io.IOException;

class LoadVideoTask extends AsyncTask<Void, Void, Void>
{
  final VideoActivity activity;

  LoadVideoTask(VideoActivity paramVideoActivity)
  {
    this.activity = paramVideoActivity;
  }

  /**
   * Runs on the worker thread. Its only output is the activity's url field, because it always
   * returns null.
   */
  protected Void loadVideo(Void[] paramArrayOfVoid)
  {
    NetworkManager localNetworkManager = Zenveria.getConnectionHelper();
    try
    {
      this.activity.url = localNetworkManager.getContentInfo(ItemId.ofElement(this.activity.episode), false).getUrl();
    }
    catch (ErrorMessageException localErrorMessageException)
    {
      VideoActivity.LOG.logError(localErrorMessageException);
      this.activity.url = null;
    }
    catch (IOException localIOException)
    {
      VideoActivity.LOG.logError(localIOException);
      this.activity.url = null;
    }
    return null;
  }

  protected void onVideoLoaded(Void paramVoid)
  {
    super.onPostExecute(paramVoid);
    // A null or empty url, as left by a failed lookup, shows dialog 3 and sets no video path.
    if (TextUtils.isEmpty(this.activity.url))
    {
      this.activity.showDialog(3);
    }
    else
    {
      try
      {
        // Before API 12 https streams are played through a local streamer
        if ((Build.VERSION.SDK_INT < 12) && (this.activity.url.startsWith("https://")))
        {
          // On these older versions the video view is given the streamer session's own url instead
          // of the remote https address.
          this.activity.streamer = this.activity.appConfig.getSyncManager().createUrlSession(this.activity.url);
          VideoActivity.videoView.setVideoPath(this.activity.streamer.getUrl());
        }
        else
        {
          VideoActivity.videoView.setVideoPath(this.activity.url);
        }
        // Set only after a video path was accepted without throwing; any exception from either
        // branch shows dialog 3 and is logged with the url.
        this.activity.streamingFallback = true;
      }
      catch (Exception localException)
      {
        this.activity.showDialog(3);
        VideoActivity.LOG.logErrorWithCause("setVideo " + this.activity.url, localException);
      }
    }
    // startPlayback and clearing asyncLoading run on every path, including after dialog 3 was
    // shown.
    this.activity.startPlayback();
    this.activity.asyncLoading = false;
  }

  @Override
  protected Void doInBackground(Void... paramArrayOfVoid)
  {
    return loadVideo(paramArrayOfVoid);
  }

  @Override
  protected void onPostExecute(Void paramVoid)
  {
    onVideoLoaded(paramVoid);
  }
}
