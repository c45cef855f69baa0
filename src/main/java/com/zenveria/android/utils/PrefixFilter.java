/*
 * Accepts names that begin with a given prefix; FileMediaStore.deleteEntry uses it to find the
 * files and folders named after an entry's slug hash.
 */
package com.zenveria.android.utils;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {
	
	final FileMediaStore store;
	
	final String prefix;
	
	PrefixFilter(FileMediaStore store, String prefix) {
		super();
		this.store = store;
		this.prefix = prefix;
	}
	
	@Override
	public boolean accept(File parent, String file) {
		return file.startsWith(prefix);
	}
}
