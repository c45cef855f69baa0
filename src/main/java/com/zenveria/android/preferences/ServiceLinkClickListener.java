/*
 * Title click for an inactive service: starts activation when a URL method exists, otherwise shows
 * an offline message.
 */
package com.zenveria.android.preferences;

import android.view.View;
import android.widget.Toast;

import com.zenveria.android.pieces.UrlActivationMethod;
import com.zenveria.android.pieces.UserService;

class ServiceLinkClickListener implements View.OnClickListener {
    final ServiceItemBinder binder;
    final UrlActivationMethod link;
    final ServiceItem item;
    final UserService service;

    ServiceLinkClickListener(final ServiceItemBinder binder, final UrlActivationMethod link, final ServiceItem item, final UserService service) {
        this.binder = binder;
        this.link = link;
        this.item = item;
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        if (link != null) {
            // Passes the row's user with the service and its URL method, so activation is tied to
            // that account.
            binder.activity.startActivation(item.getUser(), service, link);
        } else {
            Toast.makeText(binder.activity, "Not available while in offline", Toast.LENGTH_LONG).show();
        }
    }
}
