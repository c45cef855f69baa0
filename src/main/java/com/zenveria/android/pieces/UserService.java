/*
 * Describes a named service with an image URL, a status and a set of activation methods. fromXml
 * fills the name, image and status from element attributes. Activation methods are attached
 * afterwards through addActivationMethod and looked up by exact class.
 */
package com.zenveria.android.pieces;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserService
{
    private UserService.Status status;
    private String name;
    private String imageUrl;
    private List<ActivationMethod> activationMethods;
    
    public static UserService fromXml(final Attributes attrs) {
        final UserService svc = new UserService();
        svc.name = attrs.getValue("name");
        svc.imageUrl = attrs.getValue("imageUrl");
        // A missing or unrecognised status becomes INACTIVE.
        svc.status = UserService.Status.valueOf(attrs.getValue("status"), UserService.Status.INACTIVE);
        return svc;
    }
    
    public <M extends ActivationMethod> M getActivationMethod(final Class<M> clazz) {
        if (this.activationMethods != null) {
            if (this.activationMethods.size() > 0) {
                for (final ActivationMethod method : this.activationMethods) {
                    // Matches the exact runtime class, so an instance of a subclass of clazz is
                    // not returned. The first match in insertion order wins, and null means none
                    // was found.
                    if (method.getClass() == clazz) {
                        return (M)method;
                    }
                }
            }
        }
        return null;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void addActivationMethod(final ActivationMethod activationMethod) {
        if (this.activationMethods == null) {
            // The list is created only on the first add, so a service with no methods keeps it
            // null.
            this.activationMethods = new ArrayList<ActivationMethod>(2);
        }
        this.activationMethods.add(activationMethod);
    }
    
    public UserService.Status getStatus() {
        return this.status;
    }
    
    public String getImageUrl() {
        return this.imageUrl;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UserService").append("[name=").append(this.name).append(",status=").append(this.status).append(",imageUrl=").append(this.imageUrl).append(",methods=").append(this.activationMethods).append("]");
        return sb.toString();
    }

    public enum Status
    {
        ACTIVE, 
        INACTIVE;
        
        /**
         * Matching is case-insensitive, and any other string, including null, returns
         * defaultValue.
         */
        public static UserService.Status valueOf(final String string, final UserService.Status defaultValue) {
            UserService.Status result = defaultValue;
            if ("active".equalsIgnoreCase(string)) {
                result = UserService.Status.ACTIVE;
            }
            else if ("inactive".equalsIgnoreCase(string)) {
                result = UserService.Status.INACTIVE;
            }
            return result;
        }
    }
}
