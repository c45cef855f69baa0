/*
 * Lets an object report through isQuickCache whether it is a quick-cache entry.
 */
package com.zenveria.android.utils;

public interface QuickCacheable {
    public boolean isQuickCache();
}
