/*
 * Stores media entries and their named variants as files under the folder that entryFile gives for
 * an entry, naming them after the MD5 of the entry's slug. resolveFile builds each path and
 * refuses any that leaves that folder. getEntry, openOutput and the single-file branch of
 * deleteEntry all go through resolveFile, and the bulk delete matches on the same hash prefix.
 */
package com.zenveria.android.utils;

import com.zenveria.android.AppComponents;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileMediaStore extends AbstractEntryCache {

	public FileMediaStore(AppComponents appComponents) {
		super(appComponents);
	}

	@Override
	public CachedEntry getEntry(MediaEntry entry, String media) throws MissingFileException {
		File file = resolveFile(entry, media, false);
		if (file.canRead()) {
			return new FileMediaSource(this, entry, media, file);
		} else {
			return null;
		}
	}

	/**
	 * The media name selects one of three layouts. "thumb" gives "<md5>-thumb" in the base folder.
	 * "a/b/c.jpg" gives "c.jpg" in "<md5>/a/b", and "/c.jpg" gives "c.jpg" in "<md5>". A null or
	 * empty name gives "<md5>.<url extension>". Colons in the last segment become underscores.
	 */
	protected File resolveFile(MediaEntry entry, String media, boolean mkdirs) throws MissingFileException {
		final File baseFolder = entryFile(entry);
		File folder = baseFolder;
		StringBuilder filename = new StringBuilder(150);
		String md5 = Md5Utils.md5Hex(entry.slug);
		if (AppUtils.isNotEmpty(media)) {
			int slashIndex = media.lastIndexOf('/');
			// Any slash moves the file into a folder named after the hash.
			if (slashIndex >= 0) {
				folder = new File(folder, md5);
				String path;
				if (slashIndex > 0) {
					// sub folders of the media path below the md5 folder (last slash excluded)
					path = media.substring(0, slashIndex);
					folder = new File(folder, path);
				}
				filename.append(AppUtils.replaceColonsWithUnderscore(media.substring(slashIndex + 1)));
			} else {
				// md5 of the slug followed by the media name
				filename.append(md5).append('-').append(AppUtils.replaceColonsWithUnderscore(media));
			}
		} else {
			// md5 of the slug with the extension of the url
			String ext = AppUtils.getUrlFileExtension(entry.getUrl());
			filename.append(md5).append(".").append(ext);
		}
		String filenameStr = filename.toString();
		File resolved = new File(folder, filenameStr);
		// Checked against the base folder, so ".." segments in the media path cannot climb above
		// it.
		if (!isWithin(baseFolder, resolved)) {
			throw new IllegalArgumentException("Media path outside of the storage folder: " + media);
		}
		// Only callers that write ask for folders to be created.
		if (mkdirs) {
			folder.mkdirs();
		}
		return resolved;
	}

	/**
	 * Canonical paths resolve ".." and links; the trailing separator keeps a sibling folder with a
	 * longer name from matching. A canonicalization failure counts as outside.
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

	/**
	 * Always true for files on disk.
	 */
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean deleteEntry(MediaEntry entry, boolean replaceOtherDownloadedVersions) throws MissingFileException {
		// Removes every file or folder in the entry folder whose name begins with the slug hash,
		// covering the default file, "-variant" files and the hash sub-folder. Returns true when
		// anything matched, whether or not each delete succeeded.
		if (replaceOtherDownloadedVersions) {
			String md5 = Md5Utils.md5Hex(entry.slug);
			// match all files and folders starting with the md5 of the slug
			File[] existing = entryFile(entry).listFiles(new PrefixFilter(this, md5));
			if (existing != null && existing.length > 0) {
				for (File file : existing) {
					if (file.isDirectory()) {
						AppUtils.deleteRecursively(file, true);
					} else {
						file.delete();
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			// Otherwise only the default file, with no variant, is removed, and the result of
			// delete is returned.
			File offsetFile = resolveFile(entry, null, false);
			if (offsetFile.isDirectory()) {
				AppUtils.deleteRecursively(offsetFile, true);
				return true;
			}
			return offsetFile.delete();
		}
	}

	/**
	 * Creates the parent folders first; with append true, writing continues at the end of an
	 * existing file.
	 */
	@Override
	public OutputStream openOutput(MediaEntry entry, String media, boolean append) throws FileNotFoundException {
		return new FileOutputStream(resolveFile(entry, media, true), append);
	}

}
