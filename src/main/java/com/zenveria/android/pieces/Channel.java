/*
 * Represents a channel node built either from a database cursor row or from the attributes of the
 * current XML start tag, and saved back through the app database in persist. Both factories
 * normalise the same three hints: viewHint becomes item or channel, viewHintType is read only for
 * item hints and is otherwise unknown, and listViewHint becomes none, visualFlow or list. The type
 * queries report a channel that is neither container, leaf nor playable, and getChannelId builds
 * its key from slug, content source and app context.
 */
package com.zenveria.android.pieces;

import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.utils.AppUtils;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class Channel extends AbstractElement {

    /**
     * Stays -1 until a factory or caller sets it, so -1 marks a count that was never loaded.
     */
    private int count = -1;
    private boolean autoStart = false;
    private String viewHint;
    public int sortOrder;
    private String viewHintType;
    private String listViewHint;

    /**
     * Starts with the same defaults the factories fall back to, so a channel built directly
     * behaves like one with no hint attributes.
     */
    public Channel(String slug, String contentsource, String parentSlug) {
        super(slug, contentsource, parentSlug);
    
        // default viewHint
        viewHint = "channel";
        viewHintType = "unknown";
        listViewHint = "list";
        // default sortOrder
        sortOrder = 0;
        // default autoStart
        this.autoStart = false;
    }

    /**
     * Reads one row by column name, so the caller must first position the cursor on a row holding
     * every named column. Some columns land in differently named fields: imageurl goes to
     * description, versionhash to contentType and createdAt to position.
     */
    public static Channel fromCursor(Cursor c) {
        String slug = c.getString(c.getColumnIndex("slug"));
        String contentsource = c.getString(c.getColumnIndex("contentsource"));
        String parentSlug = c.getString(c.getColumnIndex("parentslug"));
        Channel h = new Channel(slug, contentsource, parentSlug);
        h.title = c.getString(c.getColumnIndex("name"));
        h.subtitle = c.getString(c.getColumnIndex("description"));
        h.setCount(c.getInt(c.getColumnIndex("count")));
        h.description = c.getString(c.getColumnIndex("imageurl"));
        h.sortOrder = c.getInt(c.getColumnIndex("sortorder"));
        h.setAppContext(c.getString(c.getColumnIndex("user")));
        h.timestamp = c.getLong(c.getColumnIndex("updatetime"));
        h.contentType = c.getString(c.getColumnIndex("versionhash"));
        h.position = c.getLong(c.getColumnIndex("createdAt"));
        // The column stores autoStart as an integer, and only the value 1 counts as true.
        h.autoStart = (1 == c.getInt(c.getColumnIndex("autoStart")));
        
        // Matching ignores case, so ITEM is stored as item; any other value, including null, gives
        // channel.
        String viewHint = c.getString(c.getColumnIndex("viewHint"));
        if ("item".equalsIgnoreCase(viewHint)) {
            h.setViewHint("item");
        } else {
            // default is channel
            h.setViewHint("channel");
        }

        // Reset first so that a channel hint or an unrecognised type ends as unknown, e.g.
        // viewHint item with viewHintType mp3 stays unknown.
        h.setViewHintType("unknown");
        if (h.getViewHint() == "item") {
            // Only for when viewHint is item.
            String viewHintType = c.getString(c.getColumnIndex("viewHintType"));
            if ("audio".equalsIgnoreCase(viewHintType)) {
                h.setViewHintType("audio");
            } else if ("video".equalsIgnoreCase(viewHintType)) {
                h.setViewHintType("video");
            } else if ("html".equalsIgnoreCase(viewHintType)) {
            	h.setViewHintType("html");
            } else if ("pdf".equalsIgnoreCase(viewHintType)) {
            	h.setViewHintType("pdf");
            }
        } 
        
        // Values are stored in canonical spelling, so VISUALFLOW becomes visualFlow; anything
        // else, including null, becomes list.
        String listViewHint = c.getString(c.getColumnIndex("listViewHint"));
        if ("none".equalsIgnoreCase(listViewHint)) {
        	h.setListViewHint("none");
        } else if ("visualFlow".equalsIgnoreCase(listViewHint)) {
        	h.setListViewHint("visualFlow");
        } else {
        	// default is list
        	h.setListViewHint("list");
        }
             
        return h;
    }

    /**
     * Delegates with a null slug, so the slug is taken from the tag's slug attribute.
     */
    public static Channel fromXml(XmlPullParser xml, String parentSlug, String sourceUrl,
            String appUserId, long timestamp) {
        return fromXmlWithSlug(xml, parentSlug, sourceUrl, appUserId, timestamp, null);
    }

    /**
     * Only reads attributes of the parser's current start tag and never advances the parser, so
     * the caller decides where the element ends. A non-null slug overrides the slug attribute.
     */
    public static Channel fromXmlWithSlug(XmlPullParser xml, String parentSlug, String sourceUrl,
            String appUser, long timestamp, String slug) {
        if (slug == null) {
            slug = xml.getAttributeValue(null, "slug");
        }
        Channel h = new Channel(slug, sourceUrl, parentSlug);

        h.description = xml.getAttributeValue(null, "imageUrlAlt1");
        if (TextUtils.isEmpty(h.description)) { // fall back to imageUrl
            h.description = xml.getAttributeValue(null, "imageUrl");
        }
        // With a null appUser the app context is left untouched.
        if (appUser != null) {
            h.setAppContext(appUser);
        }
        String countStr = xml.getAttributeValue(null, "count");
        
        // A present count wins and is parsed directly, so a non-numeric value throws
        // NumberFormatException; otherwise the three per-kind counts are summed with 0 for missing
        // ones, e.g. channelCount 2, episodeCount 5 and no documentCount give 7.
        if (!TextUtils.isEmpty(countStr)) {
        	h.setCount(Integer.parseInt(countStr));
        } else {
            // No count: sum channelCount, episodeCount and documentCount
            int channelCount = AppUtils.parseIntOrDefault(xml.getAttributeValue(null, "channelCount"), 0);
            int episodeCount = AppUtils.parseIntOrDefault(xml.getAttributeValue(null, "episodeCount"), 0);
            int docCount = AppUtils.parseIntOrDefault(xml.getAttributeValue(null, "documentCount"), 0);
            h.setCount(channelCount + episodeCount + docCount);
        }
        
        h.timestamp = timestamp;
        h.contentType = xml.getAttributeValue(null, "versionHash");
        h.position = AppUtils.parseRfc3339(xml.getAttributeValue(null, "created"));
        // Only a case-insensitive true turns autoStart on; a missing attribute leaves it false.
        h.autoStart =  "true".equalsIgnoreCase(xml.getAttributeValue(null, "autoStart"));
        String viewHintStr = xml.getAttributeValue(null, "viewHint");
        if ("item".equalsIgnoreCase(viewHintStr)) {
            h.setViewHint("item");
        } else {
            h.setViewHint("channel");
        }

        h.setViewHintType("unknown");
        // viewHintType only applies when viewHint is item
        if (h.getViewHint() == "item") {
            String viewHintTypeStr = xml.getAttributeValue(null, "viewHintType");
            if ("audio".equalsIgnoreCase(viewHintTypeStr)) {
                h.setViewHintType("audio");
            } else if ("video".equalsIgnoreCase(viewHintTypeStr)) {
                h.setViewHintType("video");
            } else if ("html".equalsIgnoreCase(viewHintTypeStr)) {
            	h.setViewHintType("html");
            } else if ("pdf".equalsIgnoreCase(viewHintTypeStr)) {
            	h.setViewHintType("pdf");
            }
        }
        
        String listViewHintStr = xml.getAttributeValue(null, "listViewHint");
        if ("none".equalsIgnoreCase(listViewHintStr)) {
        	h.setListViewHint("none");
        } else if ("visualFlow".equalsIgnoreCase(listViewHintStr)) {
        	h.setListViewHint("visualFlow");
        } else {
        	h.setListViewHint("list");
        }
                
        return h;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setViewHint(String viewHint) {
    	this.viewHint = viewHint;
    }
    
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
    
    public boolean isAutoStart() { 
    	return this.autoStart;
    }
    
    public String getViewHint() {
    	return this.viewHint;
    }

    public void setViewHintType(String viewHintType) {
    	this.viewHintType = viewHintType;
    }
    
    public String getViewHintType() {
    	return this.viewHintType;
    }
    
    public void setListViewHint(String listViewHint) {
    	this.listViewHint = listViewHint;
    }
    
    public String getListViewHint() {
    	return this.listViewHint;
    }
    
    @Override
    public boolean isChannel() {
        return true;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    public int getCount() {
        return count;
    }

    public ChannelId getChannelId() {
        return ChannelId.ofSlugs(slug, contentSource, getAppContext());
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(100);
        sb.append("Channel(title=").append(title).append("; slug=").append(slug)
                .append(";contentsource=").append(contentSource)
                .append("; user=").append(getAppContext())
                .append("; parentSlug=").append(parentSlug)
                .append(')');
        return sb.toString();
    }

    @Override
    public boolean isCached() {
        return false;
    }
    
	@Override
    public void persist() {
		// The whole record is handed to the app database's channel save.
		Zenveria.getDatabase().saveChannelRecord(this);
    }

}
