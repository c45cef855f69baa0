/*
 * Resolves content sources, called shows here, by slug from the local database or the API. It
 * keeps a cached show for the current slug and checks logins, opening an auth dialog when one is
 * needed. currentShow is a lazy cache: setCurrentSlug, reload and every mergeShow clear it, and
 * getCurrentShow fills it again through findShow. findShow returns only the cached show or the
 * default show read from the database, so a slug that matches neither gives null. Device settings
 * come through an async cache.
 */
package com.zenveria.android;

import android.text.TextUtils;

import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.ContentSourceMapper;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.UserName;
import com.zenveria.android.ui.fragment.ContextAuthDialog;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.LoadFuture;

import java.util.Arrays;
import java.util.List;

public class ContentManager
{
    /**
     * Built with this manager. getSettings asks it for a slug with DataSource.CD.
     */
    private final DeviceSettingsCache settingsCache = new DeviceSettingsCache(this);
    
    /**
     * Cached show for currentSlug, set by getCurrentShow and cleared by every merge or slug
     * change.
     */
    private ContentSource currentShow;
    private SettingsManager storageManager;
    private String currentSlug;

    /**
     * The database is skipped only when forceRefresh is true and the device is online. Example:
     * forceRefresh true while online goes straight to the API. Offline with no stored row returns
     * null.
     */
    public ContentSource loadShow(String s, boolean forceRefresh)
    {
        ContentSource c = null;
        // try database
        if (!forceRefresh || Zenveria.isOffline())
        {
            c = loadShowFromDb(s);
        }

        // try API if online
        if (c == null && !Zenveria.isOffline())
        {
            c = Zenveria.getConnectionHelper().fetchContentSource(s);
            if (c != null)
            {
                // Copies state over from the cached current show when the slugs match, then drops
                // that cache. The getCurrentShow call may itself read the database to find the
                // show to compare against.
                mergeShow(c, getCurrentShow());
                // Users are reloaded only for sources that support user bindings, while
                // credentials are loaded for every fetched source.
                if (c.getSupportsUserBindings())
                {
                    c.reloadUsers();
                }

                c.loadCredentials();
                
                // save to db
                Zenveria.database.processListEntries(Arrays.asList(c), true);
            }
        }
        return c;
    }

    private void mergeShow(ContentSource c, ContentSource current)
    {
        // State is copied only when the cached show has the same slug; otherwise c keeps its
        // freshly loaded state. currentShow is cleared in both cases, so the next getCurrentShow
        // looks the slug up again.
        if (current != null && AppUtils.isEqual(current.slug, c.slug))
        {
            c.copyStateFrom(current);
        }

        currentShow = null; // force looking up slug again
    }
    
    public String getCurrentSlug()
    {
        return currentSlug;
    }
    
    /**
     * Drops the cached show, so the next getCurrentShow reads it again from the database.
     */
    public synchronized void reload()
    {
        currentShow = null;
    }

    /**
     * Clearing the cache on every slug change stops getCurrentShow from returning the show for the
     * previous slug.
     */
    public synchronized void setCurrentSlug(String s)
    {
        currentSlug = s;
        currentShow = null; // force looking up slug again
    }

    public boolean authenticate(android.support.v4.app.FragmentManager fragmentManager, ContextId contextId)
    {
        return requireAuth(fragmentManager, contextId, null);
    }

    /**
     * Opens a dialog to do authentication if needed.
     * @param contentSource the ContentSource to authenticate against
     * @param accountUid user id needing auth
     * @return true if no authentication is needed
     */
    public boolean authenticateShow(android.support.v4.app.FragmentManager fragment, ContentSource contentSource, String accountUid)
    {
        return requireAuth(fragment, ContextId.of(contentSource.slug, accountUid), contentSource);
    }

    /**
     * Example: if the source needs login for the context's user, the dialog is shown and false is
     * returned, so the caller must not go on until auth is done. When no source is passed, the
     * context's slug must resolve through findShow.
     */
    private boolean requireAuth(android.support.v4.app.FragmentManager fragmentManager, ContextId contextId, ContentSource contentSource)
    {
        boolean ok = true;
        ContentSource c = (contentSource == null) ? findShow(contextId.getContentSourceSlug()) : contentSource;
        if (c.needsLogin(contextId.getUser(), true))
        {
            ContextAuthDialog.show(contextId, fragmentManager);
            ok = false;
        }

        return ok;
    }
    
    /**
     * Like requireAuth but opens no dialog, and the pin check is the caller's choice. The slug
     * must resolve through getShowBySlug.
     */
    public boolean isUnlocked(ContextId contextId, boolean doPinCheck)
    {
        return !getShowBySlug(contextId.getContentSourceSlug()).needsLogin(contextId.getUser(), doPinCheck);
    }

    public synchronized ContentSource getCurrentShow()
    {          
        // A null slug returns null without reading or filling the cache.
        if (currentSlug == null)
            return null;
        else if (currentShow != null)
            return currentShow;
        else
        {
            ContentSource cs = findShow(currentSlug);
            currentShow = cs;
            return cs;
        }
    }
        
    public boolean isCurrentSlug(String slug)
    {
        return TextUtils.equals(currentSlug, slug);
    }

    public ContentSource getDefaultShow()
    {
        SettingsManager sp = getStorageManager();
        return loadShowFromDb(sp.getDefaultContentSourceSlug());
    }

    public ContentSource getShowBySlug(String slug)
    {
        return findShow(slug);
    }

    public int getCurrentShowSize()
    {
        ContentSource cs = getCurrentShow();
        return cs != null ? cs.userCount() : 0;
    }
    
    /**
     * Example: with the show for "a" cached, findShow("a") returns it without touching the
     * database. findShow("b") reads the default show from the database and returns it only if its
     * slug is "b". That read goes through mergeShow, so it also clears currentShow.
     */
    public synchronized ContentSource findShow(String slug)
    {
        if (slug != null)
        {
            if (currentShow != null && AppUtils.isEqual(slug, currentShow.slug))
                return currentShow;
            else 
            {
                ContentSource c = getDefaultShow();
                if (c != null && AppUtils.isEqual(slug, c.slug))
                    return c;
            }
        }

        return null;
    }

    public ContentSource loadShowFromDb(String slug)
    {
        // Only the first returned row is used; an empty result gives null.
        List<ContentSource> sources = ContentSourceMapper.fromCursor(Zenveria.database.getContentSourceCursor(slug));
        ContentSource c;
        if (AppUtils.isEmptyCollection(sources))
        {
            c = null;
        }
        else
        {
            c = sources.get(0);
            // Merging against the cache clears currentShow (see mergeShow).
            mergeShow(c, currentShow);
        }
        return c;
    }

    /**
     * After a new token: the context's content source is fetched again from the API when online.
     */
    public void refresh(ContextId contextId, boolean online)
    {
        if (contextId != null && online)
        {
            loadShow(contextId.getContentSourceSlug(), true);
        }
    }

    /**
     * Affects only the cached show; when nothing is cached, nothing changes.
     */
    public void clearSelectedUser()
    {
        if (currentShow != null)
        {
            currentShow.setSelectedUser((UserName) null);
        }
    }

    public LoadFuture<DeviceSettings, DataSource> getSettings(String slug)
    {
        return settingsCache.fetch(slug, DataSource.CD);
    }
    
    /**
     * Uses the images base URL stored with the device settings when it is non-empty. Otherwise it
     * builds a fixed fallback from the slug: slug "x" gives the fallback host followed by "x/".
     */
    public String getAssetBaseUrl(String slug)
    {
        DeviceSettings settings = Zenveria.getDatabase().loadDeviceSettings(slug);

        if (settings != null)
        {
            String base = settings.getImagesBaseUrl();
            if (AppUtils.isNotEmpty(base))
                return base;
        }

        return "http://csassets.example/" + slug + "/";
    }

    /**
     * Looked up from the app instance on first use and reused after that.
     */
    private SettingsManager getStorageManager()
    {
        if (storageManager == null)
            storageManager = Zenveria.getInstance().getStorageManager();

        return storageManager;
    }
}
