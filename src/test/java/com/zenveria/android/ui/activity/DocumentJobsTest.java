/*
 * Drives the app under Robolectric from its start screen and checks how it opens each kind of
 * document item. Images open in a zoom viewer that pages to neighbouring items. Slide decks show
 * thumbnails, have a go-to-page dialog and report page views. Zipped interactive content is served
 * to a WebView through intercepted requests. Other items are handed off as view intents, and a
 * portal source's page links open items and folders. Each test taps a cell by title, reads the
 * intent that `settle` returns, then polls conditions while `runServices` advances the app until a
 * 15 second deadline.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.video.escomedytv.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents, images, interactive content and the web-portal source, run from the app's start. */
public class DocumentJobsTest extends AppTestCase {

    /** A device with its SD card mounted, and no download service left from an earlier test's process. */
    @Test
    public void imageOpensInTheZoomViewerWithItsWatermarkAndSwipesToTheNeighbours() throws Exception {
        // The cast requires the app's first screen to be a channel; `open` taps the Documents cell
        // and launches the channel it starts.
        ChannelActivity docs = open((ChannelActivity) startApp(), "Documents");
        Intent intent = tap(docs, "Poster");
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        final ImageViewActivity viewer = (ImageViewActivity) launch(intent);
        // The bitmap loads in the background, so the test polls before it looks for the watermark
        // among the texts of the decor view.
        await(() -> viewer.getLoadedBitmap() != null);
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("Shown to Default"));

        // Paging moves to the channel's next item: from the poster (demo-doc-image) to
        // demo-doc-photo, and back again below.
        viewer.goToNextPage();
        assertEquals("demo-doc-photo", viewer.itemId.getItemSlug());
        // The photo is fully loaded before the viewer is paged back, so the next step starts from
        // a settled viewer.
        await(() -> viewer.getLoadedBitmap() != null);
        viewer.goToPreviousPage();
        assertEquals("demo-doc-image", viewer.itemId.getItemSlug());

        // The neighbour before the poster is no image: it is opened by its own viewer and this one closes.
        viewer.goToPreviousPage();
        // The intent for the other viewer may come late, so `settle` gets up to 3 s; the image
        // viewer then finishes itself.
        assertEquals(MmpmViewerActivity.class.getName(), settle(3000).getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void slideDeckShowsItsPagesAndThumbnailsGoesToAPageSharesAndReportsPageViews() throws Exception {
        // `openDeck` returns only once all three page paths and the thumbnail adapter exist, so
        // the counts below are final.
        final MmpmViewerActivity viewer = openDeck();
        assertEquals(3, viewer.thumbnailAdapter.getCount());
        assertEquals(viewer.thumbnailAdapter, viewer.pagesListView.getAdapter());
        assertTrue(texts(viewer.getWindow().getDecorView()).containsAll(Arrays.asList("1", "/3", "Slide deck")));

        // `pageState` is zero-based: typing "3" selects page index 2, while the screen still shows
        // the one-based "3".
        goToPage(viewer, "3");
        assertEquals(2, viewer.pageState.getPage());
        // `currentPageIndex` follows `pageState` asynchronously, so it is polled rather than
        // asserted at once.
        await(() -> viewer.currentPageIndex == 2);
        assertTrue(texts(viewer.getWindow().getDecorView()).contains("3"));
        // The page view reaches the server in the background; `pageView` returns null until a
        // matching view action was posted.
        await(() -> pageView("3") != null);
        assertEquals("3", pageView("3").get("numberOfPages"));

        viewer.onOptionsItemSelected(new RoboMenuItem(17));
        // `getNextStartedActivity` takes the intent off the queue. The chooser wraps the share
        // intent in EXTRA_INTENT, whose subject is the deck's title.
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Slide deck", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void goToPageLeavesThePageForAnEmptyOrOutOfRangeNumber() throws Exception {
        MmpmViewerActivity viewer = openDeck();
        // Page index 1 is set first, so each refused input must leave index 1 rather than index 0.
        goToPage(viewer, "2");
        // Each input is refused for its own reason: "" has no number, "0" is below the first page,
        // and "4" is past the three pages.
        for (String typed : new String[] {"", "0", "4"}) {
            goToPage(viewer, typed);
            // The typed text is the assertion message, so a failure names the input that moved the
            // page.
            assertEquals(typed, 1, viewer.pageState.getPage());
        }
    }

    @Test
    public void interactiveTourDownloadsAndItsWebViewReadsThePagesOutOfTheZip() throws Exception {
        ChannelActivity docs = open((ChannelActivity) startApp(), "Documents");
        final InteractiveViewerActivity viewer = (InteractiveViewerActivity) launch(tap(docs, "Interactive tour"));
        final WebView web = viewer.viewerFragment.getWebView();
        // The viewer loads its start URL only after the zip is downloaded, so the test waits for
        // the shadow to record a loaded URL.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String start = shadowOf(web).getLastLoadedUrl();
        assertEquals("mfly://data/embed/demo-doc-zip/", start);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Pages are served from the zip by the client's request interception, not fetched over the
        // network; the start page comes back as HTML.
        WebResourceResponse page = client.shouldInterceptRequest(web, start);
        assertEquals("text/html", page.getMimeType());
        assertTrue(read(page.getData()).contains("<h1>Interactive tour</h1><a href=\"mfly://control/done\">"));

        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "mfly://control/done"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void youTubeWebAndExcelItemsAreHandedToOtherApps() throws Exception {
        ChannelActivity docs = open((ChannelActivity) startApp(), "Documents");
        Intent youtube = tap(docs, "Trailer on YouTube");
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("vnd.youtube:zenveria001", youtube.getDataString());
        Intent web = tap(docs, "About us");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.getApiBase().replaceAll("/api/.*", "") + "/files/docs/about.html", web.getDataString());

        // An Excel workbook with no page rendition is downloaded first, then opened from the file.
        Intent excel = tap(docs, "Price list");
        // `tap` gives up after 2 s and returns null. When the download takes longer, `settle`
        // waits up to 15 s more for the view intent.
        if (excel == null) {
            excel = settle(15000);
        }
        assertEquals(Intent.ACTION_VIEW, excel.getAction());
        assertEquals("application/vnd.ms-excel", excel.getType());
        assertEquals("file", excel.getData().getScheme());
    }

    @Test
    public void unsupportedTypesAndDocumentsWithoutPagesAreRefused() throws Exception {
        ChannelActivity docs = open((ChannelActivity) startApp(), "Documents");
        // A refused item starts no activity, so `tap` returns null; the toast text tells the two
        // refusals apart.
        assertNull(tap(docs, "Keynote talk"));
        assertEquals(app().getString(R.string.cant_open_type), ShadowToast.getTextOfLatestToast());
        assertNull(tap(docs, "User guide"));
        assertEquals(app().getString(R.string.cant_open_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void portalPageLinksOpenTheSourcesChannelAndItem() throws Exception {
        // The PORTAL source starts on an interactive viewer instead of a channel, loading the
        // portal index from the same host as the API.
        BaseInteractiveViewerActivity portal = (BaseInteractiveViewerActivity) startApp("PORTAL");
        WebView web = portal.viewerFragment.getWebView();
        assertEquals(server.getApiBase().replaceAll("/api/.*", "") + "/files/portal/index.html",
                shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The start syncs the source, as the channel screen would; then the page's links open its item and channel.
        await(() -> Zenveria.getDatabase().findDocument(ItemId.ofSlugs("portal-page", "portal", "app_context_system")) != null);
        // The client returns true for every mfly link, found or not, so the WebView never tries to
        // load one itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "mfly://item/portal-page"));
        Intent item = settle(3000);
        assertEquals(Intent.ACTION_VIEW, item.getAction());
        assertTrue(item.getDataString().endsWith("/files/docs/about.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mfly://item/nowhere"));
        assertEquals("Sorry, item not found", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "mfly://folder/nowhere"));
        assertEquals("Sorry, folder not found", ShadowToast.getTextOfLatestToast());
        // An unknown folder only shows a toast; the portal closes only when a folder link actually
        // opens a channel.
        assertFalse(portal.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "mfly://folder/__root__"));
        Intent folder = settle(3000);
        assertEquals(ChannelActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("__root__", folder.getStringExtra("slug"));
        assertTrue(portal.isFinishing());
        final ChannelActivity channel = (ChannelActivity) launch(folder);
        // The channel's items load in the background; the root folder holds exactly one item.
        await(() -> channel.itemsAdapter.getCount() == 1);
        assertEquals("Portal news", channel.itemsAdapter.getItemAt(0).getTitle());
    }

    // ---- helpers

    private MmpmViewerActivity openDeck() throws Exception {
        // Opens the Documents channel and launches the viewer that the Slide deck cell starts.
        ChannelActivity docs = open((ChannelActivity) startApp(), "Documents");
        final MmpmViewerActivity viewer = (MmpmViewerActivity) launch(tap(docs, "Slide deck"));
        // The thumbnail adapter is checked along with the page count because the test reads it as
        // soon as this returns.
        await(() -> viewer.pagePaths.size() == 3 && viewer.thumbnailAdapter != null);
        return viewer;
    }

    /** Taps the page number, types into the go-to-page dialog and presses OK. */
    private static void goToPage(MmpmViewerActivity viewer, String typed) throws Exception {
        // The click only queues the dialog fragment; idling the main looper shows it, so
        // `findFragmentByTag` can find it.
        viewer.findViewById(R.id.page_number_select_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) viewer.getFragmentManager().findFragmentByTag("goToPage")).getDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second idle runs the page change that OK posts, before the caller reads `pageState`.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's record of the deck's page view of the given page, or null. */
    private Map<String, String> pageView(String page) {
        // Returns the first posted action that is a pdf view of demo-doc-mmpm for the given
        // one-based page.
        for (Map<String, String> action : server.getPostActions()) {
            if ("view".equals(action.get("action")) && "pdf".equals(action.get("type"))
                    && "demo-doc-mmpm".equals(action.get("slug")) && page.equals(action.get("page"))) {
                return action;
            }
        }
        return null;
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until the stream reports no more bytes, then decodes everything as
        // UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Taps the cell titled title once the channel shows it, as a user would, and returns the intent the app starts
     * (or null).
     */
    private static Intent tap(ChannelActivity channel, String title) throws Exception {
        // The channel fills its items in the background, so the lookup is retried every 100 ms for
        // up to 15 s before failing.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; idle(100)) {
            for (int i = 0; i < channel.itemsAdapter.getCount(); i++) {
                if (title.equals(channel.itemsAdapter.getItemAt(i).getTitle())) {
                    // Only the first cell with a matching title is clicked; null views are passed
                    // because only the position is read.
                    channel.onItemClick(null, null, i, 0);
                    return settle(2000);
                }
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static ChannelActivity open(ChannelActivity channel, String title) throws Exception {
        // Waits a second after launching so the new channel can begin loading before the caller
        // taps it.
        ChannelActivity next = (ChannelActivity) launch(tap(channel, title));
        idle(1000);
        return next;
    }

    /** Runs the main looper and the download service until the condition holds (at most 15 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each step and the deadline after it, so a condition that
        // is already true costs nothing. A condition that never comes true fails with "timed out"
        // instead of hanging.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            runServices(50);
        }
    }
}
