/*
 * Drives the app's start-up paths under Robolectric against the test server that the base class
 * holds, checking which screen opens, its intent extras and the static state in Zenveria. Each
 * test configures the server and device settings per company code before it starts the app or
 * fires the launcher intent. It then drives dialogs, menu items and broadcasts the way a user or
 * the system would. Dialog and toast checks go through await, which idles the main looper in 50 ms
 * steps until a condition yields a value. plusCell and openCodeDialog build on await to find and
 * tap the root's "+" cell.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, company code, offline and exit, from the launcher against the backend stand-in. */
public class StartJobsTest extends AppTestCase {

    /** Token, content source and bound users decide the first screen: bindings, then one user, then several. */
    @Test
    public void startChoosesTheFirstScreenByTheBoundUsers() throws Exception {
        // The first start of PINCO lands on the bindings screen. The two request names prove that
        // both the token call and the add-source call reached the server.
        Activity first = startApp("PINCO");
        assertTrue(first instanceof ContentSourcesBindingsActivity);
        assertTrue(texts(first.getWindow().getDecorView()).contains("Welcome to Pin Co"));
        assertTrue(server.getRequests().contains("API Zenveria.Authentication.GetToken"));
        assertTrue(server.getRequests().contains("API Zenveria.ContentSources.AddContentSource"));

        // Binding a user between starts changes the branch. With exactly one bound user, account
        // choice is skipped and that user's name arrives in activeusername.
        Zenveria.getConnectionHelper().bindUser("pinco", "anna", "anna-pass", "1111");
        Activity one = startApp();
        assertTrue(one instanceof ChannelActivity);
        assertEquals("anna", one.getIntent().getStringExtra("activeusername"));

        // A second bound user makes the start ask for an account, listing both display names.
        Zenveria.getConnectionHelper().bindUser("pinco", "ben", "ben-pass", "2222");
        Activity several = startApp();
        assertTrue(several instanceof ChooseAccountActivity);
        assertTrue(texts(several.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Anna", "Ben")));
    }

    /** Once linked by association code, the next start opens the linked user's root, which loads. */
    @Test
    public void associationCodeLinkThenStartLoadsTheRoot() throws Exception {
        Activity bindings = startApp("LINKED");
        // Gives the bindings screen time to show its association code before the code is read.
        idle(2500);
        String code = ((android.widget.TextView) bindings.findViewById(com.zenveria.android.video.escomedytv.R.id.tv_associationcode)).getText().toString();
        // Links the code on the server side. The following idle lets the bindings screen notice
        // the link and finish.
        assertTrue(server.linkAssociationCode(code));
        idle(2500);
        assertTrue(bindings.isFinishing());

        ChannelActivity root = (ChannelActivity) startApp();
        assertEquals("viewer", root.getIntent().getStringExtra("activeusername"));
        // Polls for up to 50 × 100 ms = 5 s, stopping as soon as the root's adapter holds an item.
        for (int i = 0; i < 50 && root.itemsAdapter.getCount() == 0; i++) {
            idle(100);
        }
        assertEquals(java.util.Arrays.asList("Getting started"), BrowseJobsTest.titles(root));
    }

    /** On the splash the server asks for a code; empty is refused, unknown offers Try again, valid goes on. */
    @Test
    public void splashPromptAddsTheEnteredCompanyCode() throws Exception {
        // With promptForCustomSource set for DEMO, the splash asks for a code before going on.
        server.setDeviceSetting("DEMO", "promptForCustomSource", "yes");
        Activity splash = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        // The prompt may appear only after background work, so this polls until the newest dialog
        // is a showing McodeEntryDialog.
        McodeEntryDialog prompt = await(() -> ShadowDialog.getLatestDialog() instanceof McodeEntryDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (McodeEntryDialog) ShadowDialog.getLatestDialog() : null);
        // With the input empty, OK is disabled and Done on the keyboard leaves the prompt open.
        assertFalse(prompt.okButton.isEnabled());
        prompt.onEditorAction(prompt.input, EditorInfo.IME_ACTION_DONE, null);
        assertTrue(prompt.isShowing());

        prompt.input.setText("NOPE");
        prompt.okButton.performClick();
        // An unknown code raises an AlertDialog titled "No content provider". Pressing its
        // positive button must bring the prompt back.
        AlertDialog error = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("No content provider", shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> prompt.isShowing() ? prompt : null);

        prompt.input.setText("ACME");
        prompt.okButton.performClick();
        // The valid code leads to the bindings screen for the lower-cased source acme, and the
        // code as typed is kept in Zenveria.customMcode.
        Intent next = settle(10000);
        assertEquals(ContentSourcesBindingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acme", next.getStringExtra("contentsource"));
        assertTrue(splash.isFinishing());
        assertEquals("ACME", Zenveria.customMcode);
    }

    /**
     * At the root: with addContentSourceMethodAtRoot off there is no "+" cell; with it on, a tap on the "+" cell
     * after the items opens CompanyCodeDialog; d3bug, an unknown and a valid code.
     */
    @Test
    public void rootCellAddsACompanyCodeAndRestarts() throws Exception {
        // The same setting is checked both ways on two roots. Off gives no "+" cell.
        server.setDeviceSetting("DEMO", "addContentSourceMethodAtRoot", "no");
        ChannelActivity off = (ChannelActivity) startApp();
        assertNull(plusCell(off));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(off); // its Exit receiver with it
        server.setDeviceSetting("DEMO", "addContentSourceMethodAtRoot", "yes");
        ChannelActivity root = (ChannelActivity) startApp();

        CompanyCodeDialog dialog = openCodeDialog(root);
        // d3bug turns Zenveria.debugInfo on and announces it with a toast.
        dialog.codeInput.setText("d3bug");
        dialog.findViewById(com.zenveria.android.video.escomedytv.R.id.btn_ok).performClick();
        assertEquals("Turning debug info on", toast("Turning"));
        assertTrue(Zenveria.debugInfo);

        dialog = openCodeDialog(root);
        // An unknown code only shows a toast and leaves customMcode null.
        dialog.codeInput.setText("NOPE");
        dialog.findViewById(com.zenveria.android.video.escomedytv.R.id.btn_ok).performClick();
        assertEquals("The company code you entered can not be added.", toast("The company"));
        assertNull(Zenveria.customMcode);

        dialog = openCodeDialog(root);
        // A valid code is stored, and the root finishes and relaunches with EXIT true. The next
        // start then opens the source pinco.
        dialog.codeInput.setText("PINCO");
        dialog.findViewById(com.zenveria.android.video.escomedytv.R.id.btn_ok).performClick();
        assertEquals("Restart the app to use the new company code.", toast("Restart"));
        assertTrue(settle(2000).getBooleanExtra("EXIT", false));
        assertTrue(root.isFinishing());
        assertEquals("PINCO", Zenveria.customMcode);
        Activity restarted = startApp();
        assertEquals("pinco", restarted.getIntent().getStringExtra("contentsource"));
    }

    /**
     * Exit closes every screen; Back on the splash cancels the start; Go offline on the splash; connectivity
     * changes. The splash's thread waits for the token while the test holds the NetworkManager (refreshToken is
     * synchronized), so the user acts while the splash is still up.
     */
    @Test
    public void exitBackGoOfflineAndConnectivity() throws Exception {
        Activity channel = startApp();
        // The exit broadcast finishes the open channel and starts an intent carrying EXIT true.
        app().sendBroadcast(new Intent(Zenveria.exitIntent));
        Intent relaunch = settle(2000);
        assertTrue(channel.isFinishing());
        assertTrue(relaunch.getBooleanExtra("EXIT", false));
        // Android skips onStart/onResume of an activity that finishes in onCreate.
        org.robolectric.android.controller.ActivityController<ChannelActivity> exit =
                Robolectric.buildActivity(ChannelActivity.class, relaunch).create();
        // A ChannelActivity created from that EXIT intent finishes at once, which ends the exit
        // chain.
        assertTrue(exit.get().isFinishing());
        exit.destroy();
        // The first channel is destroyed, like the first root above, so only screens started later
        // stay around for the broadcasts that follow.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(channel);

        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Holding this monitor keeps the splash's token thread blocked, so Back lands while the
        // splash waits. After release, settle returns null because the cancelled start opens
        // nothing.
        synchronized (Zenveria.getConnectionHelper()) {
            SplashActivity splash = (SplashActivity) launch(launcher);
            splash.onBackPressed();
            assertTrue(splash.isFinishing());
        }
        assertNull(settle(2000));

        synchronized (Zenveria.getConnectionHelper()) {
            SplashActivity splash = (SplashActivity) launch(launcher);
            idle(100);
            // Menu item 1 is selected while the token thread is still blocked. The status text,
            // the toast, the offline flag and a non-zero went-offline timestamp must all change
            // before release.
            assertTrue(splash.onOptionsItemSelected(new RoboMenuItem(1)));
            idle(100);
            assertEquals("Going offline…", splash.statusText.getText().toString());
            assertEquals("You are offline.", ShadowToast.getTextOfLatestToast());
            assertTrue(Zenveria.isOffline());
            assertTrue(Zenveria.getInstance().getWentOfflineTimestamp() > 0);
        }
        // Once the monitor is released, the offline start goes on to ChannelActivity.
        Intent offlineStart = settle(10000);
        assertEquals(ChannelActivity.class.getName(), offlineStart.getComponent().getClassName());

        // With an active network present, a connectivity broadcast clears offline mode and resets
        // the timestamp to 0. With the active network set to null, the same broadcast sets offline
        // again with a fresh timestamp.
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(100);
        assertFalse(Zenveria.isOffline());
        assertEquals(0, Zenveria.getInstance().getWentOfflineTimestamp());
        shadowOf(Zenveria.connectivityManager).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle(100);
        assertTrue(Zenveria.isOffline());
        assertTrue(Zenveria.getInstance().getWentOfflineTimestamp() > 0);
    }

    /** The root's "+" cell, or null, once its items are laid out. */
    private static View plusCell(ChannelActivity root) throws Exception {
        AbsListView list = root.browsingFragment.getScrollableView();
        // Waits until the adapter has items and each item has a laid-out child, so the loop sees
        // every cell. The cell wanted is the one whose only text is "+".
        await(() -> root.itemsAdapter.getCount() > 0 && list.getChildCount() == list.getCount() ? list : null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).equals(java.util.Arrays.asList("+"))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the root's "+" cell. */
    private CompanyCodeDialog openCodeDialog(ChannelActivity root) throws Exception {
        View cell = plusCell(root);
        AbsListView list = root.browsingFragment.getScrollableView();
        // The position is taken from the view, so the click reaches the same adapter position as a
        // tap would. If the adapter disables that position, the test fails here.
        int position = list.getPositionForView(cell);
        assertTrue(list.getAdapter().isEnabled(position));
        list.performItemClick(cell, position, list.getItemIdAtPosition(position));
        return await(() -> ShadowDialog.getLatestDialog() instanceof CompanyCodeDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (CompanyCodeDialog) ShadowDialog.getLatestDialog() : null);
    }

    /**
     * Returns the whole text of the newest toast once it starts with the prefix. Only the latest
     * toast is ever looked at, so an earlier matching toast that has since been replaced is
     * missed.
     */
    private static String toast(String start) throws Exception {
        return await(() -> {
            String text = ShadowToast.getTextOfLatestToast();
            return text != null && text.startsWith(start) ? text : null;
        });
    }

    /** Idles the main looper until the value is there (not null), at most 10 s. */
    private static <T> T await(Callable<T> value) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit. The value is checked only after each idle,
        // never before the first.
        for (int i = 0; i < 200; i++) {
            idle(50);
            T v = value.call();
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("timed out");
    }
}
