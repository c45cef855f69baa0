/*
 * Wraps the app's web service API and plain HTTP downloads. API calls are built with
 * ApiUrlBuilder, sent as form-encoded POST bodies through openPostConnection, and their replies go
 * to SAX or pull parsers or to response handler classes. A static auth token and session id,
 * shared by every instance, come from refreshToken and count as valid for 50 minutes after the
 * last sync time; most API methods call refreshTokenIfNeeded before adding the token. The retry
 * loops disconnect failed connections and, after a final failure on two or more attempts, publish
 * an online or offline status event based on checkServiceStatus. The client-certificate SSL
 * factories and the Apache HttpClient are built lazily, once, under synchronization.
 */
package com.zenveria.android.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.text.format.Time;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.Page;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.errors.ErrorMessageException;
import com.zenveria.android.errors.HttpStatusException;
import com.zenveria.android.errors.TransferIOException;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaUrl;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.net.response.AssociationStatusHandler;
import com.zenveria.android.net.response.CodeHandler;
import com.zenveria.android.net.response.ContentResult;
import com.zenveria.android.net.response.ContentSourcesHandler;
import com.zenveria.android.net.response.ContentUpdatesResponse;
import com.zenveria.android.net.response.MmpmDocumentsHandler;
import com.zenveria.android.net.response.NotificationSlugHandler;
import com.zenveria.android.net.response.ResponseStatusHandler;
import com.zenveria.android.net.response.ServiceResponseHandler;
import com.zenveria.android.net.response.SubscribedChannelsHandler;
import com.zenveria.android.net.response.TokenResponseHandler;
import com.zenveria.android.net.response.UserResponseHandler;
import com.zenveria.android.net.xml.EpisodeResponseParser;
import com.zenveria.android.net.xml.SingleItemResponseParser;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings.NotificationType;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.MediaMode;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.pieces.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.ImageStore;
import com.zenveria.android.utils.io.HttpConnectionInputStream;
import com.zenveria.android.video.escomedytv.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class NetworkManager {

	/**
	 * Evaluates to 4,096,000 bytes (4000 × 1024). Math.round on the int product leaves the value
	 * unchanged.
	 */
	static final int MAX_BUFFER_BYTES = Math.round(4000 * 1024);

	/**
	 * Static, so all instances share one token. refreshToken resets it to an empty string on every
	 * failure, and isSessionValid then reports no session.
	 */
	private static String authToken = "";

	/**
	 * Set together with authToken by refreshToken from the handler's getToken. It is cleared with
	 * the token on a failed reply or when there is no network, but not on IOException, where only
	 * authToken is reset.
	 */
	static String sessionId = "";

	final AppComponents appComponents;

	/**
	 * Once startPostWhenOnline sets it, this field stays non-null here, so later calls start no
	 * second sender.
	 */
	Thread postThread = null;

	/**
	 * Volatile so that the unsynchronized null check in getHttpsSocketFactory sees a factory fully
	 * published by the synchronized initSslFactories.
	 */
	private volatile SSLSocketFactory sslSocketFactory;

	private volatile org.apache.http.conn.ssl.SSLSocketFactory httpsSocketFactory;

	/**
	 * Volatile for the same reason: getHttpClient checks it without a lock, and initHttpClient
	 * checks it again under the lock.
	 */
	private volatile HttpClient httpClient;

	private ChannelUpdateLoader pendingRequest = null;

	public NetworkManager(AppComponents appComponents) {
		this.appComponents = appComponents;
	}

	static final Logger LOG = Logger.createNamed(NetworkManager.class
			.getSimpleName());

	/**
	 * Called on every connection that openPostConnection and openRangeStream open, before the
	 * request is sent. Its body is empty.
	 */
	public final void configureConnection(HttpURLConnection conn) {
	}
	
	/**
	 * Makes as many attempts as the caller passes. sendPostAction passes 1, so a failed post
	 * action falls back to the local database instead of being retried here.
	 */
	private String postRequest(ApiUrlBuilder bld, int attempts) {
		return new ServiceResponseHandler().fetchResponse(bld, attempts);
	}

	/**
	 * Reports a playback or view action and returns the service's reply text. This overload never
	 * refreshes the token, so without a valid session or while offline it sends nothing and ret
	 * stays null. When addIfFails is set and the reply is not "ok", the action is kept in the
	 * local database. updateExperienced is tried first, and insertExperienced runs only when that
	 * reports zero rows changed.
	 */
	final String sendPostAction(ItemId itemId, String type, String action,
			String duration, long position, long length, String time,
			boolean addIfFails, Referrer referrer) {
		String ret = null;

		// A missing time is filled with the current UTC moment in RFC 3339 form. format3339(false)
		// keeps the time of day, not just the date.
		if (time == null) {
			final Time t = new Time("UTC");
			t.setToNow();
			time = t.format3339(false);
		}

		if (!Zenveria.isOffline() && isSessionValid()) {
			final ApiUrlBuilder bld = new ApiUrlBuilder(this,
					"Zenveria.Experience.PostAction");
			bld.addParam("app_id", getAppId()).addParam("token", authToken)
					.addParam("user_context", itemId.getUser())
					.addParam("source", itemId.getContentSourceSlug())
					.addOptionalParam("slug", itemId.getItemSlug())
					.addOptionalParam("type", type)
					.addOptionalParam("action", action)
					.addOptionalParam("time", time);
			
			// Adds at most one referrer parameter, named after the referrer's type. A type not
			// listed here adds nothing.
			if (referrer != null) {
				switch (referrer.getType()){
				case SEARCH_TERM:
					bld.addParam("searchTerm", referrer.getValue());
					break;
				case CHANNEL_SLUG:
					bld.addParam("channelSlug", referrer.getValue());
					break;
				case SHOW_SLUG:
					bld.addParam("showSlug", referrer.getValue());
					break;
				}
			}
			
			// The duration argument is sent under the parameter name url.
			bld.addOptionalParam("url", duration, true);

			// For "view" actions, position and length go out unscaled as page and page count. For
			// any other action they are divided by 1000 and sent only when positive. For example,
			// a position of 95,500 is sent as 95, and a length of 0 is left out.
			if ("view".equals(action)) {
				bld.addLongParam("page", position);
				bld.addLongParam("numberOfPages", length);
			} else {
				if (position > 0)
					bld.addIntParam("position", (int) position / 1000);
				if (length > 0)
					bld.addIntParam("length", (int) length / 1000);
			}

			// Tags this thread's socket traffic for TrafficStats. The finally block clears the tag
			// so later traffic on a reused thread is not counted under it.
			TrafficStats.setThreadStatsTag(10);
			try {
				ret = postRequest(bld, 1);				
			} finally {
				TrafficStats.clearThreadStatsTag();
			}
		}

		// A null ret, from being offline or having no session, also counts as a failure here, so
		// the action is stored for PendingEventSender to resend later.
		if (addIfFails && !"ok".equals(ret)) {
			int n = Zenveria
			.getDatabase()
			.updateExperienced(itemId, type, action, duration, position, length,
					time);
			
			if (n == 0){
				Zenveria
				.getDatabase()
				.insertExperienced(itemId, type, action, duration, position, length,
						time,referrer);
			}
		}

		return ret;
	}

	/**
	 * Opens a POST connection and writes data as the UTF-8 request body. It returns the connection
	 * with the body sent and the response not yet read. The connect timeout is 15 s and the read
	 * timeout is 10 s. Failures while closing the streams are logged, not thrown, so a request
	 * that was already written is still returned.
	 */
	private HttpURLConnection openPostConnection(URL target, String data,
			boolean noCache) throws IOException {
		OutputStream out = null;
		BufferedWriter writer = null;
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		// When set, this asks caches not to keep the response. Both callers in this class pass
		// false.
		if (noCache) {
			conn.addRequestProperty("Cache-Control", "no-cache, no-store");
		}
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		// setDoOutput must be called before getOutputStream. It is what allows a request body to
		// be written.
		conn.setDoOutput(true);
		configureConnection(conn);
		try {
			out = conn.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
			writer.write(data);
		} finally {
			// The writer is closed first so its buffer is flushed into out. Closing out afterwards
			// is harmless if the writer already closed it.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					LOG.logWarning(
							"getPostHttpConnection : at BufferedWriter close",
							e);
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.logWarning(
							"getPostHttpConnection : at OutputStreamWriter close",
							e);
				}
			}
		}
		return conn;
	}

	/**
	 * Accepts only 200, 201 and 206. The 206 is the answer to the Range header that
	 * openRangeStream sends. Every other status, including 204 and redirects, throws
	 * HttpStatusException carrying the code.
	 */
	public static void checkResponseCode(int code) throws HttpStatusException {
		switch (code) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_CREATED:
		case HttpURLConnection.HTTP_PARTIAL:
			break;
		default:
			throw new HttpStatusException(code);
		}
	}

	/**
	 * True only when an active network exists and is connected. Unless ignoreUserOfflineMode is
	 * set, the app's own offline mode also forces false. refreshToken passes forceRefresh here, so
	 * a forced refresh goes ahead even in offline mode.
	 */
	public static boolean isNetworkAvailable(boolean ignoreUserOfflineMode) {
		ConnectivityManager connManager = Zenveria.connectivityManager;
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected() && (ignoreUserOfflineMode || !Zenveria
				.isOffline()));
	}

	/**
	 * Two attempts, compared with the single attempt that postRequest makes for post actions.
	 */
	private String requestString(ApiUrlBuilder bld) {
		return new ServiceResponseHandler().fetchResponse(bld, 2);
	}

	private ContentResult requestParsed(ApiUrlBuilder bld) {
		return new ServiceResponseHandler().fetchResult(bld, 2);
	}

	/**
	 * A bad HTTP status does not throw here, unlike fetchStream. The error stream is returned
	 * instead so the caller can parse the server's error body. getErrorStream returns null when
	 * there is no such body. The connection is disconnected only on IOException; on success the
	 * caller owns the returned stream and must close it.
	 */
	public InputStream openStream(ApiUrlBuilder bld) throws IOException {
		String urlStr = bld.toUrl();
		String data = bld.toQueryString();

		URL url = new URL(urlStr);
		HttpURLConnection conn = null;

		try {
			conn = openPostConnection(url, data, false);
			// The body was already written in openPostConnection, which opened the connection, so
			// this call is ignored by HttpURLConnection.
			conn.connect();

			boolean ok = true;
			try {
				checkResponseCode(conn.getResponseCode());
			} catch (Exception e) {
				ok = false;
			}

			return ok ? conn.getInputStream() : conn.getErrorStream();
		} catch (IOException e) {
			if (conn != null) {
				conn.disconnect();
			}

			throw e;
		}
	}

	public static boolean isOnline() {
		return isNetworkAvailable(false);
	}

	/**
	 * A connected WiMAX network is reported as MOBILE_4G. Every other connected type that is not
	 * Wi-Fi, including Ethernet and Bluetooth, is reported as MOBILE. With no connected network
	 * the result is NONE.
	 */
	public static ConnectionType getConnectionType() {
		ConnectionType ret = ConnectionType.NONE;

		ConnectivityManager connManager = Zenveria.connectivityManager;
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				ret = ConnectionType.WIFI;
				break;

			case ConnectivityManager.TYPE_WIMAX:
				ret = ConnectionType.MOBILE_4G;
				break;

			default:
				ret = ConnectionType.MOBILE;
				break;
			}
		}
		return ret;
	}

	/**
	 * Checks only the app's offline mode, not real connectivity. A device without a network passes
	 * this check and fails later, when it tries to connect.
	 */
	public static void ensureOnline() throws TransferIOException {
		if (Zenveria.isOffline()) {
			throw new TransferIOException();
		}
	}

	static String getAppId() {
		return Zenveria.getAppId();
	}

	/**
	 * Builds both SSL factories from the PKCS12 client certificate bundled as a raw resource: one
	 * for HttpsURLConnection and one for Apache HttpClient. Because the null check is inside a
	 * synchronized method, concurrent first calls build the factories only once. An IOException
	 * while loading is rethrown as GeneralSecurityException, so callers handle a single exception
	 * type.
	 */
	private synchronized void initSslFactories() throws GeneralSecurityException {
		if (sslSocketFactory == null || httpsSocketFactory == null) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");

			InputStream is = appComponents.getContext().getResources()
					.openRawResource(R.raw.zenveria_client_cert);

			char[] pass = "".toCharArray();

			try {
				keyStore.load(is, pass);
			} catch (IOException ex) {
				throw new GeneralSecurityException(ex);
			} finally {
				AppUtils.closeQuietly(is);
			}

			// Null trust managers and a null random source make SSLContext use the platform
			// defaults, so only the client key material is custom.
			SSLContext sc = SSLContext.getInstance("TLS");
			KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagerFactory.init(keyStore, pass);
			sc.init(keyManagerFactory.getKeyManagers(), null, null);

			sslSocketFactory = sc.getSocketFactory();
			httpsSocketFactory = new org.apache.http.conn.ssl.SSLSocketFactory(keyStore, "");
			// Installs the factory process-wide, so every later HTTPS URLConnection, including
			// those in openRangeStream, presents the client certificate.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		}
	}

	/**
	 * The unsynchronized check skips the lock once the factory exists. initSslFactories checks
	 * again under the lock.
	 */
	private org.apache.http.conn.ssl.SSLSocketFactory getHttpsSocketFactory()
			throws GeneralSecurityException {
		if (httpsSocketFactory == null) {
			initSslFactories();
		}

		return httpsSocketFactory;
	}

	/**
	 * Registers only the https scheme, on port 443, using the client-certificate factory. If that
	 * factory cannot be built, the error is logged and the client is still created without any
	 * registered scheme. ThreadSafeClientConnManager lets the one shared client serve several
	 * threads.
	 */
	private synchronized void initHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			try {
				schemeRegistry.register(new Scheme("https",
						getHttpsSocketFactory(), 443));
			} catch (GeneralSecurityException e) {
				LOG.logException(e);
			}

			ClientConnectionManager cm = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, params);
		}
	}

	/**
	 * Stores the downloaded bytes in imgStore first and then decodes them back from the store
	 * within the given bounds, so the image is cached even if decoding fails. An OutOfMemoryError
	 * from storing or decoding is rethrown as IOException, so callers need only one catch.
	 */
	public Bitmap decodeBitmap(String url, int maxWidth, int maxHeight,
			ImageStore imgStore) throws IOException {

		ensureOnline(); // Fail fast

		Bitmap ret = null;

		TrafficStats.setThreadStatsTag(1);
		try {

			InputStream is = openStreamFromUrl(url, true);
			try {
				imgStore.storeImageStream(url, is, true);
				ret = imgStore.loadBitmap(url, maxWidth, maxHeight);
			} catch (OutOfMemoryError e) {
				throw AppUtils.toIOException(e);
			} finally {
				AppUtils.closeQuietly(is);
			}
		} finally {
			TrafficStats.clearThreadStatsTag();
		}

		return ret;
	}

	/**
	 * Decodes straight from the network, without caching. Any IOException or
	 * IllegalArgumentException, including a failed open, is logged and gives null, and
	 * BitmapFactory also returns null for data it cannot decode. Only the TransferIOException from
	 * ensureOnline reaches the caller.
	 */
	public Bitmap getImageFromUrl(String imgUrl,
			BitmapFactory.Options options) throws TransferIOException {
		ensureOnline();

		Bitmap bmImg = null;
		TrafficStats.setThreadStatsTag(2);
		try {
			BufferedInputStream iStream = null;
			try {
				iStream = new BufferedInputStream(openStreamFromUrl(imgUrl,
						true), 8192);
				bmImg = BitmapFactory.decodeStream(
						new ReliableSkipInputStream(iStream), null, options);
			} finally {
				if (iStream != null) {
					iStream.close();
				}
			}
		} catch (IOException e) {
			bmImg = null;
			LOG.logVerbose("NetworkManager.getImageFromUrl: IOException: "
					+ e.toString());
		} catch (IllegalArgumentException e) {
			bmImg = null;
			LOG.logVerbose("NetworkManager.getImageFromUrl: IllegalArgumentException: "
					+ e.toString());
		} finally {
			TrafficStats.clearThreadStatsTag();
		}

		return bmImg;
	}

	public ContentUpdatesResponse fetchContentUpdates(ContextId contextId,
			String revision) throws ErrorMessageException, IOException {
		// The result of the refresh is not checked, here or in the other API methods. A failed
		// refresh leaves authToken empty, and the request is still sent.
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}

		final ApiUrlBuilder requestBuilder = new ApiUrlBuilder(this,
				"Zenveria.Content.Updates");
		// fetchStream makes a single attempt and throws on a non-success status. The stream is
		// closed in finally whether or not parsing succeeds, and XmlPullParserException is
		// rethrown as IOException.
		final InputStream cs = fetchStream(requestBuilder.withToken()
				.addParam("source", contextId.getContentSourceSlug())
				.addParam("user_context", contextId.getUser())
				.addOptionalParam("revisionId", revision));

		try {
			return ContentUpdatesResponse.parse(cs);
		} catch (XmlPullParserException e) {
			throw AppUtils.toIOException(e);
		} finally {
			cs.close();
		}
	}

	/**
	 * Makes up to retries POST attempts and returns the body stream paired with its
	 * Content-Length, which is -1 when the server sends none. An InterruptedIOException, which
	 * includes socket timeouts, is rethrown at once without retrying. Other IOExceptions
	 * disconnect and retry immediately, with no pause. With retries below 1 the loop never runs
	 * and null is returned.
	 */
	public TimedValue<InputStream> openWithRetry(ApiUrlBuilder bld, int retries, boolean passNotFoundError)
			throws IOException {
		TimedValue<InputStream> ret = null;
		int len = 0;
		String urlStr = bld.toUrl();
		String data = bld.toQueryString();
		URL url = new URL(urlStr);

		HttpURLConnection conn = null;
		for (int i = 1; i <= retries; i++) {
			conn = null;
			try {
				conn = openPostConnection(url, data, false);
				conn.connect();

				checkResponseCode(conn.getResponseCode());

				len = conn.getContentLength();
				// HttpConnectionInputStream receives both the stream and its connection, so a
				// single object carries the connection to the caller.
				ret = AbstractTimedValue.of(new HttpConnectionInputStream(conn
						.getInputStream(), conn), len);

				break;
			} catch (InterruptedIOException e) {
				throw e;
			} catch (IOException e) {
				if (conn != null) {
					conn.disconnect();
				}

				// Only the last failure ends the loop. When there were at least two attempts, a
				// GetStatus probe decides whether ONLINE or OFFLINE is published before the
				// exception is rethrown. A single-attempt call skips the probe.
				if (i == retries) {
					if (i >= 2) {
						appComponents.publishEvent(new StatusEvent(
								checkServiceStatus() ? StatusEvent.Status.ONLINE
										: StatusEvent.Status.OFFLINE));
					}

					throw e;
				}
			}
		}

		return ret;
	}

	/**
	 * GET version of openWithRetry for absolute URLs, with the same retry, disconnect and
	 * status-event behaviour. A positive range asks for bytes from range − 1 to the end; for
	 * example, range 1001 sends "bytes=1000-", and the server's 206 reply passes
	 * checkResponseCode. A range of zero or less fetches the whole resource.
	 */
	public TimedValue<InputStream> openRangeStream(String urlStr, long range, int retries, boolean passNotFoundError)
			throws IOException {
		TimedValue<InputStream> ret = null;
		int len = 0;
		URL url = new URL(urlStr);

		HttpURLConnection conn = null;
		for (int i = 1; i <= retries; i++) {
			conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				configureConnection(conn);
				if (range > 0)
					conn.setRequestProperty("Range", "bytes=" + (range - 1)
							+ "-");
				conn.connect();

				checkResponseCode(conn.getResponseCode());

				len = conn.getContentLength();
				ret = AbstractTimedValue.of(new HttpConnectionInputStream(conn
						.getInputStream(), conn), len);
				break;
			} catch (InterruptedIOException e) {
				throw e;
			} catch (IOException e) {
				if (conn != null) {
					conn.disconnect();
				}

				if (i == retries) {
					if (i >= 2) {
						appComponents.publishEvent(new StatusEvent(
								checkServiceStatus() ? StatusEvent.Status.ONLINE
										: StatusEvent.Status.OFFLINE));
					}

					throw e;
				}
			}
		}

		return ret;
	}

	/**
	 * A null source slug falls back to "__zenveria__".
	 */
	public ApiUrlBuilder buildGetChannelRequest(String sourceSlug,
			String channelSlug, String contextSlug, boolean testMode) {

		// Only builds the request; the caller sends it. includeAttributes goes out as one
		// comma-separated value joined from several literals.
		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Channels.GetChannel");
		bld.addParam("app_id", getAppId())
				.addParam("token", authToken)
				.addParam("channelSlug", channelSlug)
				.addParam("newlineFormat", "CRLF")
				.addParam("user_context", contextSlug)
				.addParam("source",
						sourceSlug == null ? "__zenveria__" : sourceSlug)
				.addParam("mediaType", "audio,video,document")
				.addParam(
						"includeAttributes",
						"title,description,published,imageUrl,url,favoriteType,userRating,mediaType,bookmark,ppvModel,isPurchased,"
								+ "versionHash,deliveryModel,broadcastState,status,webSiteUrl,"
								+ ",watermarkText,watermarkAlign,watermarkBackColor,watermarkTextColor,watermarkSize,canShare,canAccessAssetOffline,"
								+ "keywords,created");

		return bld;
	}

	/**
	 * Subscribes the channel to email notifications and records the result locally.
	 * GetNotifications runs first and replaces the local subscribed-channel list for this context
	 * with the server's; a failure there is only logged. A SAXException while reading the reply is
	 * logged and the handler's slug is still stored. Only an IOException makes the method return
	 * null without writing to the database.
	 */
	public SubscribedChannelInfo addNotification(Channel channel) {
		SubscribedChannelInfo subInfo = null;

		try {
			getNotifications(channel.contentSource, channel.getAppContext());
		} catch (IOException e) {
			LOG.logException(e);
		}

		InputStream stream = null;
		try {
			stream = fetchStream(new ApiUrlBuilder(this,
					"Zenveria.Notifications.AddNotification")
					.addParam("app_id", getAppId())
					.addParam("token", authToken)
					.addParam("channelSlug", channel.slug)
					.addParam("user_context", channel.getAppContext())
					.addParam(
							"source",
							channel.contentSource == null ? "__zenveria__"
									: channel.contentSource).addParam("type",
									"email"));

			final NotificationSlugHandler notificationSlugHandler = new NotificationSlugHandler();
			try {
				AppUtils.parseXmlOptionallyClosing(stream,
						notificationSlugHandler, true);
			} catch (SAXException e) {
				LOG.logException(e);
			}

			subInfo = new SubscribedChannelInfo(
					notificationSlugHandler.getNotificationSlug(), channel.slug,
					NotificationType.EMAIL);

			Zenveria.getDatabase().upsertSubscribedChannel(subInfo, channel.getAppContext());
		} catch (IOException e) {
			LOG.logException(e);
			subInfo = null;
		}

		return subInfo;
	}

	/**
	 * Returns url and container of suitable stream for given item.
	 */
	public MediaUrl getContentInfo(ItemId itemId, boolean online)
			throws ErrorMessageException, IOException {
		return getContentInfo(itemId, online, null);
	}

	/**
	 * Returns url and container of suitable stream (or document) for given
	 * item.
	 */
	public MediaUrl getContentInfo(ItemId itemId, boolean online, DocumentType docType)
			throws ErrorMessageException, IOException {
		// Two POST attempts. A container element is treated as an episode: the stream chosen for
		// the current connection and the online flag wins, and the episode's asset URL is the
		// fallback. A leaf is treated as a document: without docType, getUrlForFiles picks the
		// URL; with docType, the matching format's URL is used, and no match ends in the final
		// IOException. An element that is neither container nor leaf also ends there.
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}

		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Content.GetContentInfo");
		bld.withToken().addParam("source", itemId.getContentSourceSlug())
				.addParam("user_context", itemId.getUser())
				.addParam("slug", itemId.getItemSlug())
				.addParam("includeShow", "no");

		final TimedValue<InputStream> res = openWithRetry(bld, 2, true);

		final SingleItemResponseParser parser = new SingleItemResponseParser(
				itemId.getContentSourceSlug(), itemId.getUser());
		AbstractElement e = parser.parse(res.getValue());
		if (e == null) {
			throw new IOException("Unexpected result");
		} else {
			if (e.isContainer()) {
				Episode episode = (Episode) e;
				MediaMode streamItem = Episode
						.selectStreamWithDefaultConnection(episode, parser
								.getMediaItems(), online);
				if (streamItem != null && streamItem.url != null) {
					return MediaUrl.of(streamItem.url, streamItem
							.getContainerType());
				} else {
					return MediaUrl.fromUrl(episode.getAssetUrl());
				}
			} else if (e.isLeaf()) {
				Document document = (Document) e;
				if (docType == null) {
					return MediaUrl.fromUrl(document.getUrlForFiles(online,
							parser.getFormats()));
				} else {
					DocumentFormat format = document.resolveDocumentFile(online,
							parser.getFormats(), docType);
					if (format != null) {
						return MediaUrl.fromUrl(format.getUrl());
					}
				}
			}
		}

		throw new IOException("Can't get url");
	}

	/**
	 * get episode info
	 */
	public Piece getEpisodeInfo(String episodeSlug, String sourceSlug,
			String userContext) {
		// Returns null after logging when the request or the parse throws IOException. userContext
		// goes only to the parser, not into the request.
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}

		Piece ret = null;

		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Episodes.GetEpisodeInfo");
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("episodeSlug", episodeSlug)
				.addParam("source", sourceSlug)
				.addParam("newlineFormat", "CRLF");

		try {
			TimedValue<InputStream> source = openWithRetry(bld, 2, true);
			ret = new EpisodeResponseParser(sourceSlug, userContext)
					.parse(source.getValue());
		} catch (IOException e) {
			LOG.logException(e);
		}

		return ret;
	}

	/**
	 * Single attempt that throws on a non-success status, in contrast to openStream, which returns
	 * the error body.
	 */
	public InputStream fetchStream(ApiUrlBuilder bld) throws IOException {
		return openWithRetry(bld, 1, true).getValue();
	}

	/**
	 * Fetches the whole resource, since range is 0.
	 */
	public InputStream openStreamWithRetry(String urlStr, int retries, boolean passNotFoundError)
			throws IOException {
		return openRangeStream(urlStr, 0, retries, passNotFoundError).getValue();
	}

	public InputStream openStreamFromUrl(String urlStr, boolean passNotFoundError) throws IOException {
		return openRangeStream(urlStr, 0, 1, passNotFoundError).getValue();
	}

	/**
	 * Public form that stamps the current time and always stores the action locally when the reply
	 * is not "ok".
	 */
	public String sendPostAction(ItemId itemId, String type, String action,
			String duration, long position, long length, Referrer referrer) {
		return sendPostAction(itemId, type, action, duration, position, length,
				null, true, referrer);
	}

	public String removeFavoriteEpisode(Episode episode) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}
		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Episodes.RemoveFavoriteEpisode");
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("user_context", episode.getAppContext())
				.addParam("source", episode.contentSource)
				.addParam("episodeSlug", episode.slug);
		// Two attempts. Returns the reply text, or whatever ServiceResponseHandler gives when all
		// attempts fail.
		return requestString(bld);
	}

	public String authenticateDeviceForSource(ContentSource source,
			String authName, String authValue) {
		String ret = null;

		// Sends nothing and returns null unless source is non-null and at least one of authName
		// and authValue is non-empty. The other one may then be empty or null.
		if ((source != null)
				&& (!TextUtils.isEmpty(authName) || !TextUtils
						.isEmpty(authValue))) {
			if (!isSessionValid()) {
				refreshTokenIfNeeded();
			}

			ret = requestString(
					new ApiUrlBuilder(this,
							"Zenveria.ContentSources.AuthenticateDeviceForSource")
							.addParam("app_id", getAppId())
							.addParam("token", authToken)
							.addParam("source", source.slug)
							.addOptionalParam("username", authName, false)
							.addOptionalParam("password", authValue,false));
		}
		return ret;
	}

	public String getAssociationCode(String sourceSlug) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}
		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.ContentSources.GetAssociationCode");
		// The source slug is sent under the parameter name indent.
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("indent", sourceSlug);
		return new CodeHandler().fetchCode(bld);
	}

	public String unbindUser(String sourceSlug, String accountName) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}
		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.ContentSources.UnbindUser");
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("source", sourceSlug)
				.addParam("accountName", accountName);

		return requestString(bld);
	}

	/**
	 * Adds specified episode to a library of an identified user.
	 */
	public String subscribe(String sourceSlug, String context, String slug,
			String channelSlug) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}
		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Subscriptions.Subscribe");
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("user_context", context).addParam("source", sourceSlug)
				.addParam("subscriptionType", "episode").addParam("slug", slug);
		// channelSlug is added only when it is non-null; the other parameters are always sent.
		if (channelSlug != null) {
			bld.addParam("channelSlug", channelSlug);
		}
		return requestString(bld);
	}

	public ContentResult authenticateUserForSource(ContentSource source,
			String accountName, String pin) {

		ContentResult ret = null;

		// Returns null without any request when source or pin is null. An invalid session forces
		// refreshToken(true, true), which also ignores the app's offline mode. accountName is sent
		// both as accountName and as user_context.
		if (source != null && pin != null) {
			if (!isSessionValid()) {
				refreshToken(true, true);
			}

			final ApiUrlBuilder bld = new ApiUrlBuilder(this,
					"Zenveria.ContentSources.AuthenticateUserForSource");
			bld.addParam("app_id", getAppId()).addParam("token", authToken)
					.addParam("source", source.slug)
					.addParam("accountName", accountName).addParam("pin", pin)
					.addParam("user_context", accountName);

			ret = requestParsed(bld);
		}

		return ret;
	}

	public List<Page> fetchListings(ItemId itemId, String docId) throws IOException,
			SAXException {

		// Delegates entirely to MmpmDocumentsHandler, passing itemId and docId on unchanged.
		return new MmpmDocumentsHandler().loadDocuments(itemId, docId);

	}

	/**
	 * starts sending saved postActions
	 */
	public void startPostWhenOnline() {
		// Runs a PendingEventSender on a background thread named PostExpWhenOnline. It is started
		// at most once for this instance.
		if (postThread == null) {
			postThread = new Thread(new PendingEventSender(this), "PostExpWhenOnline");
			postThread.start();
		}
	}

	public User bindUser(String sourceSlug, String accountName,
			String password, String pin) throws ErrorMessageException {

		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}

		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.ContentSources.BindUser");
		// accountName and password go through the three-argument addParam with false, and pin goes
		// through addOptionalParam. UserResponseHandler sends the request and builds the User for
		// sourceSlug.
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("source", sourceSlug)
				.addParam("accountName", accountName, false)
				.addParam("password", password, false)
				.addOptionalParam("pin", pin);

		return new UserResponseHandler().loadUser(bld, sourceSlug);
	}

	public String pollAssociationCode(String associationCode) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}

		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.ContentSources.PollAssociationCode");
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("associationCode", associationCode);

		// Sends the association code back and returns the status text that
		// AssociationStatusHandler reads from the reply.
		return new AssociationStatusHandler().fetchAssociationStatus(bld);

	}

	/**
	 * Remove specified episode from a library of an identified user.
	 */
	public String unsubscribe(String sourceSlug, String context, String slug) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}
		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Subscriptions.Unsubscribe");
		// Mirrors subscribe with the same episode subscription type, but sends no channelSlug.
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("user_context", context).addParam("source", sourceSlug)
				.addParam("subscriptionType", "episode").addParam("slug", slug);

		return requestString(bld);
	}

	public void parseWithRetry(ApiUrlBuilder builder,
			DefaultHandler requestHandler, int retries) throws IOException {
		// Uses fetchStream, so a non-success status throws and is retried instead of being parsed.
		parseWithRetry(builder, requestHandler, retries, false);
	}

	/**
	 * Parse server xml response with retries. If maxRetries is 1, it doesn't
	 * retry.
	 */
	public void parseWithRetry(ApiUrlBuilder builder,
			DefaultHandler requestHandler, int maxRetries,
			boolean passNotFoundError) throws IOException {

		int i = 1;
		while (i <= maxRetries) {
			if (Zenveria.isOffline()) {
				throw new TransferIOException();
			}
			try {
				if (i > 1) {
					Thread.sleep(2000);
				}

				InputStream in = null;
				try {
					if (passNotFoundError)
						in = openStream(builder);
					else
						in = fetchStream(builder);
					// openStream returns a null error stream when there is no body. Throwing here
					// sends that case through the ordinary retry path.
					if (in != null) {
						AppUtils.parseXmlOptionallyClosing(in, requestHandler,
								true);

						return;
					} else {
						throw new IOException();
					}
				} finally {
					if (in != null)
						in.close();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops retrying, so the caller can still see the
				// interruption.
				Thread.currentThread().interrupt();
				throw new IOException(
						"Can't load and parse. Thread was interrupted.");

			} catch (Exception e) {
				LOG.logException(e);

				if (i == maxRetries) {
					throw new IOException("Can't load and parse. " + e);
				}

			} catch (OutOfMemoryError e) {
				LOG.logException(e);

				if (i == maxRetries) {
					throw new IOException("Can't load and parse." + e);
				}

				// Adds 3 s on top of the next attempt's 2 s wait. If the thread is interrupted
				// here, the restored flag makes the next attempt's sleep throw at once, ending the
				// loop through the interruption branch.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e2) {
					Thread.currentThread().interrupt();
				}
			}

			i++;
		}
	}

	/**
	 * Same download-and-store path as decodeBitmap, without decoding, so memory is used only for
	 * storing the bytes.
	 */
	public void readIntoCache(String url, ImageStore imgStore)
			throws IOException {

		ensureOnline(); // Fail fast

		TrafficStats.setThreadStatsTag(1);
		try {

			InputStream is = openStreamFromUrl(url, true);
			try {
				imgStore.storeImageStream(url, is, true);
			} catch (OutOfMemoryError e) {
				throw AppUtils.toIOException(e);
			} finally {
				AppUtils.closeQuietly(is);
			}

		} finally {
			TrafficStats.clearThreadStatsTag();
		}
	}

	/**
	 * Copies the whole resource into outStream and then closes outStream, even when opening the
	 * URL fails. The only exception is a failed offline check, which throws before the try, so
	 * outStream stays open in that case.
	 */
	public void downloadToStream(String url, OutputStream outStream)
			throws IOException {

		ensureOnline(); // Fail fast

		try {

			InputStream inputStream = openStreamFromUrl(url, true);
			try {
				AppUtils.copyStream(inputStream, outStream);

			} finally {
				AppUtils.closeQuietly(inputStream);
			}
		} finally {
			outStream.close();
		}

	}

	/**
	 * Refreshes the local list from GetNotifications, deletes the local record, then asks the
	 * server to remove the notification and upserts a record of type NONE if that succeeds. The
	 * result is false only when the removal request throws IOException, and by then the local
	 * record is already deleted. The reply body is closed without being read.
	 */
	public boolean removeNotification(Channel channel, String notificationSlug) {
		boolean ret = true;

		try {
			getNotifications(channel.contentSource, channel.getAppContext());
		} catch (IOException e) {
			LOG.logException(e);
		}

		Zenveria.getDatabase()
				.deleteSubscribedChannel(new SubscribedChannelInfo(notificationSlug, channel.slug, NotificationType.NONE), channel.getAppContext());

		try {
			AppUtils.closeQuietly(fetchStream(new ApiUrlBuilder(this,
					"Zenveria.Notifications.RemoveNotification")
					.addParam("app_id", getAppId())
					.addParam("token", authToken)
					.addParam("slug", notificationSlug)
					.addParam("user_context", channel.getAppContext())
					.addParam(
							"source",
							channel.contentSource == null ? "__zenveria__"
									: channel.contentSource)));

			Zenveria.getDatabase().upsertSubscribedChannel(
					new SubscribedChannelInfo(notificationSlug, channel.slug,
							NotificationType.NONE),
					channel.getAppContext());
		} catch (IOException e) {
			LOG.logException(e);
			ret = false;
		}

		return ret;
	}

	/**
	 * Returns true without any request while the session is valid and no force is asked for.
	 * Otherwise it fetches a token from GetToken and returns false on any failure, clearing
	 * authToken so that isSessionValid stays false. An IOException also publishes an OFFLINE
	 * status event. It is synchronized so that concurrent callers never fetch tokens in parallel;
	 * the nested call from refreshTokenIfNeeded re-enters the same lock.
	 */
	public synchronized boolean refreshToken(boolean forceRefresh,
			boolean sendNotification) {
		boolean ret = true;

		if (!isSessionValid() || forceRefresh) {
			try {
				if (!isNetworkAvailable(forceRefresh)) {
					authToken = "";
					sessionId = "";

					ret = false;
				} else {
					final ApiUrlBuilder bld = new ApiUrlBuilder(this,
							"Zenveria.Authentication.GetToken");
					// The selected path is sent as thirdPartyUserId.
					bld.addParam("app_id", getAppId()).addParam("thirdPartyUserId",
							Zenveria.getSelectedPath());
					final TokenResponseHandler responseHandler = new TokenResponseHandler();
					responseHandler.load(bld);
					if (responseHandler.isOk()) {
						// The handler's text becomes authToken and its token becomes sessionId.
						authToken = responseHandler.getText();
						sessionId = responseHandler.getToken();

						// isSessionValid measures its 50-minute window from this timestamp. With
						// sendNotification set, the content sources are refreshed next, using the
						// app's current offline mode.
						Zenveria.lastSyncTime = System.currentTimeMillis();
						final SettingsManager settings = appComponents
								.getStorageManager();

						if (sendNotification) {
							Zenveria.contentSources.refresh(settings.getUserSettings(), !Zenveria.isOffline());
						}
					} else {
						authToken = "";
						sessionId = "";
						ret = false;
					}
				}
			} catch (IOException e) {
				authToken = "";
				LOG.logVerbose("NetworkManager.refreshToken: IOException: "
						+ e.toString());

				appComponents.publishEvent(new StatusEvent(
						StatusEvent.Status.OFFLINE));

				ret = false;

			}
		}
		return ret;
	}

	/**
	 * Registers a company code and returns the first source in the reply after saving it. It
	 * returns null for a null code or an empty reply. The session refresh runs even when code is
	 * null.
	 */
	public ContentSource addContentSource(String code) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}
		ContentSource ret = null;
		if (code != null) {
			final ApiUrlBuilder b = new ApiUrlBuilder(this,
					"Zenveria.ContentSources.AddContentSource");
			b.addParam("app_id", getAppId());
			b.addParam("token", authToken);
			b.addParam("code", code);
			final ArrayList<ContentSource> sources = new ContentSourcesHandler()
					.loadContentSources(b);

			if (sources.size() > 0) {
				ret = sources.get(0);
				ret.save();
			}
		}
		return ret;
	}

	/**
	 * The API has no call that returns a content source by slug: the company code is added again
	 * (AddContentSource), which returns its source with its device settings. The code is the one
	 * the user entered (custom mcode), else the app's own. Null when that gives no source, or
	 * another one than slug (a null slug takes any).
	 */
	public ContentSource fetchContentSource(String slug) {
		// A custom mcode that isFakeMcode rejects is ignored, and the app's own mcode is used
		// instead.
		final ContentSource source = addContentSource(Zenveria.customMcode != null
				&& !Zenveria.isFakeMcode(Zenveria.customMcode) ? Zenveria.customMcode : Zenveria.getMcode());
		return (source != null && (slug == null || slug.equals(source.slug))) ? source : null;
	}

	/**
	 * Non-forced refresh that also refreshes the content sources on success.
	 */
	public synchronized boolean refreshTokenIfNeeded() {
		return refreshToken(false, true);
	}

	/**
	 * Valid for 3,000,000 ms (50 minutes) after the last successful token fetch, and only with a
	 * non-null, non-empty token. For example, a token fetched at t = 0 is still valid at t =
	 * 3,000,000 ms and invalid one millisecond later. lastSyncTime is stored on Zenveria, not
	 * here.
	 */
	public boolean isSessionValid() {
		return (System.currentTimeMillis() - Zenveria.lastSyncTime <= 3000000L
				&& (authToken != null) && !"".equals(authToken));
	}

	public Collection<SubscribedChannelInfo> getNotifications(
			String sourceSlug, String username) throws IOException {

		// Makes a single attempt and never refreshes the session itself, so callers rely on the
		// token already held.
		final InputStream in = fetchStream(new ApiUrlBuilder(this,
				"Zenveria.Notifications.GetNotifications")
				.addParam("app_id", getAppId())
				.addParam("token", authToken)
				.addParam("user_context", username)
				.addParam("source", sourceSlug == null ? "__zenveria__" : sourceSlug));

		final SubscribedChannelsHandler handler = new SubscribedChannelsHandler();
		try {
			// A SAXException is logged, and whatever the handler holds still replaces the local
			// list for username below.
			AppUtils.parseXmlOptionallyClosing(in, handler, true);
		} catch (SAXException e) {
			LOG.logException(e);
		}

		final Collection<SubscribedChannelInfo> subscribedChannels = handler
				.getSubscribedChannels();

		Zenveria.getDatabase().replaceSubscribedChannels(subscribedChannels, username);

		return subscribedChannels;
	}

	public ArrayList<User> getBoundUsers(String sourceSlug) {
		if (!isSessionValid()) {
			refreshTokenIfNeeded();
		}

		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.ContentSources.GetBoundUsers");
		bld.addParam("app_id", getAppId()).addParam("token", authToken)
				.addParam("source", sourceSlug);
		// UserResponseHandler sends the request and parses every bound user in the reply.
		return new UserResponseHandler().loadUsers(bld);
	}

	public boolean isAuthenticated() {
		// A refresh is attempted only when the session is invalid, and its result becomes the
		// answer.
		return isSessionValid() || refreshTokenIfNeeded();
	}

	protected String getAuthToken() {
		return authToken;
	}

	/**
	 * Get auth token, but throw exception if there is no token.
	 */
	protected String requireAuthToken() throws ErrorMessageException {
		final String ret = getAuthToken();

		if (ret == null || ret.length() == 0) {
			throw new ErrorMessageException("Invalid auth token");
		}

		return ret;
	}

	/**
	 * Built lazily, once. initHttpClient checks again under its lock, so concurrent first calls
	 * share one client.
	 */
	public final HttpClient getHttpClient() {
		if (httpClient == null) {
			initHttpClient();
		}

		return httpClient;
	}

	/**
	 * Probes GetStatus with one POST and reports whether the parsed status is ok. Any IOException
	 * or SAXException, including having no network, gives false. openStream is used so that an
	 * error body is still parsed, and no token parameter is added. The retry loops call this to
	 * decide which status event to publish.
	 */
	public boolean checkServiceStatus() {
		boolean ret = false;

		final ApiUrlBuilder bld = new ApiUrlBuilder(this,
				"Zenveria.Service.GetStatus");
		try {
			final InputStream in = openStream(bld);

			final ResponseStatusHandler handler = new ResponseStatusHandler();
			AppUtils.parseXml(in, handler);
			ret = handler.isResponseOk();
		} catch (IOException e) {

		} catch (SAXException e) {

		}

		return ret;
	}

}
