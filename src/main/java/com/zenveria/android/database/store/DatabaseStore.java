/*
 * Exposes the app's database operations through one object, and each public method forwards to a
 * single DAO. Each DAO is built on first use from the shared DatabaseManager and then kept in its
 * field for later calls. Most DAOs receive the raw database from manager.getDatabase() when built,
 * while ContentStore and ContentSourceDao receive the manager itself. The collection and
 * interactives DAOs reload their context on every access, so each call uses the context current at
 * that moment. The Cursor objects returned here are not closed by this class, so the caller owns
 * them and must close them.
 */
package com.zenveria.android.database.store;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.cursor.RowMapper;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.pieces.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.errors.ItemNotSupportedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class DatabaseStore {

	/**
	 * Supplies the database handle, or is passed whole to the DAOs that need more than the handle.
	 */
	private final com.zenveria.android.database.cursor.DatabaseManager manager;
	
	/**
	 * Each DAO field stays null until its getter first runs, and that instance is reused
	 * afterwards.
	 */
	private BoundUserStore userDao;
	private ContentStore cseDao;
	private MediaModeStore mediaModeDao;
	private CollectionStore collectionDao;
	private PreloaderStore preloaderDao;
	private ContentSourceDao contentSourceDao;
	private ExperiencedDao experiencedDao;
	private LogDataStore logDataDao;
	private InteractivesDao interactivesDao;
	private LoggedOutDao loggedOutDao;
	
	private GenericDao genericDao;
	
	public DatabaseStore(com.zenveria.android.database.cursor.DatabaseManager manager) {
		this.manager = manager;
	}

	/**
	 * Built once with the database handle current at that moment; later calls reuse it even if the
	 * manager would now return another handle.
	 */
	private GenericDao getGenericDao() {
		if (genericDao == null) {
			genericDao = new GenericDao(manager.getDatabase());
		}
		
		return genericDao;
	}
	
	/**
	 * Receives the manager rather than the raw database, unlike most of the other DAOs.
	 */
	private ContentStore getCseDao() {
		if (cseDao == null) {
			cseDao = new ContentStore(manager);
		}
		
		return cseDao;
	}
	
	private ExperiencedDao getExperiencedDao() {
		if (experiencedDao == null) {
			experiencedDao = new ExperiencedDao(manager.getDatabase());
		}
		
		return experiencedDao;
	}
	
	private BoundUserStore getUserDao() {
		
		if (userDao == null) {
			userDao = new BoundUserStore(manager.getDatabase());
		}
		
		return userDao;
	}
	
	private PreloaderStore getPreloaderDao() {
		
		if (preloaderDao == null) {
			preloaderDao = new PreloaderStore(manager.getDatabase());
		}
		
		return preloaderDao;
	}
	
	private ContentSourceDao getContentSourceDao() {
		
		if (contentSourceDao == null) {
			contentSourceDao = new ContentSourceDao(manager);
		}
		
		return contentSourceDao;
	}
	
	/**
	 * initContext runs on every access, not only at creation, so collection calls follow the
	 * current context.
	 */
	private CollectionStore getCollectionDao() {
		
		if (collectionDao == null) {
			collectionDao = new CollectionStore(manager.getDatabase());
		}
		
		collectionDao.initContext();
		
		return collectionDao;
	}
	
	private LogDataStore getLogDataDao() {	
		if (logDataDao == null) {
			logDataDao = new LogDataStore(manager.getDatabase());
		}
		return logDataDao;
	}

	/**
	 * loadContext runs before every use because InteractivesDao reads its user and content source
	 * from that context, and the context is null until it has been loaded.
	 */
	private InteractivesDao getInteractivesDao() {	
		if (interactivesDao == null) {
			interactivesDao = new InteractivesDao(manager.getDatabase());
		}
		interactivesDao.loadContext();
		return interactivesDao;
	}

	private LoggedOutDao getLoggedOutDao() {
		if (loggedOutDao == null) {
			loggedOutDao = new LoggedOutDao(manager.getDatabase());
		}
		return loggedOutDao;
	}
	
	private MediaModeStore getMediaModeDao() {
		
		if (mediaModeDao == null) {
			mediaModeDao = new MediaModeStore(manager.getDatabase());
		}
		
		return mediaModeDao;
	}
	
	/**
	 * The DAO matches the contentSource argument against the action column and writes the action
	 * argument to the url column, so arguments must be passed in this positional order.
	 */
	public int update(ItemId slug, String type, String contentSource, String action, long offset, long length, String when)
	{
		return getExperiencedDao().update(slug, type, contentSource, action, offset, length, when);
	}
	
	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insertExperienced(ItemId slug, String type, String contentSource, String action, long offset, long length, String when, Referrer referrer)
	{
		return getExperiencedDao().insert(slug, type, contentSource, action, offset, length, when, referrer);
	}
	
	public long bindUser(User user) {
		return getUserDao().bind(user);
	}
	
	public long insertContentSource(ContentSource source) {
		return getContentSourceDao().insertContentSource(source);
	}
	
	public ItemId findItemIdByChannel(ChannelId channel) {
		return getCseDao().findFirstItemId(channel);
	}
	
	public Episode getFirstEpisode(ItemId slug) {
		return getCseDao().findFirstEpisode(slug);
	}
	
	public ArrayList<User> getUsers(String contentSource) {
		return getUserDao().findUsers(contentSource);
	}

	public List<ItemId> getCollectionItems(long k) {
		return getCollectionDao().getCollectionItems(k);
	}
	
    /**
     * Passes no sort column or order, so rows come in whatever order the mapper's query yields.
     */
    public <T extends DbRecord<T>> List<T> queryList(RowMapper<T> mapper, String[] projection) {
    	return getGenericDao().queryList(mapper, projection, null, null);
	 }

    /**
     * The cursor comes straight from ContentStore and stays open until the caller closes it.
     */
    public Cursor getEraseCursor(ClearDownloaderEvent.EraseEvent event, ContextId context) {
        return getCseDao().queryForErase(event, context);
    }
    
    public Cursor getLoadingCursor(ContextId context) {
        return getCseDao().queryLoading(context);
    }

    public Cursor getContextCursorForSlug(ContextId context, String slug) {
        return getCseDao().queryChannelChildren(context, slug);
    }

    public Cursor getDocumentSiblingCursor(Document doc, boolean forward) {
        return getCseDao().queryDocumentSiblings(doc, forward);
    }

    public Cursor getEpisodeSiblingsCursor(Episode doc, boolean forward, boolean firstOnly) {
        return getCseDao().queryEpisodeSiblings(doc, forward, firstOnly);
    }
    
    public Cursor getMp4MediaModeCursor(String user, String contentSource, 
            final String hlsUrl, int offset, int start) {
        return getMediaModeDao().queryBestMatch(user, contentSource, 
                hlsUrl, offset, start);
    }

    public void clearCse() {
        getCseDao().clearCse();
    }

    public void removeFromCollection(long key, ItemId item) {
        getCollectionDao().removeItem(key, item);
    }

	/**
	 * Does not write synchronously: GenericDao.upsert hands an UpsertRunnable to
	 * DatabaseManager.execute, so the row may not be visible right after this returns.
	 */
	public <T extends DbRecord<T>> void saveRecord(DbRecord<T> record) {
		getGenericDao().upsert(record);
	}

	public void eraseEntries(ContextId context, String slug, Collection<String> skip, MediaEntryListener cb) {
		getCseDao().eraseEntries(context, slug, skip, cb);
	}

	public void eraseMediaEntries(ContextId context, List<String> slugs, MediaEntryListener cb) {
		getCseDao().eraseMediaEntries(context, slugs, cb);
	}

	public void saveDocument(Document document) {
		getCseDao().saveDocument(document);
	}

	public void saveEpisode(Episode document) {
		getCseDao().saveEpisode(document);
	}

	public void insertMediaEntry(MediaEntry entry) {
		getCseDao().insertMediaEntry(entry);
	}

	public void saveChannel(Channel channel) {
		getCseDao().saveChannel(channel);
	}

	public void saveMediaMode(MediaMode mode) {
		getMediaModeDao().save(mode);
    }

	public void deleteCseByUser(String oldSlug, String newSlug) {
		getCseDao().deleteCseByUser(oldSlug, newSlug);
    }

	public void deleteMediaModes(String user, String contentSource, String url) {
		getMediaModeDao().deleteByItem(user, contentSource, url);
    }

	public void syncCollections(List<ItemKey> q) {
		getCollectionDao().syncCollections(q);
    }

	/**
	 * Note that the argument order is swapped here: the DAO takes the key first, then the item.
	 */
	public boolean addToCollection(ItemId itemId, long key) {
	    return getCollectionDao().addItem(key, itemId);
	}

	public String[] getPreloadSlugs(ContextId context, Zenveria.PreloaderType type) {
		return getPreloaderDao().getPreloadSlugs(context, type);
	}

	public int deleteExperienced(long id) {
		return getExperiencedDao().deleteById(id);
	}

	public int updateMediaEntry(MediaEntry entry) {
		return getCseDao().updateMediaEntry(entry);
	}

	public int updateUser(User user) {
		return getUserDao().updateBinding(user);
	}

	public int updateContentSource(ContentSource source) {
		return getContentSourceDao().updateContentSource(source);
	}

	public int unbindUsers(String slug) {
		return getUserDao().unbindSlug(slug);
	}

	/**
	 * Returns null when the query yields no row.
	 */
	public <T extends DbRecord<T>> T queryFirst(RowMapper<T> mapper, String[] projection) {
		return getGenericDao().querySingle(mapper, projection);
	}

	public Channel getChannel(ChannelId channel) {
		return getCseDao().findChannel(channel);
	}

    public Cursor getFinishedCursor(ContextId context) {
        return getCseDao().queryFinished(context);
    }

	public Cursor getHlsMediaModeCursor(String user, String contentSource, String filter, int min, int max) {
		return getMediaModeDao().queryHlsMatch(user, contentSource, filter, min, max);
	}

	public void deleteAllMediaEntries() {
		getCseDao().deleteAllMediaEntries();
	}

	public void removeItem(ItemId slug) {
		getCseDao().removeItem(slug);
	}

	public void saveInteractive(String key, String value)	{
		getInteractivesDao().putValue(key, value);
	}

	public int countDownloads(ContextId context) {
		return getCseDao().countAllDownloads(context);
	}

	public Episode getEpisodeById(ItemId itemId) {
		return getCseDao().findEpisode(itemId);
	}

	public Cursor getExperiencedCursor() {
		return getExperiencedDao().queryAll();
	}

	public void removeCollection(long k) {
		getCollectionDao().removeCollection(k);
	}

	public void saveMediaEntryBookmark(MediaEntry mediaEntry) {
		getCseDao().updateBookmark(mediaEntry);
	}

	public void appendLogMessage(String settings) {
		getLogDataDao().appendMessage(settings);
	}

	/**
	 * The second argument is matched against the contentsource column of loggedOut.
	 */
	public void deleteLoggedOut(String user, String userKey) {
		getLoggedOutDao().deleteByUserAndSource(user, userKey);
	}

	public int countSucceededDownloads(ContextId context) {
		return getCseDao().countSucceeded(context);
	}

	public ItemKey createCollection(String user) {
		return getCollectionDao().createCollection(user);
	}

	public Document getDocumentById(ItemId itemId) {
		return getCseDao().findDocument(itemId);
	}

	public String readLogMessages() {
		return getLogDataDao().readMessages();
	}

	/**
	 * Stores userKey in the contentsource column, pairing with deleteLoggedOut.
	 */
	public void insertLoggedOut(String user, String userKey) {
		getLoggedOutDao().insertLoggedOut(user, userKey);
	}

	public int countFailedDownloads(ContextId context) {
		return getCseDao().countFailed(context);
	}

	public String getImageUrl(ItemId itemId) {
		return getCseDao().getImageUrl(itemId);
	}

	public String getInteractive(String key) {
		return getInteractivesDao().getValue(key);
	}

	public List<ItemKey> getCollections() {
		return getCollectionDao().getCollections();
	}

	public int unbindUser(ContextId context) {
		return getUserDao().unbind(context);
	}

	public Map<String, String> getInteractives(String prefix) {
		return getInteractivesDao().getValuesWithPrefix(prefix);
	}

	public Cursor getMediaEntryCursor(ItemId item) {
		return getCseDao().queryMediaEntries(item);
	}

	public void resetAll() {
		getCseDao().resetAll();
	}

	/**
	 * The cast is unchecked, so a T that does not match the stored item type fails with
	 * ClassCastException where the caller assigns the result, not here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AbstractItem> T getItem(ItemId itemId) throws ItemNotSupportedException {
		return (T)getCseDao().findItem(itemId);
    }

	public long getBookmark(ItemId item) {
		return getCseDao().getBookmark(item);
	}

	public Collection<ChannelId> getChannelIds(ContextId context) {
		return getCseDao().findChannelIds(context);
	}

	public List<AbstractElement> getElements(ItemId channelId) {
		return getCseDao().listChildren(channelId);
	}

	public Map<String, String> getInteractivesAll() {
		return getInteractivesDao().getAllValues();
	}

	public Channel getRootChannel(ContextId context) {
		return getCseDao().findRootChannel(context);
	}

	public Cursor getLoggedOutCursor() {
		return getLoggedOutDao().queryAll();
	}

	/**
	 * Decided entirely by PreloaderStore for the given item.
	 */
	public boolean isPreloaded(ItemId item) {
		return getPreloaderDao().isPreloaded(item);
	}

	/**
	 * Like the other media mode cursors, it must be closed by the caller.
	 */
	public Cursor getMediaModeCursor(ItemId itemId) {
		return getMediaModeDao().queryByItem(itemId);
    }

	public void clearMediaModes() {
		getMediaModeDao().clear();
	}

	public Cursor getFlashMediaModeCursor(ItemId itemId) {
		return getMediaModeDao().queryFlashStreams(itemId);
    }
}
