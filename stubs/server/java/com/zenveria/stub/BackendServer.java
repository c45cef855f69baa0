/*
 * Stand-in for the app's backend API, which cannot be had here. A small HTTP server on 127.0.0.1 that
 * answers the app's API calls (POST <base>Zenveria.<Group>.<Action>) from the data folder
 * (stubs/server/data/backend.xml) and serves the plain GET files (media with Range, HLS playlists,
 * images, MMPM pages, zip, web pages) from data/files.
 *
 * Run: java -cp <classes> com.zenveria.stub.BackendServer <port, 0 = any free> [data folder]
 * The app reaches it with the system property zenveria.api.base = getApiBase().
 */
package com.zenveria.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

    private static final String API_PATH = "/api/rest/3.4/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File files;
    private final Actions actions;

    private BackendServer(int port, File dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        files = new File(dataDir, "files").getCanonicalFile();
        actions = new Actions(new Data(new File(dataDir, "backend.xml"), "http://127.0.0.1:" + getPort()));
        http.createContext(API_PATH, this::api);
        http.createContext("/files/", this::file);
        http.createContext("/activate", this::activate);
        http.setExecutor(pool);
    }

    public static BackendServer start(int port, File dataDir) throws IOException {
        BackendServer server = new BackendServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getApiBase() {
        return "http://127.0.0.1:" + getPort() + API_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // For tests and the runner only; nothing the app sends reaches these.

    /** Links a Pending association code to the first user of its source; false if it is unknown, used or expired. */
    public boolean linkAssociationCode(String code) {
        return actions.linkAssociationCode(code);
    }

    /** Lets a paid item answer isPurchased="true". */
    public void markPurchased(String slug) {
        actions.markPurchased(slug);
    }

    /** Changes an item's title; its channel shows in the next Content.Updates. */
    public void setItemTitle(String slug, String title) {
        actions.setItemTitle(slug, title);
    }

    /** Adds an item given as XML (e.g. {@code <document slug="x" title="X" docType="html" url="..."/>}) to a channel. */
    public void addItem(String channelSlug, String itemXml) throws IOException {
        actions.addItem(channelSlug, itemXml);
    }

    /** The PostAction calls received so far, each as its parameters (url decoded, plus "device"). */
    public List<Map<String, String>> getPostActions() {
        return actions.postActions();
    }

    /** Sets a device setting (an attribute of dynamicDeviceSettings) of the source with the company code. */
    public void setDeviceSetting(String code, String name, String value) {
        actions.setDeviceSetting(code, name, value);
    }

    /**
     * Ends the device sessions, as when they expire and the server will not renew them: their tokens are refused
     * and GetToken answers a failure from then on.
     */
    public void expireSessions() {
        actions.expireSessions();
    }

    public void setAssociationCodeLifetime(long millis) {
        synchronized (actions) {
            actions.codeLifetimeMillis = millis;
        }
    }

    /** The requests received so far, in order: "API Zenveria.Group.Action", or "GET path" and the Range header if any. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /**
     * The next GET of files/path without a Range header sends only the first bytes of the file, then waits for
     * releaseCut() and drops the connection: a download broken off midway.
     */
    public void cutFile(String path, int bytes) {
        cutBytes = bytes;
        cutPath = path;
    }

    public void releaseCut() {
        cutRelease.release();
    }

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile String cutPath;
    private volatile int cutBytes;
    private final Semaphore cutRelease = new Semaphore(0);

    private void sendCut(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try {
            OutputStream out = ex.getResponseBody();
            out.write(body, 0, cutBytes);
            out.flush();
            cutRelease.tryAcquire(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close(); // the body is short of its length, so the connection is dropped
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        BackendServer server = start(port, dataDir);
        System.out.println("Backend stand-in listening, API base " + server.getApiBase());
        Thread.currentThread().join();
    }

    private void api(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getRawPath().substring(API_PATH.length());
        requests.add("API " + action);
        String reply = null;
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> query = split(ex.getRequestURI().getRawQuery(), false);
            Map<String, String> body = split(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), true);
            reply = actions.handle(action, query, body);
        }
        if (reply == null) {
            send(ex, 404, "text/xml; charset=utf-8", Actions.fail(404, "Unknown action " + action)
                    .getBytes(StandardCharsets.UTF_8), null);
        } else {
            send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** GET /files/...: the file from data/files (${server} filled in for text), honouring a Range header. */
    private void file(HttpExchange ex) throws IOException {
        String path = Actions.decode(ex.getRequestURI().getRawPath().substring("/files/".length()));
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add("GET " + path + (range == null ? "" : " " + range));
        File f = new File(files, path).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(files.getPath() + File.separator)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String name = f.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (ext.matches("m3u8|xml|html")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace(Data.SERVER, "http://127.0.0.1:" + getPort())
                    .getBytes(StandardCharsets.UTF_8);
        }
        String type = CONTENT_TYPES.containsKey(ext) ? CONTENT_TYPES.get(ext) : "application/octet-stream";
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null && path.equals(cutPath)) {
            cutPath = null;
            sendCut(ex, type, bytes);
            return;
        }
        if (m == null || !m.lookingAt()) {
            send(ex, 200, type, bytes, null);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(m.group(2)), bytes.length - 1);
        if (start >= bytes.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "text/plain", new byte[0], null);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(bytes, (int) start, part, 0, part.length);
        send(ex, 206, type, part, "bytes " + start + "-" + end + "/" + bytes.length);
    }

    /**
     * The activation page of a user's external service (activationUrl/deactivationUrl from GetBoundUsers):
     * GET shows a form; only submitting it (POST) changes the service's status.
     */
    private void activate(HttpExchange ex) throws IOException {
        Map<String, String> q = split(ex.getRequestURI().getRawQuery(), true);
        boolean off = "1".equals(q.get("off"));
        String what = Data.esc(q.get("service") + " for " + q.get("account"));
        String page;
        if ("POST".equals(ex.getRequestMethod())) {
            readAll(ex.getRequestBody());
            boolean done = actions.setServiceActive(q.get("device"), q.get("source"), q.get("account"),
                    q.get("service"), !off);
            page = done ? (off ? "Unlinked " : "Linked ") + what + ". You can go back to the app."
                    : "This account is not bound on this device.";
        } else {
            page = "<form method=\"post\" action=\"" + Data.esc(ex.getRequestURI().toString()) + "\"><p>"
                    + (off ? "Unlink " : "Link ") + what + "?</p><button type=\"submit\">"
                    + (off ? "Unlink" : "Link") + "</button></form>";
        }
        String html = "<!DOCTYPE html><html><head><title>Service activation</title></head><body>" + page
                + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static final Map<String, String> CONTENT_TYPES = new HashMap<String, String>();
    static {
        String[] types = {"mp4", "video/mp4", "m3u8", "application/vnd.apple.mpegurl", "ts", "video/mp2t",
                "bin", "application/octet-stream", "png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf",
                "doc", "application/msword", "zip", "application/zip", "xml", "text/xml; charset=utf-8",
                "html", "text/html; charset=utf-8"};
        for (int i = 0; i < types.length; i += 2) CONTENT_TYPES.put(types[i], types[i + 1]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String contentRange)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (contentRange != null) ex.getResponseHeaders().set("Content-Range", contentRange);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Splits k=v&k=v; decodes the values when asked (the URL's timestamp is signed as sent, still encoded). */
    private static Map<String, String> split(String s, boolean decode) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(Actions.decode(k), decode ? Actions.decode(v) : v);
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
