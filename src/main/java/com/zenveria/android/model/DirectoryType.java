/*
 * Declares four directory kinds: channel, collection, downloader and unswipable.
 */
package com.zenveria.android.model;

public enum DirectoryType {
	CHANNEL,
	
	COLLECTION,
	
	DOWNLOADER,
	
	UNSWIPABLE;
}
