/*
 * Shows one episode or document and keeps its screen in step with the database, the player and the
 * download cache. onCreate reads the slug, content source id and user from the saved state or the
 * launch intent, measures the screen and schedules LoadEpisodeTask. onResume checks that the
 * source and user still exist, then calls refreshEpisode, which fills every view. Slow work runs
 * on Zenveria's timers through task classes, and view changes are posted to uiHandler as
 * runnables, which is how the player, preload and sync callbacks trigger refreshes. The
 * downloadAvailable flag that refreshEpisode computes is read again when the options menu is
 * built, so onResume invalidates the menu after each refresh.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenveria.android.EpisodeOptionsDialog;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.User;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.video.escomedytv.R;

import java.util.ConcurrentModificationException;

import net.sqlcipher.Cursor;

/**
 * Displays a single Episode.
 */
public class EpisodeShowActivity extends BasePlayerActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Found lazily by refreshEpisode and filled with one row per supporting item by
     * populateSupportingItems.
     */
    LinearLayout supportingItemsList;
    ImageView supportingItemsToggle;

    /**
     * The same keys are used for launch extras in newIntent and for saved state in
     * onSaveInstanceState, so readArguments can read either bundle. IS_DOCUMENT is only ever in
     * the intent: it is not saved, and refreshEpisode reads it from getIntent().
     */
    private static final String CONTENT_SOURCE = "contentsource";
    private static final String ACTIVE_USER_NAME = "activeusername";
    private static final String ACTIVE_USER_DISPLAY_NAME = "activeuserdisplayname";
    private static final String IS_DOCUMENT = "IS_DOCUMENT";
    private static final String SLUG = "slug";

    /**
     * Pixel size of the default display, set by readScreenSize in onCreate and used for the
     * portrait test, the thumbnail size and the options dialog.
     */
    private int screenWidth2;
    private int screenHeight2;

    String slug;
    /**
     * refreshEpisode falls back to this when the database has no row for the current ids, and
     * onChannelSyncEnding takes its slug when it is set.
     */
    Asset lastItem;
    /**
     * Set only when the looked-up asset is a container or a leaf; any other asset leaves the
     * previous value in place.
     */
    Piece episode;
    /**
     * Only a default: readArguments overwrites it whenever it has a bundle, with null if that
     * bundle has no user key.
     */
    String activeUserName = "app_context_system";
    String activeUserDisplayName;
    private ContentSource source;
    String contentSourceId;
    /**
     * Starts true until updateDownloadAvailable first runs.
     */
    private boolean downloadAvailable = true;

    /**
     * Menu item ids and the dialog id; onPrepareOptionsMenu adds items under these ids and
     * onOptionsItemSelected switches on them.
     */
    private static final int CM_STOP_DOWNLOAD = 18;
    private static final int CM_DOWNLOAD = 11;
    private static final int CM_ERASE_DOWNLOADED = 15;
    private static final int DIALOG_EPISODE_OPTIONS = 20;
    private static final int CM_REMOVE_CONTEXT = 12;
    private static final int CM_DOWNLOAD_MANAGER = 17;

    private TextView smallHeader, mediumHeader;
    private ImageView thumbnail;
    private TextView publishedDate, description;
    private ImageButton playButton, pauseButton, downloadButton, shareButton;
    private TextView bookmark, ppvLabel;
    /**
     * Reset to false each time readArguments runs.
     */
    private boolean sourceLoaded;
    private LinearLayout supportingItemsButton;
    
    /**
     * Returns the number of cursor rows, or 0 with no episode, and the caller shows or hides the
     * list from that count. Rows are rebuilt only when the count is above zero, so an empty result
     * leaves old rows in place while the caller hides the list.
     */
    private int populateSupportingItems(LinearLayout supportingItemsList2) {
      int result = 0;
      
      if (episode != null) {
      
        Cursor c = Zenveria.getDatabase().querySupportingItems(episode.slug);
        
        
        // The count comes from the cursor before iteration, so it is returned unchanged even if
        // the loop ends early through one of the caught exceptions.
        result = c.getCount();
        if (result > 0) {
          LayoutInflater inflater = getLayoutInflater();
          
          // Old rows are cleared first, so repeated refreshes do not stack duplicate rows.
          supportingItemsList2.removeAllViews();
          try {
            while (c.moveToNext()) {
              SupportingItem si = SupportingItem.fromCursor(c);
              
              LinearLayout row = (LinearLayout)inflater.inflate(R.layout.supportingitem_row, null);
              
              ImageView iv = (ImageView)row.findViewById(R.id.image);
              if (iv != null) {
                boolean loadStarted = Zenveria.getViewController().loadImage(episode.description, 55, iv, true);
                // When loadImage reports that no load started, the row gets the default drawable
                // instead of keeping an empty image.
                if (!loadStarted) {
                  iv.setImageDrawable(DrawableManager.getDefaultDrawable());
                }
              }
              TextView tv = (TextView)row.findViewById(R.id.bigtext);
              tv.setText(si.title);
              // The item is kept both as the row's tag and inside its click listener.
              row.setTag(si);
              
              row.setOnFocusChangeListener(this);
              row.setOnClickListener(new SupportingItemClickListener(this, si));
              
              supportingItemsList2.addView(row);
            }
          }
          catch (ConcurrentModificationException e) {}
          catch (IndexOutOfBoundsException e) {}
        }
        // Both caught exceptions end the loop quietly, so the cursor is still closed here in those
        // cases.
        c.close();
      
      }
      
      return result;
    }

    /**
     * Builds the launch intent; each argument goes under the key that readArguments and
     * refreshEpisode read back.
     */
    static public Intent newIntent(Context context, String contentSourceId, String slug, String activeUserName, String activeUserDisplayName, boolean isDocument) {
        return new Intent(context, EpisodeShowActivity.class)
                           .putExtra(CONTENT_SOURCE, contentSourceId)
                           .putExtra(SLUG, slug)
                           .putExtra(ACTIVE_USER_NAME, activeUserName)
                           .putExtra(ACTIVE_USER_DISPLAY_NAME, activeUserDisplayName)
                           .putExtra(IS_DOCUMENT, isDocument);
    }

    /**
     * A non-null saved-state bundle wins over the intent's extras. If neither exists, all fields
     * keep their current values, and a missing key sets its field to null.
     */
    private void readArguments(Bundle args) {
        sourceLoaded = false;

        Bundle params;
        if (args == null) {
            params = getIntent().getExtras();
        } else {
            params = args;
        }

        if (params != null) {
            this.activeUserName = params.getString(ACTIVE_USER_NAME);
            this.activeUserDisplayName = params.getString(ACTIVE_USER_DISPLAY_NAME);

            this.slug = params.getString(SLUG);
            this.contentSourceId = params.getString(CONTENT_SOURCE);
            this.source = Zenveria.contentSources.findShow(this.contentSourceId);
        }
    }

    /**
     * Called from refreshEpisode for container episodes only. It resets the flag to true and then
     * clears it on any one of three conditions. For example, an episode whose entry has SUCCEEDED
     * status ends up false even if its URL is present.
     */
    private void updateDownloadAvailable(Episode episode) {
      // only enable download if the item isn't downloaded yet and has a media URL
      downloadAvailable = true;
      
      if (episode == null) {
        
        downloadAvailable = false;
      
      }
      else {
        
        MediaEntry entry = getMediaEntry();
        if (entry != null && entry.hasStatus(DownloadStatus.SUCCEEDED)) {

          downloadAvailable = false;
        
        }
        
        if (TextUtils.isEmpty(episode.getUrl(true))) {
          
          downloadAvailable = false;
        
        }
      
      }
      
    }

    /**
     * Must run before refreshEpisode, whose thumbnail size is derived from these two values.
     */
    private void readScreenSize() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth2 = dm.widthPixels;
        screenHeight2 = dm.heightPixels;
    }



    /**
     * Gives null with no episode, so callers only need one null check.
     */
    private MediaEntry getMediaEntry() {
        return (episode != null) ? MediaCacheManager.findEntry(episode) : null;
    }

    /**
     * Only containers are played, on gcTimer with no delay. The episode must be non-null here;
     * onPlaybackStarted reaches this only while the play button is visible, which refreshEpisode
     * allows only for a container episode.
     */
    private void playEpisode() {
        if (episode.isContainer()) {
            Zenveria.gcTimer.schedule(new PlayEpisodeTask(this), 0);
        }
    }

    /**
     * Schedules PlaybackCheckTask on gcTimer with no delay, off the UI thread.
     */
    private void pauseEpisode() {
        Zenveria.gcTimer.schedule(new PlaybackCheckTask(this), 0);
    }

    /**
     * Posted through uiHandler, so the runnable runs on the handler's thread whatever thread calls
     * this.
     */
    final void postRefresh() {
        uiHandler.post(new ShowRemoveErrorRunnable(this));
    }

    /**
     * Runs ShowDownloadIconRunnable on uiHandler; onClick uses it when the supporting items list
     * is not shown.
     */
    private void postShowSupportingItems() {
        uiHandler.post(new ShowDownloadIconRunnable(this));
    }

    /**
     * Runs HideDownloadIconRunnable on uiHandler; refreshEpisode posts it after each rebuild of
     * the list, and onClick uses it when the list is shown.
     */
    private void postHideSupportingItems() {
        uiHandler.post(new HideDownloadIconRunnable(this));
    }

    /**
     * Runs LoadEpisodeTask on gcTimer with no delay; called from onCreate and when the player's
     * episode differs from the shown one.
     */
    private void reloadEpisode() {
        Zenveria.gcTimer.schedule(new LoadEpisodeTask(this), 0);
    }

    /**
     * The base handling runs first; the view update is posted rather than done inline.
     */
    @Override
    public void onPlayerStarted(String episodeSlug, String title) {
      super.onPlayerStarted(episodeSlug, title);
      uiHandler.post(new RefreshEpisodeStatusRunnable(this));
    }

    /**
     * Only the slug is compared; a preload of the same slug from another source or user also
     * triggers a refresh.
     */
    @Override
    protected void onPreloadStopped(String contentSourceSlug, String itemSlug, String userName) {
        super.onPreloadStopped(contentSourceSlug, itemSlug, userName);
        if (this.slug != null && this.slug.equals(itemSlug)) {
            uiHandler.post(new RefreshEpisodeUiRunnable(this));
        }
    }

    /**
     * Posts a refresh for any stopped slug, not only the shown one.
     */
    @Override
    public void onPlayerStopped(String slug) {
        super.onPlayerStopped(slug);
        uiHandler.post(new RefreshEpisodeViewRunnable(this));
    }

    @Override
    protected void onPreloadStarted(String contentSourceSlug, String itemSlug, String userName) {
      super.onPreloadStarted(contentSourceSlug, itemSlug, userName);
      if (this.slug != null && this.slug.equals(itemSlug)) {
          uiHandler.post(new RefreshEpisodeLayoutRunnable(this));
      }
  }

    @Override
    protected int resolveUserResult(String userName) {
        // The user name is ignored; the result is always 2.
        return 2;
    }

    // *** Playback controls

    protected void updatePlaybackState(String itemSlug) {
    	// When reached through refreshEpisode this runs last, so the play button
    	// visibility set here replaces the one set earlier from the media URL.
    	if ((episode != null) && episode.isContainer()) {
            // A null slug means nothing is playing. Example: the player is on "a" while this
            // screen shows "b", so the play button is shown and pause is hidden.
            final boolean currentEpisodePlaying = (itemSlug != null) ? itemSlug.equals(episode.slug) : false;

            if (currentEpisodePlaying) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the item up by slug, source id and user, either as a document or as an episode
     * according to the current intent's flag. With no database row and no lastItem it returns
     * without touching any view. Views are found once and cached in fields, and it must run on the
     * UI thread because it changes them.
     */
    protected void refreshEpisode() {
      final boolean isDocument = this.getIntent().getBooleanExtra(IS_DOCUMENT, false);
      final ItemId itemId = ItemId.ofSlugs(this.slug, this.contentSourceId, this.activeUserName);
      
      Asset asset = isDocument ? Zenveria.getDatabase().findDocument(itemId) : Zenveria.getDatabase().findEpisode(itemId);
      if (asset == null) asset = lastItem; // not in the database: as LoadEpisodeTask fetched it (GetEpisodeInfo)

        if (asset != null) {

            if (asset.isContainer() || asset.isLeaf()) {
              // The thumbnail below is loaded from asset, while the title, labels and buttons come
              // from episode, which may still hold an earlier item.
              episode = (Piece) asset;
            }
            
            if (smallHeader == null) smallHeader = (TextView) findViewById(R.id.smallheader);
            if (mediumHeader == null) mediumHeader = (TextView) findViewById(R.id.mediumheader);
            
            if (episode != null && episode.title != null) {
                mediumHeader.setText(episode.title);
            }
            // The small header is always hidden; only the medium header shows the title.
            smallHeader.setVisibility(View.GONE); // don't show!

            if (thumbnail == null) thumbnail = (ImageView) findViewById(R.id.image);

            if (thumbnail != null) {
                // The thumbnail is capped at 0.46 of the shorter screen side. On a 1080 by 1920
                // screen that is 0.46 × 1080 = 496.8, truncated to 496 pixels.
                final int imageSize = (int) (0.46 * Math.min(screenWidth2, screenHeight2));
                thumbnail.setMaxWidth(imageSize);
                thumbnail.setMaxHeight(imageSize);
                final boolean loadStarted = Zenveria.getViewController().loadImage(asset.description, imageSize, thumbnail, true);
                if (!loadStarted) {
                    thumbnail.setImageResource(R.drawable.defaultthumb_large);
                }
            }

            if (ppvLabel == null) ppvLabel = (TextView) findViewById(R.id.ppv);
            // No episode counts as index 0, which hides the label. Indexes outside 0 to 4 reach
            // the default branch and leave the label as it was.
            switch(episode != null ? episode.getIndex() : 0){
              case 0 : {
                ppvLabel.setVisibility(View.GONE);
                break;
              }
              case 1 : {
                ppvLabel.setVisibility(View.VISIBLE);
                ppvLabel.setText("Premium Ready");
                break;
              }
              case 2 : {
                ppvLabel.setVisibility(View.VISIBLE);
                ppvLabel.setText("Premium Preview");
                break;
              }
              case 3 : {
                ppvLabel.setVisibility(View.VISIBLE);
                ppvLabel.setText("Purchase Required");
                break;
              }
              case 4 : {
                ppvLabel.setVisibility(View.VISIBLE);
                ppvLabel.setText("Binding Required");
                break;
              }
              default : {
                // do nothing
                break;
              }
            }
            
            if (publishedDate == null) publishedDate = (TextView) findViewById(R.id.published);
            
            // A date of 0 is treated as no date, and an empty relative-time string also hides the
            // field.
            if ((episode != null) && (episode.getDate() != 0)) {
                final String relTime = AppUtils.formatRelativeTime(episode.getDate());
                if (!TextUtils.isEmpty(relTime)) {
                    publishedDate.setVisibility(View.VISIBLE);
                    publishedDate.setText(relTime);
                } else {
                    publishedDate.setVisibility(View.GONE);
                }
            } else {
                publishedDate.setVisibility(View.GONE);
            }

            if (downloadButton == null) downloadButton = (ImageButton) findViewById(R.id.downloadbutton);
            if (playButton == null) playButton = (ImageButton) findViewById(R.id.playbutton);
            if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pausebutton);
            if (shareButton == null) shareButton = (ImageButton) findViewById(R.id.sharebutton);

            // Only container episodes get play, download and share. The pause button is not hidden
            // in the else branch; updatePlaybackState at the end sets it.
            if ((episode != null) && episode.isContainer()) {
            
              // Play visibility here uses getUrl(false), while updateDownloadAvailable checks
              // getUrl(true).
              final String mediaUrl = episode.getUrl(false);
                if (TextUtils.isEmpty(mediaUrl)) {
                	playButton.setVisibility(View.GONE);
                }
                else {
                  playButton.setVisibility(View.VISIBLE);
                }

                // Listeners are set again on each refresh; onClick dispatches on the view id.
                playButton.setOnClickListener(this);
                pauseButton.setOnClickListener(this);
                
                updateDownloadAvailable((Episode)episode);

                final boolean canDownload = episode.canDownloadAsset();
                
                // All three must hold: downloadAvailable, canDownloadAsset, and either
                // needsDownload or isAvailableOffline. onClick repeats the last two checks to
                // choose between preloading and opening the download manager.
                if (downloadAvailable && canDownload && (MediaCacheManager.needsDownload(episode) || MediaCacheManager.isAvailableOffline(episode))) {
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.GONE);
                }
                
                downloadButton.setOnClickListener(this);
                
                // Share visibility follows canDownloadAsset alone, not the download state.
                shareButton.setVisibility(canDownload ? View.VISIBLE : View.GONE);
                shareButton.setOnClickListener(this);
            } else { // can't play or download
                downloadButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }

            if (description == null) description = (TextView) findViewById(R.id.episodedescription);

            // The description view shows the episode's subtitle field.
            if (episode != null) {
                description.setText(episode.subtitle);
            } else {
                description.setText("No episode description.");
            }

            if (supportingItemsList == null) supportingItemsList = (LinearLayout) findViewById(R.id.supportingitems_list);

            if (supportingItemsToggle == null) {
              supportingItemsToggle = (ImageView) findViewById(R.id.supportingitemstoggleimage);
            }
            
            if (supportingItemsButton == null) {
              supportingItemsButton = (LinearLayout) findViewById(R.id.supportingitems_button);
            }
            
            // Focusable so that onFocusChange can swap its background between the on and off
            // drawables.
            supportingItemsButton.setFocusable(true);
            supportingItemsButton.setOnFocusChangeListener(this);
            supportingItemsButton.setOnClickListener(this);
            
            // The list and its button are shown or hidden together, based on the row count from
            // the query.
            if (populateSupportingItems(supportingItemsList) > 0) {
              supportingItemsList.setVisibility(View.VISIBLE);
              supportingItemsButton.setVisibility(View.VISIBLE);
            }
            else {
              supportingItemsList.setVisibility(View.GONE);
              supportingItemsButton.setVisibility(View.GONE);
            }
            
            // Posted last, so the runnable runs after this method returns and after the visibility
            // just set above.
            postHideSupportingItems();
            
            if (bookmark == null) bookmark = (TextView) findViewById(R.id.bookmark);

            // The bookmark is shown only when the cache entry's item is AUDIO or VIDEO; entry is
            // non-null whenever media is true, so the call below cannot see a null entry.
            boolean media = false; // assume has no media assets at first
            final MediaEntry entry = getMediaEntry();
            
            if (entry != null) { // maybe audio or video
                final MediaItemType itemType = entry.getMediaItem().getItemType(); 
                if ((itemType ==  MediaItemType.AUDIO) || (itemType ==  MediaItemType.VIDEO)) {
                    media = true; // audio or video
                }
            }

            if (media) {
                bookmark.setText(MediaController.formatTime(entry.getBookmark()));
                bookmark.setVisibility(View.VISIBLE);
                findViewById(R.id.bookmark_label).setVisibility(View.VISIBLE);
            } else {
                bookmark.setVisibility(View.GONE);
                findViewById(R.id.bookmark_label).setVisibility(View.GONE);
            }

            // The scroll to the top is posted to the scroll view, so it runs after the current
            // pass has finished setting the views above.
            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
            scrollView.post(new ScrollToTopRunnable(this, scrollView));

            // update playback controls
            updatePlaybackControls();
        }
    }


    /**
     * A slug is passed only when the player is running, the service is non-null and playing, and
     * it has an episode; every other case passes null, which means nothing is playing.
     */
    protected void updatePlaybackControls() {
        String playingEpisodeSlug = null;
        if (Zenveria.isPlayerRunning()) {
            final PlayerManagerService boundService = Zenveria.requirePlayerService();
            if ((boundService != null) && boundService.isPlaying()) {
                final Episode playingEpisode = boundService.getEpisode();

                if (playingEpisode != null) {
                    playingEpisodeSlug = playingEpisode.slug;
                }
            }
        }
        updatePlaybackState(playingEpisodeSlug);
    }

    /**
     * Starts playback only while the play button is visible, which refreshEpisode allows only for
     * a container episode with a media URL.
     */
    @Override
    public void onPlaybackStarted() {
        if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
            playEpisode();
        }
    }

    @Override
    protected void openCurrentEpisodeInfo() {
        // Reloads only while the player has an episode whose slug, source or user differs from the
        // shown ones. The new values are taken from the player's episode.
        final Episode playing = Zenveria.isPlayerRunning() ? Zenveria.requirePlayerService().getEpisode() : null;
        // Example: the player has the same slug and source but another app context, so the three
        // fields are replaced with the player's values and LoadEpisodeTask runs again.
        if (playing != null && !(TextUtils.equals(playing.slug, slug) && TextUtils.equals(contentSourceId, playing.contentSource) && TextUtils.equals(activeUserName, playing.getAppContext()))) {
            slug = playing.slug;
            contentSourceId = playing.contentSource;
            activeUserName = playing.getAppContext();
            reloadEpisode();
        }
    }

    /**
     * The slug is switched to lastItem's slug before the refresh is posted, so the posted refresh
     * sees the new slug.
     */
    @Override
    protected void onChannelSyncEnding() {
        super.onChannelSyncEnding();

        if (lastItem != null) {
            slug = lastItem.slug;
        }

        uiHandler.post(new RefreshEpisodeDetailsRunnable(this));
    }

    /**
     * Called from onPause and from onSaveInstanceState.
     */
    @Override
    protected void dismissAllDialogs() {
        try {
            dismissDialog(DIALOG_EPISODE_OPTIONS);
        } catch (IllegalArgumentException e) {
            // dialog was never shown
        }
    }

    /**
     * The base class sees every click first; ids not listed here are left to it.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.playbutton:
                playEpisode();
                break;
            case R.id.pausebutton:
                pauseEpisode();
                break;
            case R.id.downloadbutton:
                // These are the same two checks refreshEpisode uses to show the button. If neither
                // holds, the button opens the download manager instead of preloading.
                final boolean needsDownload = MediaCacheManager.needsDownload(episode);
                final boolean isAvailableOffline = MediaCacheManager.isAvailableOffline(episode);
                if (needsDownload || isAvailableOffline) {
                  preloadContext(episode, true, new RefreshEpisodeAndNotifyRunnable(this));
                } else {
                  final Intent intent = new Intent(this, DownloadManagerActivity.class);
                  startActivity(intent);
                }
                break;
            case R.id.sharebutton:
                AppUtils.shareByEmail(this, episode);
                break;
            case R.id.supportingitems_button:
              // toggle
              if (supportingItemsList.isShown()) postHideSupportingItems();
              else postShowSupportingItems();
              break;
            // The check is scheduled on the secondary timer before the options dialog is
            // dismissed.
            case R.id.removeepisode :
              Zenveria.gcTimerSecondary.schedule(new DownloadStateCheckTask(this), 0);
              dismissDialog(DIALOG_EPISODE_OPTIONS);
              break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById. The arguments and screen size must both
        // be read before the content panel is created, because it takes the source id, user, width
        // and orientation. Views are not filled here; onResume does that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esa);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        bindMediaController();

        readArguments(savedInstanceState);

        readScreenSize();

        // Width less than height counts as portrait, so a square screen counts as landscape.
        final boolean portrait = (screenWidth2 < screenHeight2);
        contentPanel = createContentPanel(this.contentSourceId, screenWidth2, portrait, this.activeUserName);

        final View bannerContainer = findViewById(R.id.banner);
        // The banner starts hidden, and its container is handed to loadBanner together with its
        // image and the content panel.
        bannerContainer.setVisibility(View.GONE);
        final ImageView bannerImage = (ImageView) bannerContainer.findViewById(R.id.banner_image);
        
        final TextView bannerText1 = (TextView) bannerContainer.findViewById(R.id.banner_text1);
        bannerText1.setText("Information");
        
        contentPanel.setEnabled(true);
        setLoadTask(Zenveria.getViewController().loadBanner(bannerContainer, bannerImage, contentPanel));
        // Scheduled last, after the content panel and banner load task are set.
        reloadEpisode(); // the database, else GetEpisodeInfo
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_EPISODE_OPTIONS:
                dialog = new EpisodeOptionsDialog(this, screenWidth2, screenHeight2);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      switch (v.getId()) {
      case R.id.aboutthisepisodebutton :
      case R.id.supportingitems_button :
        if (hasFocus) {
          v.setBackgroundResource(R.drawable.aboutthis_on);
        }
        else {
          v.setBackgroundResource(R.drawable.aboutthis_off);
        }
        break;
      }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the launch one, so its document flag is the one refreshEpisode reads.
        setIntent(intent);

        // The screen is rebuilt in onResume, which follows.
        final Bundle params = intent.getExtras();
        // If the new intent has no extras, readArguments falls back to getIntent(), which is now
        // the same intent, so every field keeps its old value.
        readArguments(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;

        switch (item.getItemId()) {
            case CM_ERASE_DOWNLOADED : {
                final MediaEntry entry = getMediaEntry();
                if (entry != null) {
                    // The download is erased and a refresh is posted. The empty message below is
                    // sent whether or not there was an entry.
                    entry.eraseDownload();
                    uiHandler.post(new RefreshEpisodeAsyncRunnable(this));
                }
                uiHandler.sendEmptyMessage(7);
                break;
            }
            case 13 : {
                uiHandler.sendEmptyMessage(7);
                break;
            }
            case 14 : {
                uiHandler.sendEmptyMessage(7);
                break;
            }
            case CM_STOP_DOWNLOAD : {
                if (episode != null) {
                    // If no download service is returned, the cancel is skipped but the message is
                    // still sent.
                    final DownloadService downloadService = Zenveria.awaitDownloadService(4500);
                    if (downloadService != null) {
                        downloadService.setCurrentTaskStatus(DownloadStatus.CANCELLED);
                    }

                    uiHandler.sendEmptyMessage(7);
                }
                break;
            }
            case CM_DOWNLOAD : {
                if (episode != null) {
                    // Preloads the episode and hands over RefreshEpisodeAndRetryRunnable; nothing
                    // happens when there is no episode.
                    preloadContext(episode, true, new RefreshEpisodeAndRetryRunnable(this));
                }
                break;
            }
            case android.R.id.home : {
                finish();
                break;
            }
            case CM_DOWNLOAD_MANAGER : {
                final Intent intent = new Intent(this, DownloadManagerActivity.class);
                startActivity(intent);
                // Returns true at once, without calling the base class.
                return returnVal;
            }
            case CM_REMOVE_CONTEXT : {
              showDialogSafely(DIALOG_EPISODE_OPTIONS);
              break;
            }
            default : {
                break;
            }
        }

        returnVal = super.onOptionsItemSelected(item);
        return returnVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        Zenveria.getViewController().setPrefix(null);
        dismissAllDialogs();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_EPISODE_OPTIONS:
              final EpisodeOptionsDialog episodeOptionsDialog = (EpisodeOptionsDialog) dialog;
              episodeOptionsDialog.setup(source, (Episode)episode,activeUserName);
              break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean returnVal = super.onPrepareOptionsMenu(menu);

        if (source != null && downloadAvailable && (episode != null) && episode.canDownloadAsset()) {
            if (MediaCacheManager.needsDownload(episode)) {
                menu.add(Menu.NONE, CM_DOWNLOAD, Menu.NONE, R.string.esa_download)
                    .setIcon(android.R.drawable.ic_menu_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else if (MediaCacheManager.isAvailableOffline(episode)) {
                menu.add(Menu.NONE, CM_DOWNLOAD, Menu.NONE, R.string.esa_restart_download)
                    .setIcon(android.R.drawable.ic_menu_save)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else if (MediaCacheManager.isServiceDownloading(episode)) {
                menu.add(Menu.NONE, CM_STOP_DOWNLOAD, Menu.NONE, R.string.esa_stop_download)
                   .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                   .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }

        final MediaEntry entry = getMediaEntry();

        // The erase entry depends only on a downloaded file in the cache entry, not on
        // downloadAvailable.
        if ((entry != null) && entry.hasDownloadedFile()) {
            menu.add(Menu.NONE, CM_ERASE_DOWNLOADED, 35, R.string.esa_erase_downloaded).setIcon(android.R.drawable.ic_menu_delete);
        }

        // A non-system user gets the remove label and the system context gets the add label when
        // the source has users. Both use CM_REMOVE_CONTEXT, which opens the options dialog.
        if ((source != null) && (episode != null) && !Zenveria.isOffline() && source.getSupportsSubscriptions() && episode.isContainer()  ) {

            if (!ContentSource.isSystemContextSlug(this.activeUserName)) {

                menu.add(Menu.NONE, CM_REMOVE_CONTEXT, 40, R.string.esa_remove)
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
           else {
              if (source.userCount() > 0) {
                menu.add(Menu.NONE, CM_REMOVE_CONTEXT, 40, R.string.esa_add)
                  .setIcon(android.R.drawable.ic_menu_add)
                  .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
              }
            }
        }

        // The download manager entry is added on every call, whatever the episode state.
        menu.add(Menu.NONE, CM_DOWNLOAD_MANAGER, 30, R.string.menu_downloadmanager).setIcon(R.drawable.ic_menu_downloadmgr).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return returnVal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ContentSource source = Zenveria.contentSources.findShow(this.contentSourceId);
        // Leaves when the source is gone, or when a non-system user is no longer in it (findUser
        // then gives User.ANONYMOUS). This local source shadows the field, which keeps the value
        // readArguments set.
        if ((source == null) || (!ContentSource.isSystemContextSlug(this.activeUserName) && (source.findUser(this.activeUserName) == User.ANONYMOUS))) {
            finish();
        } else {
            // The prefix is "esa" followed by the slug, so the slug "ep1" gives "esaep1"; onPause
            // resets it to null.
            Zenveria.getViewController().setPrefix("esa" + slug);
            refreshEpisode();
            // The menu depends on downloadAvailable, which refreshEpisode just recomputed.
            invalidateOptionsMenu(); // refresh episode options
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (slug != null) {
            outState.putString(SLUG, slug);
        }
        outState.putString(ACTIVE_USER_NAME, activeUserName);
        outState.putString(ACTIVE_USER_DISPLAY_NAME, activeUserDisplayName);
        if (contentSourceId != null) {
            outState.putString(CONTENT_SOURCE, contentSourceId);
        }

        dismissAllDialogs();
    }

}
