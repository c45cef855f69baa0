/*
 * Records during a SAX parse whether a response element had status ok. isResponseOk reads the flag
 * afterwards, and it stays false when no such element appears.
 */
package com.zenveria.android.net.response;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseStatusHandler extends DefaultHandler {

    private boolean responseOk;
    private String errorMessage;

    public boolean isResponseOk() {
        return responseOk;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

        if (localName.equals("response")) {
            if (attributes.getValue("status").equals("ok")) {
                responseOk = true;
            }
        } else if (!responseOk && localName.equals("err")) {
            errorMessage = attributes.getValue("message");
        }

        super.startElement(uri, localName, qName, attributes);
    }
}
