/*
 * Converts ContentSource objects to and from three forms: a ContentValues row for the database, a
 * SAX Attributes element from parsed XML, and Cursor rows read back from the database.
 * toContentValues and fromCursor use the same lower-case column names. Flags are written as 1 or 0
 * and read back as true only when the integer equals 1. fromAttributes builds every flag from the
 * element's string value, so a missing attribute yields false. fromCursor builds all sources,
 * closes the cursor, and only then lets each source load its binding methods, users and
 * credentials through further database queries.
 */
package com.zenveria.android.pieces;

import android.content.ContentValues;

import com.zenveria.android.analytics.Logger;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

import org.xml.sax.Attributes;

/**
 * Declared abstract with only static members, so callers use it without creating an instance.
 */
public abstract class ContentSourceMapper
{

    /**
     * Flattens the persisted fields into one row. The authenticated flag, the binding methods and
     * the user list are not part of it; ContentSource.save stores the binding methods separately.
     */
    public static ContentValues toContentValues(ContentSource cs) {
        Logger.createDefault().logInfo("***** cs.mcode=" + cs.mcode + " requiresSSL="
                + cs.requiresSSL);
        ContentValues cv = new ContentValues();
        cv.put("slug", cs.slug);
        cv.put("mcode", cs.mcode);
        cv.put("title", cs.getTitle());
        cv.put("description", cs.getDescription());
        cv.put("provider", cs.getProvider());
        cv.put("imageurl", cs.getImageUrl());
        // These flags go in as the integers 1 or 0, which fromCursor reads back with getInt(...)
        // == 1.
        cv.put("requiresauth", cs.getRequiresAuthentication() ? 1 : 0);
        cv.put("allowsunboundusers", cs.getAllowsUnboundUsers() ? 1 : 0);
        cv.put("supportsuserbindings", cs.getSupportsUserBindings() ? 1 : 0);
        cv.put("usernamerequired", cs.getUsernameRequired() ? 1 : 0);
        cv.put("passwordrequired", cs.getPasswordRequired() ? 1 : 0);
        cv.put("passwordencryptionrequired",
                cs.passwordEncryptionRequired ? 1 : 0);
        cv.put("encryptiontype", cs.encryptionType);
        cv.put("encryptionkey", cs.encryptionKey);
        cv.put("encryptionkeytype", cs.encryptionKeyType);
        // From here the flags use the Boolean overload of ContentValues.put rather than explicit
        // 1/0, but fromCursor still reads them with getInt(...) == 1.
        cv.put("isuserremovable", cs.userRemovable);
        cv.put("requiresssl", cs.getRequiresSSL());
        cv.put("supportsratings", cs.supportsRatings);
        cv.put("supportsfavorites", cs.supportsFavorites);
        cv.put("supportssubscriptions", cs.getSupportsSubscriptions());
        cv.put("supportsexperiences", cs.supportsExperiences);
        // Written as true for every source, and fromCursor never reads this column back.
        cv.put("contentcachingallowed", true);
        // A source whose lastUpdated was never assigned is stored with its field default of -1.
        cv.put("lastupdated", cs.lastUpdated);

        // The credential columns are added only when set. In an update, a column absent from
        // ContentValues keeps its stored value, so a null hash or login does not erase a saved
        // one.
        if (cs.passwordHash != null) {
            cv.put("password_hash", cs.passwordHash);
        }
        if (cs.login != null) {
            cv.put("login", cs.login);
        }

        cv.put("manageAccountUrl", cs.getManageAccountUrl());
        return cv;
    }

    /**
     * Builds a source from an XML element's attributes. getValue returns null for an absent
     * attribute, and the "true".equals tests turn that into false. As a result, allowsUnboundUsers
     * and supportsUserBindings become false when absent, overriding their true field defaults.
     */
    public static ContentSource fromAttributes(Attributes atts) {
        String slug = atts.getValue("slug");
        String mcode = atts.getValue("mcode");
        ContentSource cs = new ContentSource(slug, mcode);
        cs.setTitle(atts.getValue("title"));
        cs.setDescription(atts.getValue("description"));
        cs.setProvider(atts.getValue("provider"));
        cs.setImageUrl(atts.getValue("imageUrl"));
        // Only this flag is compared case-insensitively, so "TRUE" or "True" count here, while
        // every other flag needs exactly "true".
        cs.requiresAuthentication = "true".equalsIgnoreCase(atts
                .getValue("requiresAuthentication"));
        // The authenticated flag is set only here. toContentValues does not write it, so a source
        // rebuilt through fromCursor starts unauthenticated.
        cs.setAuthenticated("true".equals(atts.getValue("authenticated")));
        cs.setAllowsUnboundUsers("true".equals(atts.getValue("allowsUnboundUsers")));
        cs.setSupportsUserBindings("true".equals(atts.getValue("supportsUserBindings")));
        cs.setUsernameRequired("true".equals(atts.getValue("usernameRequired")));
        cs.setPasswordRequired("true".equals(atts.getValue("passwordRequired")));
        cs.passwordEncryptionRequired = "true"
                .equals(atts.getValue("passwordEncryptionRequired"));
        cs.encryptionType = atts.getValue("encryptionType");
        cs.encryptionKey = atts.getValue("encryptionKey");
        cs.encryptionKeyType = atts.getValue("encryptionKeyType");
        cs.userRemovable = "true".equals(atts.getValue("isUserRemovable"));
        cs.supportsRatings = "true".equals(atts.getValue("supportsRatings"));
        cs.supportsFavorites = "true".equals(atts.getValue("supportsFavorites"));
        cs.setSupportsSubscriptions("true".equals(atts
                .getValue("supportsSubscriptions")));
        cs.supportsExperiences = "true".equals(atts.getValue("supportsExperiences"));
        cs.setRequiresSSL("true".equals(atts.getValue("requiresSSL")));
        cs.setManageAccountUrl(atts.getValue("manageAccountUrl"));
        // lastUpdated, login and passwordHash are not taken from the attributes, so they keep -1
        // and null.
        return cs;
    }

    /**
     * Returns null for a null cursor and an empty list for a cursor with no rows. A non-null
     * cursor is closed in both the empty and the non-empty case.
     */
    public static ArrayList<ContentSource> fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        ArrayList<ContentSource> sources = new ArrayList<ContentSource>();

        if (cursor.getCount() == 0) {
            cursor.close();
        }
        else {
            // Column positions are looked up once by name, outside the row loop, and reused for
            // every row.
            int titleIndex = cursor.getColumnIndex("title");
            int descIndex = cursor.getColumnIndex("description");
            int slugIndex = cursor.getColumnIndex("slug");
            int providerIndex = cursor.getColumnIndex("provider");
            int imageIndex = cursor.getColumnIndex("imageurl");
            int merchantIdIndex = cursor.getColumnIndex("mcode");
            int requiresIndex = cursor
                    .getColumnIndex("requiresauth");
            int unboundUsersIndex = cursor
                    .getColumnIndex("allowsunboundusers");
            int allowsUserbindingsIndex = cursor
                    .getColumnIndex("supportsuserbindings");
            int usernameRequiredIndex = cursor
                    .getColumnIndex("usernamerequired");
            int passwordRequiredIndex = cursor
                    .getColumnIndex("passwordrequired");
            final int passwordEncryptionRequiredIndex = cursor
                    .getColumnIndex("passwordencryptionrequired");
            final int encryptionTypeindex = cursor
                    .getColumnIndex("encryptiontype");
            final int encryptionKeyIndex = cursor
                    .getColumnIndex("encryptionkey");
            final int encryptionKeyTypeIndex = cursor
                    .getColumnIndex("encryptionkeytype");
            int userRemovableIndex = cursor
                    .getColumnIndex("isuserremovable");
            int supportsRatingsIndex = cursor
                    .getColumnIndex("supportsratings");
            int supportsFavoritesIndex = cursor
                    .getColumnIndex("supportsfavorites");
            int supportsSubscriptionsIndex = cursor
                    .getColumnIndex("supportssubscriptions");
            int supportsExperiencesIndex = cursor
                    .getColumnIndex("supportsexperiences");
            int lastUpdatedIndex = cursor.getColumnIndex("lastupdated");
            int requiresSSLIndex = cursor.getColumnIndex("requiresssl");
            int passwordHashIndex = cursor
                    .getColumnIndex("password_hash");
            int loginIndex = cursor.getColumnIndex("login");
            int manageAccountUrlIndex = cursor
                    .getColumnIndex("manageAccountUrl");

            while (cursor.moveToNext()) {
                ContentSource cs = new ContentSource(cursor.getString(slugIndex),
                        cursor.getString(merchantIdIndex));
                cs.setTitle(cursor.getString(titleIndex));
                cs.setDescription(cursor.getString(descIndex));
                cs.setProvider(cursor.getString(providerIndex));
                cs.setImageUrl(cursor.getString(imageIndex));
                // A flag is true only for the exact value 1, so 0 or any other number such as 2
                // gives false.
                cs.requiresAuthentication = cursor.getInt(requiresIndex) == 1 ? true
                        : false;
                cs.setAllowsUnboundUsers(cursor.getInt(unboundUsersIndex) == 1 ? true
                        : false);
                cs.setSupportsUserBindings(cursor.getInt(allowsUserbindingsIndex) == 1 ? true
                        : false);
                cs.setUsernameRequired(cursor.getInt(usernameRequiredIndex) == 1 ? true
                        : false);
                cs.setPasswordRequired(cursor.getInt(passwordRequiredIndex) == 1 ? true
                        : false);
                cs.passwordEncryptionRequired = cursor
                        .getInt(passwordEncryptionRequiredIndex) == 1 ? true : false;
                cs.encryptionType = cursor.getString(encryptionTypeindex);
                cs.encryptionKey = cursor.getString(encryptionKeyIndex);
                cs.encryptionKeyType = cursor.getString(encryptionKeyTypeIndex);
                cs.userRemovable = cursor.getInt(userRemovableIndex) == 1 ? true : false;
                cs.supportsRatings = cursor.getInt(supportsRatingsIndex) == 1 ? true
                        : false;
                cs.supportsFavorites = cursor.getInt(supportsFavoritesIndex) == 1 ? true
                        : false;
                cs.setSupportsSubscriptions(cursor.getInt(supportsSubscriptionsIndex) == 1 ? true
                        : false);
                cs.supportsExperiences = cursor.getInt(supportsExperiencesIndex) == 1 ? true
                        : false;
                cs.lastUpdated = cursor.getLong(lastUpdatedIndex);
                cs.setRequiresSSL(cursor.getInt(requiresSSLIndex) == 1 ? true : false);
                // The hash and login are taken straight from the row here. loadCredentials below
                // re-reads them from the database only when the source requires a password or a
                // username.
                cs.passwordHash = cursor.getString(passwordHashIndex);
                cs.login = cursor.getString(loginIndex);

                cs.setManageAccountUrl(cursor.getString(manageAccountUrlIndex));

                sources.add(cs);
            }

            // The cursor is closed before the loading loop below, whose calls run their own
            // queries through Zenveria.getDatabase().
            cursor.close();

            // Each source loads its binding methods, then its users, then its credentials.
            // loadMethods clears the list before adding and loadUsers replaces the user list, so
            // both lists reflect only what the database holds.
            for (ContentSource cs : sources) {
                cs.loadMethods();
                cs.loadUsers();
                cs.loadCredentials();
            }
        }
        return sources;
    }

}
