package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenveria.android.AppTestCase;
import com.zenveria.android.Zenveria;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The branches of the start that the jobs rest on: the interactive source, and the offline expiry on the splash. */
public class StartRulesTest extends AppTestCase {

    /** A source whose binding method is Url opens the interactive viewer on its page, before any user check. */
    @Test
    public void urlSourceOpensTheInteractiveViewer() throws Exception {
        Activity first = startApp("PORTAL");
        assertTrue(first instanceof BaseInteractiveViewerActivity);
        assertEquals(server.getApiBase().replace("/api/rest/3.4/", "/files/portal/index.html"),
                first.getIntent().getStringExtra("loadUrl"));
    }

    /** Offline longer than the source's offlineExpirationMinutes (DEMO: 3 days): the splash shows EXPIRED, no screen. */
    @Test
    public void offlineStartPastTheLimitStopsOnTheExpirationDialog() throws Exception {
        startApp();
        app().getSharedPreferences(Zenveria.getMcode() + "MobilePrefs", 0).edit()
                .putLong("preferencesKeyWentOfflineTimestamp", System.currentTimeMillis() - 4 * 86400000L).commit();
        ConnectivityManager connectivity = Zenveria.connectivityManager;
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = (SplashActivity) launch(
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = settle(5000);
        assertNull(next);
        assertTrue(Zenveria.isOffline());
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("expiration_dialog"));
    }
}
