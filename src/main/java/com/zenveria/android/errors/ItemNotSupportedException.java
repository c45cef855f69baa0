/*
 * Subtype of ItemNotFoundException, so callers that catch a missing item also catch an unsupported
 * one. Its message names either an ItemType or an ItemId.
 */
package com.zenveria.android.errors;

import com.zenveria.android.enums.ItemType;
import com.zenveria.android.model.ItemId;

public class ItemNotSupportedException extends ItemNotFoundException {
    public ItemNotSupportedException(ItemType type) {
        super("Item " + type + " not supported");
    }

    public ItemNotSupportedException(ItemId id) {
        super("Item " + id + " not supported");
    }
}
