package com.zenveria.android.pieces;

import org.xml.sax.Attributes;

/**
 * Activation method parsed from XML attributes.
 */
public class ActivationMethod {

    protected final ActivationMethod$Type type;

    protected ActivationMethod(final ActivationMethod$Type type) {
        this.type = type;
    }

    /**
     * Returns null when the "type" attribute is missing or not "url" in any case. Only URL types
     * are built, through UrlActivationMethod.parse.
     */
    public static ActivationMethod fromAttributes(final Attributes attributes) {
        final ActivationMethod$Type type = ActivationMethod$Type.valueOf(attributes.getValue("type"), null);
        if (type == null) {
            return null;
        }
        switch (type) {
            case URL:
                return UrlActivationMethod.parse(attributes);
            default:
                return null;
        }
    }

    public ActivationMethod$Type getType() {
        return type;
    }
}
