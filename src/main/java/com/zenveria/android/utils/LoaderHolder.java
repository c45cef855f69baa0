/*
 * Holds one shared DefaultFetchListener, typed as a KeyedResultHandler.
 */
package com.zenveria.android.utils;

class LoaderHolder {

    static final KeyedResultHandler<?, ?, ?> noOpLoader = new DefaultFetchListener();

}
