package com.zenveria.android;

import com.zenveria.android.receiver.NetworkConnectionReceiver;

/**
 * The app's own connectivity receiver, registered at runtime by AppLifecycleManager, because
 * CONNECTIVITY_ACTION is no longer delivered to receivers declared in the manifest.
 */
class AppReceiver extends NetworkConnectionReceiver {
    final Zenveria zenveria;

    AppReceiver(Zenveria zenveria) {
        this.zenveria = zenveria;
    }
}
