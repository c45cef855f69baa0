/*
 * Logs a user action row for a clear-downloader event, on the handler's worker thread. If storage
 * has no current context, nothing is logged. The row holds tab-separated fields user, time,
 * type=action and event, with the event value taken from the event's tag.
 */
package com.zenveria.android.analytics;

import com.zenveria.android.Zenveria;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.model.ContextId;

public class ClearDownloaderHandler extends
        AsyncEventHandler<ClearDownloaderEvent> {
    private static final Logger log = Logger.create(
            ClearDownloaderHandler.class.getSimpleName(), true);

    @Override
    protected void handle(ClearDownloaderEvent event) {
        ContextId contextId = Zenveria.getInstance().getStorageManager()
                .getCurrentContext();
        if (contextId != null) {
            String logRow = new LogBuilder()
                    .withField("user", contextId.getUser()).withTime()
                    .withField("type", "action")
                    .withField("event", event.getTag()).build();
            log.logInfo(logRow);
        }
    }
}
