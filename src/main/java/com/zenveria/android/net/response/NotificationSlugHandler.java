/*
 * Reads the slug attribute of notification elements during a SAX parse. getNotificationSlug
 * returns the last slug seen, or null if no notification element appeared.
 */
package com.zenveria.android.net.response;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class NotificationSlugHandler extends DefaultHandler {

    private String notificationSlug;

    public String getNotificationSlug() {
        return notificationSlug;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("notification".equals(localName)) {
            notificationSlug = attributes.getValue("slug");
        }
    }

}
