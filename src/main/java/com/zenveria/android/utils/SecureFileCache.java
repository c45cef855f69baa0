/*
 * Image file store whose files are written and read through a ContentStore. File names come from
 * the URL's hash plus an optional format and a .secure suffix. ContentStore auth failures surface
 * as IOExceptions.
 */
package com.zenveria.android.utils;

import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.channelcache.ContentStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.crypto.CipherInputStream;

public class SecureFileCache extends FileImageStore {
    private final ContentStore secureStore;

    public SecureFileCache(File rootDir,ContentStore secureStore) {
        super(rootDir);
        this.secureStore = secureStore;
    }

    @Override
    protected InputStream openInputStream(File file) throws IOException {
        if (file != null && file.exists()) {
            try {
                InputStream in = secureStore.openInputStream(file);
                if (in instanceof CipherInputStream){
                    // Replace CipherInputStream's internal read buffer with a 64 KB one via reflection
                    try {
                        Field inputBufferField = CipherInputStream.class.getDeclaredField("inputBuffer");
                        // Any failure, such as no field of that name on this platform, is ignored
                        // and the stream keeps its own buffer.
                        setFieldValue(in, inputBufferField, new byte[64*1024]);
                    } catch (Exception e) {
                        // Ignore
                    }
                }

                return in;
            } catch (AuthException e) {
                // AuthException is converted so that callers deal with one IOException type.
                throw AppUtils.toIOException(e);
            }
        }

        // A file that does not exist ends here as FileNotFoundException.
        throw new FileNotFoundException(file.toString());
    }

    static void setFieldValue(Object obj, Field field, Object value) throws IllegalAccessException {
        // setAccessible lets a non-public field be written.
        field.setAccessible(true);
        field.set(obj, value);
    }

    @Override
    protected String buildFileName(String url, String format) {
        // For format "thumb" the name is the URL hash, then "-thumb", then ".secure"; with no
        // format the dash part is left out.
        StringBuilder b = new StringBuilder(64);
        Md5Utils.appendMd5(url,b);
        if (format != null) {
            b.append('-');
            b.append(format);
        }

        b.append(".secure");

        return b.toString();
    }

    @Override
    protected OutputStream openOutputStream(File file) throws IOException {
        try {
            return secureStore.openOutputStream(file);
        } catch (AuthException e) {
            throw AppUtils.toIOException(e);
        }
    }
}
