/*
 * Kinds of rows in the accounts list; their ordinals double as adapter view types.
 */
package com.zenveria.android.preferences;

enum AccountItemType {
    LABEL, USER, SERVICE
}
