/*
 * Shows the items of one saved collection in grid or list form. Each row offers play, information,
 * download, stop, erase and removal, and the whole collection can be deleted or emailed. onCreate
 * reads the collection id and name from the intent and loads device settings. When a browse model
 * is applied, applyBrowseModel builds the fragment and adapter and queues a LoadMediaItemsTask on
 * a single background thread. Context menu actions and the erase confirmation change downloads or
 * membership and then reload. The options menu shows the email entry only when some item has a
 * downloadable asset.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.model.DirectoryType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.model.ValueHolder;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.ui.adapter.ZenveriaItemsAdapter;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.fragment.BrowsingFragment;
import com.zenveria.android.ui.fragment.GridModeFragment;
import com.zenveria.android.ui.fragment.ListModeFragment;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.MediaItem;
import com.zenveria.android.utils.IntentUtils;
import com.zenveria.android.utils.MediaEntryUtils;
import com.zenveria.android.video.escomedytv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaCollectionActivity extends BrowsableActivity implements AdapterView.OnItemClickListener,
        ItemIdListProvider, AlertDialogFragment.Listener {

    static final Logger logger = Logger.createNamed(MediaCollectionActivity.class.getSimpleName());



    private final Zenveria app = Zenveria.getInstance();
    private final SettingsManager preferences = Zenveria.getInstance().getStorageManager();
    /**
     * Read from the "collectionId" extra. Used as the key when an item is removed from the
     * collection.
     */
    long collectionId;
    private String collectionName;
    private DeviceSettings deviceSettings;
    final ValueHolder selection = new ValueHolder();

    final MediaCacheManager downloader = app.getDownloader();
    List<AbstractItem> items;
    /**
     * A single thread, so reloads run one at a time in submission order; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ValueIndexLookup adapterListener = new DefaultIndexProvider(this);
    Menu optionsMenu;
    ZenveriaItemsAdapter itemsAdapter;

    /**
     * The "collectionId" extra carries collection.getVersion(); onCreate reads the same key back
     * with getLong.
     */
    public static Intent createIntent(ItemKey collection, Context context) {
        Intent intent = new Intent(context, MediaCollectionActivity.class);
        intent.putExtra("collectionId", collection.getVersion());
        intent.putExtra("collectionName", collection.getName());
        return intent;
    }

    /**
     * Nothing is added for an item with an empty URL. The first matching check adds at most one of
     * download (23), download again (also 23) or stop (24). Erase (25) is added separately when
     * the state is DOWNLOADING or DOWNLOADED. All use order 10, which places them after play (0)
     * and before information (15 or 20).
     */
    private void addDownloadItems(ContextMenu menu, Piece episode) {
        if (!TextUtils.isEmpty(episode.getUrl(true))) {
            DownloadState state = MediaEntryUtils.getDownloadState(episode);
            if (MediaCacheManager.needsDownload(episode)) {
                // download
                menu.add(0, 23, 10, R.string.esa_download);
            } else if (MediaCacheManager.isAvailableOffline(episode)) {
                // download again
                menu.add(0, 23, 10, R.string.esa_restart_download);
            } else if (MediaCacheManager.isServiceDownloading(episode)) {
                // stop download
                menu.add(0, 24, 10, R.string.esa_stop_download);
            }
            if (state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOADED)
                // erase download
                menu.add(0, 25, 10, R.string.menu_erase_downloaded);
        }
    }

    private void loadItems() {
        // The list is replaced with an empty one at once, so hasDownloadable and getItemIds see no
        // items until the background task changes it.
        items = new ArrayList<AbstractItem>();
        executor.execute(new LoadMediaItemsTask(this));
    }

    /**
     * Only items with a downloadable asset are included. Each is written as title, subtitle and
     * URL on separate lines, followed by a blank line; with no such items the body is empty.
     */
    private void emailCollection() {
        StringBuilder sb = new StringBuilder();
        for (AbstractItem item : items) {
            if (item.canDownloadAsset()) {
                sb.append('\n').append(item.title).append('\n').append(item.subtitle).append('\n')
                        .append(item.getUrl(false)).append("\n\n");
            }
        }

        final Resources res = getResources();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to mail handlers. If none is found, a toast
        // is shown instead of the exception propagating.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, collectionName);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        try {
            startActivity(Intent.createChooser(intent, res.getString(R.string.mail_collection)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_email_clients_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK is handled by RemoveCollectionClickListener and cancel by DismissDialogClickListener,
     * both bound to this activity.
     */
    private void confirmDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_collection_message);
        builder.setPositiveButton(android.R.string.ok, new RemoveCollectionClickListener(this));
        builder.setNegativeButton(R.string.dialog_cancel, new DismissDialogClickListener(this));
        builder.show();
    }

    /**
     * Returns false both before any list exists and when no item has a downloadable asset.
     */
    private boolean hasDownloadable() {
        if (items != null) {
            for (AbstractItem item : items) {
                if (item.canDownloadAsset()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty list rather than null when there are no items, and keeps the list order.
     */
    @Override
    public ArrayList<ItemId> getItemIds() {
        ArrayList<ItemId> itemIds = new ArrayList<ItemId>();
        if (items != null) {
            for (AbstractItem item : items) {
                itemIds.add(item.getItemId());
            }
        }

        return itemIds;
    }

    /**
     * The layout, fragment and adapter are rebuilt on every call, and the items are then reloaded.
     * Any model other than GRID gets the list fragment.
     */
    @Override
    protected void applyBrowseModel(BrowseModel model) {
        setContentView(R.layout.collection_browser_layout);
        final BrowsingFragment fragment;
        if (model == BrowseModel.GRID)
            fragment = GridModeFragment.newInstance();
        else
            fragment = ListModeFragment.newInstance();
        LayoutInflater inflater = getLayoutInflater();
        itemsAdapter = new ZenveriaItemsAdapter(inflater);
        // Device settings loaded in onCreate are passed in here, so onCreate must set them before
        // a model is applied.
        itemsAdapter.setMediaAdapter(model, getSettings(), deviceSettings, adapterListener);

        final MediaCollectionAdapter adapter = new MediaCollectionAdapter(this, itemsAdapter, model, inflater);
        fragment.setListAdapter(adapter);
        fragment.setOnItemClickListener(this);
        showBrowser(fragment);
        bindMediaController();
        loadItems();
    }

    @Override
    public void onAlertDialogCancel(AlertDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Override
    public void onAlertDialogClick(AlertDialogFragment dialogFragment, int which) {
        // Only a positive click on the dialog tagged "eraseDownloadedItemDialog" acts. The item id
        // comes from the arguments that onContextItemSelected put there.
        if ("eraseDownloadedItemDialog".equals(dialogFragment.getTag()) && which == DialogInterface.BUTTON_POSITIVE) {
            ItemId itemId = dialogFragment.getArguments().getParcelable("itemId");
            DownloadService downloadService = Zenveria.getDownloadService();
            // The download service's current task is marked CANCELLED before the entry is erased.
            // The list is then reloaded to show the new state.
            if (downloadService != null)
                downloadService.setCurrentTaskStatus(MediaEntry.DownloadStatus.CANCELLED);
            eraseEntry(downloader.findEntry(itemId));
            loadItems();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids handled here match those added in onCreateContextMenu. Rows without a provider
        // id, plus the erase and stop cases, which break, fall through to the base class.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
            BaseItem targetItem = itemsAdapter.getItemAt(info.position);
            String pieceId = targetItem != null ? targetItem.getProviderId() : null;
            if (pieceId != null) {
                switch (item.getItemId()) {
                    // erase download
                    case 25:
                        // Erasing is not done directly: a confirmation dialog is shown and
                        // onAlertDialogClick does the work.
                        if (targetItem instanceof MediaItem) {
                            final AlertDialogFragment confirmDialog = AlertDialogFragment.newInstance("Erase",
                                    "Are you sure you want to erase item?");
                            confirmDialog.getArguments().putParcelable("itemId", targetItem.getItemId());
                            confirmDialog.show(getSupportFragmentManager(), "eraseDownloadedItemDialog");
                        }
                        break;
                    // play
                    case 21:
                        AbstractItem abstractItem;
                        try {
                            // If the item can no longer be loaded, the error is logged and false
                            // is returned.
                            abstractItem = downloader.loadItem(targetItem.getItemId());
                        } catch (ItemNotFoundException e) {
                            logger.logException(e);
                            return false;
                        }
                        onEpisodeChanged((Episode) abstractItem);
                        return true;
                    // information
                    case 22:
                        try {
                            abstractItem = downloader.loadItem(targetItem.getItemId());
                        } catch (ItemNotFoundException e) {
                            logger.logException(e);
                            return false;
                        }
                        // The intent is built for the current context's user with an empty last
                        // argument. A null result starts nothing but still reports the action as
                        // handled.
                        final Intent infoIntent = IntentUtils.createEpisodeIntent(this,
                                abstractItem, preferences.getCurrentContext().getUser(), "");
                        if (infoIntent != null) {
                            infoIntent.putExtra("title", targetItem.getTitle());
                            startActivity(infoIntent);
                        }
                        return true;
                    // download
                    case 23:
                        if (targetItem instanceof MediaItem) {
                            AbstractItem item1;
                            try {
                                item1 = downloader.loadItem(targetItem.getItemId());
                            } catch (ItemNotFoundException e) {
                                logger.logException(e);
                                return false;
                            }

                            // The download runs through preloadContext with a RefreshListRunnable
                            // bound to this activity.
                            preloadContext((Piece) item1, true, new RefreshListRunnable(this));
                        }
                        return true;
                    // stop download
                    case 24:
                        if (targetItem instanceof MediaItem) {
                            DownloadService downloadService = Zenveria.getDownloadService();
                            // When no download service is running, stop does nothing.
                            if (downloadService != null)
                                downloadService.cancelDownload(targetItem.getItemId());
                        }
                        break;

                    // remove from collection
                    case 26:
                        // Only the collection membership is removed. The list reloads right away.
                        Zenveria.getDatabase().removeFromCollection(collectionId, targetItem.getItemId());
                        loadItems();
                        return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Home is enabled as Up; onOptionsItemSelected finishes the activity when it is pressed.
        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle my = getIntent().getExtras();
        // Without a "collectionId" extra, no settings, title or browse model are set up.
        if (my != null && my.containsKey("collectionId")) {
            deviceSettings = Zenveria.getDatabase().loadDeviceSettings(preferences.getCurrentContext().getContentSourceSlug());
            collectionId = my.getLong("collectionId");
            collectionName = my.getString("collectionName");
            getTitleSetter().setTitle(collectionName, null);
            updateBrowseModel();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdownNow drops queued loads and tries to interrupt a running one, so no load task is
        // left running after the activity is destroyed.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menuInfo != null) {
            AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            BaseItem selectedItem = itemsAdapter.getItemAt(mInfo.position);
            String pieceId = selectedItem != null ? selectedItem.getProviderId() : null;
            if (pieceId != null) {
                if (!TextUtils.isEmpty(selectedItem.getTitle()))
                    menu.setHeaderTitle(selectedItem.getTitle());

                AbstractItem item;
                try {
                    item = downloader.loadItem(ItemId.ofSlugs(selectedItem.getProviderId(),
                            selectedItem.getMediaId(), selectedItem.getOwnerId()));
                } catch (ItemNotFoundException e) {
                    logger.logException(e);
                    return;
                }

                if (item.isContainer()) {
                    Episode episode = (Episode) item;
                    boolean autoCache = episode.canDownloadAsset();
                    // A resolved item type turns auto-caching off, which hides the download
                    // entries even when the asset is downloadable.
                    if (autoCache && episode.resolveItemType())
                        autoCache = false;
                    if (episode.isPlayable()) {
                        // playable episode
                        menu.add(0, 21, 0, R.string.str_play);

                        if (autoCache) {
                            addDownloadItems(menu, episode);
                        }
                    }

                    // information
                    menu.add(0, 22, 20, R.string.str_information);
                } else if (item.isLeaf()) {
                    Document document = (Document) item;
                    if (document.canDownloadAsset()) {
                        addDownloadItems(menu, document);
                    }
                    if (document.getDocumentType() == DocumentType.PDF)
                        // information
                        menu.add(0, 22, 15, R.string.str_information);
                }
            }
            // remove from collection
            menu.add(0, 26, 25, R.string.remove_from_collection);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        BaseItem selectedItem = itemsAdapter.getItemAt(pos);
        String pieceId = selectedItem != null ? selectedItem.getProviderId() : null;
        if (pieceId != null) {
            downloader.openItem(this, ItemId.ofSlugs(selectedItem.getProviderId(), selectedItem.getMediaId(),
                    selectedItem.getOwnerId()), DirectoryType.COLLECTION);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids 11 and 12 match the entries added in onPrepareOptionsMenu.
        switch (item.getItemId()) {
            // delete collection
            case 11:
                confirmDelete();
                return true;

            // mail collection
            case 12:
                emailCollection();
                return true;
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is kept in a field. Delete is always added; mail is added only when
        // hasDownloadable is true, so it is absent before any downloadable item has loaded.
        optionsMenu = menu;

        MenuItem deleteMenuItem = menu.add(0, 11, 10, R.string.delete_collection);
        deleteMenuItem.setIcon(R.drawable.ic_action_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        if (hasDownloadable()) {
            MenuItem shareMenuItem = menu.add(0, 12, 20, R.string.mail_collection);
            shareMenuItem.setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }
}
