package com.zenveria.android.pieces;

import android.util.Xml;

import com.zenveria.android.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the pieces carry for every job: the download status codes kept in the episodemedia table, and the
 * purchase gate (access state) of an episode as the backend's XML gives it, and its dates.
 */
@RunWith(RobolectricTestRunner.class)
public class PieceRulesTest {

    @Test
    public void downloadStatusCodesReadBackAsTheSameStatus() {
        for (MediaEntry.DownloadStatus status : MediaEntry.DownloadStatus.values()) {
            assertEquals(status, MediaEntry.DownloadStatus.getByCode(status.code()));
        }
        // The stored codes are fixed: rows written by earlier versions keep their meaning.
        assertEquals(3, MediaEntry.DownloadStatus.SUCCEEDED.code());
        assertEquals(7, MediaEntry.DownloadStatus.NO_SPACE.code());
        assertEquals(MediaEntry.DownloadStatus.UNAUTHENTICATED, MediaEntry.DownloadStatus.getByCode(8));
        assertEquals(MediaEntry.DownloadStatus.UNKNOWN, MediaEntry.DownloadStatus.getByCode(99));
        assertEquals(MediaEntry.DownloadStatus.UNKNOWN, MediaEntry.DownloadStatus.getByCode(-1));
    }

    /** An episode of the DEMO source as Channels.GetChannel sends it, read for the given user. */
    private static Episode episode(String ppvModel, boolean purchased, String user) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader("<episode slug=\"ep\" title=\"Video\" mediaType=\"Video\" ppvModel=\"" + ppvModel
                + "\" isPurchased=\"" + purchased + "\" url=\"http://127.0.0.1/files/media/video.mp4\""
                + " published=\"2024-05-01T10:00:00.000Z\" created=\"2024-05-01T10:00:00.000Z\"/>"));
        xml.nextTag();
        return Episode.fromXml(xml, "demo-videos", "demo", user, 0L);
    }

    @Test
    public void accessStateFollowsPpvModelPurchaseAndUser() throws Exception {
        // Free, and no model at all, are open to everyone.
        assertEquals(0, episode("Free", false, "jdoe").getIndex());
        assertEquals(0, episode("free", false, null).getIndex());
        // A paid show or episode with a signed-in user: bought (1) or preview (2).
        assertEquals(1, episode("Show", true, "jdoe").getIndex());
        assertEquals(2, episode("Show", false, "jdoe").getIndex());
        assertEquals(1, episode("Episode", true, "jdoe").getIndex());
        assertEquals(2, episode("Episode", false, "jdoe").getIndex());
        // No user (the system context): any paid model must be purchased first (3).
        assertEquals(3, episode("Show", false, null).getIndex());
        assertEquals(3, episode("Episode", true, "app_context_system").getIndex());
        // Binding required, with or without a user (4).
        assertEquals(4, episode("BindingRequired", false, "jdoe").getIndex());
        assertEquals(4, episode("BindingRequired", true, null).getIndex());
    }

    @Test
    public void datesAreReadAndWrittenAsUtcOnADeviceOutsideUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // published="2024-05-01T10:00:00.000Z"
            assertEquals(1714557600000L, episode("Free", false, null).getDate());
            assertEquals("2024-05-01T10:00:00Z", AppUtils.formatIso8601(1714557600000L));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void purchaseAndBindingStatesBlockAccessAndDownload() throws Exception {
        Episode free = episode("Free", false, null);
        assertTrue(free.isAccessible());
        assertTrue(free.canDownloadAsset());
        Episode preview = episode("Show", false, "jdoe");
        assertTrue(preview.isAccessible());

        Episode mustPurchase = episode("Show", false, null);
        assertFalse(mustPurchase.isAccessible());
        assertFalse(mustPurchase.canDownloadAsset());
        Episode binding = episode("BindingRequired", true, "jdoe");
        assertFalse(binding.isAccessible());
        assertFalse(binding.canDownloadAsset());
    }
}
