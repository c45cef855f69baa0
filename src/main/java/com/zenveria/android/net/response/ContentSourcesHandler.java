/*
 * Loads the list of content sources from the API and, during the same parse, builds and stores
 * each source's device settings. loadContentSources resets state and runs the connection helper's
 * parseWithRetry with this handler. startElement turns elements after an ok response into
 * ContentSource objects, binding methods and settings on a lazily created DeviceSettings.
 * endElement saves those settings to the database as each contentSource closes and clears the
 * per-source state. Once parsing has succeeded, sources without a supported binding method are
 * dropped.
 */
package com.zenveria.android.net.response;

import android.graphics.Color;
import android.text.TextUtils;

import com.zenveria.android.AppComponents;
import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.channelcache.SettingsManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.model.WatermarkSettings;
import com.zenveria.android.net.ApiUrlBuilder;
import com.zenveria.android.pieces.BindingMethod;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.ContentSourceMapper;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.NewBannersBuilder;
import com.zenveria.android.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ContentSourcesHandler extends DefaultHandler {

    private static final Logger log = Logger.createNamed(ContentSourcesHandler.class.getSimpleName());

    private final AppComponents app = Zenveria.getInstance();
    /**
     * Resolved once when the handler is built, and later used to choose between the tablet and
     * phone default view.
     */
    private final SettingsManager storageMgr = app.getStorageManager();
    private ArrayList<ContentSource> contentSourceArrayList = new ArrayList<ContentSource>();
    /**
     * Holds the source whose child elements are being read. It is null between contentSource
     * elements.
     */
    private ContentSource currentSource;
    private boolean responseOk;
    /**
     * Settings for the current source. They are created on first use, then saved and set to null
     * when the contentSource element ends.
     */
    private DeviceSettings deviceSettings;

    /**
     * Creates the settings lazily, keyed by the current source's slug. Settings elements therefore
     * have to appear inside a contentSource, because the first call reads currentSource.slug.
     */
    private DeviceSettings deviceSettings() {
        if (deviceSettings == null) {
            deviceSettings = new DeviceSettings(currentSource.slug);
        }
        return deviceSettings;
    }

    /**
     * A source is kept if it has one of three method names or if hasMethods is false. For example,
     * a source whose only method is AssociationCode is dropped.
     */
    private boolean isSupportedBinding(ContentSource contentSource) {
        return contentSource.hasMethod("UsernamePassword")
                || contentSource.hasMethod("UsernamePasswordPin")
                || contentSource.hasMethod("Url")
                || !contentSource.hasMethods();
    }

    /**
     * Builds a new list in the original order instead of removing entries in place, and logs one
     * line for each source it drops.
     */
    private void removeUnsupportedBindings() {
        int count = contentSourceArrayList.size();
        ArrayList<ContentSource> supportedContentSources = new ArrayList<ContentSource>();
        for (int i = 0; i < count; i++) {
            final ContentSource contentSource = contentSourceArrayList.get(i);
            if (isSupportedBinding(contentSource)) {
                supportedContentSources.add(contentSource);
            } else {
                log.logInfo("Unsupported binding method");
            }
        }
        // Replaces the field, so the list returned afterwards is a different object from the one
        // cleared at the start of the load.
        contentSourceArrayList = supportedContentSources;
    }

    public ArrayList<ContentSource> loadContentSources(ApiUrlBuilder apiUrl) {
        // Both resets stop a reused handler from carrying sources or an ok flag over from an
        // earlier load.
        contentSourceArrayList.clear();
        responseOk = false;
        try {
            Zenveria.getConnectionHelper().parseWithRetry(apiUrl, this, 3);
            // Filtering runs only after an ok response. Without one, no contentSource element was
            // recorded, so the list stays empty.
            if (responseOk) {
                removeUnsupportedBindings();
            }
        } catch (IOException e) {
            // On an IOException the failure is logged, and whatever was collected so far is
            // returned unfiltered.
            responseOk = false;
            log.logException(e);
        }
        return contentSourceArrayList;
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Until an ok response has been seen, only the response element is examined. After that,
        // the response branch below can no longer be reached.
        if (responseOk) {
            if ("contentSource".equals(localName)) {
                currentSource = ContentSourceMapper.fromAttributes(attributes);
                // The source is added as soon as its element opens, so the bindingMethod and
                // settings elements that follow attach to it.
                contentSourceArrayList.add(currentSource);
            } else if ("bindingMethod".equals(localName)) {
                String type = attributes.getValue("type");
                // AssociationCode and Url keep their url attribute. None adds nothing, so a source
                // whose only method is None has no methods and is kept. Any other type is stored
                // without a url.
                if ("AssociationCode".equals(type) || "Url".equals(type)) {
                    currentSource.addMethod(new BindingMethod(type, attributes.getValue("url")));
                } else if ("None".equals(type)) {
                    // Skip empty BindingMethod
                } else {
                    currentSource.addMethod(new BindingMethod(type));
                }
            } else if ("defaultDeviceSettings".equals(localName)) {
                DeviceSettings ds = deviceSettings();
                // Each flag is true only for the exact string "on". A missing attribute or any
                // other value gives false.
                ds.setAutoPreloadAudio("on".equals(attributes.getValue("autoPreloadAudio")));
                ds.setAutoPreloadVideo("on".equals(attributes.getValue("autoPreloadVideo")));
                ds.setAutoPreloadPdf("on".equals(attributes.getValue("autoPreloadPDF")));
                ds.setShowSyncStatus("on".equals(attributes.getValue("showSyncStatus")));
                // The view attribute is chosen by device type, with null passed as the fallback to
                // BrowseModel.parse.
                if (storageMgr.isTablet()) {
                    ds.setDefaultBrowseModel(BrowseModel.parse(attributes.getValue("androidTabletDefaultView"), null));
                } else {
                    ds.setDefaultBrowseModel(BrowseModel.parse(attributes.getValue("androidPhoneDefaultView"), null));
                }
            } else if ("newBanners".equals(localName)) {
                // show falls back to false, and both colours fall back to transparent.
                // activeForDays goes through Integer.parseInt, so a missing or non-numeric value
                // throws NumberFormatException.
                deviceSettings().setNewBannersSettings(NewBannersBuilder.create()
                        .setActive(AppUtils.parseBoolean(attributes.getValue("show"), false))
                        .setActiveDays(Integer.parseInt(attributes.getValue("activeForDays")))
                        .setTextColor(AppUtils.parseColor(attributes.getValue("textColor"), Color.TRANSPARENT))
                        .setBackgroundColor(AppUtils.parseColor(attributes.getValue("backgroundColor"), Color.TRANSPARENT))
                        .setText(attributes.getValue("text")));
            } else if ("dynamicDeviceSettings".equals(localName)) {
                DeviceSettings ds = deviceSettings();
                String colour = attributes.getValue("topBannerFontColor");
                // Color.parseColor is called only when the attribute is present, and it throws
                // IllegalArgumentException for an unknown colour string.
                if (colour != null) {
                    ds.setTopBarTextColor(Color.parseColor(colour));
                }
                ds.setPromptForCustomSource("yes".equals(attributes.getValue("promptForCustomSource")));
                // This match ignores case, unlike promptForCustomSource. For example, "YES" turns
                // this setting on but leaves the prompt off.
                ds.setAddContentSourceMethodAtRoot("yes".equalsIgnoreCase(attributes.getValue(
                        "addContentSourceMethodAtRoot")));
                ds.setTermsOfUseUrl(attributes.getValue("termsOfUseUrl"));
                ds.setShowCollections("yes".equals(attributes.getValue("showCollections")));
                String offlineExpirationMinutes = attributes.getValue("offlineExpirationMinutes");
                // Only a non-empty, all-digit string is applied, so "90" sets 90 minutes while
                // "-5" or "" leaves the setting untouched. A digit string beyond the int range
                // makes parseInt throw.
                if (!TextUtils.isEmpty(offlineExpirationMinutes)
                        && TextUtils.isDigitsOnly(offlineExpirationMinutes)) {
                    ds.setOfflineExpirationMinutes(Integer.parseInt(offlineExpirationMinutes));
                }
                String offlineExpirationWipeDays = attributes.getValue("offlineExpirationWipeDays");
                if (!TextUtils.isEmpty(offlineExpirationWipeDays)
                        && TextUtils.isDigitsOnly(offlineExpirationWipeDays)) {
                    ds.setOfflineExpirationWipeDays(Integer.parseInt(offlineExpirationWipeDays));
                }
                // The version string is stored exactly as received.
                ds.setAndroidNotifyUpgradeVersion(attributes.getValue("androidNotifyUpgradeIfVersionLessThan"));
            } else if ("AndroidTopBar".equals(localName)) {
                DeviceSettings ds = deviceSettings();
                final String textColor = attributes.getValue("textColor");
                if (textColor != null) {
                    // Sets the same top bar colour as topBannerFontColor, so whichever element
                    // comes later in the document wins.
                    ds.setTopBarTextColor(Color.parseColor(textColor));
                }
            } else if ("androidTopBanner".equals(localName)) {
                final DeviceSettings ds = deviceSettings();
                // The channel title stays on unless the attribute is exactly "no", and a missing
                // attribute also leaves it on.
                ds.setTopBannerChannelTitleOn(!"no".equals(attributes.getValue("channelTitle")));
            } else if ("statusLabel".equals(localName)) {
                final DeviceSettings ds = deviceSettings();
                ds.setStatusLabelColor(attributes.getValue("name"),
                        AppUtils.parseColor(attributes.getValue("labelColor"), Color.TRANSPARENT));
            } else if ("overlayWatermark".equals(localName)) {
                final DeviceSettings ds = deviceSettings();
                ds.setWatermark(WatermarkSettings.fromAttributes(attributes));
            } else if ("images".equals(localName)) {
                final DeviceSettings ds = deviceSettings();
                ds.setImagesBaseUrl(attributes.getValue("baseUrl"));
            } else if ("notification".equals(localName)) {
                final DeviceSettings ds = deviceSettings();
                String type = attributes.getValue("type");
                // Only the exact type "email" selects EMAIL, and every other or missing type gives
                // NONE.
                ds.setNotificationType("email".equals(type)
                        ? DeviceSettings.NotificationType.EMAIL
                        : DeviceSettings.NotificationType.NONE);
            }
        } else if ("response".equals(localName) && attributes.getValue("status").equals("ok")) {
            responseOk = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Settings are saved only if some settings element created them. This happens during the
        // parse, before removeUnsupportedBindings runs, so the settings of a source that is later
        // dropped are stored too.
        if ("contentSource".equals(localName)) {
            if (deviceSettings != null) {
                Zenveria.getDatabase().saveModel(deviceSettings);
            }
            currentSource = null;
            // Clearing both fields gives the next contentSource fresh settings keyed by its own
            // slug.
            deviceSettings = null;
        }
    }
}
