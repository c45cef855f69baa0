/*
 * Listens for broadcasts and drops one entry from its owning ElementCache's map when the intent
 * carries slug, contentsource and user extras. It builds the key with the owner's own key method,
 * so it matches keys stored by fetch.
 */
package com.zenveria.android.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CacheReceiver extends BroadcastReceiver {

	final ElementCache owner;
	
	CacheReceiver(ElementCache owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String slug = intent.getExtras().getString("slug");
		String contentsource = intent.getExtras().getString("contentsource");
		String user = intent.getExtras().getString("user");
		
		if( slug != null && contentsource != null && user != null ) {
			String key = owner.key(contentsource, slug, user);
			owner.cache.remove(key);
		}
	}
}
