/*
 * Parses a content-updates XML reply with a pull parser into a revision id and the set of updated
 * channel slugs. parse checks the response envelope and requires the next tag to be updates. It
 * then scans to the end of the document for channel elements. The set is created on the first
 * channel, and parse puts an empty set in its place when no channel appears.
 */
package com.zenveria.android.net.response;

import com.zenveria.android.utils.JsonXmlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentUpdatesResponse {

    private String revisionId;
    private Set<String> updatedChannels;

    public static ContentUpdatesResponse parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser xpp = JsonXmlHelper.newParser(in, "UTF-8", false);
        xpp.nextTag();
        JsonXmlHelper.checkResponse(xpp);
        xpp.nextTag();
        // Throws XmlPullParserException if the tag after the envelope is not an updates start tag.
        xpp.require(XmlPullParser.START_TAG, null, "updates");
        String revisionId = xpp.getAttributeValue(null, "revisionId");
        ContentUpdatesResponse resp = new ContentUpdatesResponse();
        resp.revisionId = revisionId;
        // The scan begins at the updates start tag and picks up channel elements at any depth
        // until the end of the document. Duplicate slugs collapse into one entry of the set.
        for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
            if (eventType == XmlPullParser.START_TAG && "channel".equals(xpp.getName())) {
                String channelSlug = xpp.getAttributeValue(null, "slug");
                resp.addUpdatedChannel(channelSlug);
            }
        }
        if (resp.updatedChannels == null) {
            // Collections.emptySet is immutable, so a response with no channels returns a set that
            // rejects additions.
            resp.updatedChannels = Collections.emptySet();
        }
        return resp;
    }

    private void addUpdatedChannel(String channelSlug) {
        if (updatedChannels == null) {
            updatedChannels = new HashSet<String>();
        }
        updatedChannels.add(channelSlug);
    }

    public String getRevisionId() {
        return revisionId;
    }

    public Set<String> getUpdatedChannels() {
        return updatedChannels;
    }

    @Override
    public String toString() {
        return "ContentUpdatesResponse[revisionId=" + revisionId + ",updatedChannels=" + updatedChannels + "]";
    }
}
