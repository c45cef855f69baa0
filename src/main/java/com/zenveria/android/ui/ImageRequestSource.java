/*
 * A request's cache key plus the file used for disk loads.
 */
package com.zenveria.android.ui;

import java.io.File;

interface ImageRequestSource {
    public String getKey();

    public File getFile();
}
