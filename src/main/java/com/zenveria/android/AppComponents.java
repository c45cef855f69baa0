/*
 * Interface for reaching the app's shared services. It covers the context, event publishing,
 * listener registration and context auth requests. It also has getters for the component types
 * imported above and for a media store chosen by MediaStoreType, the cache, download and content
 * directories, and calls to start services or to stop them when idle. The interface itself sets no
 * order for these calls, and the getter names here do not always match their return types.
 */
package com.zenveria.android;

import android.content.Context;

import com.zenveria.android.channelcache.ChannelTreeManager;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.channelcache.StreamingServer;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.event.Event;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.utils.EntryCache;

import java.io.File;

public interface AppComponents
{
    Context getContext();
    public void publishEvent(Event event);
    void requestContextAuth(ContextId contextId);
    void register(Object listener);
    void unregister(Object listener);
    SettingsManager getStorageManager();
    MediaCacheManager getDownloader();
    ContentStore getMediaLoader();
    ChannelTreeManager getPlaylistStore();
    StreamingServer getSyncManager();
    GridLayoutSizes getMediaDatabase();
    void startServices();
    EntryCache getMediaStore(MediaStoreType type);
    File getCacheDir();
    File getDownloadDir();
    File getContentDir();
    void stopServicesIfIdle();
}
