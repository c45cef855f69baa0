/*
 * Reads a response whose root has status ok and returns its first episode or document child, built
 * with the shared ElementParser helpers. It returns null when the status is not ok, when no such
 * child exists, or when parsing fails. Errors are recorded through setError, and the stream is
 * closed in every case.
 */
package com.zenveria.android.net.xml;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.util.Xml;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.AbstractElement;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SingleItemResponseParser extends ElementParser {
	 
	private static final Logger log = Logger.createNamed(SingleItemResponseParser.class.getSimpleName());
	
	/**
	 * Both arguments go to ElementParser(String, String), which stores them as source and context;
	 * parentName is set only by setNames.
	 */
	public SingleItemResponseParser(String parentName, String context) {
		super(parentName, context);
	}

	public AbstractElement parse(InputStream inputStream) {
		AbstractElement element = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            element = parseItemResponse(parser);
        } catch (XmlPullParserException e) {
            setError(e);
        } catch (IOException e) {
        	setError(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            	log.logException(e);
            }
        }
        return element;
    }

    private AbstractElement parseItemResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        AbstractElement element = null;
        parser.require(START_TAG, null, "response");
        if ("ok".equals(parser.getAttributeValue(null, "status"))) {
            ok = true;
            // Other children before the item are skipped whole; reaching the closing response tag
            // without finding one leaves the result null.
            while (parser.next() != END_TAG) {
                if (parser.getEventType() != START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("episode")) {
                   element = parseEpisode(parser);
                   // Breaking here leaves the rest of the stream unread.
                   break;
                }
                else if(name.equals("document")) {
                	
                	element = parseDocument(parser);
                    break;
                }
                else {
                	skipElement(parser);
                }
            }
        }
        
        return element;
    }
}
