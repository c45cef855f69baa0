/*
 * Models an audio or video item under a parent, with a delivery model and a broadcast state, and
 * chooses which stream variant to play or download. Instances come from a Cursor row, an XML
 * element or a Parcel. getUrl drives selection: it picks a connection type, checks a
 * per-connection URL cache, and otherwise goes through selectStreamFromList to selectStream or
 * chooseFromList. Broadcast episodes fold FLV and RTMP candidates through pickBetter against the
 * screen size and the connection's maximum bitrate. Other episodes use MediaMode lookups, or in
 * chooseFromList, MP4 variants for downloads and HLS for playback.
 */
package com.zenveria.android.pieces;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DeliveryModel;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.net.NetworkManager;

import java.util.EnumMap;
import java.util.List;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class Episode extends Piece implements Parcelable
{
    public static final Parcelable.Creator<Episode> CREATOR;
    private DeliveryModel deliveryModel;
    private String broadcastState;
    private EnumMap<ConnectionType,String> urlsByConnection;

    // Going over the ideal bitrate costs more than staying below it.
    private static int bitrateDistance(final int ideal, final int actual) {
        // Example with ideal 1000: actual 800 gives 200, while actual 1200 gives -200 × -8 = 1600.
        // A mode 200 over therefore scores as badly as one 1600 under.
        final int distance = ideal - actual;
        return distance <= 0 ? (distance * -8) : distance;
    }
    
    public static Episode fromCursor(final Cursor cursor) {
        return fromCursorWithParent(cursor, null);
    }
    
    public static Episode fromCursorWithParent(final Cursor cursor, final String parentSlug) {
        final String slug = cursor.getString(cursor.getColumnIndex("slug"));
        final String csv = cursor.getString(cursor.getColumnIndex("contentsource"));
        // The row's own parentslug wins, and the parentSlug argument is used only when that column
        // is null.
        String parent = cursor.getString(cursor.getColumnIndex("parentslug"));
        if (parent == null) {
            parent = parentSlug;
        }
        final Episode episode = new Episode(slug, csv, parent);
        Piece.fillFromCursor((Piece)episode, cursor);
        episode.deliveryModel = DeliveryModel.parse(cursor.getString(cursor.getColumnIndex("deliveryModel")));
        episode.broadcastState = cursor.getString(cursor.getColumnIndex("broadcastState"));
        return episode;
    }
    
    public static Episode fromXml(final XmlPullParser p, final String parentSlug, final String csv, final String parentSlugType, final long timeStamp) {
        final Episode episode = new Episode(p.getAttributeValue((String)null, "slug"), csv, parentSlug);
        // The mediaType match is exact and case-sensitive, so any other value or a missing
        // attribute makes the episode audio.
        if ("Video".equals(p.getAttributeValue((String)null, "mediaType"))) {
            episode.setDocumentType(DocumentType.VIDEO);
        }
        else {
            episode.setDocumentType(DocumentType.AUDIO);
        }
        Piece.fillFromXml((Piece)episode, p, parentSlugType, timeStamp);
        episode.deliveryModel = DeliveryModel.parse(p.getAttributeValue((String)null, "deliveryModel"));
        episode.broadcastState = p.getAttributeValue((String)null, "broadcastState");
        return episode;
    }
    
    public static MediaMode selectStream(final Episode episode, final ConnectionType connectionType, final boolean isDownload) {
        MediaMode selected = null;
        final Zenveria mf = Zenveria.getInstance();
        final Point screenSize = mf.getScreenSize();
        final int screenX = screenSize.x;
        final int screenY = screenSize.y;
        final int desired = connectionType.getMaxBitrate();
        // For broadcast episodes every cached mode is folded through pickBetter, skipping
        // containers other than FLV and RTMP. Otherwise the choice goes to a MediaMode lookup by
        // screen width and desired bitrate: findVariant for downloads and findAlternateVariant for
        // playback. The result is null when nothing qualifies.
        if (episode.getDeliveryModel() == DeliveryModel.BROADCAST) {
            for (final MediaMode candidate : MediaMode.loadAllCachedForEpisode(episode)) {
                switch (candidate.getContainerType()) {
                    case FLV:
                    case RTMP: {
                        selected = pickBetter(candidate, selected, screenX, screenY, desired);
                        break;
                    }
                }
            }
        }
        else {
            selected = (isDownload ? MediaMode.findVariant(episode, screenX, desired) : MediaMode.findAlternateVariant(episode, screenX, desired));
        }
        return selected;
    }
    
    public static MediaMode selectStreamFromList(final Episode episode, final List<MediaMode> modes, final ConnectionType connectionType, final boolean isDownload) {
        // A null list means there are no candidates in hand, so the cached modes are searched
        // instead. An empty list is handled differently and yields null from chooseFromList.
        if (modes == null) {
            return selectStream(episode, connectionType, isDownload);
        }
        return chooseFromList(episode, modes, connectionType, isDownload);
    }
    
    public static MediaMode selectStreamWithDefaultConnection(final Episode episode, final List<MediaMode> modes, final boolean isDownload) {
        return selectStreamFromList(episode, modes, defaultConnection(isDownload), isDownload);
    }
    
    // Prefers modes that fit the screen and are closest to the desired bitrate.
    protected static MediaMode pickBetter(final MediaMode val1, final MediaMode val2, final int screenX, final int screenY, final int desired) {
        final int aX = val1.width;
        final int aY = val1.height;
        // val1 is the candidate and val2 the best so far; with no best yet, the candidate wins
        // outright. A candidate that fits the screen wins if the best does not fit, if its bitrate
        // distance is smaller, or, on a tie, if it is larger on either axis. Example at screen
        // 1280x720 and desired 1000: a 1280x720 mode at 1200 (distance 1600) loses to an 854x480
        // mode at 800 (distance 200).
        if (val2 != null) {
            if (aX <= screenX && aY <= screenY) {
                final int aDist = bitrateDistance(desired, val1.bitrate);
                final int bDist = bitrateDistance(desired, val2.bitrate);
                if (val2.width > screenX || val2.height > screenY || aDist < bDist || (aDist == bDist && (aX > val2.width || aY > val2.height))) {
                    return val1;
                }
            }
            else if (aX < val2.width || aY < val2.height || (aX == val2.width && aY == val2.height && bitrateDistance(desired, val1.bitrate) < bitrateDistance(desired, val2.bitrate))) {
                return val1;
            }
            return val2;
        }
        return val1;
    }
    
    private static MediaMode chooseFromList(final Episode episode, final List<MediaMode> currentStreams, final ConnectionType connectionType, final boolean isDownload) {
        MediaMode selected = null;
        // An empty list skips all work and returns null.
        if (!currentStreams.isEmpty()) {
            final Zenveria mf = Zenveria.getInstance();
            final Point screenSize = mf.getScreenSize();
            final int screenX = screenSize.x;
            final int screenY = screenSize.y;
            final int desired = connectionType.getMaxBitrate();
            if (episode.getDeliveryModel() == DeliveryModel.BROADCAST) {
                for (final MediaMode variant : currentStreams) {
                    switch (variant.getContainerType()) {
                        case FLV:
                        case RTMP: {
                            selected = pickBetter(variant, selected, screenX, screenY, desired);
                            break;
                        }
                    }
                }
            }
            else {
                for (final MediaMode variant : currentStreams) {
                    // Non-broadcast lists keep only MP4 variants for downloads and HLS variants
                    // for playback. Every other container leaves the current choice unchanged.
                    final ContainerType containerType = isDownload ? ContainerType.MP4 : ContainerType.HLS;
                    selected = (variant.getContainerType() == containerType ? pickBetter(variant, selected, screenX, screenY, desired) : selected);
                }
            }
        }
        return selected;
    }
    
    private static ConnectionType defaultConnection(final boolean isDownload) {
        // Downloads are sized for the Wi-Fi bitrate whatever the current network is, while
        // playback follows the connection NetworkManager reports.
        return isDownload ? ConnectionType.WIFI : NetworkManager.getConnectionType();
    }
    
    public Episode(final String slug, final String contentSource, final String parentSlug) {
        super(slug, contentSource, parentSlug);
        this.deliveryModel = DeliveryModel.UNKNOWN;
    }
    
    protected Episode(final Parcel in) {
        super(in);
        this.deliveryModel = DeliveryModel.UNKNOWN;
        // Reads mirror writeToParcel: the delivery model as its ordinal, the broadcast state, then
        // a count that says whether a URL map follows. With a zero count the map stays null, and
        // getUrl creates it on demand.
        this.deliveryModel = DeliveryModel.valueOf(in.readInt());
        this.broadcastState = in.readString();
        final int mapCount = in.readInt();
        if (mapCount > 0) {
            in.readMap(this.urlsByConnection = new EnumMap<ConnectionType,String>(ConnectionType.class), Episode.class.getClassLoader());
        }
    }
    
    public boolean resolveItemType() {
        // True only for broadcast episodes whose state is OnAir in any letter case; a null state
        // gives false.
        return this.deliveryModel == DeliveryModel.BROADCAST && "OnAir".equalsIgnoreCase(this.getBroadcastState());
    }
    
    /**
     * Broadcast episodes exist only as FLV/RTMP streams, which are never downloaded.
     */
    public boolean isStreamOnly() {
        return this.deliveryModel == DeliveryModel.BROADCAST;
    }

    public DeliveryModel getDeliveryModel() {
        return this.deliveryModel;
    }
    
    public String getBroadcastState() {
        return this.broadcastState;
    }
    
    @Override
    public String getUrl(final boolean isDownload) {
        String url = null;
        // Only video episodes resolve per-connection URLs, so audio always returns the plain url
        // field.
        if (this.getDocumentType() == DocumentType.VIDEO) {
            final ConnectionType ct = defaultConnection(isDownload);
            // A newly created map is empty, so the lookup is skipped and selection runs straight
            // away.
            if (this.urlsByConnection == null) {
                this.urlsByConnection = new EnumMap<ConnectionType,String>(ConnectionType.class);
            }
            else {
                url = this.urlsByConnection.get(ct);
                if (url != null) {
                    return url;
                }
            }
            // Passing a null list makes selection use this episode's cached modes.
            final MediaMode mode = selectStreamFromList(this, null, ct, isDownload);
            if (mode != null) {
                url = mode.url;
                // Only non-null URLs are cached, so a failed selection is retried on the next
                // call, with the plain url field as the fallback.
                if (url != null) {
                    this.urlsByConnection.put(ct, url);
                    return url;
                }
            }
        }
        return this.url;
    }
    
    public void setDeliveryModel(final DeliveryModel deliveryModel) {
        this.deliveryModel = deliveryModel;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public void setBroadcastState(final String broadcastState) {
        this.broadcastState = broadcastState;
    }
    
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer(120);
        sb.append("Episode(title=").append(this.title).append(";slug=").append(this.slug).append(";contentsource=").append(this.contentSource).append(";user=").append(this.getAppContext()).append(";parentSlug=").append(this.parentSlug).append(";roleIsPrimary=").append(this.primary).append(')');
        return sb.toString();
    }
    
    @Override
    public boolean isContainer() {
        return true;
    }
    
    @Override
    public boolean isLeaf() {
        return false;
    }
    
    @Override
    public void persist() {
        Zenveria.getDatabase().saveEpisode(this);
    }
    
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes in the order the Parcel constructor reads. The map is written only when it has
        // entries, so the count alone tells the reader whether to call readMap.
        super.writeFieldsToParcel(dest);
        dest.writeInt(this.deliveryModel.ordinal());
        dest.writeString(this.broadcastState);
        final int mapCount = (this.urlsByConnection != null) ? this.urlsByConnection.size() : 0;
        dest.writeInt(mapCount);
        if (mapCount > 0) {
            dest.writeMap(this.urlsByConnection);
        }
    }
    
    static {
        CREATOR = new EpisodeParcelCreator();
    }
}
