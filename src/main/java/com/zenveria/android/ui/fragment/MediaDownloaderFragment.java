/*
 * Shows the app's downloads in an expandable list whose groups come from a string array and whose
 * rows are grouped by download status, and lets the user open, restart, reorder or erase them.
 * reloadAdapterData rebuilds everything on a two-thread pool: it reads finished rows from the
 * database and loading rows from the download service queue (or from the database when that queue
 * is empty), then hands the grouped map to updateList on the UI thread. Between onResume and
 * onPause, three broadcast actions trigger full reloads and a timer posts a redraw message every
 * second. Long-press menus depend on each entry's status. An erase dialog deletes files in the
 * background behind a progress dialog. Expansion, scroll position and the grouped data survive
 * recreation through the saved-state Bundle.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.squareup.otto.Subscribe;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.ClearDownloaderEvent.EraseEvent;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.DirectoryType;
import com.zenveria.android.model.DocumentEntry;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.ui.adapter.DownloadsExpandableAdapter;
import com.zenveria.android.ui.dialog.ProgressDialogFragment;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.FragmentUtils;
import com.zenveria.android.utils.MediaEntryUtils;
import com.zenveria.android.video.escomedytv.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.Cursor;

public class MediaDownloaderFragment extends ZenveriaFragment implements ExpandableListView.OnChildClickListener {

    static final Logger logger = Logger.createNamed(MediaDownloaderFragment.class.getSimpleName());
    /**
     * These fields are filled once, when the fragment is constructed, so lastContextId keeps the
     * context that was stored at that moment. Later changes in settings do not reach this
     * instance.
     */
    final MediaCacheManager mediaManager = app.getDownloader();
    private final SettingsManager settingsManager = app.getStorageManager();
    final ContextId lastContextId = settingsManager.getLastContextId();
    // Two worker threads with a small queue; tasks beyond its capacity are discarded.
    private final Executor doubleThreadPool = new ThreadPoolExecutor(2, 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue
            <Runnable>(2), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Created lazily by updateList when the first grouped data arrives, so it is null until then;
     * several callers check for that.
     */
    protected DownloadsExpandableAdapter adapter;
    protected ExpandableListView list;
    /**
     * Group titles loaded in onActivityCreated; both the grouping step and the adapter use them to
     * name and order the groups.
     */
    String[] headers;
    /**
     * Expansion flags restored from saved state; updateList applies them whenever it builds a
     * fresh adapter.
     */
    private boolean[] expandedPositions;
    /**
     * Saved first visible row; updateList scrolls to it together with the restored expansion
     * flags.
     */
    private int firstPosition;
    /**
     * Read again from preference key "pref_key_wifidownload" on every resume, defaulting to false.
     */
    protected boolean wifiOnlyDownload;

    /**
     * Per-second redraw task that lives only between onResume and onPause.
     */
    protected TimerTask updateProgress;

    /**
     * One receiver instance is registered for three actions in onResume; any of them triggers a
     * full reload.
     */
    protected final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAdapterData();
        }
    };

    /**
     * Request code handed to the erase dialog together with this fragment as its target.
     */
    private static final int REQUEST_ERASE_DIALOG = 1;

    private static final int MSG_NOTIFYDATASETCHANGED = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * handleMessage touches the adapter, so that thread must be the UI thread; background work
     * posts here instead of calling the adapter directly.
     */
    protected final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOTIFYDATASETCHANGED:
                    if (adapter != null) adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    public MediaDownloaderFragment() {
        super(true);
    }

    /**
     * Returns null once the fragment is detached, because getActivity() is then null. It throws
     * ClassCastException if the host is not a BasePlayerActivity.
     */
    public BasePlayerActivity getZenveriaActivity() {
        return (BasePlayerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loader_listview, null);
        list = (ExpandableListView) view.findViewById(R.id.list);
        list.setFastScrollEnabled(true);
        list.setOnChildClickListener(this);
        // Long presses on list rows now reach onCreateContextMenu.
        registerForContextMenu(list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Headers must be loaded before restoreState, because restoreState calls updateList, which
        // builds the adapter from them.
        headers = getResources().getStringArray(R.array.downloader_heades);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // Runs after any restore, so the spinner becomes the empty view again until the next
        // updateList chooses between the spinner and the empty message.
        setEmptyView(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Clicks are handled only while the adapter has rows; the result of openMediaItem is
        // ignored, and the click counts as consumed.
        if (!adapter.isEmpty()) {
            DocumentEntry entry = adapter.getChildItem(groupPosition, childPosition);
            openMediaItem(entry.getItemId());
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // wifiOnlyDownload is refreshed on every resume, so a preference changed elsewhere takes
        // effect when the user returns.
        wifiOnlyDownload = preferences.getBoolean("pref_key_wifidownload", false);
        Zenveria.getViewController().setPrefix("MediaManager");
        
        Activity activity = getActivity();
        // Registering the same receiver three times is balanced by the single unregisterReceiver
        // in onPause, which drops every filter of that receiver.
        activity.registerReceiver(broadcastReceiver,
                new IntentFilter("com.zenveria.android.intent.DoChannelUpdateNotificationBroadcast"));
        activity.registerReceiver(broadcastReceiver,
                new IntentFilter("com.zenveria.android.intent.PreloadStartedBroadcast"));
        activity.registerReceiver(broadcastReceiver,
                new IntentFilter("com.zenveria.android.intent.PreloadStoppedBroadcast"));
        // Every resume rebuilds the list, because downloads may have changed while the fragment
        // was paused.
        reloadAdapterData();
        
        // The timer thread must not touch views, so it only posts a message. The hasMessages check
        // keeps at most one redraw pending even if the UI thread falls behind.
        updateProgress = new TimerTask() {
        	@Override
        	public void run() {
        		if (!handler.hasMessages(MSG_NOTIFYDATASETCHANGED)) {
        			handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
        		}
        	}
        };
        // Delay 0 and period 1000 ms: the first redraw is requested at once, then one each second.
        Zenveria.gcTimer.schedule(updateProgress, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(broadcastReceiver);
        
        if (updateProgress != null) {
        	// Cancel stops future runs. Clearing the field lets onResume create a new task, since
        	// a cancelled TimerTask cannot be scheduled again.
        	updateProgress.cancel();
        	updateProgress = null;
        }
        
        Zenveria.getViewController().setPrefix(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved before an adapter exists. Example: with three groups of which the first
        // and third are open, the array is [true, false, true].
        if (list != null && adapter != null) {
            int cntGroups = adapter.getGroupCount();
            boolean expandedViews[] = new boolean[cntGroups];
            for (int i = 0; i < cntGroups; i++) {
                expandedViews[i] = list.isGroupExpanded(i);
            }
            outState.putBooleanArray(EXPANDED_VIEWS, expandedViews);
            outState.putInt(FIRST_VISIBLE_POSITION, list.getFirstVisiblePosition());
            // The cast requires the adapter's map to be a Serializable implementation; otherwise
            // saving throws ClassCastException.
            outState.putSerializable(DOWNLOADER_DATA, (Serializable) adapter.getGroupsMap());
        }
    }

    private static final int MENU_NEXT = 1234;
    private static final int STOP_ACTIVE_ID = 1235;
    private static final int ERASE_ID = 1236;
    private static final int ERASE_ALL_DOWNLOADS_ID = 1237;
    private static final int RESTART_ID = 1238;
    private static final int PLAY_ID = 1239;
    private static final int OPEN_ID = 1240;
    /**
     * These ids only label context items; each helper attaches its own click listener, so no
     * onContextItemSelected dispatch is involved.
     */
    private static final int MOVE_TO_TOP_ID = 1243;
    private static final int MOVE_TO_BOTTOM_ID = 1244;
    private static final int LOCATE_IN_FOLDER_ID = 1245;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the erase-all item is handled here; every other id goes to the superclass.
        switch (item.getItemId()) {
            case ERASE_ALL_DOWNLOADS_ID: {
                showEraseConfirmationDialog();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // reloadAdapterData calls invalidateOptionsMenu, so this runs again after each reload and
        // the erase-all item appears only while the list has rows.
        if (adapter != null && !adapter.isEmpty()) {
            menu.add(0, ERASE_ALL_DOWNLOADS_ID, 0, R.string.menu_erase)
                    .setIcon(R.drawable.ic_action_discard)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Clears items that the superclass call may have added, so only the status-based entries
        // below are shown.
        menu.clear();
        final ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

        // Group headers get no menu. info.id is then used as the child index, which holds only
        // while the adapter's child ids equal child positions.
        if (info != null && !adapter.isEmpty()
                && ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            DocumentEntry docEntry = adapter.getChildItem(group, (int) info.id);

            if (docEntry != null) {
                final ItemId id = docEntry.getItemId();
                final MediaEntry entry = mediaManager.findEntry(id);
                if (!TextUtils.isEmpty(docEntry.getName())) {
                    menu.setHeaderTitle(docEntry.getName());
                }
                // Branches are tested in order and the first status that matches wins. LOADING
                // gets locate, remove and move to bottom. REQUESTING gets play/open, locate, erase
                // and move to top. SUCCEEDED gets play/open, locate and erase. The three failure
                // statuses get locate, restart and erase. Any other status, such as CANCELLED,
                // shows only the header title.
                if (entry.hasStatus(DownloadStatus.LOADING)) {
                    addLocateInFolderMenu(menu, id);
                    addStopAndEraseMenu(menu, entry);
                    addMoveToBottomMenu(menu);
                } else if (entry.hasStatus(DownloadStatus.REQUESTING)) {
                    addOpenPlayMenu(menu, entry);
                    addLocateInFolderMenu(menu, id);
                    addEraseMenu(menu, entry);
                    addMoveToTopMenu(menu, entry);
                } else if (entry.hasStatus(DownloadStatus.SUCCEEDED)) {
                    addOpenPlayMenu(menu, entry);
                    addLocateInFolderMenu(menu, id);
                    addEraseMenu(menu, entry);
                } else if (entry.hasStatus(DownloadStatus.FAILED)
                        || entry.hasStatus(DownloadStatus.UNAUTHENTICATED)
                        || entry.hasStatus(DownloadStatus.NO_SPACE)) {
                    addLocateInFolderMenu(menu, id);
                    addRestartMenu(menu, entry);
                    addEraseMenu(menu, entry);
                }
            }
        }
    }

    /**
     * The target fragment lets the dialog call onEraseClicked on this instance, and the fragment
     * manager keeps that link across recreation.
     */
    protected void showEraseConfirmationDialog() {
        EraseConfirmationDialog eraseDialog = new EraseConfirmationDialog();
        eraseDialog.setTargetFragment(this, REQUEST_ERASE_DIALOG);
        eraseDialog.show(getFragmentManager(), "eraseDialog");
    }

    /**
     * Shows a non-cancelable spinner, deletes the matching files on a background thread, then
     * returns to the handler thread to hide the spinner. The list is reloaded only if the fragment
     * is still resumed. The spinner is dismissed allowing state loss, because the state may
     * already be saved by the time the deletion ends.
     */
    protected void onEraseClicked(final ClearDownloaderEvent.EraseEvent event) {
        ProgressDialogFragment progress = ProgressDialogFragment.newIndeterminateDialog(getString(R.string.erasing));
        progress.setCancelable(false);
        progress.show(getFragmentManager(), TAG_PROGRESS_DIALOG);

        Zenveria.postBackground(new Runnable() {
            @Override
            public void run() {
                deleteDownloadedFiles(event, lastContextId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached during the deletion, nothing on screen is
                        // touched.
                        if (getActivity() != null) {
                            if (isResumed()) {
                                reloadAdapterData();
                            }

                            ((ProgressDialogFragment) FragmentUtils.findByTag(getFragmentManager(), TAG_PROGRESS_DIALOG)).dismissAllowingStateLoss();
                            handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
                        }
                    }
                });
            }
        });
    }

    /**
     * Static and driven only by its arguments, so it can run while the fragment is gone. Each
     * database row chosen by the erase event and context is turned into a MediaEntry. The
     * downloader's own entry for that id is then deleted. The cursor is closed in finally even if
     * a delete throws.
     */
    static void deleteDownloadedFiles(ClearDownloaderEvent.EraseEvent event, ContextId contextId) {
        final Cursor cursor = Zenveria.getDatabase().queryForErase(event, contextId);

        try {
            while (cursor.moveToNext()) {
                MediaEntry entry = MediaEntry.fromCursor(cursor, null, false, false);
                Zenveria.getInstance().getDownloader().findEntry(entry.getItemId()).delete();
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Opens the channel that contains the item: it loads the item, rebuilds the parent channel's
     * id from parent slug, content source and app context, and reads that channel from the
     * database. If the item is missing, the error is logged and the click is reported as not
     * handled.
     */
    private void addLocateInFolderMenu(ContextMenu menu, final ItemId id) {
        menu.add(0, LOCATE_IN_FOLDER_ID, 0, R.string.locate_in_folders)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        AbstractItem pp;
                        try {
                            pp = mediaManager.loadItem(id);
                        } catch (ItemNotFoundException e) {
                            logger.logException(e);
                            return false;
                        }

                        final ChannelId channelId = ChannelId.ofSlugs(pp.parentSlug, pp.contentSource, pp.getAppContext());
                        Channel channel = Zenveria.getDatabase().getChannel(channelId);
                        FragmentActivity activity = getActivity();
                        // The channel is opened only while the fragment is still attached.
                        if (activity != null) {
                            MediaEntryUtils.openChannel(activity, channel);
                        }
                        return true;
                    }
                });
    }

    /**
     * The click hands the item to the download service's enqueueDownload on the background
     * executor, because obtaining or starting the service is not done on the UI thread.
     */
    private void addMoveToTopMenu(ContextMenu menu, final MediaEntry entry) {
    	menu.add(0, MOVE_TO_TOP_ID, 0, "Move to top")
        	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        		@Override
        		public boolean onMenuItemClick(MenuItem item) {
        			Zenveria.getBackgroundExecutor().submit(new Runnable() {
        				@Override
        				public void run() {
        					DownloadService service = Zenveria.getOrStartDownloadService();
        					if (service != null) {
        						service.enqueueDownload(entry.getItemId());
        					}
                            // The redraw request is sent whether or not the service was available.
                            handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
        				}
        			});
        			return true;
        		}
        	});
    }
    
    /**
     * This action takes no entry: it calls retryCurrentDownload, which acts on whatever task the
     * service is running.
     */
    private void addMoveToBottomMenu(ContextMenu menu) {
    	menu.add(0, MOVE_TO_BOTTOM_ID, 0, "Move to bottom")
        	.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        		@Override
        		public boolean onMenuItemClick(MenuItem item) {
        			Zenveria.getBackgroundExecutor().submit(new Runnable() {
        				@Override
        				public void run() {
        					DownloadService service = Zenveria.getOrStartDownloadService();
        					if (service != null) {
        						service.retryCurrentDownload();
        					}
                            handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
        				}
        			});
        			return true;
        		}
        	});
    }

    private void addOpenPlayMenu(ContextMenu menu, final MediaEntry entry) {
        MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return openMediaItem(ItemId.ofEntry(entry));
            }
        };

        // Media type 2 gets a "Play" item and 3 an "Open" item, and both share one listener; any
        // other value adds nothing.
        switch (entry.getMediaType()) {
            case 2:
                menu.add(0, PLAY_ID, 0, "Play").setOnMenuItemClickListener(menuItemClickListener);
                break;
            case 3:
                menu.add(0, OPEN_ID, 0, "Open").setOnMenuItemClickListener(menuItemClickListener);
                break;
            default:
                break;
        }
    }

    private void addRestartMenu(ContextMenu menu, final MediaEntry entry) {
        menu.add(0, RESTART_ID, 0, "Restart download")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // startDownload also raises the authentication dialog first when the entry
                        // failed as UNAUTHENTICATED.
                        startDownload(entry);
                        return true;
                    }
                });
    }

    /**
     * The running task is first marked CANCELLED in the service, off the UI thread. Only then is
     * the entry erased, back on the handler thread. If the activity has gone by then, the erase is
     * skipped but the redraw is still requested.
     */
    private void addStopAndEraseMenu(ContextMenu menu, final MediaEntry entry) {
        menu.add(0, STOP_ACTIVE_ID, 0, "Remove")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Zenveria.getBackgroundExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                DownloadService service = Zenveria.getOrStartDownloadService();
                                if (service != null) {
                                    service.setCurrentTaskStatus(DownloadStatus.CANCELLED);
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BasePlayerActivity activity = getZenveriaActivity();
                                        if (activity != null) {
                                            activity.eraseEntry(entry);
                                        }
                                        handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
                                    }
                                });
                            }
                        });
                        return true;
                    }
                });
    }

    private void addEraseMenu(ContextMenu menu, final MediaEntry entry) {
        menu.add(0, ERASE_ID, 0, "Erase file")
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // This runs on the UI thread, unlike the stop-and-remove action, whose
                        // service call goes through the background executor.
                        getZenveriaActivity().eraseEntry(entry);
                        // Reloads the whole list because the erased entry changes the group sizes.
                        reloadAdapterData();
                        return true;
                    }
                });
    }

    final boolean openMediaItem(ItemId entryId) {
        // Returns the manager's result; the Play/Open listener passes it back as its handled flag,
        // and DOWNLOADER tells the manager where the item was opened from.
        return mediaManager.openItem((BasePlayerActivity) getActivity(), entryId, DirectoryType.DOWNLOADER);
    }


    /**
     * These keys are shared by onSaveInstanceState and restoreState.
     */
    private static final String FIRST_VISIBLE_POSITION = "firstVisiblePosition";
    private static final String EXPANDED_VIEWS = "expandedViews";
    private static final String DOWNLOADER_DATA = "downloaderData";

    /**
     * The list shows the given view while its adapter is empty. Callers pass either the spinner or
     * the empty-message view. Before the view hierarchy exists, nothing happens.
     */
    private void setEmptyView(int resId) {
        if (list != null) {
            View view = getView();
            if (view != null) {
                View emptyView = view.findViewById(resId);
                list.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Rebuilds the adapter at once from the saved groups, so rows appear before the background
     * reload finishes. The expansion flags and scroll position stay in fields for updateList.
     */
    private void restoreState(Bundle savedState) {
        if (list != null) {
            firstPosition = savedState.getInt(FIRST_VISIBLE_POSITION);
            expandedPositions = savedState.getBooleanArray(EXPANDED_VIEWS);
            Serializable parcelable = savedState.getSerializable(DOWNLOADER_DATA);
            if (parcelable != null) {
                //noinspection unchecked
                Map<String, List<DocumentEntry>> groups = (Map<String, List<DocumentEntry>>) parcelable;
                updateList(groups, getActivity());
            }
        }
    }

    /**
     * Loads the item as a Piece and asks the activity to preload its context. For an
     * UNAUTHENTICATED entry the auth dialog is shown first, and the preload still starts. The
     * completion callback may arrive on any thread, so it posts to the handler and reloads only
     * while the fragment is resumed. A missing item is logged and nothing starts.
     */
    final void startDownload(MediaEntry entry) {
        try {
            final Piece piece = (Piece) mediaManager.loadItem(entry.getItemId());
            if (entry.hasStatus(DownloadStatus.UNAUTHENTICATED)) {
                ContextAuthDialog.show(ContextId.ofElement(piece), getFragmentManager());
            }

            getZenveriaActivity().preloadContext(piece, true, new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isResumed()) {
                                reloadAdapterData();
                            }
                        }
                    });
                }
            });
        } catch (ItemNotFoundException ignore) {
            logger.logError(ignore);
        }
    }

    @Subscribe
    public void onContextAuthEvent(ContextAuthEvent event) {
        // Redraws existing rows so that changes in authentication state show up without a full
        // reload.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Builds the rows of the loading group. When the service queue has ids, each id is rebuilt
     * from slug and context only, in queue order; for example, three queued ids give three rows.
     * When the queue is null or empty, the database's loading rows for lastContextId are used
     * instead.
     */
    final List<DocumentEntry> getServiceDownloaderData() {
        List<DocumentEntry> data = new ArrayList<DocumentEntry>();
        List<ItemId> queuedItems = DownloadService.getQueuedItems();
        if (queuedItems != null && !queuedItems.isEmpty()) {
            int len = queuedItems.size();
            for (int i = 0; i < len; i++) {
                ItemId orig = queuedItems.get(i);
                ItemId itemId = ItemId.of(orig.getItemSlug(), orig.getContext());
                DocumentEntry currentTask = DocumentEntry.fromItemId(itemId);
                data.add(currentTask);
            }
        } else {
            Cursor cursor = Zenveria.getDatabase().queryLoading(lastContextId);
            data = DocumentEntry.listFromCursor(cursor);
        }
        return data;
    }

    /**
     * Runs on the two-thread pool, so under a burst of broadcasts extra reloads can be dropped.
     * Any reload still queued reads fresh data when it runs. The grouped result is applied on the
     * UI thread only while an activity is attached.
     */
    final void reloadAdapterData() {
        doubleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = Zenveria.getDatabase().queryFinished(lastContextId);
                final Map<String, List<DocumentEntry>> groups = DocumentEntry.groupByStatus(cursor, headers, getServiceDownloaderData());
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateList(groups, activity);
                            // Re-runs onPrepareOptionsMenu so the erase-all item follows whether
                            // the list is empty.
                            activity.invalidateOptionsMenu();
                            handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
                        }
                    });
                }
                // Sent even when the fragment is detached; the handler ignores it while the
                // adapter is null.
                handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
            }
        });
    }

    /**
     * Picks the empty view first: the message when the groups hold no values, otherwise the
     * spinner.
     */
    final void updateList(final Map<String, List<DocumentEntry>> groups, Activity activity) {
        if (AppUtils.hasNoValues(groups)) {
            setEmptyView(R.id.empty);
        } else {
            setEmptyView(R.id.progressBar);
        }

        // A missing or empty adapter is replaced rather than updated, so expansion is applied
        // again once rows exist. Saved flags win when present: [true, false, true] expands groups
        // 0 and 2 and then scrolls to firstPosition. The flags are never cleared, so every later
        // rebuild reuses them. Without them, all groups are expanded.
        if (adapter == null || adapter.isEmpty()) {
            adapter = new DownloadsExpandableAdapter(activity, headers, groups);
            list.setAdapter(adapter);

            if (expandedPositions != null) {
                for (int i = 0; i < expandedPositions.length; i++) {
                    if (expandedPositions[i]) {
                        list.expandGroup(i);
                    }
                }
                list.setSelection(firstPosition);
            } else {
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    list.expandGroup(i);
                }
            }
        } else {
            // An adapter that already has rows keeps its expansion and scroll position; only its
            // groups are swapped, through the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setGroups(groups);
                    handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
                }
            });
        }
    }

    private static final String TAG_PROGRESS_DIALOG = "progress-dialog";

    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        if (adapter != null) {
            // Only events with an active status refresh anything, and only the loading group is
            // refreshed, not the full grouping.
            if (event.getStatus().isActive()) {
                refreshLoadingListInfo();
            }
        }
    }

    /**
     * Reads the service data on the pool thread and swaps just the loading items on the handler
     * thread. The adapter is checked once before submitting, so its setItems must accept lists of
     * any length.
     */
    private void refreshLoadingListInfo() {
        if (adapter != null) {
            doubleThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final List<DocumentEntry> items = getServiceDownloaderData();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(items);
                            handler.sendEmptyMessage(MSG_NOTIFYDATASETCHANGED);
                        }
                    });
                }
            });
        }
    }

    /**
     * Public and static, so the framework can recreate it without an outer instance. The index of
     * the chosen list item is mapped to an EraseEvent with getByConst. That event is passed to the
     * target fragment first and then published as a ClearDownloaderEvent.
     */
    public static class EraseConfirmationDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.icon);
            builder.setTitle(R.string.dialog_erase_title);
            builder.setItems(R.array.erase_download_array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The target is set by showEraseConfirmationDialog, so it is always a
                    // MediaDownloaderFragment when the dialog was opened from there.
                    MediaDownloaderFragment targetFragment = (MediaDownloaderFragment) getTargetFragment();
                    EraseEvent event = EraseEvent.getByConst(which);
                    targetFragment.onEraseClicked(event);
                    
                    app.publishEvent(new ClearDownloaderEvent(event));
                }
            });
            return builder.create();
        }
    }
}
