/*
 * Shows the items of one channel for a content source and user, and drives loading, filtering,
 * menus, dialogs, downloads and login around that list. onCreate reads slug, user and content
 * source from saved state or the intent, builds channelId and fixes whether this is the root
 * channel. onResume registers receivers and the event bus, then either starts a login flow or
 * calls refreshChannelState, which can start an asynchronous channel load. applyItems updates
 * collection counts from the channel tree under itemsLock, and postItems hands a filtered copy to
 * messageHandler as a runnable. Many screen updates are requested by sending numbered empty
 * messages to messageHandler, and onPause undoes the registrations made in onResume and
 * loadChannelsTree.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenveria.android.ContentManager;
import com.zenveria.android.EpisodeOptionsDialog;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.ChannelTreeManager;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.media.DownloadProgressUpdater;
import com.zenveria.android.model.ChannelData;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelNodeListener;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.model.ValueHolder;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.ui.adapter.ZenveriaItemsAdapter;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.dialog.FilterDialogFragment;
import com.zenveria.android.ui.dialog.NewCollectionDialogFragment;
import com.zenveria.android.ui.dialog.TermsOfUseDialog;
import com.zenveria.android.ui.dialog.UpdateApplicationDialogFragment;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.fragment.HomeMediaCollectionsNavigationFragment;
import com.zenveria.android.ui.fragment.MediaCollectionsNavigationFragment;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.CollectionItem;
import com.zenveria.android.ui.useritem.model.MediaItem;
import com.zenveria.android.ui.widget.ProgressIndicatorView;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.utils.LoadFuture;
import com.zenveria.android.utils.MediaDialogs;
import com.zenveria.android.utils.MediaEntryUtils;
import com.zenveria.android.video.escomedytv.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executor;

/**
 * Browsing channels and media files
 */
public class ChannelActivity extends BrowsableActivity implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        MediaCollectionsNavigationHost, EpisodeLoadListener,
        SubscribedChannelsCallback, AlertDialogFragment.Listener {

    /**
     * Shared logger named after the class's simple name, used for load, lookup and lifecycle
     * errors in every part of the activity.
     */
    static final Logger log = Logger.createNamed(ChannelActivity.class
            .getSimpleName());

    /**
     * Application singleton taken in the constructor; this activity and the download progress
     * updater register with it for bus events, and auth results are published through it.
     */
    private final Zenveria zenveria;

    /**
     * Provides the channel tree, per-item Channel pieces and the list loader that startChannelLoad
     * uses.
     */
    final ChannelTreeManager channelTreeManager;

    /**
     * Opens and loads media items by ItemId and finds entries to erase; every loadItem call here
     * catches ItemNotFoundException and logs it.
     */
    final MediaCacheManager downloader;

    /**
     * Holds the stored media filter, the current context, terms-of-use acceptance and the
     * show-notifications switch that applySettings sets.
     */
    private final SettingsManager settingsManager;

    /**
     * Resolves content sources by slug, gives the current show for isRootChannel and loads device
     * settings in loadInitialContent.
     */
    private final ContentManager contentManager;

    /**
     * Makes the server calls for unbinding a user and for adding, removing and listing
     * notifications.
     */
    private final NetworkManager networkManager;

    /* Model data */

    ContentSource contentSource2;

    /**
     * Account the channel is browsed as; the string "app_context_system" marks the system context
     * in several checks, and startChannelLoad throws when this is null.
     */
    protected String activeUsername;

    /**
     * Falls back to activeUsername when the extras carry no display name; used for title2 and
     * passed on to child screens.
     */
    private String userDisplayName;

    /**
     * Channel slug from the extras; "__root__" marks the root channel in isRootChannel,
     * collectChannelIds and finishOrExit.
     */
    protected String slug;

    /**
     * Content source slug from the extras, resolved to contentSource2 in readIntentExtras; a slug
     * that resolves to nothing ends the activity.
     */
    protected String contentSourceName2;

    /**
     * Main title; when extras or saved state supply one, initTitles leaves both title and title2
     * as given.
     */
    private String title;

    /**
     * Second title line, built from the user's display name plus a suffix unless the system
     * context is active.
     */
    private String title2;

    /**
     * Text that onPrepareDialog puts into dialog 24; set to the item title before a play-recent
     * load starts.
     */
    String loadingText;

    /**
     * Error message to display on last error
     */
    String errorMessage;

    /**
     * True only when this screen shows the root channel of the current show; it hides the action
     * bar, changes Home navigation and allows adding collections.
     */
    private boolean authenticated;

    /**
     * Context key
     */
    private ContextId contextId;

    /**
     * Handed to the items adapter for media rows each time applyItems installs a list.
     */
    private final ValueIndexLookup valueIndexLookup;

    final ValueHolder valueHolder;

    /**
     * Guards items, the collection count updates and the adapter setup; Java monitors are
     * reentrant, so updateItemCounts can lock it again while applyItems already holds it.
     */
    final Object itemsLock = new Object();

    /**
     * Unfiltered list last installed by applyItems; onSaveInstanceState stores it as
     * "contentExtra" only when the list object is Serializable.
     */
    List<BaseItem> items;

    /**
     * Adapter for item listing
     */
    ZenveriaItemsAdapter itemsAdapter;

    /**
     * Registered for the InvalidateViews broadcast in onResume and unregistered in onPause.
     */
    private BroadcastReceiver invalidateReceiver;

    /**
     * Added to the channel tree when loadChannelsTree first loads it and removed when onPause
     * drops the tree, so each loaded tree carries it once.
     */
    private final ChannelNodeListener channelNodeListener;

    /**
     * Attached to each BrowsingFragment that applyBrowseModel creates.
     */
    private final BrowsingFragment.CreateViewListener browsingViewListener;

    /**
     * Listens for the channel update notification broadcast between onResume and onPause.
     */
    protected final BroadcastReceiver slugChangeReceiver;

    /**
     * Listens for the episode-removed broadcast between onResume and onPause.
     */
    protected final BroadcastReceiver channelRefreshReceiver;

    /**
     * Receives the numbered empty messages this class sends and the list update runnable from
     * postItems.
     */
    protected final Handler messageHandler;

    /**
     * Built in onCreate from slug, content source slug and user; keys the tree node, the list
     * loader and database lookups.
     */
    ChannelId channelId;

    /** channel load future per request */
    LoadFuture<List<AbstractElement>, DataSource> channelLoader;

    /** Counts data */
    private ElementCounts elementCounts;

    /** Filter dialog */
    FilterDialogFragment filterFragment;

    /**
     * Restored from "autostart-done" in saved state; once true, restorePendingEpisode returns
     * false at once.
     */
    boolean autostartDone;

    /**
     * Loaded lazily by loadChannelsTree under the activity monitor and cleared in onPause;
     * volatile lets getChannelsTreeModel read it without taking the lock.
     */
    private volatile ChannelsTreeModel channelsTree;

    /**
     * Node for channelId cached by getChannelNode and cleared together with the tree in onPause.
     */
    private volatile ChannelNode channelNode;

    /**
     * Play-recent task started from the context menu; cancelled in onDestroy, and in onPause when
     * the activity is finishing.
     */
    ChannelLoadingDialogTask loadingDialogTask;

    /**
     * a way to enable/disable filter button during data load
     */
    private volatile boolean filterActive;

    /* Display options */

    private BrowseModel browseModel2;

    /* Layout fields */

    DeviceSettings deviceSettings;

    /**
     * Read for the selected position by onItemSelected and onSaveInstanceState, both of which skip
     * when it is null.
     */
    private AdapterView<?> itemListView;

    /** Container view for left side collection drawer panel */
    DrawerLayout drawerLayout;

    /** Collections drawer side panel ActionBar toggle */
    private ActionBarDrawerToggle drawerToggle;

    /** Menu reference for drawer panel actions */
    Menu optionsMenu;

    /** Browsing fragment */
    BrowsingFragment browsingFragment;

    /**
     * Cached filter; getFilterModel fills it from settingsManager on first use and
     * refreshChannelState swaps it when the stored filter differs.
     */
    MediaFilter filterModel;

    /**
     * Episode slug from the "DATA_EXTRAS" bundle to start automatically; restorePendingEpisode
     * consumes it on first use, and an empty string finds no episode.
     */
    private String pendingEpisodeSlug;

    /**
     * Episode picked for options dialog 19; onPrepareDialog reads it to look up the episode.
     */
    private String episodeSlug;

    /**
     * Single progress updater shared by menu rebuilds; unregistered and cleared in
     * onOptionsMenuClosed and onDestroy.
     */
    private DownloadProgressUpdater progressIndicator;

    /**
     * Kept so onSaveInstanceState can store whether it was showing under "persistLogOutDialog",
     * which readIntentExtras uses to show it again.
     */
    private AlertDialog logOutDialog;

    /**
     * Last status seen in onDownloadingEvent; the adapter is updated only when a new event carries
     * a different status.
     */
    private DownloadingEvent.Status downloadingStatus = null;

    public ChannelActivity() {
        // The Zenveria singleton must exist before the activity is instantiated, since every
        // manager is taken from it here.
        zenveria = Zenveria.getInstance();

        channelTreeManager = zenveria.getPlaylistStore();
        downloader = zenveria.getDownloader();
        settingsManager = zenveria.getStorageManager();
        contentManager = Zenveria.getContentSources();
        networkManager = Zenveria.getConnectionHelper();

        valueHolder = new ValueHolder();

        // Each helper receives this activity; the receivers exist before onCreate, so onResume can
        // register them and onPause can unregister them.
        invalidateReceiver = new ChannelReceiver(this);
        valueIndexLookup = new ChannelCountProvider(this);
        channelNodeListener = new ChannelNodeUpdater(this);
        browsingViewListener = new ChannelBrowsingViewListener(this);
        slugChangeReceiver = new SlugChangeReceiver(this);
        channelRefreshReceiver = new ChannelRefreshReceiver(this);
        messageHandler = new ChannelMessageHandler(this);
    }

    /** Runs the channel navigation task on the IO executor */
    private void refreshChannels() {

        // Channel navigation runs off the UI thread on the shared IO executor; onCreate starts it
        // only on a fresh launch, not after recreation.
        Executor executor = Zenveria.getIoExecutor();
        executor.execute(new ChannelNavigationRunnable(this));
    }

    /**
     * Reattaches a filter dialog that survived a configuration change
     */
    private void restoreFilterDialog() {

        // The tag is the one showFilterDialog uses, so a dialog shown before recreation is found
        // and gets a listener bound to this new instance.
        FilterDialogFragment dialog = (FilterDialogFragment) FragmentUtils
                .findFragmentByTag(this, "zenveria:dialog:filter");

        if (dialog != null) {
            setupFilterDialog(dialog);
        }
    }

    /**
     * True only for slug "__root__" when a current show exists and has this activity's content
     * source slug; for example "__root__" with no current show gives false.
     */
    private boolean isRootChannel() {
        ContentSource contentSource = contentManager.getCurrentShow();
        return "__root__".equals(slug)
                && contentSource != null
                && contentSource.slug.equals(contentSource2.slug);
    }

    /**
     * Applies retained device settings, or requests them for the content
     * source.
     */
    private void loadInitialContent() {

        // A holder returned by onRetainCustomNonConfigurationInstance survives rotation, so its
        // settings are applied at once with isForceRefresh true, which skips the terms-of-use
        // check; otherwise the settings load asynchronously and the callback receives them.
        DeviceSettingsHolder retained = (DeviceSettingsHolder) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            applySettings(retained.settings, true);
        } else {
            contentManager.getSettings(contentSource2.slug).setListener(
                    new DeviceSettingsLoadCallback(this));
        }

    }

    /**
     * Initialize titles for action bar and main view, unless a title is
     * already set.
     */
    private void initTitles() {

        // Only a missing title is filled; in the system context or without a display name, title2
        // keeps whatever value the extras gave it.
        if (this.title == null) {
            boolean isSystemContext = "app_context_system"
                    .equals(activeUsername);
            this.title = contentSource2.getTitle();
            if (!isSystemContext && !TextUtils.isEmpty(userDisplayName)) {
                this.title2 = userDisplayName
                        + getString(R.string.ca_channelssuffix);
            }
        }
    }

    /**
     * Count channels of a tree (recursively) based on node data. If
     * resultCounts is given, the element counts of each visited node are
     * added to it.
     */
    private static int countChannels(ChannelNode node, MediaFilter filter,
            final ElementCounts resultCounts) {

        // A node without data or without counts returns 0, so such a subtree adds nothing to its
        // parent and nothing to resultCounts.
        int count = 0;
        ChannelData data = node.getData();
        if (data == null) {
            return count;
        }

        ElementCounts elementCounts = data.getCounts();
        if (elementCounts == null) {
            return count;
        }

        // resultCounts collects the counts of every visited node that has counts, across the whole
        // recursion.
        if (resultCounts != null) {
            resultCounts.add(elementCounts);
        }

        // The result starts from the elements of this node that the filter matches, then gains one
        // for each child channel that is not empty under the filter.
        count = elementCounts.countMatching(filter);
        if (elementCounts.getChannelCount() > 0) {

            List<ChannelNode> children = node.getChildren();
            if (children != null) {

                for (ChannelNode child : children) {
                    // A loaded child counts only when its own recursive count is above zero, while
                    // a child without data counts as one so unloaded channels stay visible; for
                    // example own matches 3, loaded child with count 0, loaded child with count 2
                    // and one unloaded child give 3 + 0 + 1 + 1 = 5.
                    if (child.hasData()) {
                        if (countChannels(child, filter, resultCounts) > 0) {
                            count += 1;
                        }
                    } else {
                        count += 1;
                    }
                }
            } else {
                // The counts claim child channels but the node lists none; this is only logged,
                // and the result keeps just the node's own matches.
                log.logWarning("node.getChildren() = null, but elementCounts.getChannelCount() = "
                        + elementCounts.getChannelCount(), null);
            }
        }

        return count;
    }

    public static Intent createIntent(Context caller, ChannelId channelId) {
        // Same as createIntentWithUser without a display name, so readIntentExtras falls back to
        // the account name.
        return createIntentWithUser(caller, channelId, null);
    }

    public static Intent createIntentWithUser(Context caller,
            ChannelId channelId, String userDisplayName) {
        // These extra keys must match the ones readIntentExtras reads and onSaveInstanceState
        // writes, since either bundle can feed onCreate.
        return new Intent(caller, ChannelActivity.class)
                .putExtra("slug", channelId.getChannelSlug())
                .putExtra("activeusername", channelId.getUser())
                .putExtra("activeuserdisplayname", userDisplayName)
                .putExtra("contentsource", channelId.getContentSourceSlug());
    }

    public static Intent createAuthenticatedIntent(Context caller,
            ChannelId channelId, String userDisplayName, boolean authenticated) {
        // The flag is added only when true; readIntentExtras changes the user's authenticated
        // state only when the key is present, so false leaves it as it was.
        Intent intent = createIntentWithUser(caller, channelId, userDisplayName);
        if (authenticated) {
            intent.putExtra("channelAuthenticated", authenticated);
        }
        return intent;
    }

    /**
     * Filter items according to filter parameters. Removes empty channels and
     * media items the filter does not accept.
     */
    protected static ChannelSection filterItems(List<BaseItem> items,
            MediaFilter filter) {

        ChannelSection result;
        // Null or empty input gives the shared EMPTY section without looking at the filter.
        if (items == null || items.isEmpty()) {
            result = ChannelSection.EMPTY;

        } else {
            // An unfiltered filter returns the original list with zero filtered, so no copy is
            // made.
            if (filter.isUnfiltered()) {

                result = new ChannelSection(items, 0);

            } else {

                List<BaseItem> viewItems = new ArrayList<BaseItem>(
                        items.size());
                int itemsFiltered = 0;

                for (BaseItem item : items) {
                    // Collections are kept only when their position, set to the filtered channel
                    // count by updateItemCounts, is above zero; media items follow the filter; any
                    // other kind is kept. For example, collections at 0 and 2, one allowed and one
                    // rejected media item, and one other item give 3 shown and 2 filtered.
                    if (item instanceof CollectionItem) {
                        if (((CollectionItem) item).getPosition() > 0) {
                            viewItems.add(item);
                        } else {
                            itemsFiltered += 1;
                        }
                    } else if (item instanceof MediaItem) {
                        if (filter.isItemAllowed((MediaItem) item)) {
                            viewItems.add(item);
                        } else {
                            itemsFiltered += 1;
                        }
                    } else {
                        viewItems.add(item);
                    }
                }

                result = new ChannelSection(viewItems, itemsFiltered);
            }
        }
        return result;
    }

    /**
     * Reads the episode to autostart from the extras.
     */
    private void restoreEpisodeExtra(Bundle extras) {

        // Only the nested "DATA_EXTRAS" bundle is consulted; without it pendingEpisodeSlug stays
        // null and restorePendingEpisode checks the channel's autostart flag instead.
        Bundle contentExtra = extras.getBundle("DATA_EXTRAS");
        if (contentExtra != null) {
            pendingEpisodeSlug = contentExtra
                    .getString("episode");
        }
    }

    /**
     * Context menu options for download actions
     */
    private void addDownloadMenuItems(ContextMenu menu, Piece piece) {

        // Download actions need a URL. The three checks are tried in order and at most one fires:
        // needing a download adds 29 as download, an offline copy adds 29 as restart, and a
        // running service download adds 30 to stop it.
        if (!TextUtils.isEmpty(piece.getUrl(true))) {

            DownloadState downloadState = MediaEntryUtils
                    .getDownloadState(piece);
            if (MediaCacheManager.needsDownload(piece)) {
                menu.add(0, 29, 10, R.string.esa_download);
            } else if (MediaCacheManager.isAvailableOffline(piece)) {
                menu.add(0, 29, 10, R.string.esa_restart_download);
            } else if (MediaCacheManager.isServiceDownloading(piece)) {
                menu.add(0, 30, 10, R.string.esa_stop_download);
            }

            // Erase (32) depends only on the download state, separately from the entries above, so
            // a downloading item can show both stop and erase.
            if (downloadState == DownloadState.DOWNLOADING
                    || downloadState == DownloadState.DOWNLOADED) {
                menu.add(0, 32, 10, R.string.menu_erase_downloaded);
            }
        }

    }

    private void addEmailNotificationItem(Menu menu, BaseItem item) {
        // Offered only when device settings use email notifications and the app is online; the
        // label reflects the item's stored notification type, and id 33 is handled in
        // onContextItemSelected.
        if ((deviceSettings.getNotificationType() == DeviceSettings.NotificationType.EMAIL) && !Zenveria.isOffline()) {
            DeviceSettings.NotificationType notifType = Zenveria.getDatabase()
                    .getNotificationType(item.getProviderId(), item.getOwnerId());

            boolean isNotified = (notifType == DeviceSettings.NotificationType.EMAIL);

            menu.add(0, 33, 0, isNotified ? R.string.disable_email_notification
                    : R.string.enable_email_notification);
        }
    }

    /** Open popup dialog for collections selection from the list */
    private void openCollectionChooser(ItemId originItemId) {

        // When the navigation fragment is present, its collections refresh before the chooser
        // screen opens.
        MediaCollectionsNavigationFragment fragment = getNavigationFragment();
        if (fragment != null) {
            fragment.updateCollections();
        }
        Intent intent = new Intent(this, ChooseCollectionActivity.class);
        // The id goes in as a Parcelable under "collectionIdExtra", the same way the erase dialog
        // stores item ids in its arguments.
        intent.putExtra("collectionIdExtra", (Parcelable) originItemId);
        startActivity(intent);
    }

    private void updateFilterCounts(ElementCounts elementCounts) {

        // The counts are stored even when null, but only non-null counts recompute the filter
        // state and reach an open filter dialog.
        this.elementCounts = elementCounts;

        if (elementCounts != null) {
            Set<MediaItemType> existingTypes = elementCounts.typesPresent();
            Set<String> existingStatuses = elementCounts.getStatusLabels();
            // Present media types and status labels decide filterActive and the options the filter
            // dialog offers.
            updateFilterState(existingTypes, existingStatuses);

            FilterDialogFragment fragment = this.filterFragment;
            if (fragment != null) {
                fragment.setExistingMediaTypes(existingTypes);
                fragment.setExistingStatusLabels(existingStatuses);
            }
        }
    }

    private void checkForUpdate(DeviceSettings deviceSettings) {

        PackageInfo pInfo;
        try {
            // Without package info the update check is logged and skipped.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (NameNotFoundException e) {
            log.logError(e);
            return;
        }

        final String minAppVersion = deviceSettings.getAndroidNotifyUpgradeVersion();
        // An update prompt needs a non-empty minimum version, compareVersions ranking it above the
        // installed versionName, and zenveria reporting that the dialog is due.
        if (!TextUtils.isEmpty(minAppVersion)
                && AppUtils.compareVersions(minAppVersion, pInfo.versionName).intValue() > 0
                && zenveria.isUpdateDialogDue()) {
            UpdateApplicationDialogFragment.newInstance().show(
                    getSupportFragmentManager(), "updateDialog");
        }
    }

    void applySettings(DeviceSettings deviceSettings,
            boolean isForceRefresh) {

        // Called with retained settings from loadInitialContent (isForceRefresh true) or with
        // freshly loaded ones; notifications are switched on for any type other than NONE.
        this.deviceSettings = deviceSettings;
        if (deviceSettings != null) {
            settingsManager.setShowNotifications(deviceSettings.getNotificationType() != DeviceSettings.NotificationType.NONE);
        }

        refreshItems();

        // Terms of use are checked only on a fresh settings load; acceptance is keyed by content
        // source, user and URL, so a changed URL asks again.
        if (!isForceRefresh) {

            // Display terms of use if necessary
            String termsOfUseUrl = deviceSettings.getTermsOfUseUrl();
            if (AppUtils.isNotEmpty(termsOfUseUrl)
                    && !settingsManager.hasAcceptedTerms(ContextId.of(
                            contentSource2.slug, activeUsername), termsOfUseUrl)) {
                TermsOfUseDialog.newInstance(termsOfUseUrl).show(
                        getSupportFragmentManager(), "termsOfUseDialog");
            }
        }

        // Calling the close and prepare callbacks rebuilds the menu; the close step also drops the
        // progress updater, so the rebuild registers a new one.
        if (optionsMenu != null) {
            // just a way to force menu refresh
            onOptionsMenuClosed(optionsMenu);
            onPrepareOptionsMenu(optionsMenu);
        }

        // setupDrawer repeats the collections check itself; here it runs only once settings enable
        // collections.
        if (deviceSettings.isShowCollections()) {
            setupDrawer();
        }

        checkForUpdate(deviceSettings);
    }

    /**
     * Runs local runnable on UI thread for processing the given channel
     */
    private void postChannelRefresh(Channel channel) {

        // restorePendingEpisode uses this for autostart channels; the runnable runs on the UI
        // thread.
        runOnUiThread(new ChannelLoadRunnable(this, channel));
    }

    private void refreshChannelAsync(Channel channel,
            final boolean notificationStatus) {

        // Both callers pass whether the stored notification type is NONE; the runnable and its
        // server call run on the IO executor.
        Executor executor = Zenveria.getIoExecutor();
        executor.execute(new ChannelActionRunnable(this, notificationStatus, channel));
    }

    private void setupFilterDialog(final FilterDialogFragment dialog) {

        // Used for new and restored dialogs alike; keeping the fragment lets updateFilterCounts
        // push later counts into it.
        filterFragment = dialog;
        dialog.setDeviceSettings(deviceSettings);

        // filter listener
        dialog.setFilterDialogListener(new MediaFilterSavedListener(this));

        // apply existing data
        if (elementCounts != null) {
            dialog.setExistingMediaTypes(elementCounts.typesPresent());
            dialog.setExistingStatusLabels(elementCounts.getStatusLabels());
        }
    }

    /**
     * Set state of filtering active
     */
    private void updateFilterState(Set<MediaItemType> existingTypes,
            Set<String> existingLabels) {

        // Filtering counts as active when the filter excludes any media type or status label
        // actually present; for example items with video and audio under a video-only filter make
        // filterActive true, and postItems then filters.
        MediaFilter filter = getFilterModel();
        this.filterActive = !filter.allowsMediaTypes(existingTypes)
                || !filter.allowsLabels(existingLabels);

        // Only an active filter sends message 12 from here; onFilterChanged and onStatusEvent send
        // it every time.
        if (filterActive) {
            messageHandler.sendEmptyMessage(12);
        }
    }

    /**
     * Starts the login the content source requires, if any. Returns false
     * when no login is needed.
     */
    private boolean handleAuthentication() {
        // Checks run in priority order: URL login opens the interactive viewer, a login without
        // PIN check shows the credentials dialog, and otherwise credentials show the login dialog.
        // onResume refreshes channel state only when this returns false.
        if (contentSource2.needsUrlLogin(activeUsername)) {
            openInteractiveViewer(contentSource2);

        } else if (contentSource2.needsLoginWithoutPinCheck(activeUsername)) {
            showDialogSafely(R.id.dialog_get_content_source_credentials);

        } else {
            if (!contentSource2.needsCredentials()) {
                return false;
            }
            showLoginDialog(contentSource2);
        }

        return true;
    }

    /**
     * Setup a sliding drawer panel for collection fragment
     */
    private void setupDrawer() {

        // drawerLayout is null until applyBrowseModel has set the content view, so earlier calls
        // do nothing.
        if (drawerLayout == null) {
            return;
        }
        // Missing settings or disabled collections keep the drawer locked closed.
        if (deviceSettings == null || !deviceSettings.isShowCollections()) {
            // collections display disabled in device settings
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            return;

        }

        // Enable navigation icon in action bar
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        showCollectionsFragment();

        // Drawer toggle
        drawerToggle = new ChannelDrawerToggle(this, this, drawerLayout,
                R.drawable.ic_drawer,
                R.string.open_drawer_description,
                R.string.close_drawer_description);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    final void showNewCollectionOnly() {
        // show only "new collection" action
        if (optionsMenu == null || isPlayingMode) {
            return;
        }
        isPlayingMode = true;
        final int menuSize = optionsMenu.size();
        for (int i = 0; i < menuSize; i++) {
            final MenuItem item = optionsMenu.getItem(i);
            item.setVisible(false);
            item.setEnabled(false);
        }

        optionsMenu.add(0, 36, 10, R.string.new_collection)
                .setIcon(R.drawable.ic_action_new)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void showCollectionsFragment() {

        // replace keeps one collections fragment in the container, and the tag is what
        // getNavigationFragment looks up.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.collections_fragment_container,
                        new HomeMediaCollectionsNavigationFragment(),
                        getString(R.string.tag_collections_fragment)).commit();
    }

    boolean canAddCollection() {
        // Needs both root-channel status and the zenveria setting; it decides whether the position
        // after the last item acts as a new-collection button in onItemClick and
        // onCreateContextMenu.
        return authenticated && zenveria.isAddMcodeAtRoot();
    }

    /**
     * Refresh various states of this channel view and reload the channel if
     * it needs no login.
     */
    private void refreshChannelState() {

        // Links the channel to its context, loads the tree in the background, reconciles the
        // filter and may start a load with progress shown.
        channelTreeManager.linkChannel(channelId.getContext(), channelId);

        Zenveria.postBackground(new LoadChannelsTreeRunnable(this));

        // A stored filter that changed while away replaces the cached one and is applied with
        // isFiltering true, which skips onFilterChanged's reload because the load below follows
        // anyway.
        if (filterModel != null) {
            MediaFilter model = settingsManager.getMediaFilter();

            if (!model.equals(filterModel)) {
                filterModel = model;
                onFilterChanged(model, true);
            }
        } else {
            filterModel = settingsManager.getMediaFilter();
        }

        if (needsChannelRefresh()) {
            startChannelLoad(true);
        }
    }

    private boolean needsChannelRefresh() {

        // True when the content source exists and needs neither a login without PIN check nor
        // credentials; every automatic reload checks it.
        return contentSource2 != null
                && !contentSource2.needsLoginWithoutPinCheck(activeUsername)
                && !contentSource2.needsCredentials();
    }

    private void showLogoutDialog() {
        // The dialog is kept in logOutDialog so its showing state survives recreation; the
        // positive button runs ChannelRemoveClickListener.
        logOutDialog = new AlertDialog.Builder(this)
                .setIcon(
                        android.R.drawable.ic_dialog_alert)
                .setTitle(
                        R.string.menu_contentsource_logout)
                .setMessage(
                        "Are you sure you want to log out?")
                .setPositiveButton(
                        R.string.button_yes,
                        new ChannelRemoveClickListener(this))
                .setNegativeButton(R.string.button_no, null)
                .create();
        logOutDialog.show();
    }

    final void registerForEvents() {
        // Dropping any current registration before registering again keeps this activity from
        // being registered twice.
        zenveria.unregister(this);
        zenveria.register(this);
    }

    /** Relaunches this screen for the user; the log-out's timer task calls it off the UI thread. */
    final void selectUser(final UserName user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchUser(user.accountName, user.displayName, null);
            }
        });
    }

    /**
     * Subscribed channels of the context plus their parent channels below
     * the root.
     */
    private Collection<ChannelId> collectChannelIds() {

        // Starts from the subscribed channels and walks each one's parents up to, not including,
        // the root, so parents of subscribed channels are marked too; for example a subscribed c
        // under b under a under "__root__" adds c, b and a.
        Collection<ChannelId> subscribedChannels = Zenveria.getDatabase()
                .listChannels(contextId);

        // The set removes duplicates when several subscribed channels share parents; channels
        // missing from the tree add only themselves.
        Set<ChannelId> channelIds = new HashSet<ChannelId>(subscribedChannels);
        for (ChannelId channelId : subscribedChannels) {

            ChannelNode node = getChannelsTreeModel().getNode(channelId);
            if (node == null) {
                continue;
            }

            ChannelNode parentNode = node.getParent();
            while (parentNode != null) {

                if ("__root__".equals(parentNode.getSlug())) {
                    break;
                }
                channelIds.add(parentNode.getChannelId());

                // next parent
                parentNode = parentNode.getParent();
            }
        }

        return channelIds;
    }

    private void refreshElementCounts() {
        // Copying the field to a local keeps the null check and the use on the same object even if
        // the field is replaced meanwhile.
        final ElementCounts elementCountsValue = elementCounts;
        if (elementCountsValue != null) {
            updateFilterState(elementCountsValue.typesPresent(),
                    elementCountsValue.getStatusLabels());
        }
    }

    /**
     * Load the channel tree model and listen to its changes
     */
    final synchronized ChannelsTreeModel loadChannelsTree() {
        // Synchronized on the activity, the monitor onPause uses to drop the tree, so loading and
        // clearing do not interleave; the listener is added only on the first load after each
        // clear.
        if (channelsTree == null) {
            channelsTree = channelTreeManager.loadChannelsTree(ContextId.ofChannel(channelId));
            channelsTree.addListener(channelNodeListener);
        }
        return channelsTree;
    }

    final void syncChannelSubscription() {

        // Messages 3 and 4 bracket the server unbind; when the server does not answer "ok" the
        // logout is stored in the database, and the user is removed from the content source either
        // way.
        messageHandler.sendEmptyMessage(3);
        if (!"ok".equals(networkManager.unbindUser(contentSourceName2,
                activeUsername))) {
            Zenveria.getDatabase().insertLoggedOut(activeUsername, contentSourceName2);
        }

        contentSource2.removeUser(contentSource2.findUser(activeUsername));
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * Request subscribed channels, throttled to once per hour
     */
    private void refreshSubscribedChannels() {

        // Reads the timestamp written by updateSubscribedTimestamp; a missing value is 0, so the
        // first run always fetches. 3600000 ms is one hour, so a fetch 30 minutes after the last
        // does nothing.
        long lastUpdate = zenveria.getStorageManager().getPreferences().getLong(
                "prefSubscribedChannelsUpdateTimestamp", 0L);
        if (System.currentTimeMillis() - lastUpdate > 3600000L) {
            Executor executor = Zenveria.getIoExecutor();
            executor.execute(new UpdateSubscribedTimestampRunnable(this));
        }
    }

    final void updateSubscribedTimestamp() {
        try {
            // The timestamp is written only after getNotifications returns; an IOException is
            // logged and leaves the old value, so the next resume tries again.
            networkManager.getNotifications(contentSourceName2,
                    activeUsername);

            final Editor editor = zenveria.getStorageManager().getEditor();
            editor.putLong("prefSubscribedChannelsUpdateTimestamp",
                    System.currentTimeMillis()).commit();

        } catch (IOException e) {
            log.logError(e);
        }

    }

    private void addRootNotificationItem(Menu menu) {

        // Same toggle as the per-item entry but keyed by "__root__" and the active user; id 34 is
        // handled in onOptionsItemSelected.
        if (deviceSettings != null
                && deviceSettings.getNotificationType() == DeviceSettings.NotificationType.EMAIL) {

            DeviceSettings.NotificationType notifType = Zenveria.getDatabase()
                    .getNotificationType("__root__", activeUsername);
            boolean isNotified = (notifType == DeviceSettings.NotificationType.EMAIL);

            menu.add(0, 34, 0,
                    isNotified ? R.string.disable_email_notification
                            : R.string.enable_email_notification);
        }
    }

    /**
     * Server request to register email notifications
     */
    void verifyChannelData(Channel channel) {

        // A null result counts as failure; the toast is posted with runOnUiThread so this can be
        // called from a worker thread.
        if (networkManager.addNotification(channel) == null) {
            runOnUiThread(new AddFailedToastRunnable(this));
        }
    }

    private boolean readIntentExtras(Bundle intentBundle) {

        // Takes either saved state or intent extras, which share keys; a null bundle leaves the
        // fields unset and ends in the missing content source branch below.
        if (intentBundle != null) {

            this.contentSourceName2 = intentBundle.getString("contentsource");
            this.contentSource2 = contentManager.findShow(contentSourceName2);
            this.activeUsername = intentBundle.getString("activeusername");
            this.userDisplayName = intentBundle.getString("activeuserdisplayname");
            if (this.userDisplayName == null) {
                this.userDisplayName = this.activeUsername;
            }

            if (this.contentSource2 != null
                    && intentBundle.containsKey("channelAuthenticated")) {
                // The user's authenticated flag changes only when the extra is present.
                contentSource2.findUser(activeUsername).setAuthenticated(
                        intentBundle.getBoolean("channelAuthenticated"));
            }

            this.slug = intentBundle.getString("slug");
            this.title = intentBundle.getString("title");
            this.title2 = intentBundle.getString("title2");

            // A log-out dialog that was showing when state was saved is shown again on recreation.
            if (intentBundle.getBoolean("persistLogOutDialog", false)) {
                showLogoutDialog();
            }
        }

        // Without a content source the activity logs, finishes and returns false, and onCreate
        // stops there.
        if (this.contentSource2 == null) {
            log.logErrorWithCause("Can't find " + this.contentSourceName2, null);
            finish();
            return false;
        }

        return true;
    }

    /**
     * Reads the view hint; a visual flow hint selects the grid browse model.
     */
    private void readViewHint(Bundle intentBundle) {

        // Any hint other than "visualFlow" leaves browseModel2 null, so loadBrowseModel falls back
        // to the inherited model.
        String dataId = intentBundle
                .getString("CHANNEL_VIEW_HINT");
        if (dataId != null && dataId.equals("visualFlow")) {
            this.browseModel2 = BrowseModel.GRID;
        }
    }

    private void addFilterItem(Menu menu) {

        // An active filter changes the label and adds text to the action, so filtering is visible
        // in the action bar.
        final String title = filterActive ? "Filter ON" : "Filter";
        final int showAsAction = filterActive ? MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                : MenuItem.SHOW_AS_ACTION_IF_ROOM;

        menu.add(0, 9, 85, title)
                .setIcon(R.drawable.ic_menu_filter)
                .setShowAsAction(showAsAction);
    }

    /**
     * Server request to remove email notifications
     */
    void verifyChannelCredentials(Channel channel) {

        // The stored subscribed slug for the channel and its context names the notification to
        // remove; a false result shows the failure toast on the UI thread.
        String notificationId = Zenveria.getDatabase().getSubscribedSlug(
                channel.slug, channel.getAppContext());

        if (!networkManager.removeNotification(channel, notificationId)) {
            runOnUiThread(new RemoveFailedToastRunnable(this));
        }
    }

    private void addLoginItem(Menu menu) {
        // Shown for a bound user or a source that requires sign-in; id 12 in onOptionsItemSelected
        // picks URL login, the bindings screen or the login dialog.
        if (contentSource2.isBoundUser(activeUsername)
                || contentSource2.requiresSignIn()) {
            menu.add(0, 12, 40, R.string.log_in)
                    .setIcon(R.drawable.login)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * Opens the interactive viewer login page
     */
    private void openInteractiveViewer(ContentSource contentSource) {

        startActivity(BaseInteractiveViewerActivity.createIntent(this,
                contentSource));
    }

    private void addLogoutItem(Menu menu) {

        // Shown for an unbound user or an authenticated-only source; id 11 opens the confirmation
        // dialog.
        if (contentSource2.isUnboundUser(activeUsername)
                || contentSource2.isAuthenticatedOnly()) {

            menu.add(0, 11, 150, R.string.menu_contentsource_logout)
                    .setIcon(R.drawable.logout)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    private void addCollectionItem(Menu menu) {
        // Id 35 opens the collection chooser for the pressed item.
        if (deviceSettings.isShowCollections()) {
            menu.add(0, 35, 10, R.string.add_to_collection);
        }
    }

    private boolean chooseAccount(boolean hostActivity) {

        // The chooser opens for several users, or for exactly one user when the source uses a flow
        // view; one user without a flow view returns false and the caller goes on.
        int users = contentSource2.userCount();
        boolean isFlowView = (users == 1)
                && contentSource2.isFlowView();

        if (users > 1 || isFlowView) {

            Intent accountsScreen = new Intent(this, ChooseAccountActivity.class);
            accountsScreen.putExtra("contentsource",
                    this.contentSourceName2);
            // The screen then shows the single user instead of reopening its channel at once.
            accountsScreen.putExtra("singleStartAllowed", isFlowView);
            // With hostActivity true the chooser starts as a new task and clears the current one,
            // so Back does not return here.
            if (hostActivity) {
                accountsScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(accountsScreen);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            return true;
        }

        return false;
    }

    /** "New Collection" dialog display */
    private void showNewCollectionDialog() {
        FragmentManager fm = getSupportFragmentManager();
        new NewCollectionDialogFragment().show(fm, "fragment_new_collection");
    }

    @Override
    public MediaCollectionsNavigationFragment getNavigationFragment() {

        // Returns null when the tagged fragment is absent or of another type, so every caller
        // checks for null.
        Fragment fragmentByTag = getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.tag_collections_fragment));
        if (fragmentByTag instanceof MediaCollectionsNavigationFragment) {
            return ((MediaCollectionsNavigationFragment) fragmentByTag);
        }
        return null;
    }

    /** Pull-to-refresh callback */
    @Override
    public void onRefresh() {

        // The field is read into a local first; with no browsing fragment the pull gesture does
        // nothing.
        BrowsingFragment browsingFragment = this.browsingFragment;
        if (browsingFragment == null) {
            return;
        }

        // Offline stops the spinner at once and shows a toast; online runs the sync on the IO
        // executor.
        if (Zenveria.isOffline()) {
            browsingFragment.stopRefreshing();
            Toast.makeText(this, R.string.status_offline, Toast.LENGTH_SHORT).show();

        } else {
            final Executor executor = Zenveria.getIoExecutor();
            executor.execute(new ChannelSyncRunnable(this));
        }
    }

    /**
     * Opens the intent for a collection, or opens the given media item.
     */
    protected void openItem(int index) {

        // An index with no item, or an item without a provider id, does nothing.
        BaseItem item = itemsAdapter.getItemAt(index);
        if (item == null) {
            return;
        }

        final String slug = item.getProviderId();
        if (slug == null) {
            return;
        }

        // Collections open a nested channel in this activity, carrying the user's authentication,
        // the list view hint (which readViewHint turns into a grid when it is "visualFlow") and
        // the title; media items open through the downloader; other items open the episode screen.
        if (item instanceof CollectionItem) {

            User user = contentSource2.findUser(activeUsername);
            Channel data = channelTreeManager.getItemPiece(item.getItemId());
            Intent intent = createAuthenticatedIntent(
                    this,
                    ChannelId.ofSlugs(slug, contentSourceName2, activeUsername),
                    userDisplayName, user.isAuthenticated());

            if (data != null) {
                intent.putExtra("CHANNEL_VIEW_HINT", data.getListViewHint());
            }

            intent.putExtra("title", item.getTitle());
            startActivity(intent);

        } else if (item instanceof MediaItem) {

            downloader.openItem(this, item.getItemId());

        } else {

            Intent intent = EpisodeShowActivity.newIntent(this,
                    contentSourceName2, slug, activeUsername, userDisplayName,
                    false);
            intent.putExtra("title", item.getTitle());
            startActivity(intent);
        }
    }

    protected void addDownloadManagerItem(Menu menu) {

        // With sync status shown, the entry becomes a live progress view; without settings or that
        // option it is a plain icon.
        final boolean isOnlineDownloads = deviceSettings != null
                && deviceSettings.isShowSyncStatus();

        if (isOnlineDownloads) {

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View progressIndicatorLayout = inflater.inflate(
                    R.layout.progress_indicator_layout, null);

            ProgressIndicatorView indicatorView = (ProgressIndicatorView) progressIndicatorLayout
                    .findViewById(R.id.progress_indicator_view);
            indicatorView.setOnClickListener(new DownloadButtonListener(this));
            // One updater is kept across menu rebuilds until the menu closes, registered with
            // zenveria when created; each rebuild attaches it to the newly inflated view.
            if (progressIndicator == null) {
                progressIndicator = new DownloadProgressUpdater();
                zenveria.register(progressIndicator);
            }
            // Each rebuild attaches the kept updater to the freshly inflated view and restores its
            // last progress there.
            progressIndicator.setProgressView(indicatorView);
            progressIndicator.restoreProgress();

            // Add progress view
            menu.add(0, 8, 30, R.string.menu_downloadmanager)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setActionView(progressIndicatorLayout);

        } else {
            menu.add(0, 8, 30, R.string.menu_downloadmanager)
                    .setIcon(R.drawable.ic_menu_downloadmgr)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    protected void applyBrowseModel(BrowseModel browseModel) {

        // Rebuilds the content view, browsing fragment and adapters for the given model; the
        // drawer starts locked closed until setupDrawer unlocks it.
        setContentView(R.layout.browser_layout);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        BrowsingFragment browser = BrowsingFragment
                .createBrowsingFragment(browseModel);
        this.browsingFragment = browser;

        LayoutInflater layoutInflater = getLayoutInflater();

        // adapter for the item data
        ZenveriaItemsAdapter adapter = new ZenveriaItemsAdapter(layoutInflater);
        this.itemsAdapter = adapter;

        final ChannelBrowseAdapter browseAdapter = new ChannelBrowseAdapter(this,
                adapter, browseModel, layoutInflater);
        browser.setListAdapter(browseAdapter);

        // Width below height is treated as a phone layout when the content panel is created.
        boolean isSmartPhone = this.screenWidth < this.screenHeight;
        this.contentPanel = createContentPanel(contentSourceName2,
                this.screenWidth, isSmartPhone, activeUsername);

        browser.setOnItemClickListener(this);
        browser.addCreateViewListener(this.browsingViewListener);
        showBrowser(browsingFragment);

        // Set title
        getTitleSetter().setTitle(title, title2);

        bindMediaController();

        // The root channel hides the action bar and main view; onActivityResult shows them again.
        if (isAuthenticated()) {
            setActionBarVisible(false);
        }
    }

    protected void onAuthChecked(ContextId id, boolean auth) {
        // Delegates with code 0, so a failed check reports the invalid-auth error.
        onAuthResult(id, auth, 0);
    }

    protected void onAuthResult(ContextId id, boolean auth, int code) {
        // Success publishes the auth event and refreshes channel state; code 306 schedules the
        // exit task; any other failure stores the error that the credentials dialog shows and
        // sends message 6.
        if (auth) {
            zenveria.publishEvent(ContextAuthEvent.authenticated(id));
            refreshChannelState();

        } else if (code == 306) {
            scheduleRefresh(contentSource2);

        } else {
            this.errorMessage = getString(R.string.err_invalid_auth);
            messageHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onChannelsLoaded(ItemKey key) {
        final Intent intent = MediaCollectionActivity.createIntent(key, this);
        startActivity(intent);
    }

    protected void onFilterChanged(MediaFilter model, boolean isFiltering) {

        // With isFiltering false and no login pending, the channel reloads; message 12 is sent in
        // every case.
        refreshElementCounts();
        if (!isFiltering && needsChannelRefresh()) {
            refreshChannelsNow();
        }
        messageHandler.sendEmptyMessage(12);
    }

    @Override
    protected void startEpisode(Episode episode, boolean autostart) {
        super.startEpisode(episode, autostart);
        // An automatically started episode also refreshes the list.
        if (autostart) {
            refreshItems();
        }
    }

    void scheduleRefresh(final ContentSource currentContentSource) {

        Timer timer = Zenveria.gcTimerSecondary;
        ChannelExitTask exitTask = new ChannelExitTask(this,
                currentContentSource);
        // A delay of 0 runs the exit task as soon as the shared secondary timer thread is free,
        // off the UI thread.
        timer.schedule(exitTask, 0L);
    }

    @Override
    protected void authorizeContext(ContentSource contentSource, String contextId,
            String defaultUsername) {
        super.authorizeContext(contentSource, contextId, defaultUsername);
        // After the inherited authorization, channel state refreshes and may start a load.
        refreshChannelState();
    }

    /* Service binding overrides */

    @Override
    public void onPlayerStarted(String episodeSlug, String title) {
        super.onPlayerStarted(episodeSlug, title);
        // The list refreshes now and ChannelRefreshTask runs one second later on the shared timer.
        Zenveria.gcTimer.schedule(new ChannelRefreshTask(this), 1000L);
        refreshItems();
    }

    @Override
    protected void onPreloadStopped(String contentSourceSlug, String itemSlug, String userName) {
        super.onPreloadStopped(contentSourceSlug, itemSlug, userName);
        // Sends the same message as refreshItems.
        messageHandler.sendEmptyMessage(11);
    }

    protected void postItems(List<BaseItem> items, MediaFilter filter,
            boolean isFiltering, Message message) {

        int itemsFiltered;
        List<BaseItem> viewItems;
        // Filtering runs on the caller's thread only when filterActive; otherwise the whole list
        // passes with zero filtered.
        if (filterActive) {

            ChannelSection section = filterItems(items, filter);
            itemsFiltered = section.getCount();
            viewItems = section.getItems();

        } else {
            itemsFiltered = 0;
            viewItems = items;
        }

        ChannelUpdateRunnable updateRunnable = new ChannelUpdateRunnable(this,
                itemsFiltered, viewItems, message, isFiltering);
        // The update goes to messageHandler as a runnable together with the status message and
        // isFiltering.
        this.messageHandler.post(updateRunnable);
    }

    /**
     * Installs the items to the channel view, updating collection counts
     * first. Returns false if there are no items.
     */
    protected boolean applyItems(List<BaseItem> items, boolean isFiltering, Message statusMessage) {

        AppUtils.doNothing();

        // A null or empty list returns false and leaves the current items in place.
        if (items == null || items.isEmpty()) {
            return false;
        }

        MediaFilter filter = this.getFilterModel();
        // Holding itemsLock keeps items, collection counts and adapter setup consistent;
        // updateItemCounts takes the same lock again.
        synchronized (this.itemsLock) {
            this.items = items;
            // Counts are updated before posting so filterItems can drop collections whose position
            // is 0.
            updateItemCounts(items, filter);
            itemsAdapter.setMediaAdapter(getBrowseModel(),
                    getSettings(), deviceSettings,
                    valueIndexLookup);
            itemsAdapter.setChannelAdapter(getBrowseModel(),
                    getSettings(), deviceSettings,
                    collectChannelIds());

            postItems(items, filter, isFiltering, statusMessage);
        }

        return true;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The device settings survive rotation, letting loadInitialContent skip reloading them.
        return createDeviceSettingsHolder();
    }

    @Override
    protected void onContextReady(ContentSource contentSource) {
        super.onContextReady(contentSource);
        // Here the timestamp update is posted to messageHandler without the hourly check that
        // refreshSubscribedChannels applies.
        messageHandler.post(new UpdateSubscribedTimestampRunnable(this));
    }

    @Override
    public void onPlayerStopped(final String itemSlug) {
        super.onPlayerStopped(itemSlug);
        // Stopping playback refreshes the list.
        refreshItems();
    }

    @Override
    protected void onPreloadStarted(final String contentSourceSlug,
            final String itemSlug, final String userName) {
        super.onPreloadStarted(contentSourceSlug, itemSlug, userName);
        // Sends the same message as refreshItems.
        messageHandler.sendEmptyMessage(11);
    }

    /**
     * Set visibility of the ActionBar and the main view. Must be called after
     * the layout file is inflated.
     */
    protected void setActionBarVisible(boolean visible) {

        if (visible) {
            getActionBar().show();
        } else {
            getActionBar().hide();
        }

        View mainView = findViewById(R.id.main);
        mainView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Update the collection counts if necessary, and return true only if
     * something changed
     */
    protected boolean updateItemCounts(List<BaseItem> items, MediaFilter filter) {

        // Sets each collection item's position to its node's filtered channel count from
        // countChannels; items whose node is missing or lacks data keep their old position.
        ChannelsTreeModel channelsTree = getChannelsTreeModel();
        boolean changed = false;
        // Without a node for this channel the positions are left alone, but the root counts below
        // are still recomputed.
        if (getChannelNode() != null) {
            synchronized (itemsLock) {
                for (BaseItem item : items) {
                    if (item instanceof CollectionItem) {

                        CollectionItem collItem = (CollectionItem) item;
                        ChannelNode node = channelsTree.getNodeByKey(item
                                .getProviderId());
                        if (node == null) {
                            continue;
                        }

                        if (node.hasData()) {
                            int count = ChannelActivity.countChannels(node, filter,
                                    null);
                            // changed becomes true only when a position actually differs, so a
                            // second call with the same tree and filter returns false.
                            if (collItem.getPosition() != count) {
                                collItem.setPosition(count);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        ElementCounts rootCounts;
        ChannelNode rootNode = channelsTree.getRoot();
        if (rootNode != null && rootNode.getData() != null) {
            rootCounts = rootNode.getData().getCounts();
        } else {
            rootCounts = null;
        }

        // The root counts are copied so the additions below do not alter the object the root node
        // holds; with no root counts a new ElementCounts is used.
        ElementCounts countsCopy;
        if (rootCounts != null) {
            countsCopy = rootCounts.copy();
        } else {
            countsCopy = new ElementCounts();
        }
        // The walk adds each visited node's counts into the copy, and the total decides
        // filterActive and the dialog options through updateFilterCounts.
        ChannelActivity.countChannels(rootNode, filter, countsCopy);
        updateFilterCounts(countsCopy);
        return changed;
    }

    @Override
    protected int resolveUserResult(String userId) {
        // Returns 0 when the user matches, 1 for another named user and 2 when either side is the
        // system context; for example userId null with activeUsername "bob" gives 2, and userId
        // "alice" gives 1.
        int result = 0;

        if (userId == null) {
            if (!"app_context_system".equals(activeUsername)) {
                result = 2;
            }

        } else if (!userId.equals(activeUsername)) {
            result = "app_context_system".equals(userId) ? 2 : 1;
        }
        return result;
    }

    @Override
    public void postUserMessage(String slug, String title,
            String error) {

        super.postUserMessage(slug, title, error);
        // Posting a user message also refreshes the list.
        refreshItems();

    }

    /**
     * Load the channel asynchronously.
     */
    protected void startChannelLoad(final boolean showProgress) {

        // A null user is rejected with NullPointerException before any message is sent.
        if (this.activeUsername == null) {
            throw new NullPointerException();
        }

        // Message 5 is sent only when progress is requested; refreshChannelsNow passes false.
        if (showProgress) {
            messageHandler.sendEmptyMessage(5);
        }
        // The request names DataSource.CDN; the future is stored so onPause can cancel it, and a
        // newer call replaces the reference.
        channelLoader = channelTreeManager
                .getListLoader()
                .fetch(this.channelId, new ChannelLoadCallback(this),
                        false, DataSource.CDN);
    }

    protected List<AbstractElement> lookupItems(String contentSourceSlug, String slug,
            String username) {
        // Reads the in-memory cache under the item id built from the three slugs.
        return Zenveria.memoryCache.fetch(ItemId.ofSlugs(slug, contentSourceSlug,
                username));
    }

    /**
     * Loads the items in an async task.
     */
    protected void loadItemsAsync(boolean forceRefresh) {

        // Each call starts a new task; onChannelSyncEnding uses this after a sync.
        ChannelLoadTask loadTask = new ChannelLoadTask(this, forceRefresh);
        loadTask.execute(new Void[0]);
    }

    public DeviceSettingsHolder createDeviceSettingsHolder() {
        // Wraps the current settings, which may be null, for retention across a configuration
        // change.
        return new DeviceSettingsHolder(deviceSettings);
    }

    public void hideDrawer(View view) {
        // Locking closed shuts an open drawer, and onLoadFailed then unlocks it so it can be
        // opened again; onPause ends the same way.
        lockDrawerClosed();
        onLoadFailed();
    }

    protected void refreshItems() {
        // List refreshes all go through message 11, so they run on messageHandler's thread.
        messageHandler.sendEmptyMessage(11);
    }

    /**
     * Opens the selected media item if it is playable.
     */
    public void onItemSelected() {
        // Only available media items open; collections, unavailable media and an invalid selection
        // are ignored.
        if (itemListView != null) {

            final int selectedPosition = itemListView.getSelectedItemPosition();
            if (selectedPosition != AdapterView.INVALID_POSITION) {

                BaseItem item = itemsAdapter.getItemAt(selectedPosition);
                if (item instanceof MediaItem
                        && ((MediaItem) item).getAvailable()) {
                    openItem(selectedPosition);
                }
            }
        }
    }

    public ChannelsTreeModel getChannelsTreeModel() {

        // The volatile field is read once; only a missing tree takes the synchronized
        // loadChannelsTree path.
        ChannelsTreeModel channelsTree = this.channelsTree;
        return channelsTree == null ? loadChannelsTree() : channelsTree;
    }

    protected void refreshChannelsNow() {
        // Reloads without sending the progress message.
        startChannelLoad(false);
    }

    @Override
    protected void onChannelSyncEnding() {
        super.onChannelSyncEnding();
        // After the inherited sync handling, items reload without forcing a refresh.
        loadItemsAsync(false);
    }

    @Override
    protected void dismissLoadingDialog() {
        super.dismissLoadingDialog();
        // Closing the loading dialog also refreshes the list.
        refreshItems();
    }

    @Override
    protected void dismissAllDialogs() {
        super.dismissAllDialogs();
        // Also dismisses the loading, episode-options and blocking dialogs and the credentials
        // dialog that onCreateDialog builds.
        dismissDialog2(18);
        dismissDialog2(20);
        dismissDialog2(19);
        dismissDialog2(24);
        dismissDialog2(R.id.dialog_get_content_source_credentials);
    }

    /**
     * Start the episode waiting to be played, or post the channel refresh if
     * the channel asks for it.
     */
    protected boolean restorePendingEpisode() {

        // Returns true only when it started an episode or posted the autostart channel.
        if (autostartDone) {
            return false;
        }

        if (pendingEpisodeSlug != null) {

            Episode episode = null;
            if (pendingEpisodeSlug.length() > 0) {
                ItemId itemId = ItemId.ofSlugs(pendingEpisodeSlug, contentSourceName2,
                        activeUsername);
                episode = Zenveria.getDatabase().findEpisode(itemId);
            }

            // The pending slug is consumed even when no episode is found, so it is tried once.
            pendingEpisodeSlug = null;
            if (episode != null) {
                startEpisode(episode, true);
                return true;
            }
        } else {

            // Without a pending slug, a channel flagged for autostart is posted for loading
            // instead.
            Channel channel = Zenveria.getDatabase().getChannel(this.channelId);
            if (channel != null && channel.isAutoStart()) {
                postChannelRefresh(channel);
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from another screen shows the action bar and main view that applyBrowseModel
        // hid for the root channel.
        setActionBarVisible(true);
    }

    @Override
    public void onAlertDialogCancel(AlertDialogFragment alertDialog) {

        // Cancelling the terms dialog leaves the screen, the same as declining it.
        if ("termsOfUseDialog".equals(alertDialog.getTag())) {
            finishOrExit();
        }
    }

    @Override
    public void onAlertDialogClick(AlertDialogFragment alertDialog, int whichButton) {

        // Dialogs are told apart by the tag they were shown with.
        String tag = alertDialog.getTag();
        if ("termsOfUseDialog".equals(tag)) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {

                // Accepting stores acceptance for this content source, user and the shown URL,
                // which applySettings checks next time.
                TermsOfUseDialog termsOfUseDialog = (TermsOfUseDialog) alertDialog;
                settingsManager
                        .setTermsAccepted(ContextId.of(contentSource2.slug,
                                this.activeUsername), termsOfUseDialog
                                .getTermsOfUseUrl());
            } else {

                finishOrExit();
            }

        } else if ("eraseDownloadedItemDialog".equals(tag)
                && whichButton == DialogInterface.BUTTON_POSITIVE) {

            // The item id and list index were stored in the arguments when context item 32 built
            // the dialog; the index refers to the adapter list as it was then.
            Bundle args = alertDialog.getArguments();
            ItemId itemId = (ItemId) args.getParcelable("itemId");

            eraseEntry(downloader.findEntry(itemId));
            int itemIndex = args.getInt("itemIndex");
            BaseItem item = (BaseItem) this.itemsAdapter.getItems().get(itemIndex);
            if (item instanceof MediaItem) {
                ((MediaItem) item)
                        .setDownloadState(DownloadState.NOT_DOWNLOADED);
            }

            // The row is marked not downloaded before the list refreshes.
            refreshItems();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishOrExit, which may open the account chooser.
        finishOrExit();
    }

    @com.squareup.otto.Subscribe
    public void onChannelSyncResult(ChannelSyncResultEvent event) {

        // After a sync, the channel reloads without progress unless a login is pending.
        if (needsChannelRefresh()) {
            refreshChannelsNow();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // The toggle needs configuration changes to redraw its indicator.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // performActivityDefault stays true for unhandled ids and for 30, 32 and 35, which then
        // also reach the inherited handler; a failed item load returns false without it.
        boolean performActivityDefault = true;
        AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
                .getMenuInfo();

        if (menuInfo != null) {

            BaseItem itemData = itemsAdapter.getItemAt(menuInfo.position);
            String itemSlug = null;
            if (itemData != null) {
                itemSlug = itemData.getProviderId();
            }

            if (itemSlug != null) {

                switch (item.getItemId()) {

                case 14: // play episode
                    AbstractItem media;
                    try {
                        // Play loads the item and hands it on as an Episode.
                        media = downloader.loadItem(itemData.getItemId());
                    } catch (ItemNotFoundException e) {
                        log.logError(e);
                        return false;
                    }
                    onEpisodeChanged((Episode) media);
                    performActivityDefault = false;
                    break;

                case 15: // play recent
                    // loadingText is what onPrepareDialog puts into dialog 24; the task carries an
                    // EpisodeLoadRunnable for the slug.
                    loadingText = itemData.getTitle();
                    loadingDialogTask = new ChannelLoadingDialogTask(this, itemSlug,
                            new EpisodeLoadRunnable(this, itemSlug), true);
                    loadingDialogTask.execute(new Void[0]);

                    performActivityDefault = false;
                    break;

                case 17: // info
                    AbstractItem media2;
                    try {
                        media2 = downloader.loadItem(itemData.getItemId());
                    } catch (ItemNotFoundException e) {
                        log.logError(e);
                        return false;
                    }

                    Intent intent = IntentUtils.createEpisodeIntent(
                            this, media2, activeUsername, userDisplayName);
                    if (intent != null) {
                        intent.putExtra("title",
                                itemData.getTitle());
                        startActivity(intent);
                    }
                    performActivityDefault = false;
                    break;

                case 22: // episode options
                    // The slug is read back when dialog 19 is prepared.
                    episodeSlug = itemSlug;
                    showDialogSafely(19);

                    performActivityDefault = false;
                    break;

                case 26:
                    AbstractItem item2;
                    try {
                        item2 = downloader.loadItem(itemData.getItemId());
                    } catch (ItemNotFoundException e) {
                        log.logError(e);
                        return false;
                    }
                    AppUtils.shareByEmail(this, item2);
                    performActivityDefault = false;
                    break;

                case 27:
                    AbstractItem item3;
                    try {
                        item3 = downloader.loadItem(itemData.getItemId());
                    } catch (ItemNotFoundException e) {
                        log.logError(e);
                        return false;
                    }

                    // Containers are cast to Episode and leaves to Document, matching the split in
                    // onCreateContextMenu.
                    if (item3.isContainer()) {

                        // debug info activities
                        MediaDialogs.showMediaModes(this, (Episode) item3);

                    } else if (item3.isLeaf()) {
                        MediaDialogs.showDocumentFormats(this,
                                (Document) item3);
                    }

                    performActivityDefault = false;
                    break;

                case 29:
                    if (itemData instanceof MediaItem) {
                        AbstractItem item4;
                        try {
                            // The row is marked queued right after the item loads; a missing item
                            // returns false before any preload.
                            item4 = downloader.loadItem(itemData.getItemId());
                            ((MediaItem) itemData)
                                    .setDownloadState(DownloadState.QUEUED);
                        } catch (ItemNotFoundException e) {
                            log.logError(e);
                            return false;
                        }

                        preloadContext((Piece) item4, true,
                                new RefreshItemsRunnable(this));
                    }
                    performActivityDefault = false;
                    break;

                case 30:
                    if (itemData instanceof MediaItem) {
                        DownloadService service = Zenveria.getDownloadService();
                        // The row state changes only when the download service exists.
                        if (service != null) {
                            service.cancelDownload(itemData.getItemId());
                            ((MediaItem) itemData)
                                    .setDownloadState(DownloadState.NOT_DOWNLOADED);
                        }
                    }
                    break;

                case 32:
                    if (itemData instanceof MediaItem) {
                        // The erase is confirmed in a dialog; onAlertDialogClick does the work.
                        AlertDialogFragment eraseDownloadedItemDialog = AlertDialogFragment
                                .newInstance("Erase", "Are you sure you want to erase item?");
                        eraseDownloadedItemDialog.getArguments()
                                .putParcelable("itemId", itemData.getItemId());
                        eraseDownloadedItemDialog.getArguments().putInt(
                                "itemIndex", menuInfo.position);
                        eraseDownloadedItemDialog
                                .show(getSupportFragmentManager(), "eraseDownloadedItemDialog");
                    }
                    break;

                case 33:
                    if (itemData instanceof CollectionItem) {
                        final Channel channel = channelTreeManager.getItemPiece(itemData.getItemId());
                        if (channel == null) {
                            break;
                        }
                        DeviceSettings.NotificationType notifType = Zenveria.getDatabase()
                                .getNotificationType(channel.slug, channel.getAppContext());
                        // Passes whether the channel's stored notification type is NONE; a channel
                        // not found stops here and leaves the default handling on.
                        refreshChannelAsync(channel,
                                (notifType == DeviceSettings.NotificationType.NONE));
                        performActivityDefault = false;
                    }
                    break;

                case 35:
                    openCollectionChooser(itemData.getItemId());
                    break;

                default:
                    break;
                }
            }
        }

        if (performActivityDefault) {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // finish() only marks the activity to close, so the setup below still runs for this
        // instance.
        if (intent.getBooleanExtra("EXIT", false)) {
            finish();
        }

        setProgressBarIndeterminateVisibility(false);
        getActionBar().setHomeButtonEnabled(true);

        Bundle bundle = intent.getExtras();

        /* Prefer the saved instance state over the intent extras */
        if (!readIntentExtras(savedInstanceState != null ? savedInstanceState
                : bundle)) {
            return;
        }

        // Context key
        contextId = settingsManager.getCurrentContext();
        if (contextId != null) {
            // Settings start as a new object for the current context's source until applySettings
            // installs loaded or retained ones.
            this.deviceSettings = new DeviceSettings(contextId.getContentSourceSlug());
        }
        // The view hint is read from the intent extras even after recreation.
        readViewHint(bundle);

        this.channelId = ChannelId.ofSlugs(slug, contentSourceName2,
                activeUsername);
        // Root status is decided once here for the activity's lifetime.
        this.authenticated = isRootChannel();
        initTitles();

        if (!authenticated) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A fresh launch reads the autostart episode and starts channel navigation; a recreated
        // one restores the autostart flag and the filter dialog.
        if (savedInstanceState == null) {
            restoreEpisodeExtra(bundle);
            refreshChannels();
        } else {
            this.autostartDone = savedInstanceState.getBoolean(
                    "autostart-done", false);
            restoreFilterDialog();
        }

        // Runs after readViewHint, since browseModel2 overrides the inherited model.
        loadBrowseModel();

        if (savedInstanceState != null) {
            // Extra saved content is restored in the background from the saved state.
            Zenveria.postBackground(new ChannelExtraContentRunnable(this,
                    savedInstanceState));
        }

        // Load content
        loadInitialContent();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {

        if (menuInfo == null) {
            return;
        }

        // The position one past the last item is the new-collection button when collections can be
        // added, and it gets no menu.
        final int menuIndex = ((AdapterContextMenuInfo) menuInfo).position;
        if (itemsAdapter.getCount() == menuIndex && canAddCollection()) {
            // New collection button
            return;
        }

        final BaseItem itemData = itemsAdapter.getItemAt(menuIndex);

        // Items without data or a provider id get no menu.
        if (itemData == null || itemData.getProviderId() == null) {
            return;
        }

        if (!TextUtils.isEmpty(itemData.getTitle())) {
            menu.setHeaderTitle(itemData.getTitle());
        }

        if (itemData instanceof MediaItem) {

            AbstractItem media;
            try {
                media = downloader.loadItem(itemData.getItemId());
            } catch (ItemNotFoundException e) {
                log.logError(e);
                media = null;
            }
            if (media != null) {

                // Containers are episodes: play needs a playable episode, and download also needs
                // a downloadable asset that is not stream-only.
                if (media.isContainer()) {
                    Episode episode = (Episode) media;
                    boolean canDownload = episode.canDownloadAsset()
                            && !episode.isStreamOnly();

                    if (episode.isPlayable()) {
                        menu.add(0, 14, 0, R.string.str_play);
                        if (canDownload) {
                            addDownloadMenuItems(menu, episode);
                        }
                    }

                    addCollectionItem(menu);
                    menu.add(0, 17, 20, R.string.str_information);

                    // Bookmark entries need the network and source support; a non-system user gets
                    // remove, the system context gets add only when the source has users, and both
                    // use id 22.
                    if (!Zenveria.isOffline() && contentSource2.supportsBookmarks()) {

                        if (!ContentSource.isSystemContextSlug(activeUsername)) {
                            menu.add(0, 22, 40, R.string.esa_remove)
                                    .setIcon(android.R.drawable.ic_menu_delete);

                        } else if (contentSource2.userCount() > 0) {
                            menu.add(0, 22, 40, R.string.esa_add)
                                    .setIcon(android.R.drawable.ic_menu_add);
                        }
                    }

                    if (episode.canShare()) {
                        menu.add(0, 26, 50, R.string.str_emaillink).setIcon(
                                android.R.drawable.ic_menu_share);
                    }

                    // Debug media options appear only with debug info on and for non-audio
                    // episodes.
                    if (Zenveria.debugInfo && episode
                            .getDocumentType() != DocumentType.AUDIO) {
                        menu.add(0, 27, 100, R.string.str_debug_mediaoptions);
                    }

                } else if (media.isLeaf()) {

                    Document document = (Document) media;
                    if (document.canDownloadAsset()) {
                        addDownloadMenuItems(menu, document);
                    }
                    addCollectionItem(menu);

                    // Documents get the information entry only for PDF.
                    if (document.getDocumentType() == DocumentType.PDF) {
                        menu.add(0, 17, 15, R.string.str_information);
                    }

                    // Send link by email
                    if (document.canShare()) {
                        menu.add(0, 26, 20, R.string.str_emaillink).setIcon(
                                android.R.drawable.ic_menu_share);
                    }

                    if (Zenveria.debugInfo) {
                        menu.add(0, 27, 100, "DEBUG: Format options");
                    }
                }
            }

        } else if (itemData instanceof CollectionItem) {

            // Collections get a play entry only when preloaded; a channel whose view hint is
            // "item" is labelled play, others play recent, both with id 15.
            if (Zenveria.getDatabase().isPreloaded(itemData.getItemId())) {

                Channel piece = channelTreeManager.getItemPiece(itemData.getItemId());
                if (piece != null && "item".equals(piece.getViewHint())) {
                    menu.add(0, 15, 0, R.string.str_play);

                } else {
                    menu.add(0, 15, 0, R.string.str_playrecent);
                }
            }

            addEmailNotificationItem(menu, itemData);
        }

        if (Zenveria.debugInfo) {
            // Debug builds add the item's slug as a menu entry.
            menu.add(0, 111111, 100, "slug: " + itemData.getProviderId());
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Builds the dialogs this class shows by id; onPrepareDialog fills in their text each time
        // they are shown.
        switch (id) {
        case 18:
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading);
            TextView textView = (TextView) dialog
                    .findViewById(R.id.loadingtext);
            textView.setText(R.string.str_loggingout);
            break;

        case 19:
            dialog = new EpisodeOptionsDialog(this, this.screenWidth,
                    this.screenHeight);
            break;

        case 20:
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.loading_media);
            dialog.setTitle(R.string.loading);
            // Touching outside does not cancel; an explicit cancel runs CancelFinishListener.
            dialog.setCanceledOnTouchOutside(false);
            ((ImageView) dialog.findViewById(R.id.image))
                    .setVisibility(View.GONE);
            ((Button) dialog.findViewById(R.id.cancel))
                    .setVisibility(View.GONE);
            dialog.setOnCancelListener(new CancelFinishListener(this));
            break;

        case 24:
            dialog = new BlockingBackDialog(this, this);

            dialog.setContentView(R.layout.loading_media);
            dialog.setTitle(R.string.loading);
            ((ImageView) dialog.findViewById(R.id.image))
                    .setVisibility(View.GONE);
            ((Button) dialog.findViewById(R.id.cancel))
                    .setVisibility(View.GONE);
            break;

        case 26:
            dialog = new CompanyCodeDialog(this, new ChannelRestartRunnable(
                    this));
            break;

        case 27:
            dialog = new AlertDialog.Builder(this)
                    .setMessage(
                            R.string.message_confirm_reset_pin)
                    .setPositiveButton(R.string.button_yes,
                            new ContentSourceRetryListener(this))
                    .setNegativeButton(R.string.button_no,
                            new ChannelDismissDialogListener(this)).
                    create();
            break;

        case R.id.dialog_get_content_source_credentials:

            // PIN users get the PIN dialog; others get the inherited credentials dialog.
            if (contentSource2.findUser(activeUsername)
                    .getAuthenticationModel() == User.AuthenticationModel.PIN) {
                dialog = new PinLoginDialog(this, contentSource2,
                        activeUsername);
            } else {
                dialog = super.onCreateDialog(id);
            }
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {

        // Cancels the play-recent task and unregisters the progress updater when the menu was
        // never closed.
        if (loadingDialogTask != null) {
            loadingDialogTask.cancel(true);
        }
        if (progressIndicator != null) {
            zenveria.unregister(progressIndicator);
            progressIndicator = null;
        }
        super.onDestroy();
    }

    /**
     * Updates the adapter when the downloading status changes
     */
    @com.squareup.otto.Subscribe
    public void onDownloadingEvent(DownloadingEvent downloadingEvent) {

        MediaEntry downloadInfo = downloadingEvent.getEntry();
        // The comparison is with the last status of any entry, not per entry.
        if (this.downloadingStatus != downloadingEvent.getStatus()) {
            this.downloadingStatus = downloadingEvent.getStatus();
            itemsAdapter.updateDownloadState(downloadInfo);
        }
    }

    /**
     * Shows the new collection dialog for the item after the list, otherwise
     * opens the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        // Any index at or past the item count is the new-collection slot; showDialog(26) builds
        // its dialog through onCreateDialog.
        if (index >= itemsAdapter.getCount() && canAddCollection()) {
            showDialog(26);
        } else {
            openItem(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it
        // returns true, then it has handled the app icon touch event
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Ids are those added in onPrepareOptionsMenu and showNewCollectionOnly.
        switch (item.getItemId()) {

        case 9:
            showFilterDialog();
            break;

        case 11:
            showLogoutDialog();
            break;

        case 12:
            // URL login comes first; a bound user opens the bindings screen and this channel
            // closes; otherwise a source requiring sign-in shows the login dialog.
            if (contentSource2.hasMethod("Url")) {
                openInteractiveViewer(contentSource2);

            } else if (contentSource2.isBoundUser(activeUsername)) {
                Intent intent2 = ContentSourcesBindingsActivity.createIntent(
                        this, contentSource2.slug, slug);
                startActivity(intent2);
                finish();

            } else if (contentSource2.requiresSignIn()) {
                showLoginDialog(contentSource2);
            }
            break;

        case 28:
            final Intent intent = new Intent(this, SearchMediaActivity.class);
            intent.putExtra("contentsource",
                    this.contentSource2.slug);
            intent.putExtra("activeusername", activeUsername);
            startActivity(intent);
            break;

        case 31:
            // Id 31 asks the tree manager to refresh this channel.
            channelTreeManager.refreshChannel(this.getChannelId());
            break;

        case 34:
            // The root toggle passes whether the root notification type is currently NONE.
            refreshChannelAsync(Zenveria.getDatabase().getChannel(getChannelId()),
                    Zenveria.getDatabase().getNotificationType("__root__",
                            activeUsername) == DeviceSettings.NotificationType.NONE);
            break;

        case 36:
            showNewCollectionDialog();
            break;

        case android.R.id.home:
            // For the root channel, Home reopens the current context's channel, or the account
            // chooser as a new task when there is no context; other channels just finish.
            if (this.authenticated) {
                final ContextId contextId = settingsManager.getCurrentContext();
                if (contextId != null) {
                    final String contentSourceSlug = contextId.getContentSourceSlug();
                    final String username = contextId.getUser();
                    final ContentSource contentSource = contentManager
                            .findShow(contentSourceSlug);

                    final User user = (contentSource != null) ? contentSource
                            .findUser(username) : null;

                    final String userDisplayName = (user != null) ? user.getDisplayName()
                            : null;
                    BasePlayerActivity.openChannel(this, contentSourceSlug,
                            username, userDisplayName, true);

                } else {
                    chooseAccount(true);
                }

            } else {
                finish();
            }
            break;

        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Dropping the updater here makes the next menu build create and register a new one.
        if (progressIndicator != null) {
            zenveria.unregister(progressIndicator);
            progressIndicator = null;
        }
    }

    /**
     * Unregister all events and broadcast receivers.
     */
    @Override
    protected void onPause() {

        // An exception anywhere in the block is logged and skips the remaining steps inside it,
        // but the drawer lines below still run.
        try {
            synchronized (this) {

                // Drops the tree and node under the same monitor as loadChannelsTree, so the next
                // access reloads the tree and adds the listener again.
                if (channelsTree != null) {
                    channelsTree.removeListener(channelNodeListener);
                    this.channelsTree = null;
                    this.channelNode = null;
                }
            }

            super.onPause();

            zenveria.unregister(this);
            // These match the three registrations in onResume.
            unregisterReceiver(channelRefreshReceiver);
            unregisterReceiver(slugChangeReceiver);
            unregisterReceiver(invalidateReceiver);

            // Load task
            LoadFuture<List<AbstractElement>, DataSource> channelLoader = this.channelLoader;
            // An unfinished channel load is cancelled so its result does not arrive after pause.
            if (channelLoader != null) {
                channelLoader.cancel(true);
            }

            if (isFinishing() && loadingDialogTask != null) {
                loadingDialogTask.cancel(true);
            }

            if (Zenveria.getViewController() != null) {
                // Clears the view controller prefix that onResume set.
                Zenveria.getViewController().setPrefix((String) null);
            }
            dismissAllDialogs();

        } catch (Exception e) {
            log.logErrorWithCause("ChannelActivity.onPause()", e);
        }

        lockDrawerClosed();
        onLoadFailed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        switch (id) {
        // An episode no longer in the database dismisses the options dialog instead of showing it.
        case 19:
            ItemId itemId = ItemId.ofSlugs(episodeSlug, contentSourceName2,
                    activeUsername);
            Episode episode = Zenveria.getDatabase().findEpisode(itemId);
            if (episode == null) {
                dialog.dismiss();
                break;
            }
            ((EpisodeOptionsDialog) dialog).setup(contentSource2, episode, activeUsername);
            break;

        case 20:
            TextView titleView = (TextView) dialog
                    .findViewById(R.id.loadingtext);
            // Dialog 20 shows the title and dialog 24 the loadingText, each falling back to a
            // generic loading string.
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setText(R.string.loading);
            }
            break;
        case 24:
            TextView titleView2 = (TextView) dialog
                    .findViewById(R.id.loadingtext);
            if (loadingText != null) {
                titleView2.setText(loadingText);
            } else {
                titleView2.setText(R.string.loading);
            }
            break;
        case R.id.dialog_get_content_source_credentials:
            TextView errorView = (TextView) dialog
                    .findViewById(R.id.error);
            // errorMessage, set by onAuthResult, is shown in the credentials dialog when present
            // and hidden otherwise.
            if (errorMessage != null) {
                errorView.setText(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is kept for applySettings and showNewCollectionOnly.
        optionsMenu = menu;
        if ((drawerLayout != null && drawerLayout
                .isDrawerOpen(Gravity.LEFT)) || isPlayingMode) {

            // Collections drawer is open; hide normal ActionBar actions
            showNewCollectionOnly();
            return true;
        }

        super.onPrepareOptionsMenu(menu);

        // The download entry is added on every prepare, ahead of login, logout, filter and search.
        addDownloadManagerItem(menu);

        if (contentSource2 != null) {

            addLogoutItem(menu);
            addLoginItem(menu);
        }

        addFilterItem(menu);

        menu.add(0, 28, 70, R.string.menu_search).setIcon(
                R.drawable.ic_menu_search).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Refresh needs the network, as does the root notification entry below, which also needs
        // the root channel.
        if (!Zenveria.isOffline()) {
            menu.add(0, 31, 90,
                    R.string.refresh_channels).setIcon(
                    R.drawable.ic_menu_refresh);
        }

        if (isAuthenticated() && !Zenveria.isOffline()) {
            addRootNotificationItem(menu);
        }

        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A missing source or user, or the system context, skips the account check.
        if (contentSource2 == null || activeUsername == null
                || activeUsername.equals("app_context_system")) {
            return;
        }

        boolean found = false;
        for (User temp : contentSource2.getUsers()) {
            if (activeUsername.equals(temp.accountName)) {
                found = true;
                break;
            }
        }

        // If the active account was removed while stopped, the default user is selected and this
        // screen closes.
        if (!found) {
            handleUserSelection(UserName.DEFAULT_USER);
            finish();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // setupDrawer runs again because settings may have changed while paused.
        setupDrawer();

        // The view controller prefix is "ca" plus the slug and is cleared in onPause.
        Zenveria.getViewController().setPrefix("ca" + slug);
        registerReceiver(channelRefreshReceiver, new IntentFilter(
                "com.zenveria.android.intent.ShowEpRemovedBroadcast"));
        registerReceiver(slugChangeReceiver, new IntentFilter(
                "com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast"));
        registerReceiver(invalidateReceiver, new IntentFilter(
                "com.zenveria.android.intent.InvalidateViews"));
        checkContentSource(this.activeUsername, this.contentSourceName2);

        // The list refreshes before the bus registration and login handling.
        messageHandler.sendEmptyMessage(11);
        zenveria.register(this);

        // Channel state refreshes only when no login flow started; a completed login reaches
        // authorizeContext or onAuthResult, which refresh it.
        if (!handleAuthentication()) {
            refreshChannelState();
        }
        // Subscribed channels are requested at most once per hour.
        refreshSubscribedChannels();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match readIntentExtras so the saved bundle can replace the intent extras in
        // onCreate.
        outState.putString("slug", slug);
        outState.putString("activeusername", activeUsername);
        outState.putString("activeuserdisplayname", userDisplayName);
        outState.putString("contentsource", contentSourceName2);

        if (this.title != null) {
            outState.putString("title", this.title);
        }

        if (this.title2 != null) {
            outState.putString("title2", this.title2);
        }

        if (itemListView != null) {
            outState.putInt("EXTRA_SELECTED_INDEX",
                    itemListView.getSelectedItemPosition());
        }

        // Saved so a recreated screen does not autostart again.
        outState.putBoolean("autostart-done", autostartDone);

        outState.putBoolean("persistLogOutDialog",
                logOutDialog == null ? false : logOutDialog.isShowing());

        // Items are stored only when the list object is Serializable.
        if (items instanceof Serializable) {
            outState.putSerializable("contentExtra",
                    (Serializable) items);
        }
        // Dialogs are closed after saving their state.
        dismissAllDialogs();
    }

    /**
     * Show online and offline status in Toasts.
     */
    @Override
    @com.squareup.otto.Subscribe
    public void onStatusEvent(StatusEvent statusEvent) {

        // Message 12 is sent for every status change; going offline also sends messages 1 and 2.
        messageHandler.sendEmptyMessage(12);
        if (statusEvent.isOnline()) {

            Toast.makeText(this, R.string.status_online,
                    Toast.LENGTH_LONG).show();
        } else {

            Toast.makeText(this, R.string.status_offline,
                    Toast.LENGTH_LONG).show();
            messageHandler.sendEmptyMessage(1);
            messageHandler.sendEmptyMessage(2);
        }
    }

    protected boolean isAuthenticated() {
        return this.authenticated;
    }

    protected void finishOrExit() {
        finish();

        // From the task root or the root channel the account chooser opens, not as a new task;
        // when it does not apply, the screen just closes.
        if (isTaskRoot() || "__root__".equals(slug)) {
            chooseAccount(false);
        }
    }

    @Override
    protected Referrer getIntentReferrer() {
        // The referrer is built from the channel slug.
        return Referrer.forChannelSlug(slug);
    }

    @Override
    protected final BrowseModel loadBrowseModel() {
        // A view hint from the intent overrides the inherited choice.
        return (browseModel2 != null) ? browseModel2 : super.loadBrowseModel();
    }

    protected void showFilterDialog() {

        // The tag lets restoreFilterDialog reattach the dialog after recreation.
        FilterDialogFragment fragment = FilterDialogFragment
                .newInstance(getFilterModel());
        setupFilterDialog(fragment);
        fragment.show(getSupportFragmentManager(), "zenveria:dialog:filter");
    }

    /**
     * @return the channelId holding channel data of this activity.
     */
    public final ChannelId getChannelId() {
        return channelId;
    }

    /**
     * Returns the filter model used to filter the collections
     */
    public final MediaFilter getFilterModel() {

        // Loaded from settings on first use; refreshChannelState may replace it later.
        if (filterModel == null) {
            filterModel = settingsManager.getMediaFilter();
        }
        return filterModel;
    }

    /**
     * @return the channel tree node object for this channel activity.
     */
    public ChannelNode getChannelNode() {
        // The node stays null when the tree has none for channelId, so each later call looks it up
        // again.
        ChannelNode node = this.channelNode;
        if (node == null) {
            node = getChannelsTreeModel().getNode(this.channelId);
            this.channelNode = node;
        }
        return node;
    }

    @Override
    public void onLoadSucceeded() {
        // A successful load keeps the collections drawer open and locked there.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    public void lockDrawerClosed() {
        // Locking closed also shuts the drawer if it is open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onLoadFailed() {
        // A failed load unlocks the drawer and leaves it where it is.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
