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
        // File caches are deleted only when external storage is mounted. The database cache is cleared
        // in every case.
        if (Zenveria.storageMounted) {
            final File extCacheDir = Environment.getExternalStorageDirectory();
            AppUtils.deleteRecursively(Zenveria.getInstance().getCacheDir(), false);
            AppUtils.deleteRecursively(new File(extCacheDir, "/mediaflyav/cache/images/"), false);
        }
        Zenveria.getDatabase().clearCache();
    }
}
