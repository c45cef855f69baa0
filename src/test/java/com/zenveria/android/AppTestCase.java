package com.zenveria.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.ui.activity.SplashActivity;
import com.zenveria.android.ui.fragment.ContextAuthDialog;
import com.zenveria.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: each test gets its own backend stand-in on loopback, and the app is pointed at it
 * through the zenveria.api.base setting. startApp() runs the launcher and follows the activities the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("zenveria.api.base", server.getApiBase());
    }

    /** The download service the test built; the app keeps it in statics, so each test ends it with its downloads. */
    private static ServiceController<DownloadService> downloadService;

    @After
    public void stopBackend() {
        DownloadService.cancelAllDownloads();
        if (downloadService != null) {
            downloadService.destroy();
            downloadService = null;
        }
        // The process ends: the next test's app starts with an empty event bus, as a new process does. Otherwise this
        // test's app and screens stay subscribed and answer the next test's events too (two downloads of one item).
        for (String map : new String[] {"handlersByType", "producersByType"}) {
            ((Map<?, ?>) getField(Bus.class, Zenveria.eventBus, map)).clear();
        }
        // MediaCacheManager keeps its entries in statics too, which outlive the test's app and its database.
        ((Map<?, ?>) getField(MediaCacheManager.class, null, "entryCache")).clear();
        ((Set<?>) getField(MediaCacheManager.class, null, "missingIds")).clear();
        Zenveria.memoryCache.clear();
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher and follows the started activities until the app rests; returns the last one. */
    protected static Activity startApp() throws Exception {
        Application app = app();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 8);
    }

    /** Builds the activity of the intent, then each one it starts, at most steps of them. */
    protected static Activity follow(Intent intent, int steps) throws Exception {
        Activity activity = null;
        for (int step = 0; intent != null && step < steps; step++) {
            activity = launch(intent);
            // The splash's start (token, source, settings) takes longest in a JVM's first test.
            intent = settle(activity instanceof SplashActivity ? 30000 : 10000);
        }
        return activity;
    }

    protected static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Each turn of settle and idle moves the looper's clock on as much as it sleeps, so delayed posts come due. */
    private static final Duration TICK = Duration.ofMillis(50);

    /**
     * Builds the services the app started since the last call, the download service once: Robolectric only records
     * startService. Every wait below does this too, as the system would: the app's background threads wait for the
     * download service it starts.
     */
    protected static void startServices() {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            if (cls != DownloadService.class) {
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            } else if (Zenveria.getDownloadService() == null) {
                downloadService = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper for the given time, building the services the app starts. */
    protected static void runServices(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper and the started services until the app starts another activity (returned) or the time is
     * up (null).
     */
    protected static Intent settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            startServices();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Runs the main looper and the started services for the given time, for background work that starts no
     * activity.
     */
    protected static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            startServices();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's requests that match the pattern, in order. */
    protected List<String> requests(String pattern) {
        List<String> list = new ArrayList<String>();
        for (String request : server.getRequests()) {
            if (request.matches(".*(" + pattern + ").*")) {
                list.add(request);
            }
        }
        return list;
    }

    /** The texts of the visible TextViews below the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Each test is a new process of the app, but Robolectric keeps the static fields between tests: the state a
     * process holds beyond what Zenveria.onCreate reads from the (fresh) preferences starts over here.
     */
    @Before
    public void freshProcess() {
        Zenveria.connectionHelper = null;
        Zenveria.contentSources.setCurrentSlug(null);
        Zenveria.defaultMcode = null;
        Zenveria.debugInfo = DebugConfig.isEnabled();
        Zenveria.lastSyncTime = -1L;
        Zenveria.connectivityManager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Zenveria.notificationManager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Zenveria.setDownloadService(null);
        Zenveria.setPlayerService(null);
        // The app fetched this system service once, in the sandbox's first test; this test's is another.
        Zenveria.telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        Zenveria.telephonyManager.listen(Zenveria.dataLock, PhoneStateListener.LISTEN_CALL_STATE);
        for (String name : new String[] {"foregroundViewer", "lastViewer", "currentActivity", "pendingEpisode"}) {
            setField(Zenveria.class, null, name, null);
        }
        setField(NetworkManager.class, null, "sessionId", ""); // an earlier stand-in's session
        // ContentSource and ContextAuthDialog keep the PIN store of the sandbox's first test in statics: they are to
        // read this test's preferences.
        Object prefs = getField(ContentStore.class, Zenveria.getInstance().getMediaLoader(), "prefs");
        setField(ContentStore.class, getField(ContentSource.class, null, "credentialStore"), "prefs", prefs);
        setField(ContentStore.class, getField(ContextAuthDialog.class, null, "secretManager"), "prefs", prefs);
        mountExternalStorage();
    }

    private static Object getField(Class<?> cls, Object object, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Class<?> cls, Object object, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A device's external storage is mounted; Robolectric's starts out unmounted. */
    protected static void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the app with the stand-in's content source of companyCode (backend.xml), as if the code had been entered
     * and accepted earlier: it is stored as the company-code dialogs store it (the custom mcode), which the splash
     * then adds again to get its source.
     */
    protected static Activity startApp(String companyCode) throws Exception {
        Zenveria.getInstance().setCustomMcode(companyCode);
        return startApp();
    }
}
