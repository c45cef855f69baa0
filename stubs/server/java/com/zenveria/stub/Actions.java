/*
 * Stand-in for the app's backend API, which cannot be had here: the API actions
 * (POST /api/rest/3.4/Zenveria.<Group>.<Action>) and the per-device state they record.
 */
package com.zenveria.stub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/** Answers the API calls from the data and from what earlier calls recorded. Every method runs under the lock. */
final class Actions {

    private static final String SYSTEM_CONTEXT = "app_context_system";
    private static final Set<String> NO_ATTRS = Data.names();
    private static final Set<String> ACTIONS = Data.names("Service.GetStatus", "Authentication.GetToken",
            "ContentSources.AddContentSource", "ContentSources.GetBoundUsers", "ContentSources.BindUser",
            "ContentSources.UnbindUser", "ContentSources.AuthenticateUserForSource",
            "ContentSources.AuthenticateDeviceForSource", "ContentSources.GetAssociationCode",
            "ContentSources.PollAssociationCode", "Channels.GetChannel", "Content.Updates", "Content.GetContentInfo",
            "Episodes.GetEpisodeInfo", "Episodes.RemoveFavoriteEpisode", "Subscriptions.Subscribe",
            "Subscriptions.Unsubscribe", "Notifications.GetNotifications", "Notifications.AddNotification",
            "Notifications.RemoveNotification", "Experience.PostAction");

    /** What one device (thirdPartyUserId) holds on this server. */
    private static final class Device {
        final String id;
        final Set<String> sessions = new HashSet<String>();
        /** "source|account" of the bound users, mapped to whether the user has authenticated. */
        final Map<String, Boolean> bound = new LinkedHashMap<String, Boolean>();
        /** Sources the device authenticated for (AuthenticateDeviceForSource). */
        final Set<String> authSources = new HashSet<String>();
        /** "source|account|service" of the activated services. */
        final Set<String> activeServices = new HashSet<String>();

        Device(String id) {
            this.id = id;
        }
    }

    private static final class AssociationCode {
        final Device device;
        final Element source;
        final long created = System.currentTimeMillis();
        boolean linked;

        AssociationCode(Device device, Element source) {
            this.device = device;
            this.source = source;
        }
    }

    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final Map<String, Device> tokens = new HashMap<String, Device>();
    private final Map<String, AssociationCode> codes = new HashMap<String, AssociationCode>();
    /** "device|source|user_context" to the subscribed (favourite) item slugs. */
    private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
    /** Each notification: key "device|source|user_context", slug, channelSlug, type. */
    private final List<String[]> notifications = new ArrayList<String[]>();
    private final Set<String> purchased = new HashSet<String>();
    final List<Map<String, String>> postActions = new ArrayList<Map<String, String>>();
    /** Revision number to the "source|channelSlug" it changed. */
    private final Map<Integer, String> changes = new LinkedHashMap<Integer, String>();
    private final String epoch = Long.toString(System.currentTimeMillis(), 36);
    private int revision;
    private int notificationCount;
    long codeLifetimeMillis;

    Actions(Data data) {
        this.data = data;
        codeLifetimeMillis = Long.parseLong(data.root.getAttribute("associationCodeSeconds")) * 1000L;
    }

    /**
     * @param query the raw (still encoded) query parameters of the URL
     * @param body  the decoded form parameters of the body
     * @return the reply, or null for an unknown action
     */
    synchronized String handle(String action, Map<String, String> query, Map<String, String> body) {
        if (!action.startsWith("Zenveria.") || !ACTIONS.contains(action.substring("Zenveria.".length()))) {
            return null;
        }
        String timestamp = query.get("timestamp");
        String sig = query.get("call_sig");
        if (!data.appId().equals(decode(query.get("app_id")))
                || (body.containsKey("app_id") && !data.appId().equals(body.get("app_id")))) {
            return fail(100, "Invalid app id");
        }
        if (timestamp == null || sig == null) {
            return fail(101, "Missing timestamp or call_sig");
        }
        if (action.equals("Zenveria.Service.GetStatus")) {
            for (Device d : devices.values()) {
                if (signed(d, timestamp, sig)) return ok("");
            }
            return signed(null, timestamp, sig) ? ok("") : fail(101, "Invalid call_sig");
        }
        if (action.equals("Zenveria.Authentication.GetToken")) {
            return getToken(body.get("thirdPartyUserId"), timestamp, sig);
        }
        Device device = tokens.get(body.get("token"));
        if (device == null) {
            return fail(102, "Invalid token");
        }
        if (!signed(device, timestamp, sig)) {
            return fail(101, "Invalid call_sig");
        }
        if (action.equals("Zenveria.ContentSources.AddContentSource")) {
            return addContentSource(device, body.get("code"));
        }
        if (action.equals("Zenveria.Experience.PostAction")) {
            Map<String, String> posted = new LinkedHashMap<String, String>(body);
            posted.remove("token");
            posted.put("device", device.id);
            if (posted.containsKey("url")) posted.put("url", decode(posted.get("url")));
            postActions.add(posted);
            return ok("");
        }
        if (action.equals("Zenveria.ContentSources.PollAssociationCode")) {
            return pollAssociationCode(device, body.get("associationCode"));
        }
        if (action.equals("Zenveria.ContentSources.GetAssociationCode")) {
            body.put("source", body.get("indent"));
        }
        Element source = data.sourceBySlug(body.get("source"));
        if (source == null) {
            return fail(201, "Unknown content source");
        }
        String context = body.containsKey("user_context") ? body.get("user_context") : SYSTEM_CONTEXT;
        String key = device.id + "|" + source.getAttribute("slug") + "|" + context;
        switch (action) {
            case "Zenveria.ContentSources.GetBoundUsers":
                return boundUsers(device, source, null);
            case "Zenveria.ContentSources.BindUser":
                return bindUser(device, source, body.get("accountName"), body.get("password"), body.get("pin"));
            case "Zenveria.ContentSources.UnbindUser":
                return device.bound.remove(bindKey(source, body.get("accountName"))) != null
                        ? ok("") : fail(302, "User is not bound");
            case "Zenveria.ContentSources.AuthenticateUserForSource":
                return authenticateUser(device, source, body.get("accountName"), body.get("pin"));
            case "Zenveria.ContentSources.AuthenticateDeviceForSource":
                return authenticateDevice(device, source, body.get("username"), body.get("password"));
            case "Zenveria.ContentSources.GetAssociationCode":
                return getAssociationCode(device, source);
            case "Zenveria.Channels.GetChannel":
                return getChannel(device, source, context, key, body.get("channelSlug"));
            case "Zenveria.Content.GetContentInfo":
                return itemReply(source, key, body.get("slug"), false);
            case "Zenveria.Episodes.GetEpisodeInfo":
                return itemReply(source, key, body.get("episodeSlug"), true);
            case "Zenveria.Subscriptions.Subscribe":
                if (Data.find(source, "episode document", body.get("slug")) == null) return fail(404, "Unknown item");
                favoritesOf(key).add(body.get("slug"));
                return ok("");
            case "Zenveria.Subscriptions.Unsubscribe":
                return favoritesOf(key).remove(body.get("slug")) ? ok("") : fail(404, "Not subscribed");
            case "Zenveria.Episodes.RemoveFavoriteEpisode":
                return favoritesOf(key).remove(body.get("episodeSlug")) ? ok("") : fail(404, "Not a favorite");
            case "Zenveria.Notifications.GetNotifications":
                return ok(notificationList(key));
            case "Zenveria.Notifications.AddNotification":
                if (Data.find(source, "channel", body.get("channelSlug")) == null) return fail(404, "Unknown channel");
                notifications.add(new String[] {key, "notification-" + (++notificationCount), body.get("channelSlug"),
                        body.containsKey("type") ? body.get("type") : "email"});
                return ok(notificationList(key));
            case "Zenveria.Notifications.RemoveNotification":
                for (Iterator<String[]> it = notifications.iterator(); it.hasNext();) {
                    String[] n = it.next();
                    if (n[0].equals(key) && n[1].equals(body.get("slug"))) {
                        it.remove();
                        return ok("");
                    }
                }
                return fail(404, "Unknown notification");
            default: // Zenveria.Content.Updates
                return updates(source, body.get("revisionId"));
        }
    }

    /** Set by expireSessions: GetToken answers a failure from then on. */
    private boolean sessionsExpired;

    synchronized void expireSessions() {
        sessionsExpired = true;
        tokens.clear();
    }

    private String getToken(String deviceId, String timestamp, String sig) {
        if (deviceId == null) {
            return fail(103, "Missing thirdPartyUserId");
        }
        if (sessionsExpired) {
            return fail(104, "Session expired");
        }
        Device device = devices.get(deviceId);
        if (device == null) {
            device = new Device(deviceId);
        }
        if (!signed(device, timestamp, sig)) {
            return fail(101, "Invalid call_sig");
        }
        devices.put(deviceId, device);
        String session = randomHex(16);
        String token = randomHex(32);
        device.sessions.add(session);
        tokens.put(token, device);
        // No text may follow the token's text: the app keeps the last run of characters.
        return ok("<token id=\"" + session + "\">" + token + "</token>");
    }

    /** call_sig = md5(sharedSecret + sessionId + timestamp as sent), with "" or a session id issued to the device. */
    private boolean signed(Device device, String timestamp, String sig) {
        if (Data.md5(data.sharedSecret() + timestamp).equals(sig)) return true;
        if (device != null) {
            for (String session : device.sessions) {
                if (Data.md5(data.sharedSecret() + session + timestamp).equals(sig)) return true;
            }
        }
        return false;
    }

    private String addContentSource(Device device, String code) {
        Element source = code == null ? null : data.sourceByCode(code);
        if (source == null) {
            return fail(200, "Unknown company code");
        }
        StringBuilder sb = new StringBuilder("<contentSource");
        data.attrs(sb, source, Data.names("code", "authenticated"));
        Data.attr(sb, "mcode", source.getAttribute("code"));
        Data.attr(sb, "authenticated", Boolean.toString(sourceAuthenticated(device, source)));
        sb.append('>');
        for (Element setting : Data.children(source, null)) {
            if (!setting.getTagName().equals("user") && !setting.getTagName().equals("channel")) {
                data.copy(sb, setting, NO_ATTRS);
            }
        }
        return ok(sb.append("</contentSource>").toString());
    }

    private static boolean sourceAuthenticated(Device device, Element source) {
        return !"true".equals(source.getAttribute("requiresAuthentication"))
                || device.authSources.contains(source.getAttribute("slug"));
    }

    private static String bindKey(Element source, String accountName) {
        return source.getAttribute("slug") + "|" + accountName;
    }

    /** The users bound to the device for the source (only the given one when account is not null). */
    private String boundUsers(Device device, Element source, String account) {
        String slug = source.getAttribute("slug");
        StringBuilder sb = new StringBuilder("<contentSource slug=\"").append(Data.esc(slug)).append("\"/>");
        for (Element user : Data.children(source, "user")) {
            String name = user.getAttribute("accountName");
            Boolean authenticated = device.bound.get(bindKey(source, name));
            if (authenticated == null || (account != null && !account.equals(name))) continue;
            sb.append("<user");
            data.attrs(sb, user, Data.names("password", "pin", "authenticated"));
            Data.attr(sb, "authenticated", authenticated.toString());
            sb.append('>');
            for (Element service : Data.children(user, "service")) {
                String serviceName = service.getAttribute("name");
                sb.append("<service");
                data.attrs(sb, service, Data.names("status"));
                boolean active = device.activeServices.contains(bindKey(source, name) + "|" + serviceName);
                Data.attr(sb, "status", active ? "active" : "inactive");
                String url = data.sub(Data.SERVER) + "/activate?device=" + encode(device.id) + "&source="
                        + encode(slug) + "&account=" + encode(name) + "&service=" + encode(serviceName);
                sb.append("><activationMethod type=\"url\"");
                Data.attr(sb, "activationUrl", url);
                Data.attr(sb, "deactivationUrl", url + "&off=1");
                sb.append("/></service>");
            }
            sb.append("</user>");
        }
        return ok(sb.toString());
    }

    private String bindUser(Device device, Element source, String account, String password, String pin) {
        if (!Data.hasMethod(source, "UsernamePassword") && !Data.hasMethod(source, "UsernamePasswordPin")) {
            return fail(303, "The source does not bind users by password");
        }
        Element user = account == null ? null : Data.user(source, account);
        if (user == null || !user.getAttribute("password").equals(password)
                || (pin != null && user.hasAttribute("pin") && !user.getAttribute("pin").equals(pin))) {
            return fail(301, "Invalid account name or password");
        }
        device.bound.put(bindKey(source, account), !user.hasAttribute("pin") || pin != null);
        return boundUsers(device, source, account);
    }

    private String authenticateUser(Device device, Element source, String account, String credential) {
        Element user = account == null ? null : Data.user(source, account);
        if (user == null || !device.bound.containsKey(bindKey(source, account))) {
            return fail(306, "Binding expired");
        }
        boolean good = credential != null && (credential.equals(user.getAttribute("password"))
                || (user.hasAttribute("pin") && credential.equals(user.getAttribute("pin"))));
        if (!good) {
            return fail(301, "Invalid credentials");
        }
        device.bound.put(bindKey(source, account), true);
        return ok("");
    }

    private String authenticateDevice(Device device, Element source, String username, String password) {
        if ("true".equals(source.getAttribute("requiresAuthentication"))) {
            Element user = username == null ? null : Data.user(source, username);
            if (user == null || !user.getAttribute("password").equals(password)) {
                return fail(301, "Invalid credentials");
            }
            device.authSources.add(source.getAttribute("slug"));
        }
        return ok("");
    }

    private String getAssociationCode(Device device, Element source) {
        if (!Data.hasMethod(source, "AssociationCode")) {
            return fail(303, "The source does not use association codes");
        }
        String code;
        do {
            code = randomHex(3).toUpperCase();
        } while (codes.containsKey(code));
        codes.put(code, new AssociationCode(device, source));
        return ok("<code value=\"" + code + "\"/>");
    }

    private String pollAssociationCode(Device device, String code) {
        AssociationCode c = code == null ? null : codes.get(code);
        String status;
        if (c == null || c.device != device) {
            status = "Expired";
        } else if (c.linked) {
            status = "Linked";
        } else {
            status = expired(c) ? "Expired" : "Pending";
        }
        return ok("<associationCode status=\"" + status + "\"/>");
    }

    private boolean expired(AssociationCode c) {
        return System.currentTimeMillis() - c.created > codeLifetimeMillis;
    }

    /** Links a Pending code: binds the source's first user to the device that asked for the code. */
    synchronized boolean linkAssociationCode(String code) {
        AssociationCode c = codes.get(code);
        List<Element> users = c == null ? null : Data.children(c.source, "user");
        if (c == null || c.linked || expired(c) || users.isEmpty()) {
            return false;
        }
        c.linked = true;
        c.device.bound.put(bindKey(c.source, users.get(0).getAttribute("accountName")), true);
        return true;
    }

    synchronized boolean setServiceActive(String deviceId, String source, String account, String service,
            boolean active) {
        Device device = devices.get(deviceId);
        if (device == null || !device.bound.containsKey(source + "|" + account)) {
            return false;
        }
        String key = source + "|" + account + "|" + service;
        if (active) {
            device.activeServices.add(key);
        } else {
            device.activeServices.remove(key);
        }
        return true;
    }

    private String getChannel(Device device, Element source, String context, String key, String slug) {
        if (!SYSTEM_CONTEXT.equals(context) && !device.bound.containsKey(bindKey(source, context))) {
            return fail(306, "Binding expired");
        }
        Element channel = slug == null ? null : Data.find(source, "channel", slug);
        if (channel == null) {
            return fail(404, "Unknown channel");
        }
        StringBuilder sb = new StringBuilder();
        channel(sb, channel, key, true);
        return ok(sb.toString());
    }

    /** A channel with its title as metadata; with its items and sub-channels (without theirs) when deep. */
    private void channel(StringBuilder sb, Element channel, String key, boolean deep) {
        sb.append("<channel");
        data.attrs(sb, channel, Data.names("title", "count", "versionHash"));
        int count = 0;
        for (Element c : Data.children(channel, null)) {
            if (c.getTagName().matches("channel|episode|document")) count++;
        }
        Data.attr(sb, "count", Integer.toString(count));
        Data.attr(sb, "versionHash", data.hash(channel));
        sb.append("><metadata><title>").append(Data.esc(channel.getAttribute("title"))).append("</title></metadata>");
        if (deep) {
            for (Element c : Data.children(channel, null)) {
                if (c.getTagName().equals("channel")) {
                    channel(sb, c, key, false);
                } else if (c.getTagName().matches("episode|document")) {
                    item(sb, c, key);
                }
            }
        }
        sb.append("</channel>");
    }

    /** An episode or document as in the data, with versionHash, isPurchased and favoriteType computed. */
    private void item(StringBuilder sb, Element item, String key) {
        String slug = item.getAttribute("slug");
        sb.append('<').append(item.getTagName());
        data.attrs(sb, item, Data.names("versionHash", "isPurchased", "favoriteType"));
        Data.attr(sb, "versionHash", data.hash(item));
        Data.attr(sb, "isPurchased", Boolean.toString(purchased.contains(slug)));
        Data.attr(sb, "favoriteType", favoritesOf(key).contains(slug) ? "Favorite" : "None");
        sb.append('>');
        for (Element c : Data.children(item, null)) {
            data.copy(sb, c, NO_ATTRS);
        }
        sb.append("</").append(item.getTagName()).append('>');
    }

    private String itemReply(Element source, String key, String slug, boolean episodeResponse) {
        Element item = slug == null ? null : Data.find(source, "episode document", slug);
        if (item == null) {
            return fail(404, "Unknown item");
        }
        StringBuilder sb = new StringBuilder();
        item(sb, item, key);
        return ok(episodeResponse ? "<episodeResponse status=\"ok\">" + sb + "</episodeResponse>" : sb.toString());
    }

    /** Lists the source's channels changed since a revision this server gave; none (= full resync) otherwise. */
    private String updates(Element source, String since) {
        String current = epoch + "-" + revision;
        Set<String> changed = new LinkedHashSet<String>();
        if (since != null && since.startsWith(epoch + "-") && !since.equals(current)) {
            int from = Integer.parseInt(since.substring(epoch.length() + 1));
            for (Map.Entry<Integer, String> change : changes.entrySet()) {
                if (change.getKey() > from && change.getValue().startsWith(source.getAttribute("slug") + "|")) {
                    changed.add(change.getValue().substring(change.getValue().indexOf('|') + 1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<updates revisionId=\"").append(current).append("\">");
        for (String slug : changed) {
            sb.append("<channel slug=\"").append(Data.esc(slug)).append("\"/>");
        }
        return ok(sb.append("</updates>").toString());
    }

    synchronized void setItemTitle(String slug, String title) {
        Element item = data.anyItem(slug);
        if (item == null) throw new IllegalArgumentException("No item " + slug);
        item.setAttribute("title", title);
        changed((Element) item.getParentNode());
    }

    synchronized void addItem(String channelSlug, String itemXml) throws IOException {
        Element channel = data.anyChannel(channelSlug);
        if (channel == null) throw new IllegalArgumentException("No channel " + channelSlug);
        channel.appendChild(data.parseFragment(itemXml));
        changed(channel);
    }

    private void changed(Element channel) {
        changes.put(++revision, Data.sourceOf(channel).getAttribute("slug") + "|" + channel.getAttribute("slug"));
    }

    synchronized void setDeviceSetting(String code, String name, String value) {
        Element source = data.sourceByCode(code);
        List<Element> settings = source == null ? null : Data.children(source, "dynamicDeviceSettings");
        if (settings == null || settings.isEmpty()) throw new IllegalArgumentException("No device settings for " + code);
        settings.get(0).setAttribute(name, value);
    }

    synchronized void markPurchased(String slug) {
        purchased.add(slug);
    }

    synchronized List<Map<String, String>> postActions() {
        return new ArrayList<Map<String, String>>(postActions);
    }

    private Set<String> favoritesOf(String key) {
        Set<String> set = favorites.get(key);
        if (set == null) {
            set = new HashSet<String>();
            favorites.put(key, set);
        }
        return set;
    }

    private String notificationList(String key) {
        StringBuilder sb = new StringBuilder();
        for (String[] n : notifications) {
            if (n[0].equals(key)) {
                sb.append("<notification");
                Data.attr(sb, "slug", n[1]);
                Data.attr(sb, "channelSlug", n[2]);
                Data.attr(sb, "type", n[3]);
                sb.append("/>");
            }
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String ok(String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"ok\">" + inner + "</response>";
    }

    static String fail(int code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response status=\"fail\"><err code=\"" + code
                + "\" message=\"" + Data.esc(message) + "\"/></response>";
    }

    static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
