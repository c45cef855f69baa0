/*
 * Puts images into views from a byte-sized in-memory LRU cache keyed by url and size, then from a
 * disk image store, then from the network, and picks bundled banner drawables by screen width.
 * Icon requests check imageCache on the caller's thread; on a miss they go to an async load queue
 * or to a fetch that runs on the timer thread. Banners have their own HashMap, keyed by the remote
 * banner url, and a file per slug and width in the system dir, refreshed in the background when
 * stale. Decode helpers subsample large images and retry with coarser sampling after failures.
 * trimMemory empties or shrinks the caches.
 */
package com.zenveria.android.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.AuthException;
import com.zenveria.android.channelcache.ContentStore;
import com.zenveria.android.ContentManager;
import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.errors.TransferIOException;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.AsyncCache;
import com.zenveria.android.utils.CachedEntry;
import com.zenveria.android.utils.FileImageStore;
import com.zenveria.android.utils.ImageKey;
import com.zenveria.android.utils.ImageStore;
import com.zenveria.android.utils.ImageLoader;
import com.zenveria.android.utils.LoadFuture;
import com.zenveria.android.utils.MainThreadExecutor;
import com.zenveria.android.utils.Md5Utils;
import com.zenveria.android.utils.Priority;
import com.zenveria.android.utils.Promise;
import com.zenveria.android.video.escomedytv.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * DrawableManager
 * 
 * Image fetching class. Caches image files on disk and bitmaps in memory.
 * The large image cache uses BitmapSizeCache to determine size based on android bitmap size rather than num of images.
 * 
 */
public class DrawableManager {
	final static Logger					log						= Logger.createNamed(DrawableManager.class
																		.getSimpleName());

	/**
	 * Steps that resizeIconUrl may put in place of 300 in an icon url. They must stay ascending
	 * because the first entry at least as large as the request wins.
	 */
	public static final int[]			ICON_SIZES				= { 30, 50, 60, 75, 100, 140, 150, 300, 600 };
	/**
	 * Used by pickBucket in loadBanner: a width maps to the first entry strictly greater than it,
	 * so 360 maps to 480 and any width of 854 or more maps to 854.
	 */
	private final static int[]			SCREEN_WIDTHS			= { 320, 360, 480, 569, 800, 854 };
	/**
	 * Parallel to WIDTH_BUCKETS: drawable i is shown for widths up to WIDTH_BUCKETS[i], so both
	 * arrays must keep the same length and order.
	 */
	private final static int[]			BANNER_DRAWABLES		= { R.drawable.csbanner320px, R.drawable.csbanner480px,
			R.drawable.csbanner600px, R.drawable.csbanner800px, R.drawable.csbanner1024px };
	private final static int[]			WIDTH_BUCKETS			= { 320, 480, 600, 800, 1024 };
	/**
	 * Width and height pairs, ascending by width. sizeLabel takes the first pair whose width is at
	 * least the screen width, so a portrait screen 540 wide gets "600x1024".
	 */
	private static final int[][]		PORTRAIT_SIZES			= { { 320, 480 }, { 480, 800 }, { 600, 1024 },
			{ 720, 1280 }				};
	/**
	 * Same lookup for landscape: a screen 1000 wide gets "1024x600", and anything over 1280 gets
	 * "1280x720".
	 */
	private static final int[][]		LANDSCAPE_SIZES			= { { 480, 320 }, { 800, 480 }, { 1024, 600 },
			{ 1280, 720 }				};

	static final Zenveria				zenveria				= Zenveria.getInstance();
	private static final ContentStore	fileStreams				= zenveria.getMediaLoader();
	/**
	 * A java.util.Timer runs all its tasks on one daemon thread, so the DelayedBitmapLoad fetches
	 * scheduled by loadImage run one after another and do not keep the process alive.
	 */
	private static Timer				fetchTimer				= new Timer("[DrawableManager fetch drawable timer]", true);
	/**
	 * Static, so the value set through setDefaultDrawable is shared by every instance.
	 */
	private static Drawable				defaultDrawable			= null;
	/**
	 * One sixth of the maximum heap, in bytes. It is the byte budget of imageCache, because
	 * BitmapSizeCache measures entries by byte count, and the base for the partial trim in
	 * trimMemory.
	 */
	private static final int			cacheSize				= (int) (Runtime.getRuntime().maxMemory() / 6);

	/**
	 * One thread with an unbounded queue: downloads run one at a time in the order they were
	 * submitted. With an unbounded queue, DiscardPolicy only drops tasks submitted after shutdown.
	 */
	private final ExecutorService		downloadExecutor		= new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
																		new LinkedBlockingQueue<Runnable>(),
																		AppUtils.newNamedThreadFactory("imageDownload"),
																		new ThreadPoolExecutor.DiscardPolicy());
	/**
	 * Same single-thread setup for bitmap loads, so a slow download never holds up decoding.
	 */
	private final ExecutorService		loadExecutor			= new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
																		new LinkedBlockingQueue<Runnable>(),
																		AppUtils.newNamedThreadFactory("imageLoader"),
																		new ThreadPoolExecutor.DiscardPolicy());

	private final ContentManager		pathBuilder				= Zenveria.contentSources;
	private final File					cacheDir				= new File(Environment.getExternalStorageDirectory(),
																		"/mediaflyav/cache/images/");
	final String						cachePath				= cacheDir.getAbsolutePath() + "/";
	protected final Handler				mainHandler				= new Handler();
	String								prefix					= "";
	/**
	 * Banner files last modified before this instance was created count as stale in loadBanner.
	 */
	private final long					startTime				= System.currentTimeMillis();
	protected final ImageSourceLoader	fetchQueue				= new ImageSourceLoader(this);
	protected final Object				lock					= new Object();
	/**
	 * Uses LruCache's default sizeOf, which counts entries, so it holds at most one bitmap.
	 * trimMemory evicts it.
	 */
	protected final android.support.v4.util.LruCache<String, Bitmap>	bitmapCache	= new android.support.v4.util.LruCache<String, Bitmap>(1);
	protected final Map<String, Long>	timestamps				= new HashMap<String, Long>();
	/**
	 * Checked by loadFromDisk and preload. It is created over the same directory that the
	 * constructor creates.
	 */
	final ImageStore					diskCache				= new FileImageStore(cacheDir, 2048);
	/**
	 * Keyed by url and size. Within this class it is filled only through cacheBitmap, so it never
	 * holds bitmaps wider or taller than 600 pixels.
	 */
	private final android.support.v4.util.LruCache<ImageKey, Bitmap>	imageCache	= new BitmapSizeCache(this,
																		DrawableManager.cacheSize);
	/**
	 * Unbounded map of banner bitmaps keyed by topBannerPath for a screen width bucket. trimMemory
	 * clears it at level 20 and above.
	 */
	final HashMap<String, Bitmap>		bannerCache				= new HashMap<String, Bitmap>();
	/**
	 * Each queue pairs a worker executor with the main-thread executor. downloadQueue serves
	 * preload; loadQueue is the default cache for setIcon.
	 */
	private final AsyncCache<String, Void>		downloadQueue	= new ImageDownloadTask(this, downloadExecutor, MainThreadExecutor.getInstance());
	private final AsyncCache<ImageKey, Bitmap>	loadQueue		= new BitmapLoadTask(this, loadExecutor, MainThreadExecutor.getInstance());

	public DrawableManager() {
		// mkdirs creates every missing level of the external cache path; a failure is ignored
		// here.
		new File(cachePath).mkdirs();
	}

	/**
	 * Returns the first bucket strictly greater than width, else the last bucket. With
	 * SCREEN_WIDTHS, a width of 320 gives 360 and 900 gives 854.
	 */
	private int pickBucket(int[] buckets, int width) {
		for (int i = 0; i < buckets.length; i++) {
			if (width < buckets[i]) return buckets[i];
		}
		return buckets[buckets.length - 1];
	}

	/**
	 * Decodes in two passes: bounds only, then pixels with a sample size. attemptsRemaining is the
	 * number of extra tries, each made after a null result or an OutOfMemoryError with
	 * inSampleSize one higher. Returns null when every try fails or the stream cannot be opened.
	 */
	public static Bitmap decodeSampled(CachedEntry path, int maxWidth, int maxHeight, int attemptsRemaining) {
		try {
			InputStream input = new BufferedInputStream(path.openStream(0));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(input, null, options);
			} finally {
				input.close();
			}

			// Calculate inSampleSize
			int width = options.outWidth;
			int height = options.outHeight;
			// No downscaling happens when the image already fits, so inSampleSize stays at its
			// default here.
			if (width > maxWidth || height > maxHeight) {
				// scale down very large images by their pixel count
				int totalSize = width * height;
				// Integer division of the pixel count: a 4000x3000 image gives 12000000 / 4194304
				// = 2, and smaller images give 0, which is raised to 1 below.
				int sampleSize = totalSize / 4194304;
				if (maxWidth == 0 && maxHeight == 0) {
					options.inSampleSize = sampleSize;
				} else {
					// Takes the larger of the fit-based factor from AppUtils.computeSampleSize and
					// the pixel-count factor, so very large images are reduced even when the fit
					// alone would allow less.
					options.inSampleSize = Math.max(AppUtils.computeSampleSize(width, height, maxWidth, maxHeight,
							false), sampleSize);
				}
			}
			options.inJustDecodeBounds = false;
			// Without this clamp, an unscaled image would enter the loop with 0, and its first
			// retry would bump it to 1, which decodes at the same full size again.
			options.inSampleSize = Math.max(options.inSampleSize, 1);

			// The stream is reopened on each pass because the previous decode consumed it. With
			// attemptsRemaining of 0 the loop decodes once.
			for (int n = 0; n <= attemptsRemaining; n++) {
				input = new BufferedInputStream(path.openStream(0));
				try {
					Bitmap result = BitmapFactory.decodeStream(input, null, options);
					if (result != null) {
						return result;
					}
				} catch (OutOfMemoryError e) {
					log.logException(e);
				} finally {
					input.close();
				}
				// Each failed pass samples more coarsely: 1, then 2, then 3.
				options.inSampleSize++;
			}
			log.logDebug("Error decoding bitmap");
		} catch (IOException e) {
			log.logWarning("Can't load bitmap", e);
		}
		return null;
	}

	/**
	 * Returns null for a null or missing file and on IOException or AuthException. Encrypted files
	 * are read through the media loader's input stream. After an OutOfMemoryError the file is
	 * decoded once more at half size.
	 */
	public static Bitmap decodeFile(File f, boolean encrypted) {
		if (f == null) return null;
		boolean exists = f.exists();
		try {
			if (exists) {
				InputStream fis;
				if (encrypted) {
					fis = fileStreams.openInputStream(f);
				} else {
					fis = new FileInputStream(f);
				}
				try {
					return BitmapFactory.decodeStream(fis);
				} catch (OutOfMemoryError e) {
					// The first stream is closed by hand because fis is reassigned below, and the
					// finally block only closes the stream fis holds at that point.
					fis.close();
					// try to load as smaller image
					fis = encrypted ? fileStreams.openInputStream(f) : new FileInputStream(f);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					Bitmap out = BitmapFactory.decodeStream(fis, null, opts);

					return out;
				} finally {
					fis.close();
				}
			}
		} catch (IOException e) {} catch (AuthException e) {
			log.logException(e);
		}
		return null;
	}

	/**
	 * Load Scaled Bitmap
	 * 
	 * Downloads the bitmap, scales it to a square of the given size and writes it below pathPrefix.
	 */
	protected static Bitmap loadScaledBitmap(String url, String pathPrefix, BitmapFactory.Options opts, int size) {
		// Returns null when offline or on TransferIOException. A decoded bitmap is returned even
		// if writing it fails, because writeBitmapToFile only logs errors.
		Bitmap bitmap = null;
		if (!Zenveria.isOffline()) {
			try {
				bitmap = Zenveria.getConnectionHelper().getImageFromUrl(url, opts);
			} catch (TransferIOException e) {
				return bitmap;
			}
			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				// Stretches to size x size whatever the source aspect ratio. The file name is the
				// md5 of url followed by size.
				bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
				String fileName = cacheKey(url, size);
				String path = pathPrefix + fileName;
				writeBitmapToFile(bitmap, path, false);
			}
		}
		return bitmap;
	}

	/**
	 * Get Default Drawable
	 */
	public final static Drawable getDefaultDrawable() {
		return defaultDrawable;
	}

	/**
	 * First pair whose width is at least w, or the last pair. For example, w = 1500 in landscape
	 * gives "1280x720". The trailing null is reached only for an empty table.
	 */
	private static String sizeLabel(int w, int[][] sizes) {
		int lastIdx = sizes.length - 1;
		for (int i = 0; i <= lastIdx; i++) {
			int[] size = sizes[i];
			if (size[0] >= w || i == lastIdx) {
				return size[0] + "x" + size[1];
			}
		}
		return null;
	}

	/**
	 * Resize the iconUrl for the given size.
	 */
	public static String resizeIconUrl(String iconUrl, int size) {
		// Only urls containing "icon-300x300" are rewritten, and String.replace changes every
		// occurrence. A size of 80 gives "icon-100x100".
		if (iconUrl == null) return null;

		if (iconUrl.indexOf("icon-300x300") != -1) {
			for (int s : ICON_SIZES) {
				if (s >= size) {
					iconUrl = iconUrl.replace("icon-300x300", "icon-" + s + "x" + s);
					return iconUrl;
				}
			}
			// The requested size exceeds every step, so the largest one is used.
			iconUrl = iconUrl.replace("icon-300x300", "icon-600x600");
		}
		return iconUrl;
	}

	/**
	 * Write bitmap to image file
	 */
	private static void writeBitmapToFile(Bitmap source, String pathStr, boolean encrypted) {
		// The format comes from the last three characters of the path: "jpg" or "peg" selects
		// JPEG, and anything else PNG, at quality 100. Errors are logged at verbose level and not
		// thrown.
		try {
			File file = new File(pathStr);
			// make sure the directory exists before writing the file...
			new File(pathStr.substring(0, pathStr.lastIndexOf('/') + 1)).mkdir();
			FileOutputStream realOutputStream = new FileOutputStream(file);
			try {
				OutputStream outputStream;
				if (encrypted) {
					outputStream = fileStreams.wrapOutputStream(realOutputStream);
				} else {
					outputStream = realOutputStream;
				}
				try {
					int last = pathStr.length();
					String fileExt = pathStr.substring(last - 3, last);
					if ("jpg".equals(fileExt) || "peg".equals(fileExt)) {
						source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					} else {
						source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					}
					// Flushes and syncs the underlying file descriptor so the bytes reach storage
					// before the streams are closed.
					realOutputStream.flush();
					realOutputStream.getFD().sync();
				} finally {
					outputStream.close();
				}
			} finally {
				realOutputStream.close();
			}
		} catch (FileNotFoundException e) {
			log.logVerbose("DrawableManager.writeBitmapToFilesystem: FileNotFoundException: " + e);
		} catch (IOException e) {
			log.logVerbose("DrawableManager.writeBitmapToFilesystem: IOException: " + e);
		} catch (Exception e) {
			log.logVerbose("DrawableManager.writeBitmapToFilesystem: Exception: " + e);
		}
	}

	/**
	 * Show default banner
	 */
	private void showDefaultBanner(ImageView target, int screenWidth) {
		showBanner(target, screenWidth);
	}

	/**
	 * Set image resource, scaled to width
	 */
	private static void setResourceImage(ImageView target, int backgroundResID, int width) {
		// Keeps the aspect ratio: a 480x100 bitmap shown at width 720 gives f = 1.5 and a height
		// of 150. The view must already have layout params.
		Bitmap bitmap = BitmapFactory.decodeResource(target.getResources(), backgroundResID);
		target.setImageBitmap(bitmap);
		float f = (float) width / (float) bitmap.getWidth();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		params.width = width;
		params.height = (int) (bitmap.getHeight() * f);
		target.requestLayout();
	}

	/**
	 * Set banner by width
	 */
	private void setBannerByWidth(ImageView target, int[] widthBuckets, int[] drawables, int width) {
		// Unlike pickBucket, this match is inclusive: width 480 selects index 1, the 480px banner,
		// and widths above 1024 fall back to the last index.
		int last = widthBuckets.length - 1;
		int backgroundResID = last;
		for (int i = 0; i < widthBuckets.length; i++) {
			if (width <= widthBuckets[i]) {
				backgroundResID = i;
				break;
			}
		}
		setResourceImage(target, drawables[backgroundResID], width);
	}

	/**
	 * Cache bitmap in memory if it is no larger than 600 pixels
	 */
	void cacheBitmap(ImageKey key, Bitmap bitmap) {
		// Bitmaps with either side over 600 pixels are never kept in memory. The put is
		// synchronized on this, the same monitor that preload uses.
		if (bitmap != null && bitmap.getWidth() <= 600 && bitmap.getHeight() <= 600) {
			synchronized (this) {
				imageCache.put(key, bitmap);
			}
		}
	}

	/**
	 * Returns true only when the disk store yields a bitmap, which is handed to the target and
	 * then cached. After an OutOfMemoryError, memory is released and false is returned, so
	 * loadImage goes on to the network path.
	 */
	private boolean loadFromDisk(BitmapTarget target, String url, int size) {
		if (diskCache.isEnabled()) {
			try {
				Bitmap bitmap = diskCache.loadBitmap(url, size, size);
				if (bitmap != null) {
					target.onBitmapReady(bitmap);
					cacheBitmap(new ImageKey(url, size), bitmap);
					return true;
				}
			} catch (OutOfMemoryError e) {
				// can't do image load-from-disk
				synchronized (this) {
					zenveria.releaseSomeMemory();
				}
			} catch (Exception e) {
				log.logError(e);
			}
		}
		return false;
	}

	public static Bitmap getSplashFromFileSystem(int size) {
		Bitmap bitmap = null;
		try {
			String path = splashPath(size);
			File file = new File(path);
			if (file.exists()) {
				bitmap = decodeFile(file, false);
			}
		} catch (OutOfMemoryError e) {
			log.logVerbose("DrawableManager.getSplashFromFileSystem() !!!! OOM !!!! " + e);
			zenveria.releaseSomeMemory();
		} catch (Exception e) {
			log.logVerbose("DrawableManager.getSplashFromFileSystem()" + e);
		}
		return bitmap;
	}

	/**
	 * Download a bitmap and write it to path
	 */
	static Bitmap fetchBitmap(String url, String path) {
		// Returns null when offline or on any exception. The write happens before returning, with
		// its format chosen from the extension of path.
		Bitmap bitmap = null;
		if (!Zenveria.isOffline()) {
			try {
				Bitmap downloaded = Zenveria.getConnectionHelper().getImageFromUrl(url, (BitmapFactory.Options) null);
				if (downloaded != null) {
					writeBitmapToFile(downloaded, path, false);
				}
				bitmap = downloaded;
			} catch (Exception e) {
				log.logException(e);
			}
		}
		return bitmap;
	}

	/**
	 * Show or hide the banner texts according to the device settings
	 */
	static void styleBannerText(View vGroup, DeviceSettings ds) {
		// Null settings leave the views as they are. A color of 0 keeps the current text color.
		// INVISIBLE hides the texts but keeps their layout space.
		if (ds != null) {
			if (ds.isTopBannerChannelTitleOn()) {
				int color = ds.getTopBarTextColor();
				if (color != 0) {
					((TextView) vGroup.findViewById(R.id.banner_text1)).setTextColor(color);
					((TextView) vGroup.findViewById(R.id.banner_text2)).setTextColor(color);
				}
				vGroup.findViewById(R.id.banner_text1).setVisibility(View.VISIBLE);
				vGroup.findViewById(R.id.banner_text2).setVisibility(View.VISIBLE);
			} else {
				vGroup.findViewById(R.id.banner_text1).setVisibility(View.INVISIBLE);
				vGroup.findViewById(R.id.banner_text2).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void showBanner(ImageView target, int width) {
		setBannerByWidth(target, WIDTH_BUCKETS, BANNER_DRAWABLES, width);
	}

	/**
	 * Same aspect-preserving sizing as setResourceImage, applied to an already decoded bitmap.
	 */
	static void setBitmapWithWidth(ImageView target, Bitmap bitmap, int width) {
		target.setImageBitmap(bitmap);
		float f = (float) width / bitmap.getWidth();
		ViewGroup.LayoutParams params = target.getLayoutParams();
		params.width = width;
		params.height = (int) (f * bitmap.getHeight());
		target.requestLayout();
	}

	/**
	 * Parse a square size from a URL string
	 * 
	 * @return the size, or -1 if the name has no square size
	 */
	static int parseSizeFromName(String url) {
		// Scans back from the last '.', reading the height digits, an 'x' or 'X', then the width
		// digits, and returns the size only when width equals height. "icon-150x150.png" gives 150
		// and "a-100x200.png" gives -1.
		int ret = -1;
		char[] s = url.toCharArray();
		int i = s.length - 1;
		while (i >= 0 && s[i] != '.')
			i--;
		if (i >= 0 && s[i] == '.') {
			i--;
			int end = i;
			while (i >= 0 && Character.isDigit(s[i]))
				i--;
			if (i >= 0 && (s[i] == 'x' || s[i] == 'X')) {
				String height = url.substring(i + 1, end + 1);
				i--;
				end = i;
				while (i >= 0 && Character.isDigit(s[i]))
					i--;
				// A character must come before the width digits, so "150x150.png" yields -1. An
				// empty width makes parseInt throw, which also leaves -1.
				if (i >= 0) {
					String width = url.substring(i + 1, end + 1);
					int size;
					try {
						size = Integer.parseInt(width);
						if (size == Integer.parseInt(height)) {
							ret = size;
						}
					} catch (Exception ee) {}
				}
			}
		}
		return ret;
	}

	/**
	 * Builds system dir + "/splash" + appTag + "-o" + size + ".png". getSplashFromFileSystem and
	 * existingPath share this path.
	 */
	private static String splashPath(int size) {
		return new StringBuffer(50).append(Zenveria.getSystemDir()).append('/').append("splash").append(Zenveria.appTag)
				.append("-o").append(size).append(".png").toString();
	}

	/**
	 * Get top banner path for slug based on size
	 */
	private String topBannerPath(String slug, int size) {
		String assetPath = pathBuilder.getAssetBaseUrl(slug);
		// For a size of 480 this is the asset base url followed by "topbanner-480px.png".
		StringBuffer sb = new StringBuffer(100).append(assetPath).append("topbanner-").append(size).append("px.png");
		return sb.toString();
	}

	/**
	 * Get local bitmap path based on slug and size
	 */
	private static String bitmapPath(String slug, int size) {
		// A null slug becomes "__zenveria__", the same value loadBanner tests for when choosing
		// the default banner.
		StringBuffer sb = new StringBuffer(75).append(Zenveria.getSystemDir()).append('/')
				.append(slug == null ? "__zenveria__" : slug).append('-').append(size).append(".png");
		return sb.toString();
	}

	final Bitmap fetchBanner(String slug, int size) {
		String url = topBannerPath(slug, size);
		String path = bitmapPath(slug, size);
		// Creates the banner file's parent directory, because writeBitmapToFile's mkdir only
		// creates a single level.
		new File(path.substring(0, path.lastIndexOf('/') + 1)).mkdir();
		return fetchBitmap(url, path);
	}

	private static String cacheKey(String url, int size) {
		return Md5Utils.md5Hex(url + size);
	}

	/**
	 * Load a bitmap by slug and size from the file system
	 */
	private static Bitmap loadCachedBitmap(String iconUrl, int size) {
		// The argument is used as the slug part of bitmapPath, not as a url.
		String iconPath = bitmapPath(iconUrl, size);
		Bitmap ret = decodeFile(new File(iconPath), false);
		return ret;
	}

	/**
	 * Get last modified time for file slug and size
	 */
	private static long lastModifiedTime(String slug, int size) {
		String iconPath = bitmapPath(slug, size);
		File file = new File(iconPath);
		// A missing file gives 0, so loadBanner treats it as stale and schedules a download.
		return file.lastModified();
	}

	public Bitmap loadBitmap(CachedEntry path, int maxWidth, int maxHeight) {
		// Passes 0 extra attempts, so a failed decode is not retried.
		return DrawableManager.decodeSampled(path, maxWidth, maxHeight, 0);
	}

	/**
	 * A banner found in bannerCache is shown without any download. On a miss, the slug's file is
	 * tried when banner updates are on, and otherwise a bundled drawable sized to load.size is
	 * shown. Returns the started BitmapDecodeTask, or null.
	 */
	public AsyncTask<Void, Void, Bitmap> loadBanner(View vGroup, ImageView target, ImageLoadState load) {
		String slug = load.key;
		long timestamp = lastModifiedTime(slug, load.size);
		DeviceSettings ds = null;
		// Stale when the file predates this instance or is over an hour old. A file written 61
		// minutes ago gives 3660000 ms, which is more than 3600000.
		boolean startDownload = startTime > timestamp || System.currentTimeMillis() - timestamp > 1000 * 60 * 60;

		// Downloads use the SCREEN_WIDTHS bucket rather than the exact width, so nearby widths
		// share one file and one cache key.
		int screenWidth = pickBucket(SCREEN_WIDTHS, load.size);
		String bannerKey = topBannerPath(slug, screenWidth);
		Bitmap bg = bannerCache.get(bannerKey);
		ds = Zenveria.getDatabase().loadDeviceSettings(slug);

		styleBannerText(vGroup, ds);

		if (bg != null) {
			setBitmapWithWidth(target, bg, load.size);
			if (load.enabled) {
				vGroup.setVisibility(View.VISIBLE);
			}
			load.updatePath(bannerKey);
		} else {
			if (Zenveria.isUpdateBanners()) {
				try {
					bg = loadCachedBitmap(slug, screenWidth);
				} catch (OutOfMemoryError e) {
					log.logException(e);
					zenveria.releaseSomeMemory();
				} catch (Exception e) {
					log.logException(e);
				}
			}
			if (bg != null) {
				bannerCache.put(bannerKey, bg);
				setBitmapWithWidth(target, bg, load.size);
				load.updatePath(bannerKey);
			} else if (slug.equals("__zenveria__")) {
				showDefaultBanner(target, load.size);
				load.updatePath("banner");
			} else if (Zenveria.contentSources.isCurrentSlug(slug)) {
				showBanner(target, load.size);
				load.updatePath("banner");
			} else {
				showDefaultBanner(target, load.size);
				load.updatePath("banner");
			}
			if (load.enabled) {
				vGroup.setVisibility(View.VISIBLE);
			}
			if (startDownload && Zenveria.isUpdateBanners()) {
				AsyncTask<Void, Void, Bitmap> task = new BitmapDecodeTask(this, ds, slug, screenWidth, bannerKey, target,
						load, vGroup);
				task.execute();
				return task;
			}
		}
		// Reached only when no decode task was started. new Handler() binds to the calling
		// thread's looper, so the listener's styling is posted back to that thread.
		if (ds == null) {
			// settings not known yet: style the banner text once they arrive
			Handler handler = new Handler();
			Zenveria.contentSources.getSettings(slug).setListener(new DeviceSettingsCallback(this, handler, vGroup));
		}
		return null;
	}

	public LoadFuture<Bitmap, ImageSource> loadBackground(Resources resources, String slug) {
		return loadBackground(resources, slug, ImageSource.CFN);
	}

	public LoadFuture<Bitmap, ImageSource> loadBackground(Resources resources, String slug, ImageSource... sources) {
		DisplayMetrics dm = resources.getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// Landscape only when width exceeds height, so a square screen uses the portrait table.
		// The label is chosen by width alone.
		String sizeStr = w > h ? sizeLabel(w, LANDSCAPE_SIZES) : sizeLabel(w, PORTRAIT_SIZES);

		String assetPath = pathBuilder.getAssetBaseUrl(slug);
		String url = assetPath + "android/background-" + sizeStr + ".png";
		// The local file name is the md5 of the full remote url, so each slug and size label gets
		// its own file.
		File path = new File(Zenveria.getSystemDir(), Md5Utils.md5Hex(url) + ".png");
		return fetchQueue.fetch(new FileImageRequestSource(url, path), new BitmapCacheValidator(this), false, sources);
	}

	/**
	 * Trim memory
	 */
	public final void trimMemory(int level) {
		// At level 20 or above, all three memory caches are emptied. Below that, imageCache
		// shrinks to cacheSize * 2 / level bytes: level 10 keeps a fifth and level 5 keeps two
		// fifths.
		if (level >= 20) {
			imageCache.evictAll();
			bannerCache.clear();
			bitmapCache.evictAll();
		} else {
			imageCache.trimToSize((cacheSize * 2) / level);
		}

	}

	/**
	 * Set default drawable
	 */
	public void setDefaultDrawable(Drawable drawable) {
		defaultDrawable = drawable;
	}

	/**
	 * This overload rewrites the url through resizeIconUrl; the Drawable overload below uses the
	 * url as given.
	 */
	public void setIcon(ImageView target, int iconRes, String url, int width) {
		Resources resources = target.getResources();
		Drawable image = resources.getDrawable(iconRes);
		setIconWith(target, image, resizeIconUrl(url, width), width, loadQueue);
	}

	public void setIcon(ImageView target, Drawable drawable, String url, int width) {
		setIconWith(target, drawable, url, width, loadQueue);
	}

	public void setIconWith(ImageView target, Drawable drawable, String url, int width,
			AsyncCache<ImageKey, Bitmap> cache) {
		// With no url, the placeholder is shown if there is one; otherwise the view is left
		// unchanged.
		if (url == null || url.length() == 0) {
			if (drawable != null) target.setImageDrawable(drawable);
			return;
		}

		ImageKey key = new ImageKey(url, width);
		// A memory hit is set synchronously and bypasses the async cache. On a miss, the promise,
		// placeholder and mainHandler go to ImageLoader.loadInto.
		Bitmap memBitmap = this.imageCache.get(key);
		if (memBitmap != null) {
			target.setImageBitmap(memBitmap);
		} else {
			Promise<Bitmap> promise = cache.load(key, Priority.NORMAL);
			ImageLoader.loadInto(target, drawable, true, new CachedBitmapCallback(this, promise, key), mainHandler);
		}
	}

	public <T extends ImageKey> void displayImage(ImageView target, T key, AsyncCache<T, Bitmap> cache, Drawable drawable, Priority priority) {
		// Works like setIconWith, but the caller supplies the key type, cache and priority, and
		// the url is not checked for emptiness.
		Bitmap memoryCache = this.imageCache.get(key);
		if (memoryCache != null) {
			target.setImageBitmap(memoryCache);
		} else {
			Promise<Bitmap> promise = cache.load(key, priority);
			ImageLoader.loadInto(target, drawable, true, new LoaderBitmapCallback(this, promise, key), mainHandler);
		}
	}

	/**
	 * Set image cache prefix
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void preload(String url, boolean wait, Priority priority) {
		// The hasImage check and the enqueue run under the same monitor as cacheBitmap. With wait
		// set, the calling thread blocks until the download promise settles; interruptions are not
		// logged.
		if (!Zenveria.isOffline() && diskCache.isEnabled()) {
			Promise<Void> promise;
			synchronized (this) {
				if (diskCache.hasImage(url)) return;
				promise = downloadQueue.load(url, priority);
			}
			if (wait) {
				try {
					promise.awaitResult();
				} catch (Exception e) {
					if (!(e instanceof InterruptedException)) log.logError(e);
				}
			}
		}
	}

	/**
	 * Load bitmap into an ImageView
	 */
	public boolean loadImage(String url, int size, ImageView target, Runnable completion, boolean suppressFetch) {
		return loadImage(url, size, new ImageViewTarget(this, target), completion, suppressFetch);
	}

	public boolean loadImage(String url, int size, ImageView target, boolean suppressFetch) {
		return loadImage(url, size, target, (Runnable) null, suppressFetch);
	}

	/**
	 * Load bitmap for target from memory or disk, otherwise schedule a fetch
	 * 
	 * @return true if the bitmap was handed to the target right away
	 */
	public boolean loadImage(String url, int size, BitmapTarget target, Runnable completion, boolean suppressFetch) {
		final boolean loaded;
		// Urls for icons are rewritten to the nearest size step before the lookup, so keys match
		// those built by setIcon.
		url = resizeIconUrl(url, size);
		if (url != null && url.length() != 0) {
			// check the value cache
			ImageKey key = new ImageKey(url, size);
			Bitmap value = imageCache.get(key);
			if (value != null) {
				target.onBitmapReady(value);
				loaded = true;
			} else if (loadFromDisk(target, url, size)) {
				// success
				loaded = true;
			} else if (Zenveria.isOffline()) {
				loaded = false;
			} else {
				// A size of 0 or less never triggers a network fetch. The fetch runs after 1 ms on
				// the timer thread, with the current prefix.
				if (size > 0) {
					DelayedBitmapLoad fetch = new DelayedBitmapLoad(this, url, prefix, target, completion, suppressFetch, size);
					fetchTimer.schedule(fetch, 1L);
				}
				loaded = false;
			}
		} else {
			loaded = false;
		}
		// True only when the target received a bitmap during this call, from memory or disk.
		return loaded;
	}

	public ImageStore getDiskCache() {
		return diskCache;
	}

	/**
	 * Download the boot image for url
	 * 
	 * @return the boot image url, or null if it could not be loaded
	 */
	public String existingPath(String url, int size) {
		String path = null;
		if (!TextUtils.isEmpty(url)) {
			String bitmapPath = bootImagePath(url, size);
			// Downloads the boot image to the splash path. On success it returns the remote url,
			// not the local file path.
			Bitmap bitmap = fetchBitmap(bitmapPath, splashPath(size));
			if (bitmap != null) {
				path = bitmapPath;
			}
		}
		return path;
	}

	public String bootImagePath(String slug, int size) {
		String assetPath = pathBuilder.getAssetBaseUrl(slug);
		StringBuffer sb = new StringBuffer(100).append(assetPath);
		// Only size 2 selects the 1024x600 boot image; every other value gets 480x854.
		switch (size) {
		case 2:
			sb.append("boot-1024x600.png");
			break;
		default:
			sb.append("boot-480x854.png");
			break;
		}
		return sb.toString();
	}
}
