/*
 * Source of a list of ItemId values for callers that need them.
 */
package com.zenveria.android.ui.activity;

import com.zenveria.android.model.ItemId;

import java.util.ArrayList;

interface ItemIdListProvider {
    public ArrayList<ItemId> getItemIds();
}
