/*
 * Fetches an association code's status from the API and parses the XML reply with this SAX
 * handler, making at most two attempts. fetchAssociationStatus runs the request and retry loop,
 * and startElement fills the handler's fields during the parse. Those shared fields carry the
 * result from the parse back to the caller.
 */
package com.zenveria.android.net.response;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.net.ApiUrlBuilder;
import com.zenveria.android.utils.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the poll status of an association code (Pending, Linked or Expired), taken only from the
 * status attribute of an associationCode element after an ok response.
 */
public class AssociationStatusHandler extends DefaultHandler {

    private static final Logger log = Logger.createNamed(AssociationStatusHandler.class.getSimpleName());

    /**
     * Set only by a response element whose status is ok. It decides whether a later
     * associationCode element is read.
     */
    boolean responseOk;
    /**
     * Returned unchanged when no associationCode element follows an ok response, so the caller
     * gets an empty string.
     */
    private String associationStatus = "";


    public String fetchAssociationStatus(ApiUrlBuilder apiUrl) {
        // The loop allows two attempts. A parse that completes breaks out at once, while any
        // exception is logged and followed by the pause below.
        for (int i = 0; i < 2; i++) {
            InputStream in = null;
            try {
                in = Zenveria.getConnectionHelper().openStream(apiUrl);
                AppUtils.parseXmlOptionallyClosing(in, this, true);
                break;
            } catch (FileNotFoundException e) {
                log.logException(e);
            } catch (IOException e) {
                log.logException(e);
            } catch (SAXException e) {
                log.logException(e);
            } catch (Exception e) {
                log.logException(e);
            } finally {
                // The stream is closed on success and on failure, and a failing close is only
                // logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        log.logException(e);
                    }
                }
            }
            try {
                // Blocks the calling thread. An interrupt ends the retries and is kept.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        return associationStatus;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("response")) {
            if (attributes.getValue("status").equals("ok")) {
                responseOk = true;
            }
        } else if (responseOk && localName.equals("associationCode")) {
            associationStatus = attributes.getValue("status");
        }
    }
}
