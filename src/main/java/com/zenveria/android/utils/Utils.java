/*
 * Static helpers that pass string comparison and ISO 8601 date formatting on to AppUtils, and give
 * a document type's string id, or null for a null type.
 */
package com.zenveria.android.utils;

import com.zenveria.android.enums.DocumentType;

public final class Utils {

    private Utils() {
    }

    public static boolean areEqual(String s1, String s2) {
        return AppUtils.areEqual(s1, s2);
    }

    public static String formatDate(long millis) {
        return AppUtils.formatIso8601(millis);
    }

    public static String typeName(DocumentType type) {
        return type == null ? null : type.getStringId();
    }
}
