/*
 * Activation method of the URL type that holds an activation URL and a deactivation URL read from
 * SAX attributes.
 */
package com.zenveria.android.pieces;

import org.xml.sax.Attributes;

public class UrlActivationMethod extends ActivationMethod {

    private String activationUrl;

    private String deactivationUrl;

    public UrlActivationMethod() {
        super(Type.URL);
    }

    /**
     * An absent attribute leaves the matching URL null.
     */
    static UrlActivationMethod fromAttributes2(Attributes attrs) {
        UrlActivationMethod m = new UrlActivationMethod();
        m.activationUrl = attrs.getValue("activationUrl");
        m.deactivationUrl = attrs.getValue("deactivationUrl");
        return m;
    }

    public String getActivationUrl() {
        return activationUrl;
    }

    public String getDeactivationUrl() {
        return deactivationUrl;
    }

    @Override
    public String toString() {
        return "UrlActivationMethod[activationUrl=" + activationUrl + ",deactivationUrl=" + deactivationUrl + "]";
    }
    
}
