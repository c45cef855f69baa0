/*
 * Downloads an mmpm document list from a URL and turns each document element into a Page numbered
 * by its position. If an mmpm element was seen, the stored pages for the given item are replaced.
 * loadDocuments resets the per-load state before parsing, and startElement fills it in.
 * Afterwards, loadDocuments reports a reply without an mmpm element as an IOException.
 */
package com.zenveria.android.net.response;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.Page;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MmpmDocumentsHandler extends DefaultHandler {

    private List<Page> documents = new ArrayList<Page>();

    /**
     * A zero-based position that rises across all document elements, so the third document gets
     * index 2.
     */
    private int documentIndex;

    private boolean mmpmFound;
    private boolean canceled = false;

    public List<Page> loadDocuments(ItemId mmpm, String url) throws IOException, SAXException {
        InputStream in = null;
        try {
            in = Zenveria.getConnectionHelper().openStreamFromUrl(url, true);
            // Resetting here stops a reused handler from adding to the previous load's list or
            // numbering.
            documents = new ArrayList<Page>();
            mmpmFound = false;
            documentIndex = 0;

            AppUtils.parseXml(in, this);
            if (mmpmFound) {
                // The item's stored pages are replaced only when an mmpm element appeared in the
                // reply.
                Zenveria.getDatabase().replacePages(mmpm, documents);
            }
        } catch (SAXException e) {
            if (!canceled) {
                Logger.createDefault().logException(e);
                // A parse error is logged and rethrown as a new SAXException that carries only a
                // fixed message.
                throw new SAXException("Can't load mmpm doc ");
            }
        } finally {
            if (in != null) {
                try { in.close(); }
                catch (IOException e) { /* ignore */ }
            }
        }
        if (!mmpmFound) {
            // A reply without an mmpm element fails even if document elements were parsed, and
            // those pages are not stored.
            throw new IOException("Can't load mmpm doc ");
        }
        return documents;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("mmpm")) {
            if (canceled) {
                throw new SAXException("Parsing was canceled");
            }
            mmpmFound = true;
        } else if (localName.equals("document")) {
            String docUrl = attributes.getValue("url");
            // Document elements are counted wherever they appear, whether inside mmpm or not.
            documents.add(new Page(documentIndex++, docUrl));
        }
    }

}
