/*
 * Builds the cache file for a media entry under the app's content dir and routes the three short
 * EntryCache calls to fuller ones. A subclass still supplies isAvailable, getEntry, openOutput
 * with a format, and deleteEntry with the allVersions flag.
 */
package com.zenveria.android.utils;

import com.zenveria.android.AppComponents;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.UserName;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractEntryCache implements EntryCache {
    
    /**
     * Source of the content dir, asked again on every entryFile call rather than kept.
     */
    private final AppComponents storage;

    protected AbstractEntryCache(AppComponents storage) {
        this.storage = storage;
    }
    
    /**
     * Path is contentDir/<account id with colons as underscores>/<user part>. A null or
     * system-account user name maps to "default". Throws MissingFileException when there is no
     * content dir.
     */
    protected File entryFile(MediaEntry entry) throws MissingFileException {
        File dir = storage.getContentDir();
        if (dir == null) throw new MissingFileException();
        StringBuilder buf = new StringBuilder(150);
        buf.append(AppUtils.replaceColonsWithUnderscore(entry.contentSource)).append('/');
        String token = entry.user;
        if (token == null || UserName.isSystemAccount(token)) {
            buf.append("default");
        } else {
            // Names longer than three characters keep a readable prefix: for "maria" the hash's
            // first two characters are overwritten with "ma", so the segment stays as long as the
            // hash. Shorter names use the bare hash.
            if (token.length() > 3) {
                // Hash the name, then put its first two characters in front
                int off = buf.length();
                Md5Utils.appendMd5(token, buf);
                buf.setCharAt(off + 0, token.charAt(0));
                buf.setCharAt(off + 1, token.charAt(1));
            } else {
                Md5Utils.appendMd5(token, buf);
            }
        }
        return new File(dir, buf.toString());
    }

    @Override
    public final boolean deleteEntry(MediaEntry entry) throws MissingFileException {
        return deleteEntry(entry, false);
    }

    @Override
    public final CachedEntry openEntry(MediaEntry entry) throws MissingFileException {
        return getEntry(entry, null);
    }

    @Override
    public final OutputStream openOutput(MediaEntry entry, boolean erase) throws IOException {
        return openOutput(entry, null, erase);
    }

}
