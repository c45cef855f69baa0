/*
 * Collects one SubscribedChannelInfo per notification element during a SAX parse, in document
 * order. Each entry holds the slug, the channel slug and the notification type.
 * getSubscribedChannels returns the handler's own list.
 */
package com.zenveria.android.net.response;

import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.pieces.DeviceSettings;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SubscribedChannelsHandler extends DefaultHandler {

    private final Collection<SubscribedChannelInfo> subscribedChannels = new ArrayList<SubscribedChannelInfo>();

    public Collection<SubscribedChannelInfo> getSubscribedChannels() {
        return subscribedChannels;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The response status is not checked. The type is EMAIL only for exactly "email", and any
        // other or missing type gives NONE.
        if ("notification".equals(localName)) {
            subscribedChannels.add(new SubscribedChannelInfo(
                    attributes.getValue("slug"),
                    attributes.getValue("channelSlug"),
                    "email".equals(attributes.getValue("type"))
                            ? DeviceSettings.NotificationType.EMAIL
                            : DeviceSettings.NotificationType.NONE));
        }
    }

}
