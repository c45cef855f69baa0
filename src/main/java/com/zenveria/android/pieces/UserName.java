/*
 * Value type for an account name and an optional display name, with two shared constants:
 * NULL_USER with both fields null, and DEFAULT_USER bound to the system account name. equals and
 * hashCode compare both fields and allow nulls. So new UserName("app_context_system", null) equals
 * DEFAULT_USER, even though toString prints it differently.
 */
package com.zenveria.android.pieces;

public class UserName {
    
    public static final UserName NULL_USER = new UserName(null, null);
    
    public static final UserName DEFAULT_USER = new UserName("app_context_system", null);
    
    public final String accountName;
    public final String displayName;
    
    public UserName(String accountName) {
        this.accountName = accountName;
        displayName = null;
    }

    public UserName(String accountName, String displayName)
    {
        this.accountName = accountName;
        this.displayName = displayName;
    }
    
    /**
     * Null-safe: a null accountName gives false.
     */
    public static boolean isSystemAccount(String accountName)
    {
        return "app_context_system".equals(accountName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so a subclass instance never equals a UserName with the same
        // fields.
        if (getClass() != obj.getClass())
            return false;
        final UserName other = (UserName) obj;
        if (accountName == null) {
            if (other.accountName != null)
                return false;
        } else if (!accountName.equals(other.accountName))
            return false;
        if (displayName == null) {
            if (other.displayName != null)
                return false;
        } else if (!displayName.equals(other.displayName))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961, which is the hash of
        // NULL_USER.
        result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The identity checks choose the short form only for the two constant instances
        // themselves.
        return this == NULL_USER ? "UserName@NULL" : 
                this == DEFAULT_USER ? "UserName@DEFAULT" : getClass().getSimpleName() + "[accountName=" + accountName + ",displayName=" + displayName+"]";
    }
}
