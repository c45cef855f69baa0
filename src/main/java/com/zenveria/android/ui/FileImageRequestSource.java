/*
 * Fixed ImageRequestSource that pairs a cache key with the file whose age BitmapCacheValidator
 * checks and which ImageSourceLoader decodes.
 */
package com.zenveria.android.ui;

import java.io.File;

class FileImageRequestSource implements ImageRequestSource {
    private final String key;
    private final File file;

    public FileImageRequestSource(String key, File file) {
        this.key = key;
        this.file = file;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public File getFile() {
        return file;
    }
}
