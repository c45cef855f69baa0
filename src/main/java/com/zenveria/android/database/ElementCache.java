/*
 * Keeps element lists in memory, keyed by content source, slug and user joined into one string.
 * fetch reads through the cache: on a miss it loads the item's elements from the database and
 * caches any non-null result. getCached and getByChannel only look in the map. Entries leave
 * through remove, removeChannel, clear, or the CacheReceiver returned by getReceiver, which shares
 * the same map and key method.
 */
package com.zenveria.android.database;

import android.content.BroadcastReceiver;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Piece;

import java.util.HashMap;
import java.util.List;

public class ElementCache {
	
	private static final Logger logger = Logger.createNamed(ElementCache.class.getSimpleName());
	
	/**
	 * Package-visible so CacheReceiver can evict entries directly.
	 */
	HashMap<String, List<AbstractElement>> cache = new HashMap<String, List<AbstractElement>>();
	
	private HashMap<String,Boolean> flags = new HashMap<String, Boolean>();
	
	private final BroadcastReceiver receiver = new CacheReceiver(this);
	
	/**
	 * Plain concatenation with no separator, so ("ab","c","u") and ("a","bc","u") both give
	 * "abcu".
	 */
	final String key(String contentsource,String slug, String user) {
		return contentsource + slug + user;
	}
	
	public List<AbstractElement> getByChannel(ChannelId id) {
		return getCached(id.getContentSourceSlug(), id.getChannelSlug(), id.getUser());
	}
	
	public List<AbstractElement> fetch(ItemId id) {
		final String key = key(id.getContentSourceSlug(), id.getItemSlug(), id.getUser());
		
		List<AbstractElement> elements = cache.get(key);
		
		// A null result from the database is not cached, so the next fetch for that item queries
		// again.
		if( elements == null ) {
			elements = Zenveria.getDatabase().findElements(id);
			
			if( elements != null ) {
				cache.put(key, elements);
				
				for (AbstractElement e : elements) {
					if( e instanceof Piece ) {
						Piece piece = (Piece) e;
						
						boolean hasItem = Zenveria.getDatabase().isPreloaded(piece.getItemId());
						
						// Written once per Piece under the same key, so the flag ends up
						// reflecting the last Piece in the list.
						flags.put(key, hasItem);
					}
				}
			}
		}
	
		return elements;
	}
	
	public List<AbstractElement> getCached(String contentsource,String slug,String user){
		String key = key(contentsource,slug,user);
		
		return cache.get(key);
	}
	
	public void clear() {
		cache.clear();
		flags.clear();
	}
	
	public BroadcastReceiver getReceiver() {
		return this.receiver;
	}
	
	public void removeChannel(ChannelId id){
		this.remove(id.getContentSourceSlug(),id.getChannelSlug(), id.getUser());
	}
	
	public void remove(String contentsource, String slug,String user){
		String key = key(contentsource,slug,user);
		
		cache.remove(key);
	}
}
