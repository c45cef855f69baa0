/*
 * Resends queued post actions stored in the database. Each row of queryExperienced is rebuilt into
 * an item id, a referrer and the action fields, then sent through client.sendPostAction. A row is
 * deleted only when the reply is "ok", so failed rows stay queued for a later pass. After the pass
 * it clears the client's postThread field.
 */
package com.zenveria.android.net;

import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.postaction.Referrer;

import net.sqlcipher.Cursor;

/** Internally used thread implementation for sending pending events */
class PendingEventSender implements Runnable {
    final NetworkManager client;

    PendingEventSender(NetworkManager client) {
        this.client = client;
    }

    /** Send the events of the database */
    private void sendPendingEvents() {
        // send pending postActions
        Cursor cursor = Zenveria.getDatabase().queryExperienced();

        // Column indices are looked up once, before the loop, and reused for every row.
        final int
            idColIdx = cursor.getColumnIndex("_id"),
            slColIdx = cursor.getColumnIndex("slug"),
            cSrcColIdx = cursor.getColumnIndex("contentsource"),
            userColIdx = cursor.getColumnIndex("user"),
            timeColIdx = cursor.getColumnIndex("time"),
            lengthColIdx = cursor.getColumnIndex("length"),
            typeColIdx = cursor.getColumnIndex("type"),
            actColIdx = cursor.getColumnIndex("action"),
            urlColIdx = cursor.getColumnIndex("url"),
            wTimeColIdx = cursor.getColumnIndex("whentime"),
            rTypeColIdx = cursor.getColumnIndex("referrerType"),
            rValueColIdx = cursor.getColumnIndex("referrerValue");

        if (!cursor.isClosed()) {
            while (cursor.moveToNext()) {
                long idx = cursor.getLong(idColIdx);
                String sl = cursor.getString(slColIdx);
                String cs = cursor.getString(cSrcColIdx);
                String us = cursor.getString(userColIdx);
                long time = cursor.getLong(timeColIdx);
                long len = cursor.getLong(lengthColIdx);
                String type = cursor.getString(typeColIdx);
                String act = cursor.getString(actColIdx);
                String url = cursor.getString(urlColIdx);
                String wt = cursor.getString(wTimeColIdx);
                Referrer refer = null;
                // A null referrer type means the action had no referrer; otherwise the stored int
                // is an index into ReferType.values(), e.g. 0 maps to the first constant.
                if (!cursor.isNull(rTypeColIdx)) {
                    int temp = cursor.getInt(rTypeColIdx);
                    String v = cursor.getString(rValueColIdx);
                    // unknown referrer type: stop sending
                    if (temp < 0 || temp >= Referrer.ReferType.values().length)
                        break;
                    refer = Referrer.of(Referrer.ReferType.values()[temp], v);
                }

                String res = client.sendPostAction(
                        ItemId.ofSlugs(sl, cs, us),
                        type,
                        act,
                        url,
                        time, len,
                        wt,
                        false,
                        refer);

                if ("ok".equals(res)) {
                    Zenveria.getDatabase().deleteExperienced(idx);
                }
            }

            // Also reached after the referrer break, so the rows not yet sent stay in the database
            // for the next pass.
            cursor.close();
        }

        // Runs even when the cursor was already closed and nothing was sent.
        client.postThread = null;
    }

    @Override
    public void run() {
        sendPendingEvents();
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
