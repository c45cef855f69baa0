/*
 * Drives the Settings screen of a started app. openSettings picks menu item 6 on a channel
 * activity and launches the Intent that settle returns. click taps an entry by finding the
 * preference's row in the screen's root adapter. The tests then check what each entry changes: a
 * stored preference, a started activity, a dialog's content, a static flag, or, for Reset, the
 * cleared company code and the restarted app.
 */
package com.zenveria.android.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.DownloadManagerActivity;
import com.zenveria.android.ui.activity.SplashActivity;
import com.zenveria.android.video.escomedytv.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the preferences screen, its entries and the Reset menu (Wi-Fi only and Send log: SettingsChannelJobsTest). */
public class SettingsJobsTest extends AppTestCase {

    /** Settings as the browser's menu item 6 opens it. */
    public static PreferencesActivity openSettings(Activity channel) throws Exception {
        // The options item is built from its id alone, so only the id reaches the handler.
        channel.onOptionsItemSelected(new RoboMenuItem(6));
        // The cast fails if the launched activity is not the preferences screen.
        return (PreferencesActivity) launch(settle(2000));
    }

    /** A tap on the entry, as the list of the preference screen hands it on. */
    public static void click(PreferencesActivity prefs, String key) {
        Preference pref = prefs.findPreference(key);
        PreferenceScreen root = prefs.getPreferenceScreen();
        // Rows are matched by identity with the Preference object, not by key or title.
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            // A preference that is not a top-level row of the root adapter never matches here.
            if (root.getRootAdapter().getItem(i) == pref) {
                // The view arguments are null and the position is passed as the id too; the tap
                // only needs the position.
                root.onItemClick(null, null, i, i);
                return;
            }
        }
        // Also reached when findPreference returns null, since no row is then the same object.
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void settingsEntriesWork() throws Exception {
        PreferencesActivity prefs = openSettings(startApp());

        click(prefs, "pref_key_enableheadsetcontrol");
        // The default false makes the check fail if the key was never written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_key_enableheadsetcontrol", false));

        click(prefs, "pref_key_preloaderstatus");
        // The entry starts the download manager; the shadow app records the started Intent without
        // running it.
        assertEquals(DownloadManagerActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        click(prefs, "pref_key_about");
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/about/about.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        about.dismiss();

        click(prefs, "pref_key_version");
        Dialog version = ShadowDialog.getLatestDialog();
        // Zenveria.debugInfo is static and outlives this test, so its starting value is kept and
        // the expectations are written against it.
        boolean debug = Zenveria.debugInfo;
        version.findViewById(R.id.table).performLongClick();
        assertEquals(!debug, Zenveria.debugInfo);
        // The toast names the new state: with debug off at the start, the first long press turns
        // it on and the toast says "on".
        assertEquals("Turning debug info " + (debug ? "off" : "on"), ShadowToast.getTextOfLatestToast());
        // The second long press toggles it back, leaving the static flag as other tests found it.
        version.findViewById(R.id.table).performLongClick();
        assertEquals(debug, Zenveria.debugInfo);
    }

    @Test
    public void resetClearsTheCompanyCodeAndRestarts() throws Exception {
        PreferencesActivity prefs = openSettings(startApp("DEMO"));
        // The progress dialog is captured right after the menu item so that, once the restart has
        // settled, it can be checked as closed.
        prefs.onOptionsItemSelected(new RoboMenuItem(2));
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent restart = settle(5000);

        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(prefs.isFinishing());
        assertFalse("the progress dialog is closed", progress.isShowing());
        // Reset clears both the custom company code and the storage manager's current context.
        assertNull(Zenveria.customMcode);
        assertNull(Zenveria.getInstance().getStorageManager().getCurrentContext());
        // The restart Intent is followed until the app rests in a channel activity showing the
        // "Videos" folder again.
        Activity again = follow(restart, 8);
        assertTrue(again instanceof ChannelActivity);
        assertTrue(texts(again.getWindow().getDecorView()).contains("Videos"));
    }
}
