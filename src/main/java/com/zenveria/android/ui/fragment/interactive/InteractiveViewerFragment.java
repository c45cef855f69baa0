package com.zenveria.android.ui.fragment.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TimingLogger;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.ChannelTreeManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.MediaItemEvent;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelNode;
import com.zenveria.android.model.ChannelNodeListener;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.User;
import com.zenveria.android.ui.BrowseListener;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.activity.BasePlayerActivity;
import com.zenveria.android.ui.activity.InteractiveViewerActivity;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.ImageStore;
import com.zenveria.android.utils.SimpleLruCache;
import com.zenveria.android.utils.MailtoWebViewClient;
import com.zenveria.android.utils.SimpleCache;
import com.zenveria.android.video.escomedytv.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipException;

import net.sqlcipher.Cursor;

import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.json.JSONObject;

public class InteractiveViewerFragment extends WebViewFragment {

    private static final String INFO_ROOT = "info";
    private static final String GPS_ROOT = "gps";
    private static final String METHOD_PUT_PARAM = "method=PUT";
    private static final String TARGET_PARAM = "target=";
    private static final String INFO_PREFIX_PARAM = "prefix=";
    private static final String INFO_VALUE_PARAM = "value=";
    private static final boolean TRACE_TO_FILE = false;
    /**
     * Buffer size for streams read from zip entries, and the initial capacity of the in-memory
     * buffers that hold generated JSON and scripts.
     */
    private static final int BUFFER_SIZE = 16384;
    private static final int OUTPUT_STREAM_SIZE = 8192;
    private static final String UTF_8 = "UTF-8";
    private static final String GOTO_CONTROL = "mfly://control/goto/";
    private static final String MIME_PLAIN_TEXT = "text/plain";

    /**
     * Hosting activities must implement this interface; onAttach casts the activity to it to get
     * the controller that handles navigation links.
     */
    public interface Contract {
        BrowseListener getInteractiveController();
    }

    /**
     * Background loader that keeps the page's data in step with the app. Channel-tree changes ask
     * for a full re-init, while item events are queued for an incremental sync. The maps are keyed
     * by id, so several updates to one channel or item collapse into its latest value before the
     * next load. Both maps are guarded by the loader's own monitor, because event callbacks and
     * loadInBackground run on different threads.
     */
    class SyncUpdater extends AsyncTaskLoader<String> implements ChannelNodeListener {
        private final Map<ChannelId, ChannelNode> updatedChannels = new HashMap<>();
        private final Map<ItemId, AbstractItem> updatedMediaItems = new HashMap<>();

        public SyncUpdater(Context context) {
            super(context);
            // Limits reloads started by onContentChanged to at most one per second, so a burst of
            // events produces one sync script.
            setUpdateThrottle(1000L);
        }

        @Override
        public String loadInBackground() {
            String funcBody;
            // getAndSet clears the flag in the same step as reading it, so a request made while
            // this load runs starts another full init instead of being lost.
            if (mflyInitRequired.getAndSet(false)) {
                // discard collected updates to prevent duplicates
                synchronized (this) {
                    updatedChannels.clear();
                    updatedMediaItems.clear();
                }

                // The item's data exists only for an opened item, not for a portal page.
                if (itemId != null) runMflyDataInit();
                // runMflyInit and runMflyDataInit post their scripts to the UI handler themselves,
                // so this branch returns null and onLoadFinished has nothing to run.
                runMflyInit();
                funcBody = null;
            } else {
                List<ChannelNode> channels;
                List<AbstractItem> items;

                synchronized (this) {
                    // The queues are copied and cleared under the lock, so events that arrive
                    // while the script is being built go into the next sync.
                    channels = new ArrayList<>(updatedChannels.values());
                    items = new ArrayList<>(updatedMediaItems.values());
                    updatedChannels.clear();
                    updatedMediaItems.clear();
                }

                // Returns null when both lists are empty; otherwise the mflySync(...) script is
                // handed to onLoadFinished, which runs it on the UI thread.
                funcBody = runMflySync(channels, items);
            }

            return funcBody;
        }

        @Override
        public void onChannelNodeUpdated(ChannelId channelId, ChannelNode node) {
            // Any change to the channel tree switches the next load to a full mflyInit, not an
            // incremental sync.
            mflyInitRequired.set(true);
            onContentChanged();
        }

        @Subscribe
        public void onMediaItemLaunchEvent(MediaItemLaunchEvent event) {
            // Only an item's first launch is queued; later launches of the same item do not
            // trigger a sync.
            if (event.isFirstLaunch()) {
                AbstractItem item = event.getMediaItem();

                synchronized (this) {
                    updatedMediaItems.put(item.getItemId(), item);
                }

                onContentChanged();
            }
        }

        @Subscribe
        public void onMediaItemUpdateEvent(MediaItemEvent event) {
            AbstractItem item = event.getMediaItem();

            synchronized (this) {
                updatedMediaItems.put(item.getItemId(), item);
            }

            onContentChanged();
        }

        @Override
        protected void onStartLoading() {
            // Each start of loading begins with a full init, so a page that loads again gets the
            // complete data set first.
            mflyInitRequired.set(true);

            channelsTreeModel = channelManager.getChannelsTree(contextId);
            // Registers for tree changes and, through the app, for the @Subscribe event methods;
            // onStopLoading undoes both and drops the model reference.
            channelsTreeModel.addListener(this);
            app.register(this);

            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();

            app.unregister(this);
            channelsTreeModel.removeListener(this);
            channelsTreeModel = null;
        }
    }

    private static final String FOLDER_ROOT = "folder/";
    private static final String EMBED_ROOT = "embed/";
    private static final String ENTRY_ROOT = "entry/";
    private static final String ITEM_ROOT = "item/";
    private static final String MIME_HTML = "text/html";
    private static final String STATE_ALLOW_BACK = "allowBack";
    static final Logger logger = Logger.createNamed(InteractiveViewerFragment.class.getSimpleName());
    private static final String TAG = AppUtils.getSimpleClassName(InteractiveViewerFragment.class);
    /**
     * Console messages that have no source id are logged here and reported as handled; all others
     * go to the base client.
     */
    private static final WebChromeClient webChromeClient = new WebChromeClientEx(TAG) {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.sourceId() == null) {
                logger.logInfo("Console [" + consoleMessage.messageLevel() + "]: " + consoleMessage.message());
                return true;
            }

            return super.onConsoleMessage(consoleMessage);
        }
    };
    private static final boolean TRACE = false;
    private static final boolean RESPOND_TEST_PAGE = false;
    private static final boolean DEBUG = false;

    /**
     * Shared services taken from the application singleton when the fragment is constructed.
     */
    final Zenveria app = Zenveria.getInstance();

    final ChannelTreeManager channelManager = app.getPlaylistStore();
    private final DrawableManager imageManager = Zenveria.getViewController();
    private final NetworkManager networkManager = Zenveria.getConnectionHelper();
    final MediaCacheManager mediaManager = app.getDownloader();

    private final Handler handler = new Handler();
    /**
     * contextId and itemId are volatile because shouldInterceptRequest reads them on the WebView's
     * request thread, while load() writes them on the UI thread.
     */
    volatile ContextId contextId;
    /**
     * Set once the first page finishes while the player activity is not stopped; onResume only
     * calls mflyResume directly after that.
     */
    boolean loadingFinished;
    String title;
    /**
     * Records an mflyResume that onResume could not deliver yet; onPageFinished runs it and clears
     * the flag.
     */
    boolean pendingMflyResume;
    ChannelsTreeModel channelsTreeModel;
    /**
     * Set when loading the page fails, read by canGoBack, cleared by goPageBack and kept across
     * recreation through the saved state.
     */
    boolean allowBack;
    /**
     * Last entry matched by an embed request; later embed paths whose first segment is not an item
     * slug are resolved inside this entry's archive.
     */
    private volatile MediaEntry embedMediaEntry;
    private volatile MediaEntry mediaEntry;
    /**
     * Starts true so the first load after the page is ready is a full init; the loader thread
     * clears it, and tree changes and onStartLoading set it again.
     */
    final AtomicBoolean mflyInitRequired = new AtomicBoolean(true);
    volatile ItemId itemId;
    BrowseListener controller;
    /**
     * Set by load(MediaEntry) and cleared after the next intercepted request, so only that first
     * request can show the error dialog.
     */
    volatile boolean requestingStartPage;
    /**
     * Keeps opened zip archives by item key, so repeated requests for files in one package don't
     * reopen the file and rebuild its index each time.
     */
    private final SimpleCache<ItemId, ZipFile> zipFileCache = new SimpleLruCache<ItemId, ZipFile>() {

        @Override
        protected void entryRemoved(boolean evicted, ItemId key, ZipFile oldValue,
                                    ZipFile newValue) {
            // An archive leaving the cache is closed under its own lock, the same lock
            // getInputStreamFromZip holds while finding an entry, so a close never overlaps a
            // lookup.
            if (oldValue != null) {
                synchronized (oldValue) {
                    AppUtils.closeQuietly(oldValue);
                }
            }
        }

    };

    private WebResourceResponse getCurrentLocationJsonResponse() {
        WebResourceResponse result;
        Location lc = app.getLocation();
        if (lc == null) {
            result = respondErrorPage("Location not available");
        } else {
            double latitude = lc.getLatitude();
            double longitude = lc.getLongitude();

            ByteArrayOutputStream bos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
            JsonWriter writer = null;
            try {
                OutputStreamWriter osw = new OutputStreamWriter(bos, UTF_8);
                writer = new JsonWriter(osw);
                writer.beginObject();
                writer.name("latitude").value(latitude);
                writer.name("longitude").value(longitude);
                writer.endObject();
                // flush pushes the JSON out of the writer chain into bos before its bytes are
                // copied into the response.
                writer.flush();
                result = new WebResourceResponse(MIME_PLAIN_TEXT, UTF_8, new ByteArrayInputStream(bos.toByteArray()));
            } catch (UnsupportedEncodingException e) {
                logger.logException(e);
                result = null;
            } catch (IOException e) {
                logger.logException(e);
                result = null;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        logger.logException(e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only the item opened by load(MediaEntry) can be read through entry URLs; any other item id
     * fails with an IOException, which shouldInterceptRequest handles.
     */
    private MediaEntry getCurrentMediaEntry(ItemId itemId) throws IOException {
        if (!AppUtils.isEqual(itemId, this.itemId)) {
            throw new IOException("Cross-document access is not supported");
        }

        return mediaEntry;
    }

    /**
     * Builds a script of the form mflyDataInit({...}) describing the user, the open item, the OS,
     * the app version and the device id. Requires contextId and itemId to be set, so it is only
     * called when an item is open. Fields whose lookup fails, the item timestamp or the app
     * version, are left out instead of failing the whole call.
     */
    private String getInitDataFunc() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter writer = null;
        JsonWriter jsonWriter = null;
        try {
            writer = new OutputStreamWriter(bos, UTF_8);
            writer.append("mflyDataInit(");

            jsonWriter = new JsonWriter(writer);

            jsonWriter.beginObject();
            // Resolves the user from the content source named in the context; the account name and
            // display name fill the first two fields.
            User user = Zenveria.getContentSources().findShow(contextId.getContentSourceSlug()).findUser(contextId.getUser());
            jsonWriter.name("user").value(user.accountName);
            jsonWriter.name("displayName").value(user.getDisplayName());
            jsonWriter.name("item").value(title);
            jsonWriter.name("id").value(itemId.getItemSlug());
            jsonWriter.name("parentId").value(itemId.getContentSourceSlug());

            try {
                AbstractItem item = mediaManager.loadItem(itemId);
                // lastUpdated is the item's timestamp formatted as UTC; if the item can't be
                // loaded the field is omitted and the error is logged.
                jsonWriter.name("lastUpdated").value(AppUtils.formatUtcTimestamp(item.getTimestamp()));
            } catch (ItemNotFoundException e) {
                logger.logException(e);
            }

            jsonWriter.name("osType").value("Android");
            jsonWriter.name("osVersion").value(Build.VERSION.RELEASE);

            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                jsonWriter.name("appVersion").value(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                logger.logVerbose("App version not found");
            }

            jsonWriter.name("deviceId").value(Zenveria.getSelectedPath());
            jsonWriter.endObject();

            // The JSON must be flushed into the OutputStreamWriter before the closing parenthesis
            // is appended, or ")" would land before the object's text.
            jsonWriter.flush();

            writer.append(")");
        } finally {
            AppUtils.closeQuietly(bos);
            AppUtils.closeQuietly(writer);
            AppUtils.closeQuietly(jsonWriter);
        }

        // Read after the finally block, so the writers have been closed and the characters they
        // buffered are already in bos.
        return bos.toString();
    }

    private InputStream getInputStreamFromZip(ZipFile zipFile,
                                              String entryPath)
            throws IOException {
        // ZipFile lookups run under the archive's lock, which zipFileCache also takes before
        // closing it, so an archive evicted by another request is not closed during the lookup.
        synchronized (zipFile) {
            ZipArchiveEntry entry = zipFile.getEntry(entryPath);
            if (entry == null) {
                // A missing entry becomes FileNotFoundException, which shouldInterceptRequest
                // answers with a "Sorry, item not found" page.
                throw new FileNotFoundException(
                        "Zip entry " + entryPath + " not found");
            }

            return new BufferedInputStream(zipFile.getInputStream(entry), BUFFER_SIZE);
        }
    }

    /**
     * Serves one file of a package archive. An empty path means the package root and maps to
     * index.html. The MIME type comes from the file extension, and the encoding is left null for
     * the WebView to work out.
     */
    private WebResourceResponse getInteractiveResponse(MediaEntry entry,
                                                       String path) throws IOException {
        if (AppUtils.isEmpty(path)) {
            path = "index.html";
        }

        InputStream content = openZipEntry(entry, path);

        String ext = AppUtils.getUrlFileExtension(path);

        String mime = AppUtils.getMimeType(ext);

        return new WebResourceResponse(mime, null, content);
    }

    /**
     * Lookup and insertion run under the cache lock, so two parallel requests for the same item
     * open the archive only once. The TimingLogger records how long finding the file and indexing
     * it take.
     */
    private ZipFile getZipFileFromCache(
            MediaEntry entry,
            TimingLogger timings) throws IOException {
        ZipFile zipFile;
        synchronized (zipFileCache) {
            zipFile = zipFileCache.get(entry.getItemKey());
            if (zipFile == null) {
                zipFile = getZipFileFromEntry(entry, timings);
                timings.addSplit("Building zip file index");

                zipFileCache.put(entry.getItemKey(), zipFile);
            }
        }
        return zipFile;
    }

    /**
     * Constructing the ZipFile reads the archive's central directory, which is why the caller logs
     * that split as building the index. A store that has no file for the entry gives
     * FileNotFoundException.
     */
    private ZipFile getZipFileFromEntry(MediaEntry entry, TimingLogger timings)
            throws IOException {
        CachedEntry cachedEntry = app.getMediaStore(entry.getStoreType()).openEntry(entry);
        timings.addSplit("Finding media store item");
        if (cachedEntry == null) {
            throw new FileNotFoundException("Media item not found");
        }
        return new ZipFile(cachedEntry.getFile());
    }

    /**
     * Serves "embed/<slug>/<path>". For "embed/demo/index.html" the split with limit 3 gives
     * ["embed","demo","index.html"]. If "demo" is a known item, that file comes from its package
     * and the entry is remembered. Otherwise the segment is taken as part of a path inside the
     * remembered entry, so "embed/css/site.css" reads "css/site.css" from it. Runtime failures,
     * including a missing entry, are rethrown as IOException.
     */
    private WebResourceResponse handleDataEmbedRequest(String path) throws IOException {
        try {
            String[] elements = path.split("/", 3);
            String slug = AppUtils.urlDecode(elements[1]);
            String component = null;
            if (elements.length > 2) {
                component = elements[2];
            }

            final ItemId id = ItemId.of(slug, contextId);

            MediaEntry entry = mediaManager.findEntry(id);
            if (entry != null) {
                embedMediaEntry = entry;
            } else {
                entry = embedMediaEntry;
                if (elements.length > 2) {
                    component = elements[1] + '/' + elements[2];
                } else {
                    component = elements[1];
                }
            }

            WebResourceResponse result;
            DocumentType type = entry.getDocumentType();
            // An entry that is not downloaded yet gets an empty HTML answer at once, while the
            // download is requested off the request thread.
            if (!entry.isDownloaded()) {
                Zenveria.getBackgroundExecutor().execute(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 DownloadService service = Zenveria.getOrStartDownloadService();
                                                                 if (service != null) {
                                                                     service.submitDownload(id, true, true);
                                                                 }
                                                             }
                                                         }
                );

                result = new WebResourceResponse(MIME_HTML, null, new ByteArrayInputStream("".getBytes(UTF_8)));
            } else if (type == DocumentType.ZIP) {
                result = getInteractiveResponse(entry, component);
            } else {
                CachedEntry cachedEntry = app.getMediaStore(entry.getStoreType()).openEntry(entry);
                InputStream content = cachedEntry.openStream(0L);
                result = new WebResourceResponse(MIME_HTML, null, content);
            }

            return result;
        } catch (RuntimeException e) {
            throw AppUtils.toIOException(e);
        }
    }

    /**
     * Answers "folder/.../<slug>" with the JSON of the single channel node whose key is the last
     * decoded path segment; "folder/a/b" looks up "b". Write errors give null, which leaves the
     * request to the WebView.
     */
    private WebResourceResponse handleDataFolderRequest(String path) {
        AppUtils.doNothing();
        String[] elements = path.split("/");
        String slug = AppUtils.urlDecode(elements[elements.length - 1]);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter writer = null;
        try {
            osw = new OutputStreamWriter(bos, UTF_8);
            writer = new JsonWriter(osw);

            List<ChannelNode> nodes = Collections.singletonList(
                    channelManager.getChannelsTree(contextId).getNodeByKey(slug));

            channelManager.writeChannelsToJson(nodes, writer);

            writer.flush();

            return new WebResourceResponse(MIME_HTML, UTF_8, new ByteArrayInputStream(bos.toByteArray()));
        } catch (UnsupportedEncodingException e) {
            logger.logException(e);
            return null;
        } catch (IOException e) {
            logger.logException(e);
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                logger.logException(e);
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    logger.logException(e);
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.logException(e);
                }
            }
        }

    }

    /**
     * Returns every stored key/value pair as one JSON object, for example
     * {"score":"3","name":"x"}.
     */
    private WebResourceResponse handleDataInfoAllRequest() throws UnsupportedEncodingException {
        Map<String, String> vars = Zenveria.getDatabase().getInteractivesAll();
        JSONObject obj = new JSONObject(vars);

        return new WebResourceResponse(MIME_PLAIN_TEXT, UTF_8, new ByteArrayInputStream(obj.toString().getBytes(UTF_8)));
    }

    /**
     * Passes the prefix from the request to the database and returns the pairs it finds as one
     * JSON object.
     */
    private WebResourceResponse handleDataInfoFirstRequest(String key) throws UnsupportedEncodingException {
        Map<String, String> vars = Zenveria.getDatabase().getInteractives(key);
        JSONObject obj = new JSONObject(vars);

        return new WebResourceResponse(MIME_PLAIN_TEXT, UTF_8, new ByteArrayInputStream(obj.toString().getBytes(UTF_8)));
    }

    /**
     * Parses the key/value requests made by the page. start points just past "info/". For
     * "info/score?method=PUT&value=3" the key is "score" and the value is "3", read up to the next
     * '&' or the end. For "info?prefix=ab" the matching pairs are listed. For "info/score" the
     * single value is read. Plain "info" puts start one past the end, so every pair is returned.
     */
    private WebResourceResponse handleDataInfoRequest(String path) throws UnsupportedEncodingException {
        int start = path.indexOf(INFO_ROOT) + INFO_ROOT.length() + 1;
        int end = path.indexOf('?');

        WebResourceResponse result;
        if (path.contains(METHOD_PUT_PARAM)) {
            // Uses the '?' position found above, so a PUT must carry its key before the query
            // string.
            String key = path.substring(start, end);

            start = path.indexOf(INFO_VALUE_PARAM);
            start += INFO_VALUE_PARAM.length();
            end = path.indexOf('&', start);
            if (end == -1) {
                end = path.length();
            }
            String value = path.substring(start, end);

            result = handlePutInfoResponse(key, value);
        } else if (path.contains(INFO_PREFIX_PARAM)) {
            start = path.indexOf(INFO_PREFIX_PARAM);
            String prefix = path.substring(start + INFO_PREFIX_PARAM.length());

            result = handleDataInfoFirstRequest(prefix);

        } else if (start <= path.length()) {
            String key = path.substring(start);
            result = handleGetInfoResponse(key);
        } else {
            result = handleDataInfoAllRequest();
        }

        return result;
    }

    /**
     * Answers "item/.../<slug>" with the item's own JSON; the slug is the last decoded path
     * segment. Any failure to load the item or to write it gives null.
     */
    private WebResourceResponse handleDataItemRequest(String path) {
        String[] elements = path.split("/");
        String slug = AppUtils.urlDecode(elements[elements.length - 1]);
        AbstractItem item;
        try {
            item = mediaManager.loadItem(ItemId.of(slug, contextId));
        } catch (Exception e) {
            logger.logException(e);
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter writer = null;
        try {
            osw = new OutputStreamWriter(bos, UTF_8);
            writer = new JsonWriter(osw);

            item.writeJson(writer);

            writer.flush();

            return new WebResourceResponse(MIME_HTML, UTF_8, new ByteArrayInputStream(bos.toByteArray()));
        } catch (UnsupportedEncodingException e) {
            logger.logException(e);
            return null;
        } catch (IOException e) {
            logger.logException(e);
            return null;
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                logger.logException(e);
            }
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    logger.logException(e);
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    logger.logException(e);
                }
            }
        }
    }

    /**
     * A missing key gives a response with no body stream; a present one returns its text as UTF-8.
     */
    private WebResourceResponse handleGetInfoResponse(String key) throws UnsupportedEncodingException {
        String val = Zenveria.getDatabase().getInteractive(key);
        WebResourceResponse response;
        if (val == null) {
            response = new WebResourceResponse(MIME_PLAIN_TEXT, null, null);
        } else {
            response = new WebResourceResponse(MIME_PLAIN_TEXT, UTF_8, new ByteArrayInputStream(val.getBytes(UTF_8)));
        }
        return response;
    }

    final WebResourceResponse handleImageRequest(String path) {
        WebResourceResponse response = null;

        Uri data = Uri.parse(path);
        final String relPath = data.getPath();
        if (relPath != null && relPath.length() >= 2) {
            final String slug = relPath.substring(1);
            final ItemId itemId = ItemId.of(slug, contextId);
            String url = Zenveria.getDatabase().getImageUrl(itemId);
            try {
                ImageStore store = imageManager.getDiskCache();
                if (!store.hasImage(url)) {
                    networkManager.readIntoCache(url, store);
                }
                InputStream is = store.openStream(url);
                if (is != null) {
                    response = new WebResourceResponse("image/jpeg", null, is);
                }
            } catch (Exception e) {
                logger.logErrorWithCause("Can't load image " + path, e);
            }
        }

        return response;
    }

    /**
     * Stores the value under the key and answers with the plain text "success".
     */
    private WebResourceResponse handlePutInfoResponse(String key, String value) throws UnsupportedEncodingException {
        Zenveria.getDatabase().saveInteractive(key, value);
        return new WebResourceResponse(MIME_PLAIN_TEXT, null, new ByteArrayInputStream("success".getBytes(UTF_8)));
    }

    private final WebViewClient webViewClient = new MailtoWebViewClient() {


        @Override
        protected Context getContext() {
            // Supplies the hosting activity to MailtoWebViewClient; it is null once the fragment
            // is detached.
            return getActivity();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            logger.logTrace(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            logger.logTrace("onPageFinished(): url=" + url);
            // Nothing is sent to a page that was opened without a context. The loader is only
            // started while the player activity is running; initLoader reuses loader 0 if it
            // already exists, so later page loads don't create a second one.
            if (contextId != null) {
                FragmentActivity activity = getActivity();
                if (activity instanceof BasePlayerActivity) {
                    if (!((BasePlayerActivity)activity).isStopped()) {
                        loadingFinished = true;
                        if (pendingMflyResume) {
                            runFunction("mflyResume()");
                            pendingMflyResume = false;
                        }
                        getLoaderManager().initLoader(0, null, loaderCallbacks);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logger.logTrace("onPageStarted(): url=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.logDebug(MessageFormat.format("Web client error: url={1}, description={0}", description, failingUrl));
            // A failed load lets the back key go back in the WebView's history.
            allowBack = true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Runs on the WebView's request thread. mfly data and image URLs are answered
                // here, other mfly URLs get an error page, and everything else returns null and
                // loads normally.
                if (url.startsWith("mfly://data/")) {
                    return handleDataRequest(view, url);

                } else if (url.startsWith("mfly://image/")) {
                    return handleImageRequest(url);

                } else if (url.startsWith("mfly://")) {
                    return respondErrorPage("Sorry, not supported yet");
                }
            } catch (FileNotFoundException e) {
                logger.logDebug(e.getMessage());
                if (requestingStartPage) {
                    allowBack = true;
                }
                return respondErrorPage("Sorry, item not found");
            } catch (IOException e) {
                logger.logError(e);
                // A failure on the first request of an opened item shows the dialog, which
                // finishes the activity. Failures on later requests fall through to return null.
                if (requestingStartPage) {
                    allowBack = true;
                    showErrorDialog();
                    return respondErrorPage("");
                }
            } finally {
                // Runs after every intercepted call, so only the first request after
                // load(MediaEntry) counts as the start page.
                requestingStartPage = false;
            }

            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mfly links are consumed, returning true, even when nothing is done; only other URLs
            // are passed to the base client.
            boolean result = true;

            if (url.startsWith("mfly://control/ready")) {
                // the page only reports readiness; nothing to do
            } else if (url.startsWith("mfly://folder/")) {
                String slug = url.split("/", 4)[3];
                final ChannelId channelId = ChannelId.of(slug, contextId);
                if (!controller.shouldShowChannel(channelId)) {
                    showErrorMessage("Sorry, folder not found");
                } else {
                    // The activity finishes only when the controller accepts the channel; a
                    // refusal shows a toast and keeps the page open.
                    getActivity().finish();
                }
            } else if (url.startsWith("mfly://item/")) {
                String slug = url.split("/", 4)[3];
                final ItemId itemId = ItemId.of(slug, contextId);
                if (!controller.shouldShowItem(itemId)) {
                    showErrorMessage("Sorry, item not found");
                }
            } else if (url.startsWith("mfly://control/done")) {
                controller.onStart();
            } else if (url.startsWith("mfly://control/showControlBars")) {
                controller.onEnd();
            } else if (url.startsWith("mfly://control/hideControlBars")) {
                controller.onRefresh();
            } else if (url.startsWith("mfly://control/getboundusers")) {
                int offset = url.indexOf(TARGET_PARAM);
                if (offset != -1) {
                    String target = url.substring(offset + TARGET_PARAM.length());
                    controller.onMessage(target);
                } else {
                    showErrorMessage("Target parameter should be provided");
                }
            } else if (url.startsWith("mfly://control/previous")) {
                openNearbyItem(false);
            } else if (url.startsWith("mfly://control/next")) {
                openNearbyItem(true);
            } else if (url.startsWith(GOTO_CONTROL) && !TextUtils.isEmpty(url.substring(GOTO_CONTROL.length()))) {
                final String slug = url.substring(GOTO_CONTROL.length());
                AbstractItem item = null;
                try {
                    // The current item's parent slug is passed to the controller with the target
                    // slug, and the activity finishes only when it returns true.
                    item = mediaManager.loadItem(itemId);
                } catch (ItemNotFoundException ce) {
                    logger.logException(ce);
                }
                boolean finalize = item != null && controller.shouldReplace(slug, item.parentSlug);
                if (finalize) {
                    getActivity().finish();
                }

            } else if (url.startsWith("mfly://control")) {
                showErrorMessage("Sorry, not supported yet");
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }


            return result;
        }
    };

    /**
     * Runs a script in the page: evaluateJavascript from KitKat on, a "javascript:" URL on older
     * versions. Does nothing once the WebView is gone. It must be called on the UI thread, which
     * is why the worker-thread callers post it to the handler.
     */
    @SuppressLint("NewApi")
    public void runFunction(String script) {
        WebView webView = getWebView();
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(script, null);

            } else {
                webView.loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * Creates the SyncUpdater and runs each non-null script it produces. Scripts from the
     * full-init path are posted directly by that path instead.
     */
    final LoaderManager.LoaderCallbacks<String> loaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            Loader<String> updater = new SyncUpdater(getActivity()) {
            };

            return updater;
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            if (data != null) {
                runFunction(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
            // no op
        }

    };

    public static InteractiveViewerFragment newInstance() {
        return new InteractiveViewerFragment();
    }


    /**
     * Opens the previous or next document next to the current one and closes this screen. This
     * only happens while the player activity is running, and for an InteractiveViewerActivity only
     * when it is swipable. Items that are not leaves are ignored. If the database returns no
     * sibling row, nothing happens.
     */
    final void openNearbyItem(boolean next) {
        final Activity activity = getActivity();
        if ((activity instanceof BasePlayerActivity)&&!((BasePlayerActivity)activity).isStopped()) {
            if (!(activity instanceof InteractiveViewerActivity)||((InteractiveViewerActivity)activity).isSwipable()) {
                AbstractItem item;
                try {
                    item = mediaManager.loadItem(itemId);
                } catch (ItemNotFoundException ce) {
                    logger.logException(ce);
                    item = null;
                }
                if (item != null) {
                    if (item.isLeaf()) {
                        // Leaf items are treated as Documents, which queryDocumentSibling needs.
                        Document document = (Document) item;
                        Cursor cursor = Zenveria.getDatabase().queryDocumentSibling(document, next);
                        try {
                            if (cursor.moveToFirst()) {
                                Document nextItem = Document.fromCursor(cursor);
                                mediaManager.openItem((BasePlayerActivity) activity, nextItem.getItemId());
                                activity.finish();
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called on the loader thread; the script is built there and posted to the main handler
     * because the WebView may only be touched on the UI thread.
     */
    final void runMflyDataInit() {
        try {

            final String initDataFunc = getInitDataFunc();

            handler.post(new Runnable() {

                @Override
                public void run() {
                    runFunction(initDataFunc);
                }

            });

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only wraps an exception that cannot occur; other
            // I/O errors are just logged.
            throw new RuntimeException(e);
        } catch (IOException e) {
            logger.logError(e);
        }
    }

    /**
     * Can be called from the WebView request thread, so the dialog is built on the UI thread. It
     * cannot be cancelled, and its OK button finishes the activity.
     */
    final void showErrorDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(R.string.item_open_failed)
                            .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            }).create().show();
                }
            });
        }
    }
    final void showErrorMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only after a loading error, letting the host send the back key to the WebView instead
     * of closing.
     */
    public boolean canGoBack() {
        return allowBack;
    }


    /**
     * Clears the flag first, so one error allows only one step back; returns false when the
     * WebView has no history.
     */
    public boolean goPageBack() {
        boolean result = false;
        allowBack = false;
        WebView webView = getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * Serves "entry/<slug>/<path>" from the open item's archive. The slug replaces the open item's
     * slug in its id, and getCurrentMediaEntry refuses any item other than the open one. A missing
     * path serves index.html.
     */
    protected WebResourceResponse handleDataEntryRequest(String path)
            throws IOException {

        try {
            String[] elements = path.split("/", 3);
            String slug = AppUtils.urlDecode(elements[1]);
            String component = elements.length > 2 ? elements[2] : null;
            final ItemId id = itemId.withItemSlug(slug);
            MediaEntry entry = getCurrentMediaEntry(id);

            return getInteractiveResponse(entry, component);
        } catch (RuntimeException e) {
            throw AppUtils.toIOException(e);
        }

    }

    /**
     * The URL is decoded before the prefix is cut off, so handlers see plain characters. Roots are
     * checked in a fixed order, and "gps" must match exactly. An empty path or an unknown root
     * returns null.
     */
    protected WebResourceResponse handleDataRequest(WebView view, String url)
            throws IOException {
        WebResourceResponse result = null;

        String path = Uri.decode(url).substring("mfly://data/".length());
        if (!AppUtils.isEmpty(path)) {

            if (path.startsWith(ENTRY_ROOT)) {
                result = handleDataEntryRequest(path);

            } else if (path.startsWith(FOLDER_ROOT)) {
                result = handleDataFolderRequest(path);

            } else if (path.startsWith(EMBED_ROOT)) {
                result = handleDataEmbedRequest(path);

            } else if (path.startsWith(ITEM_ROOT)) {
                result = handleDataItemRequest(path);

            } else if (path.startsWith(INFO_ROOT)) {
                result = handleDataInfoRequest(path);

            } else if (GPS_ROOT.equals(path)) {
                result = getCurrentLocationJsonResponse();
            }

        }

        return result;
    }

    public void load(MediaEntry entry) {
        // The ids and entry are set before loading, because the intercept handlers read them on
        // the request thread as soon as loading starts.
        itemId = ItemId.ofEntry(entry);
        contextId = ContextId.ofEntry(entry);
        mediaEntry = entry;
        logger.logInfo("load(): itemId=" + itemId);
        requestingStartPage = true;
        // The trailing slash gives an empty component, so the embed handler serves the package's
        // index.html.
        getWebView().loadUrl("mfly://data/" + EMBED_ROOT +
                AppUtils.urlEncode(entry.slug) + "/");
    }

    public void load(String url) {
        // A portal page browses the current source as its selected user, as the splash opens it:
        // that context becomes the current one and its channels are synced, as the channel screen
        // does, so the page's folder and item links find them.
        ContentSource show = Zenveria.contentSources.getCurrentShow();
        if (show != null) {
            contextId = ContextId.of(show.slug, show.getSelectedUser().accountName);
            app.getStorageManager().setContextId(contextId);
            channelManager.linkChannel(contextId, ChannelId.of("__root__", contextId));
        }
        getWebView().loadUrl(url);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement Contract.
        controller = ((Contract) activity).getInteractiveController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            allowBack = savedInstanceState.getBoolean(STATE_ALLOW_BACK, allowBack);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes mflyInit runs that are still queued, found by the what value runMflyInit sets on
        // its message.
        handler.removeMessages(R.id.msg_run_mflyInit);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pages opened without a context get no pause or resume calls.
        if (contextId != null) {
            runFunction("mflyPause()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (contextId != null) {
            if (loadingFinished) {
                runFunction("mflyResume()");
            } else {
                // The page is not ready yet; onPageFinished sends the resume instead.
                pendingMflyResume = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_ALLOW_BACK, allowBack);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes the cached archives while the screen is not visible; they are reopened on the
        // next request.
        releaseMemory();
    }

    protected InputStream openZipEntry(MediaEntry entry, String path)
            throws IOException {

        // The timings are written to the log in the finally block, so failed opens are measured
        // too.
        TimingLogger timings = new TimingLogger("ZIP", "openZipEntry " + path);
        try {
            ZipFile zipFile = getZipFileFromCache(entry, timings);
            return getInputStreamFromZip(zipFile, path);

        } finally {
            timings.dumpToLog();
        }
    }

    public void releaseMemory() {
        zipFileCache.clear();
    }

    protected WebResourceResponse respondErrorPage(String reason) {
        return new WebResourceResponse(MIME_HTML, UTF_8, new ByteArrayInputStream(reason.getBytes()));
    }

    protected WebResourceResponse respondTestPage() throws IOException {
        AssetManager assets = app.getAssets();
        InputStream is = assets.open("interactive.html");
        return new WebResourceResponse(MIME_HTML, UTF_8, is);
    }

    /**
     * Builds mflyInit(<channels of the current context>) and queues it on the UI handler. The
     * message carries a what tag so onDestroy can cancel it before it runs.
     */
    protected void runMflyInit() {
        AppUtils.doNothing();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        try {
            OutputStreamWriter osw = new OutputStreamWriter(bos, UTF_8);

            osw.append("mflyInit(");

            JsonWriter writer = new JsonWriter(osw);
            channelManager.writeContextChannels(contextId, writer);
            writer.flush();

            osw.append(")");
            // Closing the writer flushes the trailing ")" into bos before it is read.
            osw.close();

            final String func = bos.toString();
            Message msg = Message.obtain(handler, new Runnable() {

                @Override
                public void run() {
                    runFunction(func);
                }
            });
            msg.what = R.id.msg_run_mflyInit;
            msg.sendToTarget();

        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            logger.logError(e);
        } finally {
            AppUtils.closeQuietly(bos);
        }
    }

    /**
     * Returns mflySync(...) with the changed channels and items, or null when both lists are empty
     * so that nothing is run.
     */
    protected String runMflySync(List<ChannelNode> channels, List<AbstractItem> mediaItems) {
        String result = null;
        if (!(AppUtils.isEmptyCollection(channels) && AppUtils.isEmptyCollection(mediaItems))) {
            AppUtils.doNothing();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
            try {
                OutputStreamWriter osw = new OutputStreamWriter(bos, UTF_8);

                osw.append("mflySync(");

                JsonWriter writer = new JsonWriter(osw);
                channelManager.writeChannelsAndPieces(channels, mediaItems, writer, false);
                writer.flush();

                osw.append(")");
                // As in runMflyInit, closing flushes the closing parenthesis into bos before
                // toString.
                osw.close();

                result = bos.toString();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                logger.logError(e);
            } finally {
                AppUtils.closeQuietly(bos);
            }
        }

        return result;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Scripts must be enabled for the mfly functions to run.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // HTTP caching is disabled and the existing cache cleared, so every resource is requested
        // again and shouldInterceptRequest can answer it from local data.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.clearCache(true);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // The screen stays on while this WebView is shown.
        webView.setKeepScreenOn(true);
    }

}
