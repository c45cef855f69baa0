/*
 * Classifies documents by a lower-cased string id, links each to a MediaItemType, and flags which
 * ones are mmpm compatible; Gson's SerializedName sets the JSON text for each constant except
 * UNKNOWN. A lookup map holds every id plus extension and MIME-style aliases. parse lower-cases
 * its input before lookup, while valueOf(String) compares as given; both return a caller default
 * for null or unknown text.
 */
package com.zenveria.android.enums;

import com.google.gson.annotations.SerializedName;
import com.zenveria.android.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DocumentType {

    UNKNOWN(MediaItemType.UNKNOWN),

    @SerializedName(value = "Audio")
    AUDIO(MediaItemType.AUDIO),

    @SerializedName(value = "Video")
    VIDEO(MediaItemType.VIDEO),

    @SerializedName(value = "pdf")
    PDF(MediaItemType.PDF, true),

    @SerializedName(value = "html")
    HTML(MediaItemType.WWW),

    @SerializedName(value = "youtube")
    YOUTUBE(MediaItemType.YOUTUBE),

    @SerializedName(value = "image")
    IMAGE(MediaItemType.IMAGE),

    /**
     * MMPM shares MediaItemType.PDF with PDF but keeps its own id and lookup key.
     */
    @SerializedName(value = "mmpm")
    MMPM(MediaItemType.PDF, true),

    @SerializedName(value = "zip")
    ZIP(MediaItemType.INTERACTIVE),

    @SerializedName(value = "msword")
    MSWORD(MediaItemType.MSWORD, true),

    @SerializedName(value = "msppt")
    MSPPT(MediaItemType.MSPOWERPOINT, true),

    @SerializedName(value = "msxls")
    MSXLS(MediaItemType.MSEXCEL, true),

    @SerializedName(value = "ibooks")
    IBOOK(MediaItemType.IBOOK),

    @SerializedName(value = "keynote")
    KEYNOTE(MediaItemType.KEYNOTE);

    private static final Map<String, DocumentType> BY_KEY = new HashMap<String, DocumentType>();

    static {
        for (final DocumentType value : values()) {
            BY_KEY.put(value.stringId, value);
        }
        // Aliases added after the id loop: three image extensions to IMAGE, two spellings to MSPPT
        // and "xls" to MSXLS.
        BY_KEY.put("png", IMAGE);
        BY_KEY.put("jpg", IMAGE);
        BY_KEY.put("jpeg", IMAGE);
        BY_KEY.put("vnd.ms-powerpoint", MSPPT);
        BY_KEY.put("ppt", MSPPT);
        BY_KEY.put("xls", MSXLS);
    }

    public static DocumentType parse(final String s) {
        return parse(s, UNKNOWN);
    }

    /**
     * Example: "JPEG" is lower-cased to "jpeg" and returns IMAGE; null or an unmatched string
     * returns defaultValue.
     */
    public static DocumentType parse(String s, final DocumentType defaultValue) {
        DocumentType type;
        if (s != null) {
            s = s.toLowerCase(Locale.US);
            if ((type = DocumentType.BY_KEY.get(s)) != null) {
                return type;
            }
        }
        return defaultValue;
    }

    public static DocumentType valueOf(final int i) {
        return valueOf(i, UNKNOWN);
    }

    /**
     * Reads the ordinal, so reordering constants changes which integer maps to which type.
     */
    public static DocumentType valueOf(final int i, final DocumentType defaultValue) {
        if (i >= 0) {
            final DocumentType[] values = values();
            if (i < values.length) {
                return values[i];
            }
        }
        return defaultValue;
    }

    /**
     * Case-sensitive, so "PNG" returns the default while "png" returns IMAGE.
     */
    public static DocumentType valueOf(final String s, final DocumentType defaultValue) {
        DocumentType value;
        if ((s != null) && ((value = BY_KEY.get(s)) != null)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    private final MediaItemType itemType;

    private final String stringId;

    /**
     * True for PDF, MMPM, MSWORD, MSPPT and MSXLS; the one-argument constructor sets false.
     */
    private final boolean mmpmCompatible;

    private DocumentType(final MediaItemType itemType) {
        this(itemType, false);
    }

    private DocumentType(final MediaItemType itemType, final boolean mmpmCompatible) {
        this.itemType = itemType;
        // The id is whatever AppUtils.getSerializedName returns for the constant, lower-cased with
        // Locale.US; the lookup keys and toString both depend on it.
        this.stringId = AppUtils.getSerializedName(this, true).toLowerCase(Locale.US);
        this.mmpmCompatible = mmpmCompatible;
    }

    public int getIntegerId() {
        return ordinal();
    }

    public MediaItemType getItemType() {
        return itemType;
    }

    public String getStringId() {
        return stringId;
    }

    public boolean isMmpmCompatible() {
        return mmpmCompatible;
    }

    @Override
    public String toString() {
        return stringId;
    }

}
