/*
 * Logs one download row for each downloading event, adding how the device is connected. The
 * constructor registers a NetworkChangeReceiver on zenveria, and that receiver only raises
 * networkChanged. On the worker thread, handle clears that flag and the two cached strings, then
 * refills them through resolveConnectionType and resolveNetworkName. Between broadcasts the cached
 * connection type and network name are reused. System services are therefore queried only on the
 * first event and after a connectivity change.
 */
package com.zenveria.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.errors.ItemNotFoundException;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.Md5Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadingHandler extends AsyncEventHandler<DownloadingEvent> {
    private static final Logger log = Logger.create(
            DownloadingHandler.class.getSimpleName(), true);
    private final Zenveria zenveria;
    private final MediaCacheManager downloader;

    public DownloadingHandler(Zenveria zenveria, MediaCacheManager downloader) {
        this.zenveria = zenveria;
        this.downloader = downloader;
        // From this call on, every connectivity broadcast marks the cached network values as
        // stale.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        zenveria.registerReceiver(connectivityReceiver, filter);
    }

    private String connectionType;
    private String networkName;
    /**
     * Atomic because the receiver sets it on the thread delivering broadcasts, while handle reads
     * and clears it on the executor thread.
     */
    final AtomicBoolean networkChanged = new AtomicBoolean();
    /**
     * Field initialisers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);

    private String resolveConnectionType() {
        String connectionType;
        // Recomputes when nothing is cached, or when a broadcast arrived after handle cleared the
        // flag. Otherwise it returns the cached value, which handle then stores back.
        if (this.connectionType == null || networkChanged.get()) {
            ConnectivityManager cm = (ConnectivityManager) zenveria
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Mobile is checked before Wi-Fi, so if both are connected the row reports mobile, for
            // example "MOBILE : LTE".
            if (mobileInfo != null&& mobileInfo.getState() == State.CONNECTED) {
                connectionType = "MOBILE : " + getMobileNetworkType();
            } else {
                NetworkInfo wifiInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.getState() == State.CONNECTED) {
                    connectionType = "WIFI";
                } else {
                    // Neither mobile nor Wi-Fi reports CONNECTED.
                    connectionType = "UNKNOWN";
                }
            }
        } else {
            connectionType = this.connectionType;
        }
        return connectionType;
    }

    /**
     * Turns the telephony network type into the readable label that follows "MOBILE : " in the
     * connection type.
     */
    private String getMobileNetworkType() {
        String networkType;
        TelephonyManager telephonyManager = (TelephonyManager) zenveria
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            // Any type not listed above, including NETWORK_TYPE_UNKNOWN and newer radio types, is
            // reported as UNKNOWN.
            default:
                networkType = "UNKNOWN";
        }
        return networkType;
    }

    /**
     * Uses the same caching and mobile-first rule as resolveConnectionType. Both cached values are
     * dropped together when networkChanged is seen, so both refresh together.
     */
    private String resolveNetworkName() {
        String networkName;
        if (this.networkName == null || networkChanged.get()) {
            ConnectivityManager cm = (ConnectivityManager) zenveria
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.getState() == State.CONNECTED) {
                networkName = getMobileOperatorName();
            } else {
                NetworkInfo wifiInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.getState() == State.CONNECTED) {
                    networkName = getWifiSsid();
                } else {
                    networkName = "UNKNOWN";
                }
            }
        } else {
            networkName = this.networkName;
        }
        return networkName;
    }

    /**
     * The operator name reported by TelephonyManager serves as the network name while mobile is
     * connected.
     */
    private String getMobileOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) zenveria
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) zenveria
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // An empty string is returned when WifiManager has no connection info.
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : "";
        return ssid;
    }

    @Override
    protected void handle(DownloadingEvent event) {
        MediaEntry mediaEntry = event.getEntry();
        AbstractItem item;
        try {
            // If the cache manager cannot load the item, the event is dropped and no row is
            // written.
            item = downloader.loadItem(ItemId.ofEntry(mediaEntry));
        } catch (ItemNotFoundException e) {
            return;
        }
        // The user field is the item's app context, not a value carried by the event.
        String uid = item.getAppContext();
        // A change seen here drops both cached values, so they are reused until the next
        // connectivity broadcast.
        if (networkChanged.getAndSet(false)) {
            connectionType = null;
            networkName = null;
        }
        DownloadLogBuilder logBuilder = new DownloadLogBuilder();
        // The row reads type=download from the constructor, then time, then each field in call
        // order, with mediaDescriptor last.
        String logRow = logBuilder.withDownloadType()
                .withDownloadField("title", item.title)
                .withDownloadField("event", event.getStatus().name())
                .withDownloadField("user", uid)
                .withDownloadField("slug", item.slug)
                .withDownloadField("connectionType", connectionType = resolveConnectionType())
                .withDownloadField("networkName", networkName = resolveNetworkName())
                .withDownloadField("fileSize", String.valueOf(mediaEntry.getFileSize()))
                .withDownloadField("bytesDownloaded", String.valueOf(mediaEntry.getBytesDownloaded()))
                .withDownloadField("initiatedBy", event.isReplayed() ? "user" : "downloader")
                .withMediaDescriptor(item.getDocumentType().name(), Md5Utils.md5Hex(mediaEntry.slug),
                        mediaEntry.getContainerType().name(), item.getUrl(true)).build();
        log.logInfo(logRow);
    }
}
