/*
 * Holds a user row and a service row together.
 */
package com.zenveria.android.preferences;

class ItemPair {
    UserItem user;
    ServiceItem service;

    public ItemPair(UserItem user, ServiceItem service) {
        this.user = user;
        this.service = service;
    }
}
