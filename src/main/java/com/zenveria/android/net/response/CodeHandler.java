/*
 * Fetches a code value from the API and parses the XML reply with this SAX handler. It makes at
 * most two attempts, with a two-second pause after each failed one. fetchCode and startElement
 * share the handler's fields: responseOk gates which elements count, and codeValue carries the
 * result back to fetchCode.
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

public class CodeHandler extends DefaultHandler {

    private static final Logger log = Logger.createNamed(CodeHandler.class.getSimpleName());

    boolean responseOk;
    /**
     * Stays empty when no code element follows an ok response, and fetchCode then returns this
     * empty value.
     */
    String codeValue = "";


    public String fetchCode(ApiUrlBuilder apiUrl) {
        // The loop ends early once a parse finishes without throwing. Every exception is logged,
        // so the loop goes on to the pause and the next attempt.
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
                // Closing happens in finally, so it runs for both outcomes, and a close error is
                // only logged.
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

        return codeValue;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName.equals("response")) {
            if (attributes.getValue("status").equals("ok")) {
                responseOk = true;
            }
        } else if (responseOk && localName.equals("code")) {
            codeValue = attributes.getValue("value");
        }
    }
}
