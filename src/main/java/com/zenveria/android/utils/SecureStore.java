package com.zenveria.android.utils;

import com.zenveria.android.AppComponents;
import com.zenveria.android.channelcache.ContentStore;

/**
 * Keeps the downloads of items that are not plain-storable, in the app's own content folder like
 * FileMediaStore. The files stay whole so that the player, the zip reader and other apps can open
 * them; what must stay secret in them, the HLS keys, is written encrypted through the ContentStore
 * by the downloader and decrypted by the streaming server (EncryptedMediaHandler).
 */
public class SecureStore extends FileMediaStore {

	public SecureStore(AppComponents appComponents, ContentStore contentStore) {
		super(appComponents);
	}
}
