/*
 * Maps a URI string to an int index.
 */
package com.zenveria.android.ui.activity;

public interface ValueIndexLookup
{
    int indexOf(String uri);
}
