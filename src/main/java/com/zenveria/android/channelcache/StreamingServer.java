/*
 * Runs a local HTTP server for media playback and keeps a static table of sessions keyed by
 * generated ids. Each create method starts the server if needed, builds a handler bound to its
 * port and registers it under lock. The handler serves an encrypted cached entry, a direct cached
 * source or a remote URL. StreamRequestHandler later finds sessions by the id in the request path,
 * and stopServer interrupts the server thread and drops all sessions.
 */
package com.zenveria.android.channelcache;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.errors.MissingFileException;
import com.zenveria.android.net.NetworkManager;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.EntryCache;
import com.zenveria.android.utils.Md5Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.http.protocol.HttpRequestHandler;

/**
 * Local media streaming server
 *
 */
public class StreamingServer {
	static final String tag = StreamingServer.class.getSimpleName();
	static final Logger log = Logger.createNamed(tag);
	static InetAddress address;
	/**
	 * Static and shared by all instances: guards sessions, sessionCounter and server start and
	 * stop.
	 */
	protected static final Object lock = new Object();
	private static int sessionCounter;
	private static final Random random;
	/** Currently running media request handling sessions */
	static final Map<String, StreamSession> sessions = new HashMap<String, StreamSession>();
	/**
	 * Matches values such as bytes=100- or bytes=100-199; group 1 is the start offset and group 2
	 * the optional end.
	 */
	protected static final Pattern rangePattern = Pattern.compile("bytes=(\\d+)-(\\d*)", Pattern.CASE_INSENSITIVE);

	static {
		try {
			// If resolving fails, the error is logged and address stays null.
			address = InetAddress.getByName("127.0.0.143");
		} catch (UnknownHostException e) {
			log.logException(e);
		}
		random = new SecureRandom();
	}

	protected static String newSessionId() {
		synchronized (lock) {
			// An id is the incremented counter, a colon, then an MD5 digest of a SecureRandom
			// integer; the counter keeps ids distinct even if digests repeat.
			StringBuilder b = new StringBuilder(30).append(++sessionCounter).append(':');
			Md5Utils.appendMd5(String.valueOf(random.nextInt()), b);
			return b.toString();
		}
	}

	private final Zenveria context;
	final ContentStore storage;
	final NetworkManager api;
	final Executor executor;
	private volatile LocalServerThread server;
	final HttpRequestHandler requestHandler;

	public StreamingServer() {
		super();
		context = Zenveria.getInstance();
		storage = context.getMediaLoader();
		api = Zenveria.getConnectionHelper();
		executor = Executors.newCachedThreadPool(AppUtils.newNamedThreadFactory("StreamingServer-{0}"));
		requestHandler = new StreamRequestHandler(this);
	}

	public EncryptedMediaHandler createEntrySession(EntryCache cache, MediaEntry entry) throws MissingFileException {
		// startServer runs first because serverPort throws IllegalStateException when no server
		// thread is running.
		startServer();
		synchronized (lock) {
			String sessionId = newSessionId();
			EncryptedMediaHandler session = new EncryptedMediaHandler(this, sessionId, serverPort());
			// If openEntry throws MissingFileException, the session is never added to sessions.
			CachedEntry source = cache.openEntry(entry);
			session.setMedia(entry);
			session.setSource(source);
			sessions.put(sessionId, session);
			return session;
		}
	}

	public Mp4Handler createDirectSession(CachedEntry source) {
		startServer();
		synchronized (lock) {
			String sessionId = newSessionId();
			Mp4Handler session = new Mp4Handler(this, sessionId, serverPort());
			session.setSource(source);
			sessions.put(sessionId, session);
			return session;
		}
	}

	public StreamSession createUrlSession(String mediaUrl) {
		startServer();
		synchronized (lock) {
			String sessionId = newSessionId();
			ProxyHandler session = new ProxyHandler(this, sessionId, null, serverPort(), mediaUrl);
			sessions.put(sessionId, session);
			return session;
		}
	}

	private int serverPort() {
		LocalServerThread s = server;
		if (s == null) {
			throw new IllegalStateException("Streaming server is not running");
		}
		return s.getPort();
	}

	/**
	 * Starts the server at most once until stopServer is called; an IOException is logged and
	 * leaves server null.
	 */
	public void startServer() {
		synchronized (lock) {
			if (server == null) {
				try {
					server = new LocalServerThread(this);
					server.start();
				} catch (IOException e) {
					log.logWarning("Can't start streaming server", e);
				}
			}
		}
	}

	protected void removeSession(StreamSession session) {
		synchronized (lock) {
			sessions.remove(session.id);
		}
	}

	/**
	 * Clears every session even when the server was not running.
	 */
	public void stopServer() {
		synchronized (lock) {
			if (isRunning()) {
				server.interrupt();
				server = null;
			}
			sessions.clear();
		}
	}

	public boolean isRunning() {
		return server != null;
	}
}
