/*
 * Decides where a media entry's files live on external storage. The entry's own download folder is
 * used if it has one; otherwise the folder is built from the storage root, the download path, the
 * content source and the user. The file name is either the entry's own file name or one derived
 * from the MD5 of the slug, and each resolved path is checked to stay inside that folder.
 */
package com.zenveria.android.utils;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.zenveria.android.Zenveria;
import com.zenveria.android.pieces.MediaEntry;

import java.io.File;
import java.io.IOException;

/**
 * Stores media on the external storage unless the entry names its own folder
 */
public class ExternalMediaStore extends FileMediaStore {
	public ExternalMediaStore() {
		// No app components are passed to FileMediaStore.
		super(null);
	}
	
	@Override
	protected File entryFile(MediaEntry entry) {
		String folderName = entry.getDownloadFolder();
		if (folderName == null) {
			// Colons in the user name become underscores before the name is used as a folder.
			folderName = Environment.getExternalStorageDirectory() + Zenveria.downloadPath + entry.contentSource + "/" + AppUtils.replaceColonsWithUnderscore(entry.user) + "/";
		}
		return new File(folderName); 
	}
	
	@Override
	protected File resolveFile(MediaEntry entry, String occurrence, boolean mkdirs) {
		File folder = entryFile(entry);
		// md5 of the slug, the occurrence if any, then the extension of the url
		String filename = entry.getFileName();
		if (filename == null) {
			StringBuilder filenameBuffer = new StringBuilder();
			// For example, occurrence "hd" and a URL ending in ".mp4" give "<md5 of slug>-hd.mp4".
			Md5Utils.appendMd5(entry.slug, filenameBuffer);
			if (occurrence != null) {
				filenameBuffer.append('-').append(occurrence);
			}
			String ext = MimeTypeMap.getFileExtensionFromUrl(entry.getUrl());
			// An empty extension adds no dot.
			if (ext.length() > 0) {
				filenameBuffer.append('.').append(ext);
			}
			filename = filenameBuffer.toString();
		}
		File resolved = new File(folder, filename);
		// A file name or occurrence containing ".." or separators could resolve outside the
		// folder, and such a path is rejected here.
		if (!isWithin(folder, resolved)) {
			throw new IllegalArgumentException("Media path outside of the storage folder: " + filename);
		}
		if (mkdirs) {
			folder.mkdirs();
		}
		return resolved;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The separator
	 * suffix stops a sibling such as "/media2" from matching the base "/media". If
	 * canonicalization fails, the file counts as outside the base.
	 */
	private static boolean isWithin(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
}
