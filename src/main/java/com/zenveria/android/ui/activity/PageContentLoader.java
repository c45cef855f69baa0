/*
 * Background loader that resolves the MMPM content URL for an item and then fetches the page
 * listing from it through the network manager. A missing URL is reported as an IOException, so it
 * fails like any other network error.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.database.Page;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaUrl;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.utils.AbstractLoader;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import org.xml.sax.SAXException;

/**
 * Loads the page list of an MMPM document.
 * 
 */
class PageContentLoader extends AbstractLoader<ItemId, List<Page>> {
    final MmpmViewerActivity activity;

    PageContentLoader(MmpmViewerActivity mmpmViewerActivity, Executor pageListLoadExecutor,
            Executor mainThreadExecutor) {
        super(pageListLoadExecutor, mainThreadExecutor);
        activity = mmpmViewerActivity;
    }

    @Override
    protected List<Page> load(ItemId key) throws ErrorMessageException, IOException,
            SAXException {
        final NetworkManager network =
                Zenveria.getConnectionHelper();
        // The second argument is passed as true and the document type is fixed to MMPM.
        final MediaUrl bestUrl =
                network.getContentInfo(key, true, DocumentType.MMPM);
        if (bestUrl == null) {
            // Throwing here stops the load before fetchListings is called with no URL.
            throw new IOException("bestUrl == null");
        }
        return network.fetchListings(key, bestUrl.getUrl());
    }
}
