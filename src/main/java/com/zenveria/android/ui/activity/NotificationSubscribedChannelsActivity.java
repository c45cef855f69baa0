/*
 * Loads the channel list with ChannelListLoader on the I/O executor while a progress spinner
 * shows, and keeps the list across recreation by storing it in the saved instance state.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;

//This class shows user all the channels that he is subscribed to
public class NotificationSubscribedChannelsActivity extends FragmentActivity {

   private static final String CHANNELS_INFO_LIST_KEY = "channelsInfoListKey";

	/**
	 * Null until a load finishes or a saved list is restored. It is also saved as is in
	 * onSaveInstanceState, so a null here makes the next restore load the list again.
	 */
	ArrayList<SubscribedChannelInfo> channels;
	final NetworkManager subscriptionService = Zenveria.getConnectionHelper();

	/**
	 * Posts SubscribedChannelsUpdater to the UI thread, so this can be called from the loader's
	 * thread. A null or empty list posts nothing.
	 */
	final void updateChannelList() {
		if (channels != null && !channels.isEmpty()) {
			runOnUiThread(new SubscribedChannelsUpdater(this));
		}
	}

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.notification_subscribed_layout);
		setTitle(R.string.notifications);

		// A fresh start loads channels off the main thread with the spinner showing. A restore
		// reuses the saved list and skips the load, unless no list was saved.
		if (savedInstanceState == null) {
			setProgressBarIndeterminateVisibility(true);
			Zenveria.getIoExecutor().execute(new ChannelListLoader(this));
		} else {
			channels = savedInstanceState.getParcelableArrayList(CHANNELS_INFO_LIST_KEY);
			if (channels == null) {
				setProgressBarIndeterminateVisibility(true);
				Zenveria.getIoExecutor().execute(new ChannelListLoader(this));
			} else {
				setProgressBarIndeterminateVisibility(false);
				updateChannelList();
			}
		}
	}

   /**
    * The home button closes the screen, and other items go to the superclass.
    */
   @Override public boolean onOptionsItemSelected(final MenuItem item) {
      boolean consumed;
      switch (item.getItemId()) {
      case android.R.id.home:
         finish();
         consumed = true;
         break;
      default:
         consumed = super.onOptionsItemSelected(item);
      }
      return consumed;
   }

	@Override protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(CHANNELS_INFO_LIST_KEY, channels);
	}
}
