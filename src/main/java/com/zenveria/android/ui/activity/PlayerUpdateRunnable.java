package com.zenveria.android.ui.activity;

import com.zenveria.android.media.PlayerManagerService;

/**
 * Calls schedulePause on the service that was captured when the playback check passed.
 */
final class PlayerUpdateRunnable implements Runnable {

    final PlaybackCheckTask task;
    final PlayerManagerService service;

    PlayerUpdateRunnable(PlaybackCheckTask task, PlayerManagerService service) {
        this.task = task;
        this.service = service;
    }

    @Override
    public void run() {
        service.schedulePause();
    }
}
