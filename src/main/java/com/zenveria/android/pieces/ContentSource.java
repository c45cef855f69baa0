package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.utils.Md5Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sqlcipher.Cursor;

public final class ContentSource
{

    private static final Zenveria app = Zenveria.getInstance();
    private static final ContentStore credentialStore = app.getMediaLoader();
    private static final SettingsManager settingsStore = app.getStorageManager();

    public static final Comparator<ContentSource> BY_TITLE = new ContentSourceTitleComparator();

    @Deprecated
    private UserName selectedUser = UserName.NULL_USER;

    String         passwordHash;
    String         login;
    /**
     * Identifies the content source; equality and hashing are based on it.
     */
    public final String  slug;
    public final String  mcode;

    private String       title;
    private String       description;
    private String       provider;
    private boolean      authenticated;
    private List<BindingMethod> methods                  = new ArrayList<BindingMethod>();
    private String       imageUrl;
    private final List<User> users           = new ArrayList<User>();
    private boolean      allowsUnboundUsers = true;
    private boolean      supportsUserBindings = true;
    private String       manageAccountUrl;
    boolean              requiresAuthentication;
    private boolean      usernameRequired;
    private boolean      passwordRequired;
    boolean              passwordEncryptionRequired;
    String               encryptionType;
    String               encryptionKey;
    String               encryptionKeyType;
    boolean              requiresSSL;
    boolean              userRemovable;
    boolean              supportsRatings;
    boolean              supportsFavorites;
    private boolean      supportsSubscriptions;
    boolean              supportsExperiences;

    long                 lastUpdated = -1L;

    private long         lastRefresh = -1L;

    ContentSource(String slug, String mcode) {
        this.slug = slug;
        this.mcode = mcode;
    }

    /**
     * Replace the cached set of users for a channel
     *
     * @param usersList set of users to replace with
     */
    private synchronized void replaceUsers(List<User> usersList) {
        if (selectedUser != UserName.NULL_USER) {
            if (!containsUser(usersList, selectedUser.accountName)) {
                selectedUser = UserName.NULL_USER;
            }
        }

        users.clear();
        users.addAll(usersList);
        Collections.sort(users, new UserComparator(this));
    }

    /**
     * Calls the server to remove the episode from the user's library (unsubscribe)
     *
     * @param episode episode to remove
     * @return true if successful, false otherwise
     */
    public static boolean saveEpisode(Episode episode) {
        String response = Zenveria.getConnectionHelper().unsubscribe(episode.contentSource,
                episode.getAppContext(), episode.slug);
        if ("ok".equals(response)) {
            notifyEpisodeChanged(episode);
            return true;
        }
        return false;
    }

    private static boolean containsUser(List<User> usersList, String selectedAccount) {
        for (User current : usersList) {
            if (current.accountName.equals(selectedAccount)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the server to update the episode's saved status
     *
     * @param episode episode to remove
     * @return true if successful, false otherwise
     */
    public static boolean removeEpisode(Episode episode) {
        String response = Zenveria.getConnectionHelper().removeFavoriteEpisode(episode);
        if ("ok".equals(response)) {
            notifyEpisodeChanged(episode);
            return true;
        }
        return false;
    }

    private static void notifyEpisodeChanged(Episode episode) {
        Zenveria.getDatabase().removeItem(episode.getItemId());
        MediaEntry me = MediaCacheManager.findEntry(episode);
        if (me != null) {
            me.refresh();
        }
        Zenveria.memoryCache.remove(episode.contentSource, episode.parentSlug,
                episode.getAppContext());
    }

    public static boolean isSystemContextSlug(String accountName) {
        return "app_context_system".equals(accountName);
    }

    /**
     * @param num zero-indexed position of which user to return
     * @return a User at the index specified in the selectedUserList
     */
    public User getUser(int num) {
        return users.get(num);
    }

    /**
     * Gets the full UserName of the selected user.
     */
    public UserName getSelectedUser() {
        if (users.isEmpty()) {
            return UserName.DEFAULT_USER;
        }
        else if (users.size() == 1) {
            User user = users.get(0);
            return new UserName(user.accountName, user.getDisplayName());
        }
        else {
            for (User u : users) {
                if (u.isDefault()) {
                    return new UserName(u.accountName, u.getDisplayName());
                }
            }
        }

        return selectedUser;
    }

    /**
     * Removes the user and schedules a background task that logs out that
     * user's session with the server
     *
     * @param user the user that is to be logged out.
     */
    public void removeUser(User user) {
        users.remove(user);
        Zenveria.getDatabase().unbindUser(user.getContextId());

        if (selectedUser != UserName.NULL_USER && user.accountName
                .equals(selectedUser.accountName)) {
            selectedUser = UserName.NULL_USER;
        }

        Zenveria.gcTimerSecondary.schedule(new UserLogoutTask(this, user), 1);
    }

    /**
     * Copy transient state information from cached objects to new objects.
     *
     * @param source cached object
     */
    public void copyStateFrom(ContentSource source) {
        this.lastRefresh = source.lastRefresh;
        this.selectedUser = source.selectedUser;
    }

    public void addMethod(BindingMethod method) {
        methods.add(method);
    }

    /**
     * @param selectedAccount user to set as the default; caller may also pass
     *        this as null, there by setting the default user to NULL_USER
     */
    @Deprecated
    public void setSelectedUser(UserName selectedAccount) {
        selectedUser = (selectedAccount == null) ? UserName.NULL_USER : selectedAccount;
    }

    public boolean hasMethod(String method) {
        return findMethod(method) != null;
    }

    public boolean authenticateUser(String password, String accountName) {
        boolean success = false;
        if (password != null) {
            User user = findUser(accountName);
            if (user != null) {
                String response = Zenveria.getConnectionHelper().subscribe(slug, user.accountName,
                        password, null);
                if ("ok".equalsIgnoreCase(response)) {
                    user.setLastUpdated(-1L);
                    user.persist();
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Determines if a user needs to authenticate in order to use the content
     * source
     *
     * @param loggedInAccount account that is currently logged in
     * @param doPinCheck      whether to do the PIN code check or not
     * @return true if the user needs to log in, false otherwise
     */
    public boolean needsLogin(String loggedInAccount, boolean doPinCheck) {
        if (!isSystemContextSlug(loggedInAccount)) {
            User user = findUser(loggedInAccount);
            if (user != null) {
                if (user.isRequiresAuthentication() && !user.isAuthenticated()) {
                    return true;
                }
                else if (doPinCheck && user.getAuthenticationModel() == User.AuthenticationModel.PIN) {
                    return !credentialStore.hasPin(ContextId.of(slug, loggedInAccount));
                }
            }
        }
        return false;
    }

    public boolean shouldRefresh(boolean forced) {
        long now = System.currentTimeMillis();
        if (settingsStore.isSyncEnabled()) {
            if (forced) {
                return true;
            }
            // refresh at most once an hour unless forced
            if (now - lastRefresh > 3600000L) {
                return true;
            }
        }
        return false;
    }

    public BindingMethod findMethod(String name) {
        for (BindingMethod bindingMethod : methods) {
            if (bindingMethod.method.equals(name)) {
                return bindingMethod;
            }
        }
        return null;
    }

    public void refresh(boolean forced) {
        lastRefresh = System.currentTimeMillis();
        if (!forced) {
            loadUsers();
        }

        if (users.isEmpty() || forced) {
            List<User> usersList = Zenveria.getConnectionHelper().getBoundUsers(slug);
            replaceUsers(usersList);
            Zenveria.getDatabase().unbindUsers(slug);

            for (User user : users) {
                user.persist();
            }
        }
    }

    public boolean hasMethods() {
        return methods.size() != 0;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean requiresSignIn() {
        return getRequiresAuthentication() && !getAuthenticated();
    }

    public boolean isBoundUser(String account) {
        return getSupportsUserBindings() && isSystemContextSlug(account);
    }

    void setAllowsUnboundUsers(boolean allowsUnboundUsers) {
        this.allowsUnboundUsers = allowsUnboundUsers;
    }

    public boolean isAuthenticatedOnly() {
        return getRequiresAuthentication() && getAuthenticated();
    }

    public boolean isUnboundUser(String account) {
        return getSupportsUserBindings() && !isSystemContextSlug(account);
    }

    /**
     * Sets the username
     *
     * @param username username used to authenticate against the server
     */
    public void setLogin(String username) {
        this.login = username;
        save();
    }

    void setSupportsUserBindings(boolean willSupport) {
        this.supportsUserBindings = willSupport;
    }

    /**
     * @return true if unbound users are not allowed and there are no users
     */
    public boolean hasNoUsers() {
        return !getAllowsUnboundUsers() && users.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentSource) {
            ContentSource cs = (ContentSource) o;
            if (cs.slug == null) {
                return false;
            }
            return cs.slug.equals(slug);
        }
        return false;
    }

    /**
     * Reload the user list for this content source from the server.
     */
    public void reloadUsers() {
        List<User> usersList = Zenveria.getConnectionHelper().getBoundUsers(slug);
        replaceUsers(usersList);

        for (User user : users) {
            user.persist();
        }
    }

    void setUsernameRequired(boolean usernameRequired) {
        this.usernameRequired = usernameRequired;
    }

    /**
     * Attempts to match the provided username against an existing login
     * attempt
     *
     * @param username username that is to be matched against
     * @return either TRUE or FALSE, represented as a boolean
     */
    public boolean matchesLogin(String username) {
        return login != null && login.equals(username);
    }

    /**
     * Persists the current state of the object instance to the database
     */
    public void save() {
        if (Zenveria.getDatabase().updateListEntry(this) == 0) {
            Zenveria.getDatabase().insertListEntry(this);
        }
        Zenveria.getDatabase().deleteBindingMethods(slug);
        for (BindingMethod method : methods) {
            Zenveria.getDatabase().insertBindingMethod(slug, method);
        }
    }

    public void setPasswordHash(String password) {
        passwordHash = Md5Utils.md5Hex(password);
        save();
    }

    void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    /**
     * Replaces the binding methods with the ones stored in the database.
     */
    public void loadMethods() {
        methods.clear();

        Cursor cr = Zenveria.getDatabase().queryBindingMethods(slug);
        if (cr != null) {
            int methodIndex = cr.getColumnIndex("method");
            int dataIndex = cr.getColumnIndex("data");

            while (cr.moveToNext()) {
                String method = cr.getString(methodIndex);
                String data = cr.getString(dataIndex);

                if (method != null) {
                    methods.add(new BindingMethod(method, data));
                }
            }
            cr.close();
        }
    }

    void setSupportsSubscriptions(boolean supportsSubscriptions) {
        this.supportsSubscriptions = supportsSubscriptions;
    }

    public boolean matchesPasswordHash(String password) {
        return passwordHash != null && passwordHash.equals(Md5Utils.md5Hex(password));
    }

    @Override
    public int hashCode() {
        return slug.hashCode();
    }

    void setRequiresSSL(boolean requiresSSL) {
        this.requiresSSL = requiresSSL;
    }

    public boolean needsCredentials() {
        return getRequiresAuthentication() && !getAuthenticated();
    }

    public boolean needsLoginWithoutPinCheck(String loggedInAccount) {
        return needsLogin(loggedInAccount, false);
    }

    /**
     * Attempts to load and add all users to the cached collection
     */
    public void loadUsers() {
        List<User> usersList = Zenveria.getDatabase().findUsers(slug);
        replaceUsers(usersList);
    }

    public boolean needsUrlLogin(String account) {
        return hasMethod("Url") && (needsLoginWithoutPinCheck(account) || needsCredentials());
    }

    public int userCount() {
        return users.size();
    }

    public User findUser(String accountName) {
        if (accountName != null) {
            if (users.isEmpty()) {
                loadUsers();
            }
            for (User current : users) {
                if (accountName.equals(current.accountName)) {
                    return current;
                }
            }
        }

        return User.ANONYMOUS;
    }

    public boolean getRequiresAuthentication() {
        return requiresAuthentication;
    }

    public void loadCredentials() {
        if (this.getPasswordRequired()) {
            this.passwordHash = Zenveria.getDatabase().querySourceColumn(this.slug,
                    "password_hash");
        }
        if (this.getUsernameRequired()) {
            this.login = Zenveria.getDatabase().querySourceColumn(this.slug,
                    "login");
        }
    }

    public void removeUserByLogin(String login) {
        User user = findUser(login);
        users.remove(user);
        user.activate();
    }

    public String getManageAccountUrl() {
        return manageAccountUrl;
    }

    public void setManageAccountUrl(String url) {
        manageAccountUrl = url;
    }

    public ArrayList<User> getUsers() {
        return new ArrayList<User>(users);
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    void setImageUrl(String url) {
        imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(50);
        buffer.append("ContentSource[").append("title=").append(getTitle()).append(",slug=")
                .append(this.slug).append(']');
        return buffer.toString();
    }

    public boolean getAllowsUnboundUsers() {
        return allowsUnboundUsers;
    }

    public boolean getSupportsUserBindings() {
        return supportsUserBindings;
    }

    public boolean getUsernameRequired() {
        return usernameRequired;
    }

    public boolean getPasswordRequired() {
        return passwordRequired;
    }

    public boolean getSupportsSubscriptions() {
        return supportsSubscriptions;
    }

    public boolean getRequiresSSL() {
        return requiresSSL;
    }

    /**
     * Bookmarks are the source's favourites ("supportsFavorites").
     */
    public boolean supportsBookmarks() {
        return supportsFavorites;
    }

    /**
     * True when the selected user's root folder is listed as a visual flow (listViewHint
     * "visualFlow").
     */
    public boolean isFlowView() {
        UserName user = getSelectedUser();
        if (user.accountName == null) {
            return false;
        }
        Channel root = Zenveria.getDatabase().getChannel(
                com.zenveria.android.model.ChannelId.ofSlugs("__root__", slug, user.accountName));
        return root != null && "visualFlow".equals(root.getListViewHint());
    }
}
