/*
 * Static helpers for bitmap sizing, lenient parsing of numbers, booleans, colors and version
 * strings, stream copying, date formatting, string, URL and hex encoding, file and XML handling,
 * and a few Android calls such as email sharing and saving preferences. Most methods stand alone,
 * but some chains delegate. scaleDownBitmap relies on computeScaleFactor, and copyStream forwards
 * to copyStreamWithProgress. parseTimeMillis falls back to parseRfc3339, parseXml closes its
 * stream through closeQuietly, and toHexString builds on appendHex. The only shared state is one
 * logger and one date formatter used by formatRelativeTime.
 */
package com.zenveria.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import com.google.gson.annotations.SerializedName;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.cursor.ColumnNamed;
import com.zenveria.android.pieces.Asset;
import com.zenveria.android.video.escomedytv.R;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadFactory;

import net.sqlcipher.DatabaseUtils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppUtils {

	private static final Logger logger = Logger.createNamed(AppUtils.class.getSimpleName());

	/**
	 * Month/day/two-digit-year pattern used by formatRelativeTime for times outside the last day;
	 * every field is numeric, so the locale changes no words.
	 */
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy", Locale.UK);

	/**
	 * Never instantiated; every member is static.
	 */
	private AppUtils() {}

	/**
	 * Returns 1 when the source already fits, otherwise the smaller of the two ratios so both
	 * sides fit; 2000x1000 into 1000x1000 gives min(0.5, 1.0) = 0.5, so the result is never above
	 * 1.
	 */
	public static float computeScaleFactor(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
		float scaleFactor = 1.0f;
		if (srcWidth > maxWidth || srcHeight > maxHeight) {
			float wRatio = (float) maxWidth / (float) srcWidth;
			float hRatio = (float) maxHeight / (float) srcHeight;
			scaleFactor = wRatio < hRatio ? wRatio : hRatio;
		}
		return scaleFactor;
	}

	// Return original value if invalid
	public static float parseFloatOrDefault(String value, float defaultValue) {
		// Null and empty text return the default without parsing; text that fails to parse falls
		// back to the default as well.
		if (value != null && value.length() != 0) {
			try {
				return Float.parseFloat(value);
			} catch (NumberFormatException e) {
				// Ignore
			}
		}
		return defaultValue;
	}

	/**
	 * Compute the sample size as a function of minimumDesired, width and
	 * height of a bitmap.
	 *
	 * @param width Width of the bitmap to optimize.
	 * @param height Height of the bitmap to optimize.
	 * @param minimumDesiredWidth Desired minimum width.
	 * @param minimumDesiredHeight Desired minimum height.
	 * @param forShrink True to use the larger ratio rounded down plus one, false to use
	 *                  the smaller ratio rounded up minus one.
	 * @return The sample size that should be used to subsample the image.
	 */
	public static int computeSampleSize(int width, int height, int minimumDesiredWidth, int minimumDesiredHeight, boolean forShrink) {
		int initialSize;
		// When neither side exceeds its minimum, no subsampling is needed and the size is 1.
		if (height > minimumDesiredHeight || width > minimumDesiredWidth) {
			float heightRatio;
			float widthRatio;

			// Despite the names, heightRatio holds the width ratio and widthRatio holds the height
			// ratio; only the larger or smaller of the two is used, so the swap does not change
			// the result.
			heightRatio = (float) width / (float) minimumDesiredWidth;
			widthRatio =  (float) height / (float) minimumDesiredHeight;

			if (forShrink) {
				// Shrink case: the larger ratio rounded down plus one, e.g. 3000x2000 against
				// 1000x1000 gives ratios 3.0 and 2.0, so floor(3.0)+1 = 4.
				heightRatio = heightRatio > widthRatio ? heightRatio : widthRatio;
				initialSize = (int) Math.floor(heightRatio) + 1;
			} else {
				heightRatio = heightRatio < widthRatio ? heightRatio : widthRatio;
				// Non-shrink case: the smaller ratio rounded up minus one, e.g. 2.5 gives
				// ceil(2.5)-1 = 2; a ratio below 2 gives 1, so the image stays at least as large
				// as the minimum.
				initialSize = (heightRatio >= 2) ? (int) Math.ceil(heightRatio)-1 : 1;
			}

		} else {
			initialSize = 1;
		}
		return initialSize;
	}

	public static int parseIntOrDefault(String value, int defaultValue) {
		if (value != null && value.length() != 0) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// Ignore
			}
		}
		return defaultValue;
	}

	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks with no progress listener; neither stream is closed here.
		int bufferSize = 8192;
		return copyStreamWithProgress(in, out, bufferSize, null);
	}

	public static long copyStreamWithProgress(InputStream in, OutputStream out, int bufferSize, CopyProgressListener progressListener) throws IOException {
		byte[] buffer = new byte[bufferSize];
		long totalBytesRead = 0;
		int bytesRead;
		// Reading continues until read returns -1 at end of stream, and only the bytes actually
		// filled are written. After each chunk the listener gets the chunk size and the running
		// total, and an InterruptedIOException it throws stops the copy.
		while (-1 != (bytesRead = in.read(buffer, 0, buffer.length))) {
			out.write(buffer, 0, bytesRead);
			totalBytesRead += bytesRead;
			if (progressListener != null) {
				progressListener.onProgress(bytesRead, totalBytesRead);
			}
		}
		return totalBytesRead;
	}

	// Scales the bitmap down to fit within the given bounds, keeping its aspect ratio
	public static Bitmap scaleDownBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		// A null bitmap passes through as null.
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Only oversized bitmaps are replaced by a scaled copy; otherwise the same instance is
		// returned. The input bitmap is not recycled here.
		if (width > maxWidth || height > maxHeight) {
			float scaleFactor = computeScaleFactor(width, height, maxWidth, maxHeight);
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * scaleFactor), Math.round(height * scaleFactor), true);
		}
		return bitmap;
	}

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static IOException toIOException(Throwable e) {
	    // An IOException is returned as is; anything else is wrapped with the throwable as its
	    // cause.
	    if (e instanceof IOException) {
		    return (IOException)e;
	    }
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		    return new IOException(e);
	    }
	    // Before Gingerbread IOException has no cause constructor, so the message comes from
	    // toString and the cause is attached with initCause.
	    IOException ioException = new IOException(e != null ? e.toString() : null);
	    ioException.initCause(e);
	    return ioException;
    }

	/**
	 * Compares two dot-separated numeric version strings
	 *
	 * @return -1 | 0 | 1 if version1 is less than, equal or greater than version2;
	 * throws NumberFormatException if a differing part is not numeric
	 */
	public static Integer compareVersions(String version1, String version2) {
		final String numericFormat = "\\.";

		// The split pattern escapes the dot because split takes a regular expression.
		String parts1[] = version1.split(numericFormat);
		String parts2[] = version2.split(numericFormat);

		int idx = 0;

		for (; idx < parts1.length && idx < parts2.length; idx++) {
			String p1 = parts1[idx];
			String p2 = parts2[idx];
			// Identical parts are skipped without parsing, so equal non-numeric parts are allowed.
			// Differing parts compare as numbers, so "1.10" vs "1.9" compares 10 with 9 and
			// returns 1.
			if (!p1.equals(p2)) {
				return Integer.signum(Integer.valueOf(p1).compareTo(Integer.valueOf(p2)));
			}
		}
		// When the shared prefix is equal, the version with more parts is greater, so "1.2" vs
		// "1.2.0" returns -1.
		if (idx < parts1.length || idx < parts2.length) {
			return Integer.signum(parts1.length - parts2.length);
		}

		return 0;
	}

    // Date format parsing
    public static long parseTimeMillis(String dateString) {
	    // Empty or null text yields 0, the same value used for a failed parse.
	    if (isEmpty(dateString)) {
		    return 0;
	    }
	    // A digits-only string is taken as epoch milliseconds, e.g. "1500" gives 1500; anything
	    // else is parsed as an RFC 3339 date.
	    if (TextUtils.isDigitsOnly(dateString)) {
		    return Long.valueOf(dateString);
	    }
	    return parseRfc3339(dateString);
    }
    public static long parseRfc3339(String dateString) {
	    if (isEmpty(dateString)) {
		    return 0;
	    }
	    try {
		    // The parsed fields are set as wall-clock time in the time zone the parse leaves them
		    // in. A parse failure is logged and yields 0.
		    Calendar calendar = Calendar.getInstance();
		    Time time = new Time();
		    time.parse3339(dateString);
		    // Clearing first keeps fields that are not set below, such as milliseconds, at zero
		    // instead of the current time's values.
		    calendar.clear();
		    calendar.setTimeZone(TimeZone.getTimeZone(time.timezone));
		    // The month field is zero-based in both Time and Calendar, so it is passed over
		    // unchanged.
		    calendar.set(time.year, time.month, time.monthDay, time.hour, time.minute, time.second);
		    Date date = calendar.getTime();
		    long localTime = date.getTime();
		    return localTime;
	    } catch (TimeFormatException e) {
		    logger.logError(e);
		    return 0;
	    }
    }

	public static String formatIso8601(long millis) {
		// Zero is treated as "no time" and gives null rather than the 1970 epoch.
		if (millis == 0) {
			return null;
		}
		// A new formatter per call, pinned to UTC; for example 1000 ms gives
		// "1970-01-01T00:00:01Z".
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(millis);
	}

    public static String formatFileSize(long fileSize) {
	    int megaBytes = 0;
	    int kiloBytes;
	    // Uses decimal units. For example, 2,500,000 gives "2 Mb 500 Kb", 999,999 gives "999 Kb",
	    // and values under 1000 give "0 Kb".
	    if (fileSize < 1000000L) {
		    kiloBytes = (int)(fileSize / 1000L);
	    } else {
		    megaBytes = (int)(fileSize / 1000000L);
		    // The kilobyte part is what remains after whole megabytes, with leftover bytes
		    // dropped; 1,000,500 gives "1 Mb 0 Kb".
		    kiloBytes = (int)((fileSize % 1000000L) / 1000L);
	    }
	    StringBuffer fileSizeText = new StringBuffer(0);
	    if (megaBytes > 0) {
		    fileSizeText.append(megaBytes).append(" Mb ");
	    }
	    fileSizeText.append(kiloBytes).append(" Kb");
	    return fileSizeText.toString();
    }

    public static String replaceColonsWithUnderscore(String s) {
	    return s == null ? null : s.replace(":", "_");
    }

	public static String formatUtcTimestamp(long ts) {
		final TimeZone UTC = TimeZone.getTimeZone("UTC");
		// The trailing Z prints a numeric offset, so 0 gives "1970-01-01T00:00+0000". The default
		// locale is used for formatting.
		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		dateFmt.setTimeZone(UTC);
		return dateFmt.format(new Date(ts));
	}

	public static String getAppVersionName(Context context) {
		try {
			// Looks up this app's own package, so NameNotFoundException is rethrown unchecked
			// rather than handled.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getSimpleClassName(Class<?> cls) {
	    return cls.getSimpleName();
    }

	public static String getSerializedName(Enum<?> value) {
		return getSerializedName(value, false);
	}

	// Returns the Gson serialized name of the constant, else its name (lower-cased if asked)
	public static String getSerializedName(Enum<?> value, boolean lowerCase) {
		String name = value.name();
		try {
			// Enum constants are public static fields named after the constant, so getField finds
			// the field holding any @SerializedName annotation.
			SerializedName annotation = value.getClass().getField(name).getAnnotation(SerializedName.class);
			if (annotation != null) {
				return annotation.value();
			}
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		// Lower-casing uses Locale.US so the result does not depend on the device language.
		return lowerCase ? name.toLowerCase(Locale.US) : name;
	}

	// ***********************************************************************************
	// COMMON ROUTINES

	public static boolean isMainThread() {
		// True only on the thread that owns the main Looper.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * For calls that may block: they must not run on the main thread.
	 */
	public static void assertNotMainThread() {
		if (isMainThread()) {
			throw new IllegalStateException("Must not be called on the main thread");
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// General use methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Check for either null or empty string
	 *
	 * @param str Char sequence to check
	 * @return true if string reference is empty or null
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmptyCollection(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return str != null && str.length() > 0;
	}

	///////////////////////////////////////////////////////////////////////////
	// Container methods
	///////////////////////////////////////////////////////////////////////////

	public static boolean isEqual(Object o1, Object o2) {
		// Null-safe equality: two nulls are equal, and null never equals a non-null value.
		return o1 == o2 || (o1 != null && o1.equals(o2));
	}

	public static boolean isEqualNonNull(Object o1, Object o2) {
		// Like isEqual, except that two nulls give false.
		return o1 != null && (o1 == o2 || o1.equals(o2));
	}

	public static boolean isNotEqual(Object o1, Object o2) {
		// Exact negation of isEqual.
		return o1 != o2 && (o1 == null || !o1.equals(o2));
	}

	public static boolean parseBoolean(String strValue, boolean defaultValue) {
		boolean value = defaultValue;
		if (strValue != null) {
			// Case-insensitive: "YES", "true" and "On" give true, and "no", "FALSE" and "off" give
			// false. Any other text, including empty and "1", keeps the default.
			if ("yes".equalsIgnoreCase(strValue) || "true".equalsIgnoreCase(strValue) || "on".equalsIgnoreCase(strValue)) {
				value = true;
			} else if ("no".equalsIgnoreCase(strValue) || "false".equalsIgnoreCase(strValue) || "off".equalsIgnoreCase(strValue)) {
				value = false;
			}
		}
		return value;
	}

	public static boolean hasElements(Collection<?> obj) {
		return obj != null && obj.size() > 0;
	}

	public static <T> boolean areEqual(T obj1, T obj2) {
		return (obj1 == obj2 || (obj1 != null && obj1.equals(obj2)));
	}

	/**
	 * Joins the strings with the spacer, optionally writing each one as an escaped SQL string
	 * literal. It returns false and leaves the builder untouched when the collection is empty. The
	 * collection must not be null.
	 */
	public static <T> boolean appendJoined(StringBuilder builder, Collection<String> objects, String spacer, boolean escape) {
		boolean hasJoined = false;
		if (objects.size() != 0) {
			boolean isFirst = true;
			for (String obj : objects) {
				if (!isFirst) {
					builder.append(spacer);
				}
				if (escape) {
					DatabaseUtils.appendEscapedSQLString(builder, obj);
				} else {
					builder.append(obj);
				}
				isFirst = false;
			}
			hasJoined = true;
		}
		return hasJoined;
	}

	public static String joinStrings(Collection<String> strings, String separator, boolean escape) {
		String result;
		if (strings.size() == 0) {
			result = "";
		} else {
			StringBuilder builder = new StringBuilder();
			for (String s : strings) {
				// A separator is added only once the builder holds text, so unescaped leading
				// empty strings add none: ["", "a"] joined with "," gives "a".
				if (builder.length() > 0) {
					builder.append(separator);
				}
				if (escape) {
					DatabaseUtils.appendEscapedSQLString(builder, s);
				} else {
					builder.append(s);
				}
			}
			result = builder.toString();
		}
		return result;
	}

	public static <T, E> boolean hasNoValues(Map<T, List<E>> map) {
		// True for a null or empty map, and for a map whose lists are all null or empty, e.g. {a:
		// [], b: null}.
		if (map == null || map.isEmpty()) {
			return true;
		}
		int count = 0;
		for (List<E> value : map.values()) {
			count += (value != null) ? value.size() : 0;
		}
		return count == 0;
	}

	public static byte[] copyRange(byte[] original, int start, int end) {
		// Works like a range copy. An end before the start throws IllegalArgumentException, and a
		// start outside 0..length throws ArrayIndexOutOfBoundsException.
		if (start > end) {
			throw new IllegalArgumentException();
		}
		int originalLength = original.length;
		if (start < 0 || start > originalLength) {
			throw new ArrayIndexOutOfBoundsException();
		}
		int resultLength = end - start;
		// An end past the array pads with zeros: length 4, start 2, end 6 gives a 4-byte result
		// whose last 2 bytes are 0.
		int copyLength = Math.min(resultLength, originalLength - start);
		byte[] result = new byte[resultLength];
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// Local methods
	///////////////////////////////////////////////////////////////////////////

	public static String formatRelativeTimeOrEmpty(Long msSinceEpoch) {
		// Null yields an empty string instead of a relative time.
		if (msSinceEpoch != null) {
			return formatRelativeTime(msSinceEpoch);
		}
		return "";
	}

	/**
	 * Returns a time relative to now ("5 minutes ago", "2 hours ago") for times
	 * within the last 24hrs, otherwise a short local date.
	 */
	public static String formatRelativeTime(long msSinceEpoch) {
		// Zero is treated as "no time" and yields an empty string.
		if (msSinceEpoch == 0L) { return ""; }
		String created;
	    long duration = System.currentTimeMillis() - msSinceEpoch;
		// Only past times within one day get relative text. Future times and older ones fall
		// through to the short date.
		if (duration < DateUtils.DAY_IN_MILLIS && duration > 0) {
			// Whole hours and minutes are truncated: 90 seconds gives "1 minute ago", 30 seconds
			// gives "0 minutes ago", and 3 h 59 m gives "3 hours ago".
			int hours = (int) (duration / DateUtils.HOUR_IN_MILLIS);
			if (hours == 0) {
				int minutes = (int) (duration / DateUtils.MINUTE_IN_MILLIS);
				if (minutes == 1) {
					created = "1 minute ago";
				} else {
					created = minutes + " minutes ago";
				}
			} else {
				if (hours == 1) {
					created = "1 hour ago";
				} else {
					created = hours + " hours ago";
				}
			}
		} else {
			Date date = new Date(msSinceEpoch);
			// Formatted in the default time zone, as month/day/two-digit year.
			created = shortDateFormat.format(date);
		}
	    return created;
	}

	///////////////////////////////////////////////////////////////////////////
	// File
	///////////////////////////////////////////////////////////////////////////

	public static void deleteRecursively(File start, boolean wack) {
	    // listFiles returns null for a plain file or on an I/O error, and in that case no children
	    // are visited.
	    File[] children = start.listFiles();
	    if (children != null) {
		    for (int i = 0; i < children.length; ++i) {
			    File c = children[i];
			    if (c.isDirectory()) {
				    // Subdirectories are always removed with their contents. The wack flag only
				    // decides whether the start directory itself goes, so false empties it and
				    // keeps it. Results of delete are ignored.
				    deleteRecursively(c, true);
			    } else{
				    c.delete();
			    }
		    }
	    }
	    if (wack) {
		    start.delete();
	    }
	}

	public static void parseXml(InputStream inputStream, DefaultHandler handler) throws IOException, SAXException {
		boolean closeStream = true;
		// Parses as UTF-8 and always closes the stream afterwards.
		parseXmlOptionallyClosing(inputStream, handler, closeStream);
	}
	public static void parseXmlOptionallyClosing(InputStream inputStream, DefaultHandler handler, boolean closeStream) throws IOException, SAXException {
		try {
			Xml.parse(inputStream, Xml.Encoding.UTF_8, handler);
		} finally {
			if (closeStream) {
				closeQuietly(inputStream);
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			// A failure to close is logged, not thrown.
			closeable.close();
		} catch (IOException e) {
			logger.logError(e);
		}
	}

	public static String getUrlFileExtension(String url) {
		String extension = "";

		if (isNotEmpty(url)) {
			int i = url.lastIndexOf('#');
			if (i > 0) {
				url = url.substring(0, i);
			}
			i = url.lastIndexOf('?');
			if (i > 0) {
				url = url.substring(0, i);
			}
			i = url.lastIndexOf('/');
			if (i >= 0) {
				url = url.substring(i + 1);
			}

			if (isNotEmpty(url)) {
				int dotIndex = url.lastIndexOf('.');
				if (dotIndex >= 0) {
					extension = url.substring(dotIndex + 1);
				}
			}
		}
		return extension;
	}


	public static String getMimeType(String extension) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		// May return null for an extension the platform map does not know.
		return mime.getMimeTypeFromExtension(extension);
	}

	// strip the extension.
	public static String stripExtension(String str) {
		// Get position of last '.'.
		int pos = str.lastIndexOf(".");

		// If there wasn't any '.' just return the string as is.
		if (pos == -1) { return str; }

		// Otherwise return the string, up to the dot.
		return str.substring(0, pos);
	}

	///////////////////////////////////////////////////////////////////////////
	// String
	///////////////////////////////////////////////////////////////////////////

	public static String trimTrailingNewlines(String str) {
		// Scans back from the end over '\r' and '\n' only: "abc\r\n" gives "abc", and a string of
		// only newlines gives "". With nothing to trim, the same instance is returned.
		int length = str.length();
		int end;
		for (end = length; end > 0; end--) {
			char ch = str.charAt(end - 1);
			if (ch != '\r' && ch != '\n') {
				break;
			}
		}
		return end < length ? str.substring(0, end) : str;
	}

	public static String urlEncode(String s) {
	    // Don't bother if string is empty
		if (!isEmpty(s)) {
			try {
				s = URLEncoder.encode (s, "utf-8");
			}
			catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this rethrow is not expected to run.
				throw new RuntimeException(e);
			}
		}
	    return s;
	}

	public static String urlDecode(String s) {
	    // Null and empty strings are returned unchanged; '+' decodes to a space.
	    if (!isEmpty(s))	{
			try {
				s = URLDecoder.decode(s, "utf-8");
			}
			catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	    return s;
	}

	/**
	 * Unlike urlDecode, this has no empty check, so the input goes straight to the decoder.
	 */
	public static String urlDecodeUtf8(String input) {
		try {
			return URLDecoder.decode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Color routines - dependent on Android's android.graphics.Color.
	///////////////////////////////////////////////////////////////////////////

	// Return original color if invalid
	public static int parseColor(String spec, int defaultColor) {
		if (isEmpty(spec)) {
			return defaultColor;
		}
		try {
			// Expects four space-separated floats from 0 to 1 in red, green, blue, alpha order.
			// The split limit of 4 leaves any extra text in the alpha part, which then fails to
			// parse.
			String[] rgb = spec.trim().split(" ", 4);

			// Each channel is scaled by 255 and truncated: "1 0.5 0 1" gives r 255, g 127, b 0, a
			// 255.
			int r = (int)(255f * Float.parseFloat(rgb[0]));
			int g = (int)(255f * Float.parseFloat(rgb[1]));
			int b = (int)(255f * Float.parseFloat(rgb[2]));
			int a = (int)(255f * Float.parseFloat(rgb[3]));

			return Color.argb(a, r, g, b);

		} catch (RuntimeException e) {
			return defaultColor;
		}
	}

	public static void doNothing() {
	}

	public static String[] getColumnNames(ColumnNamed...columnNamed) {
		String[] columnNameArray = new String[columnNamed.length];
		// Column names are kept in argument order.
		for (int i = 0; i < columnNameArray.length; i++) { columnNameArray[i] = columnNamed[i].column(); }
		return columnNameArray;
	}

	public static void shareByEmail(Context context, Asset piece) {
		String title = piece.title;
		String url = piece.getWebSiteUrl();
		// Prefers the asset's web site URL and falls back to getUrl(true) when it is empty.
		if (TextUtils.isEmpty(url)) {
			url = piece.getUrl(true);
		}
		String doubleBreak = System.getProperty("line.separator");
		// The body is two line separators, then "title: url", then one more separator; the subject
		// is the title.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND).setType("plain/text")
				.putExtra(Intent.EXTRA_TEXT, doubleBreak + doubleBreak + title + ": " + url+ doubleBreak)
				.putExtra(Intent.EXTRA_SUBJECT, title);
		try {
			Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.ca_email_emaillink));
			if (chooser != null) {
				context.startActivity(chooser);
			}
		} catch (Exception e) {
			logger.logException(e);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void applyOrCommit(SharedPreferences.Editor editor) {
		// From Gingerbread on, apply writes in the background; before that, commit writes
		// synchronously.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			//noinspection deprecation
			editor.commit();
		}
	}

	public static void appendEscaped(String s, StringBuilder sb) {
		// escape occurrences of :, +,% and ; with %xx
		int len = s.length();
		for (int i=0; i<len ; ++i) {
			char c = s.charAt(i);
			switch(c) {
		    case ';':
			    sb.append("%3B");
				break;
		    case '+':
			    sb.append("%2B");
				break;
		    case ':':
			    sb.append("%3A");
				break;
		    case '%':
			    sb.append("%25");
				break;
		    default:
				sb.append(c);
				break;
			}
		}
	}

	public static void appendSeparated(StringBuilder builder, String str, String separator, boolean insertQuote) {
		// The separator goes in only when the builder already holds text, so the first item has
		// none. With insertQuote the string is wrapped in single quotes exactly as given.
		if (builder.length() > 0) {
			builder.append(separator);
		}
		if (insertQuote) {
			builder.append('\'').append(str).append('\'');
		} else {
			builder.append(str);
		}
	}


	///////////////////////////////////////////////////////////////////////////
	// Hex converters
	///////////////////////////////////////////////////////////////////////////

    public static char[] toHexChars(byte[] bytes) {
	    char[] result = null;
	    // Null or empty input gives null here, while toHexString gives "" for the same input.
	    if (bytes == null || bytes.length == 0) {
		    // Returns null for a null or zero length array
	    } else {
		    result = new char[bytes.length * 2];
		    int c = 0;
		    for (byte b: bytes) {
			    for (int i=0; i<2; ++i) {
				    // Each byte gives two lowercase digits, high nibble first. Masking with 0xF
				    // undoes sign extension, so (byte)0xAB gives 'a' then 'b'.
				    int digit = (i == 0) ? ((b >>> 4) & 0xF) : (b & 0xF);
				    result[c++] = (char)((digit >= 0 && digit <= 9) ? ('0' + digit) : ('a' + (digit - 10)));
			    }
		    }
	    }
	    return result;
    }

	public static String toHexString(byte[] bytes) {
		String string;
		if (bytes == null || bytes.length == 0) {
		    // Returns the empty string (""), for null or zero bytes length array
		    string = "";
	    } else {
		    // Capacity is two characters per byte, which is exactly the encoded length.
		    StringBuilder builder = new StringBuilder(bytes.length * 2);
		    appendHex(bytes, builder);
		    string = builder.toString();
	    }
	    return string;
	}

    public static void appendHex(byte[] bytes, StringBuilder builder) {
	    // Null or empty input appends nothing.
	    if (bytes == null || bytes.length == 0) {
		    return;
	    }
	    for (byte b: bytes) {
		    for (int i = 0; i < 2; ++i) {
			    int digit = (i == 0) ? ((b >>> 4) & 0xF) : (b & 0xF);
			    char c = (char)((digit >= 0 && digit <= 9) ? ('0' + digit) : ('a' + (digit - 10)));
			    builder.append(c);
		    }
	    }
    }

	public static <T extends Enum<T>, V> EnumMap<T, V> newEnumMap(Class<T> keyClass) {
		// Lets the value type be inferred at the call site.
		return new EnumMap<T, V>(keyClass);
	}

	public static ThreadFactory newNamedThreadFactory(final String namePattern) {
		// The pattern is a MessageFormat whose {0} receives a per-factory counter starting at 1.
		return new NamedThreadFactory(namePattern);
	}
}
