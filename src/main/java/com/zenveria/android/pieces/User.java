/*
 * Represents an account profile identified by account name and slug, with optional PIN protection
 * and a list of UserService entries. Users are built from XML attributes or database rows and
 * written back through toContentValues and persist. PIN hashing and checking go through the media
 * loader fetched once at class load, keyed by the user's lazily cached ContextId; activate pushes
 * that same identity to the storage manager. Equality and hashing use only the account name and
 * slug.
 */
package com.zenveria.android.pieces;

import android.content.ContentValues;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.JsonXmlHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;

import org.xml.sax.Attributes;

public class User
{
    private static final ContentStore contentStore;
    public static final User ANONYMOUS;
    public final String accountName;
    public final String slug;
    private String displayName;
    private boolean isDefault;
    private boolean requiresAuthentication;
    private boolean authenticated;
    private AuthenticationModel authenticationModel;
    @Deprecated
    private String passwordHash;
    private String pinHash;
    private transient volatile ContextId contextId;
    private long lastUpdated;
    private static final Type servicesType;
    private List<UserService> services;
    
    public static User fromXml(final String slug, final Attributes p) {
        final User user = new User(p.getValue("accountName"), slug);
        user.setDisplayName(p.getValue("displayName"));
        // parse yields null for anything other than pin, so a missing attribute leaves no
        // authentication model.
        user.authenticationModel = AuthenticationModel.parse(p.getValue("authenticationModel"));
        // Each flag changes only when its attribute is present, and any value other than true, in
        // any case, sets it false.
        String value = p.getValue("default");
        if (value != null) {
            user.isDefault = "true".equalsIgnoreCase(value);
        }
        value = p.getValue("requiresAuthentication");
        if (value != null) {
            user.requiresAuthentication = "true".equalsIgnoreCase(value);
        }
        value = p.getValue("authenticated");
        if (value != null) {
            user.authenticated = "true".equalsIgnoreCase(value);
        }
        return user;
    }
    
    public static ArrayList<User> fromCursor(final Cursor cursor) {
        final ArrayList<User> users = new ArrayList<User>();
        final int userIndex = cursor.getColumnIndex("user");
        final int displayNameIndex = cursor.getColumnIndex("displayName");
        final int lastUpdatedIndex = cursor.getColumnIndex("lastupdated");
        final int isDefaultIndex = cursor.getColumnIndex("isdefault");
        final int slugIndex = cursor.getColumnIndex("slug");
        final int requiresAuthenticationIndex = cursor.getColumnIndex("requiresAuthentication");
        final int authenticationModelIndex = cursor.getColumnIndex("authenticationModel");
        final int passwordHashIndex = cursor.getColumnIndex("passwordHash");
        final int pinHashIndex = cursor.getColumnIndex("pinHash");
        final int servicesIndex = cursor.getColumnIndex("services");
        // Iteration starts from the cursor's current position, so the cursor must sit before the
        // first row for all rows to be read. Flags are true only when stored as exactly 1. The
        // authenticated flag is not a column, so loaded users start unauthenticated.
        while (cursor.moveToNext()) {
            final User user = new User(cursor.getString(userIndex), cursor.getString(slugIndex));
            user.lastUpdated = cursor.getLong(lastUpdatedIndex);
            user.isDefault = (cursor.getInt(isDefaultIndex) == 1);
            user.requiresAuthentication = (cursor.getInt(requiresAuthenticationIndex) == 1);
            user.authenticationModel = AuthenticationModel.parse(cursor.getString(authenticationModelIndex));
            user.passwordHash = cursor.getString(passwordHashIndex);
            user.pinHash = cursor.getString(pinHashIndex);
            user.displayName = cursor.getString(displayNameIndex);
            final String json = cursor.getString(servicesIndex);
            if (json != null) {
                // The services column holds the JSON written by toContentValues and is decoded
                // with the list type built in the static block.
                user.services = (List)JsonXmlHelper.fromJson(json, User.servicesType);
            }
            users.add(user);
        }
        return users;
    }
    
    private void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }
    
    public void setLastUpdated(final long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
    
    public void addService(final UserService svc) {
        if (this.services == null) {
            this.services = new ArrayList<UserService>(4);
        }
        this.services.add(svc);
    }
    
    public void setPin(final String pin) throws AuthException {
        // A null pin is ignored rather than clearing the existing hash. A new hash is saved at
        // once, and if hashing throws AuthException nothing is stored.
        if (pin != null) {
            this.pinHash = User.contentStore.hashPin(this.getContextId(), pin);
            this.persist();
        }
    }
    
    public void setAuthenticated(final boolean authenticated) {
        this.authenticated = authenticated;
    }
    
    public boolean isAuthenticated() {
        return this.authenticated;
    }
    
    public AuthenticationModel getAuthenticationModel() {
        return this.authenticationModel;
    }
    
    public boolean authenticateWithPin(final String _pin) {
        // Fails when no hash is stored. A match sets authenticated and returns true. A mismatch,
        // or an AuthException (logged as a warning), returns false and leaves the flag as it was.
        if (_pin != null && this.hasPin()) {
            try {
                if (User.contentStore.verifyPin(this.getContextId(), _pin, this.pinHash)) {
                    return this.authenticated = true;
                }
            }
            catch (AuthException ae) {
                Logger.createDefault().logWarning("authWithPin()", ae);
            }
        }
        return false;
    }
    
    public boolean isDefault() {
        return this.isDefault;
    }
    
    public boolean isRequiresAuthentication() {
        return this.requiresAuthentication;
    }
    
    // Updates the stored row, inserting it when none exists yet.
    public void persist() {
        if (Zenveria.getDatabase().updateUser(this) == 0) {
            Zenveria.getDatabase().insertUser(this);
        }
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final User other = (User)obj;
        // Only accountName and slug are compared, each null-safely, to match hashCode; display
        // name, PIN, flags and services do not affect equality.
        if (this.accountName == null) {
            if (other.accountName != null) {
                return false;
            }
        }
        else if (!this.accountName.equals(other.accountName)) {
            return false;
        }
        if (this.slug == null) {
            if (other.slug != null) {
                return false;
            }
        }
        else if (!this.slug.equals(other.slug)) {
            return false;
        }
        return true;
    }
    
    public void activate() {
        Zenveria.getInstance().getStorageManager().setContextId(ContextId.of(this.slug, this.accountName));
    }
    
    public User(final String accountName, final String slug) {
        this.lastUpdated = -1L;
        this.accountName = accountName;
        this.slug = slug;
    }
    
    public ContextId getContextId() {
        // slug and accountName are final, so the cached value cannot go stale. The volatile field
        // lets other threads see the assigned reference, and transient keeps it out of serialized
        // forms.
        if (this.contextId != null) {
            return this.contextId;
        }
        return this.contextId = ContextId.of(this.slug, this.accountName);
    }
    
    public String getDisplayName() {
        return (this.displayName != null) ? this.displayName : this.accountName;
    }
    
    @Override
    public int hashCode() {
        // Computes (31 + hash(accountName)) × 31 + hash(slug), counting a null field as 0; with
        // both fields null the result is 31 × 31 = 961.
        int hash = 31;
        hash += ((this.accountName == null) ? 0 : this.accountName.hashCode());
        hash *= 31;
        hash += ((this.slug == null) ? 0 : this.slug.hashCode());
        return hash;
    }
    
    public ContentValues toContentValues() {
        // Columns whose value is null are omitted so an update leaves them untouched, and an empty
        // services list is omitted too. The authenticated flag is never stored.
        final ContentValues cv = new ContentValues();
        cv.put("user", this.accountName);
        if (this.displayName != null) {
            cv.put("displayName", this.displayName);
        }
        cv.put("lastupdated", this.lastUpdated);
        cv.put("isdefault", this.isDefault() ? 1 : 0);
        cv.put("slug", this.slug);
        cv.put("requiresAuthentication", (this.isRequiresAuthentication() ? 1 : 0));
        if (this.authenticationModel != null) {
            cv.put("authenticationModel", this.authenticationModel.getStringId());
        }
        if (this.passwordHash != null) {
            cv.put("passwordHash", this.passwordHash);
        }
        if (this.pinHash != null) {
            cv.put("pinHash", this.pinHash);
        }
        if (this.services != null && this.services.size() > 0) {
            cv.put("services", JsonXmlHelper.toJson(this.services));
        }
        return cv;
    }
    
    public boolean hasPin() {
        return AppUtils.isNotEmpty(this.pinHash);
    }
    
    public List<UserService> getServices() {
        // Returns the live list when present and an immutable empty list otherwise, so callers
        // must not add to the result; addService creates the list instead.
        return (this.services == null) ? Collections.emptyList() : this.services;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("User(").append("accountName=").append(this.accountName).append(" isDefault=").append(this.isDefault).append(')');
        return sb.toString();
    }
    
    static {
        // Runs at class load, so Zenveria.getInstance() must be ready before User is first
        // touched. ANONYMOUS has empty names and starts authenticated.
        contentStore = Zenveria.getInstance().getMediaLoader();
        (ANONYMOUS = new User("", "")).setAuthenticated(true);
        User.ANONYMOUS.setDisplayName("");
        servicesType = new UserServiceListToken().getType();
    }

    public enum AuthenticationModel
    {
        PIN;
        
        private final String stringId;
        
        /**
         * Returns null for unrecognised or null input.
         */
        public static AuthenticationModel parse(final String _value) {
            return valueOf(_value, null);
        }
        
        public static AuthenticationModel valueOf(final String _value, final AuthenticationModel _default) {
            if ("pin".equalsIgnoreCase(_value)) {
                return AuthenticationModel.PIN;
            }
            return _default;
        }
        
        private AuthenticationModel() {
            // Gives "pin" for PIN, which is the form toContentValues stores and parse accepts
            // back.
            this.stringId = this.name().toLowerCase(Locale.US);
        }
        
        public String getStringId() {
            return this.stringId;
        }
    }
}
