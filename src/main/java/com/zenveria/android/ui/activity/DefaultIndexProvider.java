/*
 * Index lookup for MediaCollectionActivity that ignores the key and always reports index 0.
 */
package com.zenveria.android.ui.activity;

final class DefaultIndexProvider implements ValueIndexLookup {

    final MediaCollectionActivity activity;

    DefaultIndexProvider(MediaCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int indexOf(String valueKey) {
        return 0;
    }
}
