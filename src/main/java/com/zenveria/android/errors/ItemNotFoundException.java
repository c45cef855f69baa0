/*
 * Checked exception for a missing item, with a message built from an ItemId's string form or
 * passed in ready-made.
 */
package com.zenveria.android.errors;

import com.zenveria.android.model.ItemId;

public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(ItemId id) {
        super("Item " + id + " not found");
    }

    public ItemNotFoundException(String message) {
        super(message);
    }
}
