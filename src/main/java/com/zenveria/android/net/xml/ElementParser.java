/*
 * Holds the recursive-descent helpers shared by the pull-parser response readers. Each parseX
 * method requires the parser to sit on the start tag of its element, consumes the children it
 * knows, skips the rest through skipElement, and returns with the parser on the matching end tag,
 * so a caller's loop of next() until END_TAG resumes cleanly. Items are built with the naming
 * fields and timestamp kept here and are numbered from one shared sequence. Formats, media and
 * supporting items found inside documents and episodes go into side lists instead of being
 * returned.
 */
package com.zenveria.android.net.xml;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.ItemDetails;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.pieces.SupportingItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ElementParser {
	
	private static final Logger log = Logger.createNamed(ElementParser.class.getSimpleName());
	
    protected String parentName;
	protected String context;
    protected String source;
    protected long timestamp;
    /**
     * Incremented before each channel, document or episode is numbered and never reset, so sort
     * orders keep rising across every parse on the same instance.
     */
    private int sequence;
    private Exception error;
    private final List<DocumentFormat> formats = new ArrayList<DocumentFormat>();
    private final List<MediaMode> mediaItems = new ArrayList<MediaMode>();
    private final List<SupportingItem> supportingItems = new ArrayList<SupportingItem>();
	protected boolean ok;
	 
	 /**
	  * With no arguments, source is null and context is app_context_system; parentName stays null
	  * until setNames is called.
	  */
	 public ElementParser() {
		 this(null, "app_context_system");
	 }
	 
	 public ElementParser(String source, String context) {
		 this.context = context;
		 this.source = source;
	 }
	 
    /**
     * Parses a media item from the XML response
     */
    private void parseMedia(XmlPullParser parser, ItemId stub) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "media");
        
        MediaMode m = MediaMode.fromXml(parser, stub);
        mediaItems.add(m);
        
        // The next tag reached after MediaMode.fromXml must be the closing media tag, otherwise
        // require throws and the whole parse fails.
        parser.nextTag();
        parser.require(END_TAG, null, "media");
    }
    
    private void parseSupportingItem(XmlPullParser parser, String slug) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "supportingItem");
        
        SupportingItem i = SupportingItem.fromXml(parser, slug);
        supportingItems.add(i);
        
        parser.nextTag();
        parser.require(END_TAG, null, "supportingItem");
    }
    
    private DocumentFormat parseFormat(XmlPullParser parser, String assetId) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "format");
        
        DocumentFormat f = DocumentFormat.fromXml(parser, assetId);
        // Every parsed format is kept in formats whatever its type; the caller only inspects the
        // returned one for its type.
        formats.add(f);
        
        // advance to the END_TAG for the <format> element
        parser.nextTag();
        
        parser.require(END_TAG, null, "format");
        return f;
    }

    /**
     * We only look for a few sub elements, everything else is skipped
     */
    private ItemDetails parseMetadata(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "metadata");
        ItemDetails md = new ItemDetails();
        // The loop stops at the first END_TAG reached directly, which is the closing metadata tag,
        // because each child is consumed through its own end tag.
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
            	md.setName(parseTitle(parser));
            } else if (name.equals("description")) {
                md.setDescription(parseDescription(parser));
            } else if (name.equals("statusLabel")) {
                // The text of statusLabel goes to setUrl and the text of keywords goes to
                // setImageUrl.
                md.setUrl(parseStatusLabel(parser));
            }
            else if (name.equals("keywords")) {
            	md.setImageUrl(parseKeywords(parser));
            }
            else {
                skipElement(parser);
            }
        }
        
        return md;
    }

    private String parseTitle(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(START_TAG, null, "title");
        String title = readText(parser);
        parser.require(END_TAG, null, "title");
        return title;
    }

    private String parseDescription(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(START_TAG, null, "description");
        String description = readText(parser);
        parser.require(END_TAG, null, "description");
        return description;
    }
    
    private String parseStatusLabel(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(START_TAG, null, "statusLabel");
        String statusLabel = readText(parser);
        parser.require(END_TAG, null, "statusLabel");
        return statusLabel;
    }
    
    private String parseKeywords(XmlPullParser parser) throws XmlPullParserException, IOException {
    	parser.require(START_TAG, null, "keywords");
        String keywords = readText(parser);
        parser.require(END_TAG, null, "keywords");
        return keywords;
    }    

    /**
     * For <title>Intro</title>, next() yields TEXT, text becomes Intro and nextTag moves to
     * </title>. For <title/> or <title></title>, next() lands on the end tag already, and the
     * empty string is returned with the parser left there. A child element in place of text makes
     * the caller's require fail.
     */
    private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = "";
        if (parser.next() == TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        return text;
    }
    
    public Exception getError() {
        return error;
    }
    
    /**
     * Adds the channel first and then its descendants in document order, recursing for nested
     * channels, so the result is a pre-order flattening. With sequence at 0, the channel gets 1, a
     * child document gets 2, and a nested channel gets 3.
     */
    protected List<AbstractElement> parseChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<AbstractElement> list = new ArrayList<AbstractElement>();
        
        parser.require(START_TAG, null, "channel");
        
    	Channel channel = Channel.fromXml(parser, parentName, source, context, timestamp);
    	channel.sortOrder = ++sequence;
    	list.add(channel);
    	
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
            } else if (name.equals("metadata")) {
            	ItemDetails md = parseMetadata(parser);
            	// Metadata updates the channel that is already in the list, so its position is
            	// unchanged.
            	channel.applyMetadata(md);
            }
            else {
            	skipElement(parser);
            }
        }
        
        return list;
    }
    
	protected void setError(Exception error) {
		// Subclasses call this instead of throwing, so a parse failure shows only through getError
		// and the log.
		this.error = error;
		log.logException(error);
	}
	
	/**
	 * Affects only items built afterwards; items already built keep the strings they were created
	 * with.
	 */
	public void setNames(String parentName, String context, String source) {
		this.parentName = parentName;
		this.context = context;
		this.source = source;
	}

    protected Document parseDocument(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(START_TAG, null, "document");
        Document doc = Document.fromXml(parser, parentName, source, context, timestamp);
        doc.setSortOrder(++sequence);
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("metadata")) {
            	ItemDetails md = parseMetadata(parser);
                doc.applyMetadata(md);
            } 
            else if (name.equals("format")) {
                // A YOUTUBE format switches the document to that type, while any other format
                // leaves the type that Document.fromXml gave it; either way the format is recorded
                // in formats with the document's slug.
                DocumentFormat df = parseFormat(parser, doc.slug); 
                if (df.getDocType() == DocumentType.YOUTUBE) {
                    doc.setDocumentType(DocumentType.YOUTUBE);
                }
            }
            
            else if (name.equals("media")) {
            	// Media is tied to the document through its item id, and supporting items through
            	// its slug.
            	parseMedia(parser, doc.getItemId());
            }
            
            else if (name.equals("supportingItem")) {
            	parseSupportingItem(parser, doc.slug);
            }
            else {
                skipElement(parser);
            }
        }
        
        return doc;
    }
    
    public boolean isOk() {
		return ok;
	}

	public long getTimestamp() {
		return timestamp;
	}
	

    protected Episode parseEpisode(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "episode");
        Episode episode = Episode.fromXml(parser, parentName, source, context, timestamp);
        episode.setSortOrder(++sequence);
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("metadata")) {
            	ItemDetails md = parseMetadata(parser);
            	episode.applyMetadata(md);
            } 
            
            else if (name.equals("format")) {
                DocumentFormat df = parseFormat(parser, episode.slug);
                if (df.getDocType() == DocumentType.YOUTUBE) {
                	episode.setDocumentType(DocumentType.YOUTUBE);
                }
            }
            
            else if (name.equals("media")) {
            	parseMedia(parser, episode.getItemId());
            }
            
            else if (name.equals("supportingItem")) {
            	parseSupportingItem(parser, episode.slug);
            }
            else {
                skipElement(parser); 
            }
        }
        
        return episode;
    }

	/**
	 * Returns the field itself, so the caller also sees formats added by later parsing on this
	 * instance.
	 */
	public List<DocumentFormat> getFormats() {
		return formats;
	}

    /**
     * Requires a start tag, then counts depth until it returns to zero, leaving the parser on the
     * matching end tag. For <a><b/></a>: the count starts at 1, <b> raises it to 2, </b> drops it
     * to 1, and </a> drops it to 0, ending the loop. Text events do not change the count.
     */
    protected void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
    	if(parser.getEventType() != START_TAG) {
    		throw new IllegalStateException();
    	}
    	
    	int depth = 1;
        while (depth != 0) {
        	switch(parser.next()) {
        	case END_TAG:
        		depth--;
        		break;
        	case START_TAG:
        		depth++;
        		break;
        	}
        }
	}

	public List<SupportingItem> getSupportingItems() {
		return supportingItems;
	}

	public List<MediaMode> getMediaItems() {
		return mediaItems;
	}

}
