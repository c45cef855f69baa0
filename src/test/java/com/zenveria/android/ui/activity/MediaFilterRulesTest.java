/*
 * Checks which items ChannelActivity.filterItems keeps for a MediaFilter. Items are built by
 * parsing one-tag episode XML into MediaItems, and folders are CollectionItems given a position.
 * The first test disables audio and the "New" label, saves the filter, round-trips it through
 * JSON, and expects only the non-empty folder and the plain video to remain, in input order. The
 * second expects the default stored filter to hand back the caller's own list, and a shared EMPTY
 * section for an empty list.
 */
package com.zenveria.android.ui.activity;

import android.util.Xml;

import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.CollectionItem;
import com.zenveria.android.ui.useritem.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Which items a channel shows under the user's filter: ChannelActivity.filterItems with the filter
 * the FilterDialogFragment saves through SettingsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFilterRulesTest {

    /**
     * The tag is built by string concatenation, so the arguments must not contain double quotes,
     * and a null status leaves the status attribute out. nextTag moves the parser onto the episode
     * start tag before Episode.fromXml reads it with the same fixed channel arguments for every
     * item.
     */
    private static MediaItem item(String slug, String mediaType, String status) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<episode slug=\"" + slug + "\" title=\"" + slug + "\" mediaType=\"" + mediaType
                + "\" ppvModel=\"Free\"" + (status != null ? " status=\"" + status + "\"" : "") + "/>"));
        xml.nextTag();
        return MediaItem.fromElement(Episode.fromXml(xml, "demo-videos", "demo", null, 0L));
    }

    /**
     * The count goes into the position. The first test expects a folder built with 0 to be dropped
     * and one built with 4 to be kept.
     */
    private static CollectionItem folder(int count) {
        CollectionItem folder = new CollectionItem();
        folder.setPosition(count);
        return folder;
    }

    @Test
    public void filterDropsOtherTypesLabelsAndEmptyFolders() throws Exception {
        MediaFilter filter = MediaFilter.allMediaTypes();
        filter.setMediaTypeAllowed(MediaItemType.AUDIO, false);
        filter.setLabelAllowed("New", false);
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).saveMediaFilter(filter);
        // What ChannelActivity reads back is the stored JSON form of the same filter.
        MediaFilter stored = MediaFilter.fromJson(filter.toJson());
        // Equality after the round trip lets the rest of the test use the stored copy in place of
        // the saved filter.
        assertEquals(filter, stored);

        CollectionItem full = folder(4);
        MediaItem plainVideo = item("plain", "Video", null);
        List<BaseItem> items = Arrays.<BaseItem>asList(folder(0), full, item("new-video", "Video", "new"), plainVideo,
                item("podcast", "Audio", null));

        ChannelSection section = ChannelActivity.filterItems(items, stored);

        assertEquals(Arrays.<BaseItem>asList(full, plainVideo), section.getItems());
        assertEquals(3, section.getCount());
    }

    @Test
    public void unfilteredListIsShownWhole() throws Exception {
        MediaFilter filter = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getMediaFilter();
        assertTrue(filter.isUnfiltered());
        List<BaseItem> items = Arrays.<BaseItem>asList(folder(0), item("podcast", "Audio", "New"));

        ChannelSection section = ChannelActivity.filterItems(items, filter);

        // assertSame requires the caller's own list object, not a copy, when the filter is
        // unfiltered.
        assertSame(items, section.getItems());
        assertEquals(0, section.getCount());
        assertSame(ChannelSection.EMPTY, ChannelActivity.filterItems(Arrays.<BaseItem>asList(), filter));
    }
}
