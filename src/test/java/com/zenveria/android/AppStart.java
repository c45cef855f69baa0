package com.zenveria.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenveria.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (its host here) from its launcher, against the backend stand-in, follows the
 * activities that the app itself starts until it rests, prints each screen's activity and visible text, and writes a
 * screenshot of the last screen. Run through the README's start command; the API base comes from the system property
 * zenveria.api.base, or from a stand-in started here when it is not set.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = null;
        if (System.getProperty("zenveria.api.base", "").isEmpty()) {
            server = BackendServer.start(0, new File("stubs/server/data"));
            System.setProperty("zenveria.api.base", server.getApiBase());
        }
        System.out.println("backend: " + System.getProperty("zenveria.api.base"));
        Application app = RuntimeEnvironment.getApplication();
        AppTestCase.mountExternalStorage();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int step = 0; intent != null && step < 8; step++) {
            activity = AppTestCase.launch(intent);
            intent = null;
            for (long end = System.currentTimeMillis() + 20000; intent == null && System.currentTimeMillis() < end; ) {
                AppTestCase.startServices();
                intent = AppTestCase.settle(250);
            }
            printScreen(activity);
        }
        if (activity != null) {
            File png = new File(System.getProperty("zenveria.screenshot", "target/app-start.png"));
            screenshot(activity, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
        if (server != null) {
            server.stop();
        }
    }

    static void printScreen(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   title: " + activity.getTitle());
        for (String text : AppTestCase.texts(activity.getWindow().getDecorView())) {
            System.out.println("   | " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("   dialog:");
                for (String text : AppTestCase.texts(dialog.getWindow().getDecorView())) {
                    System.out.println("   | " + text);
                }
            }
        }
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
