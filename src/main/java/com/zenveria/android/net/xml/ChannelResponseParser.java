/*
 * Reads a channel listing with a pull parser. The response root must have status ok, and each
 * channel directly under it is treated as a root channel: it is built, given sort order -1 and
 * persisted. The channels, documents and episodes nested in it are gathered into one flat list by
 * the shared ElementParser helpers. The root channel is kept apart in the channel field rather
 * than in the list. Parse errors are stored through setError rather than thrown.
 */
package com.zenveria.android.net.xml;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.util.Xml;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChannelResponseParser extends ElementParser {
	
	private static final Logger log = Logger.createNamed(ChannelResponseParser.class.getSimpleName());
	/**
	 * Never cleared, so a second parse call on the same instance appends to the results of the
	 * first.
	 */
	private List<AbstractElement> elements = new ArrayList<AbstractElement>();
	private Channel channel;
	 
    public List<AbstractElement> parse(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            List<AbstractElement> parsed = parseChannelResponse(parser);
            // a response whose status is not "ok" yields no elements
            if (parsed != null) {
                // Merging happens only after parseChannelResponse returns, so an exception part
                // way through adds nothing from this stream.
                elements.addAll(parsed);
            }
        } catch (XmlPullParserException e) {
            setError(e);
        } catch (IOException e) {
        	setError(e);
        } finally {
            try {
                // The stream is closed on every path, including after an error; a failure to close
                // is only logged.
                inputStream.close();
            } catch (IOException e) {
            	log.logException(e);
            }
        }
        return elements;
    }

    private List<AbstractElement> parseChannelResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<AbstractElement> list = new ArrayList<AbstractElement>();
        parser.require(START_TAG, null, "response");
        if ("ok".equals(parser.getAttributeValue(null, "status"))) {
            ok = true;
            while (parser.next() != END_TAG) {
                if (parser.getEventType() != START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("channel")) {
                	list.addAll(parseRootChannel(parser));
                } else {
                   skipElement(parser);
                }
            }
        }
        else {
        	list = null;
        }
        
        return list;
    }
    
    
    private List<AbstractElement> parseRootChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
    	List<AbstractElement> list = new ArrayList<AbstractElement>();
    	// Set once per root channel before any child is built, so the root channel and everything
    	// under it share one timestamp.
    	timestamp = System.currentTimeMillis();
    	
        parser.require(START_TAG, null, "channel");
        channel = Channel.fromXmlWithSlug(parser, "@@@ROOT_CHANNEL_PARENT_NAME@@@",
        							source, context, timestamp, parentName);
        
        channel.sortOrder = -1;
        channel.persist();
        
        // Unlike parseChannel, this loop has no metadata branch, so a metadata child of the root
        // channel is skipped.
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("channel")) {
            	list.addAll(parseChannel(parser));
            } else if (name.equals("document")) {
            	list.add(parseDocument(parser));
            } else if (name.equals("episode")) {
            	list.add(parseEpisode(parser));
            }
            else {
            	skipElement(parser);
            }
        }
        
        return list;
    }

	public Channel getChannel() {
		return channel;
	}
    
    public List<AbstractElement> getElements() {
    	return elements;
    }
}
