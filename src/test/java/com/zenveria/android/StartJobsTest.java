package com.zenveria.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class StartJobsTest extends AppTestCase {

    void probe(String code) throws Exception {
        if (code != null) Zenveria.getInstance().setCustomMcode(code);
        long t = System.currentTimeMillis();
        Activity a = launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        Intent next = settle(4000);
        System.out.println("PROBE " + code + " after4s " + next + " " + texts(a.getWindow().getDecorView()));
        if (next == null) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                String st = java.util.Arrays.toString(e.getValue());
                if (st.contains("zenveria") && !e.getKey().getName().contains("Main")) System.out.println("THREAD " + e.getKey().getName() + " " + st.replace(", ", "\n   "));
            }
            next = settle(30000);
        }
        System.out.println("PROBE " + code + " -> " + next + " ms=" + (System.currentTimeMillis() - t));
    }

    @Test
    public void acme() throws Exception {
        probe("ACME");
    }

    @Test
    public void pinco() throws Exception {
        probe("PINCO");
    }

    @Test
    public void linked() throws Exception {
        probe("LINKED");
    }

    @Test
    public void portal() throws Exception {
        probe("PORTAL");
    }
}
