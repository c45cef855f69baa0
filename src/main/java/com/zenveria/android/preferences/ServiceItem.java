/*
 * List row for a user's service, labelled with the service name.
 */
package com.zenveria.android.preferences;

import com.zenveria.android.pieces.User;
import com.zenveria.android.pieces.UserService;

class ServiceItem extends ListItem {
    private final UserService service;
    private final User user;

    public ServiceItem(UserService service, User user) {
        // The label comes from the service, so a null service throws here.
        super(AccountItemType.SERVICE, service.getName());
        this.service = service;
        this.user = user;
    }

    public UserService getService() {
        return service;
    }

    public User getUser() {
        return user;
    }
}
