/*
 * Callable that returns the string it was built with. DownloadStartRunnable uses it to pass the
 * item's URL to getOrCreateEntry.
 */
package com.zenveria.android.downloader;

import java.util.concurrent.Callable;

class StringCallable implements Callable
{
    final DownloadStartRunnable owner;
    final String value;

    StringCallable(DownloadStartRunnable owner, String value)
    {
        this.owner = owner;
        this.value = value;
    }
    public String getValue()
    {
        return value;
    }
    @Override
    public Object call()
    {
        return getValue();
    }
}
