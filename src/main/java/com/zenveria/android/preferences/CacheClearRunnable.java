package com.zenveria.android.preferences;

import android.os.Environment;

import com.zenveria.android.Zenveria;
import com.zenveria.android.utils.AppUtils;

import java.io.File;

class CacheClearRunnable implements Runnable {
    final PreferencesActivity activity;

    CacheClearRunnable(final PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // File caches are deleted only when mobile data is allowed. The database cache is cleared
        // in every case.
        if (Zenveria.mobileDataAllowed) {
            final File extCacheDir = Environment.getExternalStorageDirectory();
            AppUtils.deleteRecursively(Zenveria.getInstance().getCacheDir(), false);
            AppUtils.deleteRecursively(new File(extCacheDir, "/mediaflyav/cache/images/"), false);
        }
        Zenveria.getDatabase().clearCache();
    }
}
