package com.zenveria.android.channelcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.video.escomedytv.R;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * User and session settings kept in the app's default SharedPreferences: the current context, browse
 * model, media filter, auto-preload types, Wi-Fi-only downloads, notifications and accepted terms of use.
 * Cached values are dropped by SettingsChangeListener when their key changes.
 */
public class SettingsManager {

	private static final String KEY_CONTEXT_SOURCE = "context-source";
	private static final String KEY_CONTEXT_USER = "context-user";
	private static final String KEY_BROWSE_MODEL = "browse_model";
	private static final String KEY_MEDIA_FILTER = "media-filter-json";
	private static final String KEY_AUTOPRELOAD = "autopreload-types";
	private static final String KEY_WIFI_DOWNLOAD = "pref_key_wifidownload";
	private static final String KEY_SHOW_NOTIFICATIONS = "show-notifications";
	private static final String KEY_TERMS_PREFIX = "terms-accepted:";

	final Resources resources;
	private final SharedPreferences prefs;
	private final SettingsChangeListener listener;
	volatile BrowseModel browseModelCache;
	volatile MediaFilter mediaFilterCache;
	volatile boolean downloadOnWifiOnly;
	private volatile Set<MediaItemType> autopreloadTypes;

	private SettingsManager(Context context) {
		this.resources = context.getResources();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.downloadOnWifiOnly = prefs.getBoolean(KEY_WIFI_DOWNLOAD, resources.getBoolean(R.bool.default_download_on_wifi_only));
		reloadAutopreloadTypes();
		// SharedPreferences keeps listeners weakly, so the field holds it.
		this.listener = new SettingsChangeListener(this);
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public static SettingsManager create(Zenveria app) {
		return new SettingsManager(app);
	}

	public static SettingsManager from(Context context) {
		return ((Zenveria) context.getApplicationContext()).getStorageManager();
	}

	public static SettingsManager getInstance(Context context) {
		return from(context);
	}

	public SharedPreferences getPreferences() {
		return prefs;
	}

	public SharedPreferences.Editor getEditor() {
		return prefs.edit();
	}

	// --- context

	/**
	 * The context last activated, or null when none is.
	 */
	public ContextId getContextId() {
		String source = prefs.getString(KEY_CONTEXT_SOURCE, null);
		String user = prefs.getString(KEY_CONTEXT_USER, null);
		return (source == null || user == null) ? null : ContextId.of(source, user);
	}

	public ContextId getCurrentContext() {
		return getContextId();
	}

	public ContextId getCurrentContextId() {
		return getContextId();
	}

	public ContextId getLastContextId() {
		return getContextId();
	}

	public ContextId getCurrentSession() {
		return getContextId();
	}

	public ContextId checkServiceStatus() {
		return getContextId();
	}

	public ContextId getSettingsValue() {
		return getContextId();
	}

	public ContextId getUserSettings() {
		return getContextId();
	}

	/**
	 * Null clears the current context.
	 */
	public void setContextId(ContextId contextId) {
		SharedPreferences.Editor editor = prefs.edit();
		if (contextId == null) {
			editor.remove(KEY_CONTEXT_SOURCE).remove(KEY_CONTEXT_USER);
		} else {
			editor.putString(KEY_CONTEXT_SOURCE, contextId.getContentSourceSlug()).putString(KEY_CONTEXT_USER, contextId.getUser());
		}
		editor.commit();
	}

	public void setCurrentContextId(ContextId contextId) {
		setContextId(contextId);
	}

	public void activate(ContextId contextId) {
		setContextId(contextId);
	}

	/**
	 * The content source chosen as default (Zenveria.setDefaultContentSource), restored at startup.
	 */
	public String getDefaultContentSourceSlug() {
		return Zenveria.getContentSources().getCurrentSlug();
	}

	// --- browse model and filter

	/**
	 * With useDefault false, null when the user has none yet.
	 */
	public BrowseModel getBrowseModel(boolean useDefault) {
		BrowseModel model = browseModelCache;
		if (model == null) {
			model = BrowseModel.parse(prefs.getString(KEY_BROWSE_MODEL, null), null);
			browseModelCache = model;
		}
		if (model == null && useDefault) {
			return isTablet() ? BrowseModel.GRID : BrowseModel.LIST;
		}
		return model;
	}

	public BrowseModel getBrowseModel() {
		return getBrowseModel(true);
	}

	public BrowseModel getDefaultBrowseModel() {
		return getBrowseModel(true);
	}

	public void setBrowseModel(BrowseModel model) {
		browseModelCache = model;
		prefs.edit().putString(KEY_BROWSE_MODEL, model.getStringId()).commit();
	}

	public void saveMediaFilter(MediaFilter filter) {
		mediaFilterCache = filter;
		prefs.edit().putString(KEY_MEDIA_FILTER, filter.toJson()).commit();
	}

	// --- auto-preload and downloads

	void reloadAutopreloadTypes() {
		Set<MediaItemType> types = EnumSet.noneOf(MediaItemType.class);
		for (String name : prefs.getStringSet(KEY_AUTOPRELOAD, new HashSet<String>())) {
			try {
				types.add(MediaItemType.valueOf(name));
			} catch (IllegalArgumentException e) {
				// unknown type names are skipped
			}
		}
		autopreloadTypes = types;
	}

	public boolean hasAutoPreloadSettings() {
		return prefs.contains(KEY_AUTOPRELOAD);
	}

	public boolean hasPreloadSettings() {
		return hasAutoPreloadSettings();
	}

	private synchronized void setAutoPreload(MediaItemType type, boolean enabled) {
		Set<String> names = new HashSet<String>(prefs.getStringSet(KEY_AUTOPRELOAD, new HashSet<String>()));
		if (enabled) {
			names.add(type.name());
		} else {
			names.remove(type.name());
		}
		prefs.edit().putStringSet(KEY_AUTOPRELOAD, names).commit();
		reloadAutopreloadTypes();
	}

	public void setAutoPreloadAudio(boolean enabled) {
		setAutoPreload(MediaItemType.AUDIO, enabled);
	}

	public void setAutoPreloadVideo(boolean enabled) {
		setAutoPreload(MediaItemType.VIDEO, enabled);
	}

	public void setAutoPreloadPdf(boolean enabled) {
		setAutoPreload(MediaItemType.PDF, enabled);
	}

	/**
	 * Whether items of this type are preloaded automatically.
	 */
	public boolean isDownloadAllowed(MediaItemType type) {
		return autopreloadTypes.contains(type);
	}

	public boolean isWifiOnly() {
		return downloadOnWifiOnly;
	}

	/**
	 * MMPM (page images) is preferred over PDF when a document has both; this app ships the MMPM viewer.
	 */
	public boolean isMmpmAllowed() {
		return true;
	}

	// --- flags

	public boolean isTablet() {
		return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isSyncEnabled() {
		return Zenveria.syncEnabled;
	}

	/**
	 * Set from the content source's notification type; subscriptions (channel notifications) are
	 * offered only while it is on.
	 */
	public void setShowNotifications(boolean show) {
		prefs.edit().putBoolean(KEY_SHOW_NOTIFICATIONS, show).commit();
	}

	public boolean isSubscriptionsEnabled() {
		return prefs.getBoolean(KEY_SHOW_NOTIFICATIONS, false);
	}

	// --- terms of use, accepted per context and exact URL

	public boolean hasAcceptedTerms(ContextId contextId, String url) {
		return contextId != null && url != null && url.equals(prefs.getString(termsKey(contextId), null));
	}

	public boolean isTermsOfUseAccepted(ContextId contextId, String url) {
		return hasAcceptedTerms(contextId, url);
	}

	public boolean isTermsOfUseAccepted(String url) {
		return hasAcceptedTerms(getContextId(), url);
	}

	public void setTermsAccepted(ContextId contextId, String url) {
		prefs.edit().putString(termsKey(contextId), url).commit();
	}

	public void setTermsOfUseAccepted(ContextId contextId, String url) {
		setTermsAccepted(contextId, url);
	}

	private static String termsKey(ContextId contextId) {
		return KEY_TERMS_PREFIX + contextId.getContentSourceSlug() + '/' + contextId.getUser();
	}

	/**
	 * Clears every stored setting; the Wi-Fi flag falls back to its resource default.
	 */
	public void reset() {
		prefs.edit().clear().commit();
		browseModelCache = null;
		mediaFilterCache = null;
		downloadOnWifiOnly = resources.getBoolean(R.bool.default_download_on_wifi_only);
		reloadAutopreloadTypes();
	}

	/**
	 * The saved media filter; without one, a filter that allows every media type.
	 */
	public MediaFilter getMediaFilter() {
		MediaFilter filter = mediaFilterCache;
		if (filter == null) {
			String json = prefs.getString(KEY_MEDIA_FILTER, null);
			filter = (json != null) ? MediaFilter.fromJson(json) : MediaFilter.allMediaTypes();
			mediaFilterCache = filter;
		}
		return filter;
	}
}
