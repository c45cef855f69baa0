/*
 * Reads a reply in which a response with status ok wraps an episodeResponse with status ok, and
 * returns the first episode or document inside it, built with the shared ElementParser helpers; in
 * every other case it returns null. Parse and stream errors are stored through setError rather
 * than thrown, and the stream is closed afterwards.
 */
package com.zenveria.android.net.xml;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.util.Xml;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.Piece;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EpisodeResponseParser extends ElementParser {
    
	private static final Logger log = Logger.createNamed(EpisodeResponseParser.class.getSimpleName());
	
	/**
	 * Both arguments go to ElementParser(String, String), which stores them as source and context;
	 * parentName is set only by setNames.
	 */
	public EpisodeResponseParser(String parentName, String context) {
		super(parentName, context);
	}

	public Piece parse(InputStream inputStream) {
		Piece element = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            element = parseEpisodeResponse(parser);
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

    private Piece parseEpisodeResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Piece element = null;
        parser.require(START_TAG, null, "response");
        if ("ok".equals(parser.getAttributeValue(null, "status"))) {
            // ok becomes true on the outer status alone, so it can be true while the result is
            // null because the inner status was not ok.
            ok = true;
            // The first tag after the response start must open episodeResponse, otherwise require
            // throws and parse returns null with the error recorded.
            parser.nextTag();
            
            parser.require(START_TAG, null, "episodeResponse");
            if ("ok".equals(parser.getAttributeValue(null, "status"))) {
                ok = true;
                while (parser.next() != END_TAG) {
                    if (parser.getEventType() != START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    if (name.equals("episode")) {
                       element = parseEpisode(parser);
                       // Stops at the first item, so later siblings and the rest of the stream are
                       // not read.
                       break;
                    }
                    else if (name.equals("document")) {
                    	element = parseDocument(parser);
                        break;
                    }
                    else {
                    	skipElement(parser);
                    }
                }
            }
        }
        
        return element;
    }
}
