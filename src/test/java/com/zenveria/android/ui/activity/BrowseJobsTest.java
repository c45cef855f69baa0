/*
 * Runs the browsing features of the app against the DEMO source of the stub server, from a fresh
 * start to the screens they lead to. The tests call activity handlers directly, build menus and
 * menu items by hand, and wait with settle, then read what is shown through adapters, view texts,
 * toasts and started Intents. The helpers find rows by title through titles(), so a missing title
 * yields position -1 rather than an immediate failure. Some tests change server content or stored
 * preferences midway to check how the app reacts to a later sync or a later launch.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ElementCounts;
import com.zenveria.android.model.ItemKey;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.dialog.TermsOfUseDialog;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.ui.fragment.GridModeFragment;
import com.zenveria.android.ui.useritem.model.BaseItem;
import com.zenveria.android.ui.useritem.model.MediaItem;
import com.zenveria.android.video.escomedytv.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browse, filter, search and collections from the app's start against the DEMO source.
 */
public class BrowseJobsTest extends AppTestCase {

    @Test
    public void browseFoldersItemsAndSync() throws Exception {
        // startBrowsing also accepts the terms dialog, which the first start shows.
        ChannelActivity root = startBrowsing();
        assertEquals(Arrays.asList("Videos", "Audio", "Documents"), titles(root));
        List<String> shown = texts(root.getWindow().getDecorView());
        // In the view tree, the text just before the "Videos" title is a number, the count shown
        // beside the folder; indexOf above zero guarantees there is a previous entry.
        assertTrue(shown.toString(), shown.indexOf("Videos") > 0 && shown.get(shown.indexOf("Videos") - 1).matches("\\d+"));
        // The fragment class follows the stored browse model: grid model with GridModeFragment,
        // otherwise another fragment.
        assertEquals(Zenveria.getInstance().getStorageManager().getBrowseModel() == BrowseModel.GRID,
                root.browsingFragment instanceof GridModeFragment);

        // open taps the row with that title and waits until the child channel has items.
        ChannelActivity videos = open(root, "Videos");
        assertEquals("demo-videos", videos.slug);
        assertEquals(Arrays.asList("Welcome video", "Season pass video", "Series"), titles(videos));
        assertTrue(server.getRequests().toString().contains("GET images/icon-"));

        // These are the long-press entries, in this order, for the free welcome video.
        assertEquals(Arrays.asList("Play", "Download", "Add to collection", "Information", "Email link"),
                contextMenu(videos, "Welcome video"));
        // Context item 17 on that row starts EpisodeShowActivity with the item's slug.
        contextItem(videos, "Welcome video", 17);
        Intent info = settle(2000);
        assertEquals(EpisodeShowActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("demo-video-free", info.getStringExtra("slug"));

        // "Refresh channels" asks Content.Updates, which names the changed channel, and syncs it again
        server.setItemTitle("demo-video-free", "Welcome back");
        settle(3500); // a channel's sync result is reused for 3 s
        videos.onOptionsItemSelected(new RoboMenuItem(31));
        waitForTitle(videos, "Welcome back");
        // The updates request must come after the channel fetch in the log: the last
        // Content.Updates call comes before the last GetChannel call.
        assertTrue(server.getRequests().lastIndexOf("API Zenveria.Content.Updates")
                < server.getRequests().lastIndexOf("API Zenveria.Channels.GetChannel"));

        // pull-to-refresh syncs the channel again
        server.addItem("demo-videos", "<document slug=\"demo-doc-notes\" title=\"Release notes\" docType=\"html\""
                + " ppvModel=\"Free\" url=\"http://127.0.0.1/notes.html\"/>");
        // Waits past the reuse window again so the pull-to-refresh sync is not answered from the
        // previous result.
        settle(3500);
        videos.onRefresh();
        waitForTitle(videos, "Release notes");
    }

    @Test
    public void filterByMediaTypeAndStatusLabel() throws Exception {
        // One labeled document goes into Documents and one into the root, so label counts exist in
        // more than one channel.
        server.addItem("demo-docs", "<document slug=\"demo-doc-labeled\" title=\"Fresh notes\" docType=\"html\""
                + " ppvModel=\"Free\" status=\"New\" url=\"http://127.0.0.1/notes.html\"/>");
        server.addItem("__root__", "<document slug=\"demo-root-labeled\" title=\"Root notes\" docType=\"html\""
                + " ppvModel=\"Free\" status=\"New\" url=\"http://127.0.0.1/notes.html\"/>");
        ChannelActivity docs = open(startBrowsing(), "Documents");
        assertTrue(titles(docs).containsAll(Arrays.asList("User guide", "Fresh notes", "Letter")));
        assertEquals("Filter", menuTitle(docs, 9));
        // The label counts are snapshotted before the filter dialog opens, to prove later that
        // offering filters left them unchanged.
        ElementCounts counts = docs.getChannelsTreeModel().getRoot().getData().getCounts();
        String labelCounts = counts.getCountsByStatusLabelJson();

        // Every type and label starts allowed, so clicking the PDF and New rows turns both off.
        ListView rows = showFilter(docs);
        clickRow(rows, "PDF");
        clickRow(rows, "New");
        saveFilter(docs);
        // After saving, User guide and Fresh notes are hidden while Letter remains, and the menu
        // title shows the active filter.
        assertFalse(titles(docs).contains("User guide"));
        assertFalse(titles(docs).contains("Fresh notes"));
        assertTrue(titles(docs).contains("Letter"));
        assertEquals("Filter ON", menuTitle(docs, 9));

        // Clicking the same two rows again re-allows them, which restores all three titles and the
        // plain "Filter" title.
        rows = showFilter(docs);
        clickRow(rows, "PDF");
        clickRow(rows, "New");
        saveFilter(docs);
        assertTrue(titles(docs).containsAll(Arrays.asList("User guide", "Fresh notes", "Letter")));
        assertEquals("Filter", menuTitle(docs, 9));
        assertEquals(labelCounts, counts.getCountsByStatusLabelJson()); // the offered filters are counted on a copy
    }

    @Test
    public void searchLocalTree() throws Exception {
        ChannelActivity root = startBrowsing();
        // Options item 28 opens the local search screen.
        root.onOptionsItemSelected(new RoboMenuItem(28));
        SearchMediaActivity search = (SearchMediaActivity) launch(settle(2000));
        settle(1500);

        // A one-letter query shows the hint and not the empty-results text.
        query(search, "w");
        assertTrue(search.findViewById(R.id.search_hint_textview).isShown());
        assertFalse(search.findViewById(R.id.empty_search_results_textview).isShown());

        query(search, "zzq");
        assertFalse(search.findViewById(R.id.search_hint_textview).isShown());
        assertTrue(texts(search.getWindow().getDecorView()).contains("No results for \"zzq\""));

        // Matching ignores case: "vid" finds the "Videos" folder and the "Welcome video" item.
        query(search, "vid");
        assertEquals(Arrays.asList("Videos"), titles(search.getFoldersAdapter()));
        assertTrue(titles(search.getItemsAdapter()).contains("Welcome video"));

        // The folders adapter is wrapped in a fresh ListView to serve as the AdapterView argument;
        // position 0 is the "Videos" folder.
        search.onItemClick(list(search, search.getFoldersAdapter()), null, 0, 0);
        Intent folder = settle(2000);
        assertEquals(ChannelActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("demo-videos", folder.getStringExtra("slug"));

        query(search, "about");
        // The row is found by title, and opening a document item starts an ACTION_VIEW Intent for
        // its file URL.
        search.onItemClick(list(search, search.getItemsAdapter()), null, titles(search.getItemsAdapter()).indexOf("About us"), 0);
        Intent opened = settle(2000);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/files/docs/about.html"));

        query(search, "guide");
        // The pager is moved to its page at index 1 before the context menu is built, so the
        // menu's row 0 is taken from that page.
        search.resultsPager.setCurrentItem(1);
        ContextMenu menu = new ContextMenuBuilder(search);
        search.onCreateContextMenu(menu, null, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        assertEquals("Locate in folders", menu.getItem(0).getTitle().toString());
        // Identifier 1 is the "Locate in folders" entry, which opens the folder that holds the
        // item.
        menu.performIdentifierAction(1, 0);
        Intent located = settle(2000);
        assertEquals("demo-docs", located.getStringExtra("slug"));
    }

    @Test
    public void collections() throws Exception {
        ChannelActivity root = startBrowsing();
        settle(500);
        assertNotNull(root.getNavigationFragment());

        // An empty name is refused with a toast and no collection is created.
        newCollection(root, "");
        assertEquals("Enter a collection name.", ShadowToast.getTextOfLatestToast());
        newCollection(root, "Watch later");
        newCollection(root, "Favourites");
        // "Favourites", though created second, is listed first.
        assertEquals("Favourites", Zenveria.getDatabase().listCollections().get(0).getName());
        assertEquals(View.GONE, root.findViewById(R.id.empty_collections_textview).getVisibility());
        ListView drawerList = (ListView) root.findViewById(R.id.listview);
        // The drawer list is measured and laid out explicitly so its rows exist as child views
        // before texts reads them.
        drawerList.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drawerList.layout(0, 0, 400, 800);
        // Each collection row shows its name followed by its item count, zero for both.
        assertEquals(Arrays.asList("Favourites", "0", "Watch later", "0"), texts(drawerList));

        ChannelActivity videos = open(root, "Videos");
        // Context item 35 on the video opens the collection chooser.
        contextItem(videos, "Welcome video", 35);
        ChooseCollectionActivity choose = (ChooseCollectionActivity) launch(settle(2000));
        settle(1000);
        ItemKey favourites = Zenveria.getDatabase().listCollections().get(0);
        // Passing the collection's key to onChannelsLoaded stands for picking it in the chooser.
        choose.onChannelsLoaded(favourites);
        settle(500);
        // The toast's text pieces are joined without separators: item title, message, collection
        // name.
        assertEquals("Welcome video" + "Item added to " + "Favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(choose.isFinishing());

        // The same call on the root opens the chosen collection.
        root.onChannelsLoaded(Zenveria.getDatabase().listCollections().get(0));
        MediaCollectionActivity collection = (MediaCollectionActivity) launch(settle(2000));
        settle(1500);
        assertEquals(Arrays.asList("Welcome video"), titles(collection.itemsAdapter));

        collection.onOptionsItemSelected(new RoboMenuItem(12));
        // The started Intent wraps the ACTION_SEND Intent in EXTRA_INTENT, the way
        // Intent.createChooser builds a chooser.
        Intent mail = shadowOf(app()).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Welcome video"));

        // Both context items act on row 0; after the second one the collection is empty.
        collection.onContextItemSelected(menuItem(21, 0));
        settle(1000);

        collection.onContextItemSelected(menuItem(26, 0));
        settle(1000);
        assertEquals(0, collection.itemsAdapter.getCount());

        // Options item 11 asks for confirmation; confirming deletes the collection, closes the
        // screen and leaves only "Watch later".
        collection.onOptionsItemSelected(new RoboMenuItem(11));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(300);
        assertTrue(collection.isFinishing());
        assertEquals(1, Zenveria.getDatabase().listCollections().size());
        assertEquals("Watch later", Zenveria.getDatabase().listCollections().get(0).getName());
    }

    @Test
    public void termsOfUseRememberedPerContextAndUrl() throws Exception {
        ChannelActivity root = (ChannelActivity) startApp();
        settle(1000);
        // The URL is captured now because acceptance is stored per URL and checked against it
        // later.
        String url = terms(root).getTermsOfUseUrl();
        AlertDialog dialog = (AlertDialog) terms(root).getDialog();
        // Declining the terms finishes the activity and records nothing, so the next launch shows
        // the dialog again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertTrue(root.isFinishing());

        ChannelActivity again = (ChannelActivity) launch(root.getIntent());
        settle(1000);
        acceptTerms(again);
        SettingsManager settings = Zenveria.getInstance().getStorageManager();
        // Acceptance is kept per source and user context and per exact URL: another user or a
        // changed URL counts as not accepted.
        assertTrue(settings.hasAcceptedTerms(ContextId.of("demo", "app_context_system"), url));
        assertFalse(settings.hasAcceptedTerms(ContextId.of("demo", "someone"), url));
        assertFalse(settings.hasAcceptedTerms(ContextId.of("demo", "app_context_system"), url + "?v=2"));

        ChannelActivity third = (ChannelActivity) launch(root.getIntent());
        settle(1000);
        // After acceptance, a third launch with the same Intent shows no terms dialog.
        assertNull(third.getSupportFragmentManager().findFragmentByTag("termsOfUseDialog"));
    }

    @Test
    public void updateDialogAtMostEvery48Hours() throws Exception {
        ChannelActivity root = startBrowsing();
        assertNull("1.0 is not above the app's 1.0", root.getSupportFragmentManager().findFragmentByTag("updateDialog"));

        DeviceSettings settings = root.deviceSettings;
        // A notify version above the app's makes applySettings show the update dialog.
        settings.setAndroidNotifyUpgradeVersion("1.0.1");
        root.applySettings(settings, true);
        settle(200);
        DialogFragment update = (DialogFragment) root.getSupportFragmentManager().findFragmentByTag("updateDialog");
        ((AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(500);

        // Declining records when the dialog was shown, so applying the same settings again shows
        // nothing.
        root.applySettings(settings, true);
        settle(200);
        assertNull(root.getSupportFragmentManager().findFragmentByTag("updateDialog"));

        // Backdating that time by 49 hours, 176400000 ms, puts it past the 48 hour limit; commit
        // writes it before the next call reads it.
        app().getSharedPreferences(Zenveria.getMcode() + "MobilePrefs", Context.MODE_PRIVATE).edit()
                .putLong("preferencesKeyUpdateDialogShown", System.currentTimeMillis() - 49 * 3600 * 1000L).commit();
        root.applySettings(settings, true);
        settle(200);
        assertNotNull(root.getSupportFragmentManager().findFragmentByTag("updateDialog"));
    }

    @Test
    public void mediaFilterAcceptsByTypeAndLabel() {
        // A filter that allows every media type starts unfiltered.
        MediaFilter filter = MediaFilter.allMediaTypes();
        assertTrue(filter.isUnfiltered());
        filter.setMediaTypeAllowed(MediaItemType.PDF, false);
        filter.setLabelAllowed("New", false);
        assertFalse(filter.isItemAllowed(item(MediaItemType.PDF, null)));
        // Labels compare without regard to case, so "new" is blocked by the disallowed "New".
        assertFalse(filter.isItemAllowed(item(MediaItemType.VIDEO, "new")));
        assertTrue(filter.isItemAllowed(item(MediaItemType.VIDEO, "Hot")));
        assertTrue(filter.allowsMediaTypes(Arrays.asList(MediaItemType.VIDEO)));
        // A label list containing the disallowed "New" is refused.
        assertFalse(filter.allowsLabels(Arrays.asList("[NONE]", "New")));

        SettingsManager settings = Zenveria.getInstance().getStorageManager();
        settings.saveMediaFilter(filter);
        // Saving stores the filter as JSON under "media-filter-json", and reading it back gives an
        // equal filter.
        assertEquals(filter, MediaFilter.fromJson(settings.getPreferences().getString("media-filter-json", null)));
    }

    // --- helpers

    static MediaItem item(MediaItemType type, String label) {
        MediaItem item = new MediaItem();
        item.setMediaItemType(type);
        // The label is given through setArtworkUrl; the filter checks above differ only in this
        // value.
        item.setArtworkUrl(label);
        return item;
    }

    /** Starts the app, which rests in the DEMO root, and accepts its terms of use. */
    ChannelActivity startBrowsing() throws Exception {
        ChannelActivity root = (ChannelActivity) startApp();
        // The wait gives the terms dialog time to appear before acceptTerms looks it up.
        settle(1000);
        acceptTerms(root);
        return root;
    }

    static ChannelActivity open(ChannelActivity channel, String title) throws Exception {
        // The position comes from the current titles; the row view is null, since the handler is
        // only given the position.
        channel.onItemClick(null, null, titles(channel).indexOf(title), 0);
        ChannelActivity child = (ChannelActivity) launch(settle(2000));
        // Polls up to 60 times at 100 ms for the child's items, then returns even if the list is
        // still empty.
        for (int i = 0; i < 60 && titles(child).isEmpty(); i++) {
            settle(100);
        }
        return child;
    }

    static void waitForTitle(ChannelActivity channel, String title) throws Exception {
        // Polls up to 100 times at 100 ms; if the title never appears, the assertion reports the
        // titles found.
        for (int i = 0; i < 100 && !titles(channel).contains(title); i++) {
            settle(100);
        }
        assertTrue(titles(channel) + " has " + title, titles(channel).contains(title));
    }

    static List<String> titles(ChannelActivity activity) {
        return titles(activity.itemsAdapter);
    }

    static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not BaseItem, such as plain strings, are shown through String.valueOf.
            titles.add(item instanceof BaseItem ? ((BaseItem) item).getTitle() : String.valueOf(item));
        }
        return titles;
    }

    static TermsOfUseDialog terms(ChannelActivity activity) {
        TermsOfUseDialog terms = (TermsOfUseDialog) activity.getSupportFragmentManager().findFragmentByTag("termsOfUseDialog");
        assertNotNull("terms of use shown", terms);
        return terms;
    }

    /** The terms page finishes loading in its WebView, then the user taps Accept. */
    static void acceptTerms(ChannelActivity activity) throws Exception {
        AlertDialog dialog = (AlertDialog) terms(activity).getDialog();
        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        // The page-finished callback is driven by hand through the shadow's client, with the URL
        // the dialog last loaded, before Accept is tapped.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }

    /** The titles of the item's long-press menu, as the activity builds it. */
    static List<String> contextMenu(ChannelActivity channel, String title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(channel);
        int position = titles(channel).indexOf(title);
        // A null view and the row's position as both position and id are all the handler reads
        // here.
        channel.onCreateContextMenu(menu, null, new AdapterView.AdapterContextMenuInfo(null, position, position));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    static MenuItem menuItem(int id, final int position) {
        // RoboMenuItem carries no menu info, so this subclass supplies an AdapterContextMenuInfo
        // with the row's position for the activity's context handlers.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    static void contextItem(ChannelActivity channel, String title, int id) {
        // A missing title gives position -1, which reaches the handler unchanged.
        channel.onContextItemSelected(menuItem(id, titles(channel).indexOf(title)));
    }

    static String menuTitle(ChannelActivity channel, int id) {
        Menu menu = new RoboMenu(channel);
        // The title is read after onPrepareOptionsMenu, which sets it according to the filter
        // state.
        channel.onPrepareOptionsMenu(menu);
        // findItem returns null, and the title read then fails, if the activity added no item with
        // that id.
        return menu.findItem(id).getTitle().toString();
    }

    ListView showFilter(ChannelActivity channel) throws Exception {
        channel.onOptionsItemSelected(new RoboMenuItem(9));
        settle(300);
        // The dialog is looked up by the fragment tag the activity gives it.
        DialogFragment filter = (DialogFragment) channel.getSupportFragmentManager().findFragmentByTag("zenveria:dialog:filter");
        return ((AlertDialog) filter.getDialog()).getListView();
    }

    static void clickRow(ListView rows, String title) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are compared by the text of their items, so a title must match exactly.
            if (title.equals(String.valueOf(adapter.getItem(i)))) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(adapter));
    }

    void saveFilter(ChannelActivity channel) throws Exception {
        DialogFragment filter = (DialogFragment) channel.getSupportFragmentManager().findFragmentByTag("zenveria:dialog:filter");
        ((AlertDialog) filter.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1500);
    }

    static ListView list(Context context, ListAdapter adapter) {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        return list;
    }

    static void query(SearchMediaActivity search, String text) throws Exception {
        // Setting the text starts the search; the wait lets its results reach the adapters.
        search.searchText.setText(text);
        settle(500);
    }

    void newCollection(ChannelActivity root, String name) throws Exception {
        root.onOptionsItemSelected(new RoboMenuItem(36));
        settle(300);
        DialogFragment dialog = (DialogFragment) root.getSupportFragmentManager().findFragmentByTag("fragment_new_collection");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The name field is found by walking the dialog's view tree, since it is looked up without
        // an id.
        EditText input = findEditText(alert.getWindow().getDecorView());
        input.setText(name);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(800);
    }

    /**
     * A depth-first search that returns the first EditText found, or null if the tree has none.
     */
    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
