package com.zenveria.android;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenveria.android.ui.activity.BaseInteractiveViewerActivity;
import com.zenveria.android.video.escomedytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every layout of R inflates, and every preference screen of R.xml loads, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            count++;
            try {
                if (id == R.layout.interactive_browser_activity) {
                    // Its fragment needs a host of its Contract: the web-portal viewer, which inflates it, started
                    // as BaseInteractiveViewerActivity.createIntent starts it.
                    Activity viewer = Robolectric.buildActivity(BaseInteractiveViewerActivity.class,
                            new Intent().putExtra("loadUrl", "http://127.0.0.1/files/portal/index.html")).create().get();
                    assertNotNull(((FragmentActivity) viewer).getSupportFragmentManager()
                            .findFragmentById(R.id.interactiveViewerFragment));
                } else {
                    View view = LayoutInflater.from(host).inflate(id, new FrameLayout(host), false);
                    assertNotNull(view);
                }
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(count >= 57);
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyPreferenceScreenLoads() throws Exception {
        PreferenceActivity host = Robolectric.buildActivity(HostPreferences.class).create().get();
        int screens = 0;
        for (Field field : R.xml.class.getFields()) {
            if (field.getName().startsWith("preferences_")) {
                host.addPreferencesFromResource(field.getInt(null));
                screens++;
            }
        }
        assertEquals(6, screens);
        PreferenceScreen screen = host.getPreferenceScreen();
        // The keys that PreferencesActivity and its listeners look up.
        for (String key : new String[]{"pref_key_linkedaccounts", "pref_key_wifidownload", "pref_key_enableheadsetcontrol",
                "pref_key_notifications", "category_playback", "pref_key_customization", "pref_key_about",
                "pref_key_version", "pref_key_send_log", "pref_key_preloaderstatus"}) {
            assertNotNull(key, screen.findPreference(key));
        }
    }

    /** A bare preference screen host: PreferenceActivity itself is abstract. */
    public static class HostPreferences extends PreferenceActivity {
    }
}
