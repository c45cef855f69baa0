/*
 * Base for content items that fill their fields from a database cursor row or from the attributes
 * of an XML tag, and that travel between components as a Parcel. The Parcel constructor must read
 * fields in exactly the order writeFieldsToParcel writes them, after the superclass part. Access
 * is derived from app user, pay-per-view model and purchase flag in computeAccess; getIndex feeds
 * that into isAccessible, which canDownloadAsset also checks. The media item type is resolved from
 * the document type on first request and then cached.
 */
package com.zenveria.android.pieces;

import android.os.Parcel;
import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.MediaCacheManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.JsonXmlHelper;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public abstract class Piece extends AbstractItem {

    private int sortOrder;

    private long publishedTime;

    /**
     * Defaults to true; both fill methods overwrite it from the role value.
     */
    public boolean primary = true;

    public String ppvModel;

    private DocumentType documentType = DocumentType.UNKNOWN;

    public boolean purchased;

    public int userRating;

    public int totalRatings;

    public String favoriteType;

    /**
     * Transient and never written to the Parcel, so it is resolved again on first use after the
     * piece is rebuilt.
     */
    private transient MediaItemType mediaItemType;

    private WatermarkInfo watermarkInfo;

    public Piece(String slug, String contentsource, String parentSlug) {
        super(slug, contentsource, parentSlug);
    }

    /**
     * Reads in the same order writeFieldsToParcel writes; adding or moving a field in one method
     * without the other misreads every later value.
     */
    protected Piece(Parcel in) {
        super(in);
        sortOrder = in.readInt();
        publishedTime = in.readLong();
        ppvModel = in.readString();
        purchased = in.readByte() == 1;
        primary = in.readByte() == 1;
        documentType = DocumentType.valueOf(in.readInt());
        setThumbnailUrl(in.readString());
        watermarkInfo = in.readParcelable(this.getClass().getClassLoader());
    }

    /**
     * Requires the cursor on a row containing every named column; asset-level columns are loaded
     * first by Asset.loadFromCursor.
     */
    protected static void fillFromCursor(Piece p, Cursor c) {
        Asset.loadFromCursor(p, c);
        p.title = c.getString(c.getColumnIndex("name"));
        if (p.title != null) {
            p.title = p.title.trim();
        }

        p.subtitle = c.getString(c.getColumnIndex("description"));
        if (p.subtitle == null) {
            p.subtitle = "";
        }
        // Caps the description at 1000 characters, e.g. a 1500-character text keeps its first
        // 1000.
        if (p.subtitle.length() > 1000) {
            p.subtitle = p.subtitle.substring(0, 1000);
        }

        p.setAppContext(c.getString(c.getColumnIndex("user")));
        p.description = c.getString(c.getColumnIndex("imageurl"));
        p.publishedTime = AppUtils.parseTimeMillis(c.getString(c.getColumnIndex("published")));
        // Role is stored as an integer, and only 1 means primary.
        p.primary = 1 == c.getInt(c.getColumnIndex("role"));
        p.favoriteType = c.getString(c.getColumnIndex("favoritetype"));
        if (p.favoriteType == null) {
            p.favoriteType = "None";
        }

        p.ppvModel = c.getString(c.getColumnIndex("ppvmodel"));
        // An empty model is stored as null and purchased is then not read, keeping its current
        // value (false on a new piece).
        if (TextUtils.isEmpty(p.ppvModel)) {
            p.ppvModel = null;
        } else {
            p.purchased = 1 == c.getInt(c.getColumnIndex("ispurchased"));
        }
        p.timestamp = c.getLong(c.getColumnIndex("updatetime"));
        p.position = c.getLong(c.getColumnIndex("createdAt"));
        p.contentType = c.getString(c.getColumnIndex("versionhash"));
        p.setThumbnailUrl(c.getString(c.getColumnIndex("statusLabel")));
        p.setDocumentType(DocumentType.parse(c.getString(c.getColumnIndex("doctype"))));
        // A NULL sortorder keeps the current value instead of reading the column.
        int index = c.getColumnIndex("sortorder");
        if (!c.isNull(index)) {
        	p.sortOrder = c.getInt(index);
        }
        p.watermarkInfo = WatermarkInfo.fromJson(c.getString(c.getColumnIndex("watermarkInfo")));
        p.setNewState(AbstractElement.NewState.getByCode(c.getInt(c.getColumnIndex("isNew"))));
    }

    /**
     * Reads only attributes of the parser's current tag. Missing title and description become
     * empty strings, and ppvModel and purchased are overwritten on every call, so later access
     * checks use the tag's values.
     */
    protected static void fillFromXml(Piece p, XmlPullParser xml, String appUserId, long timestamp) {
        p.setPrice(xml.getAttributeValue(null, "price"));
        p.setCurrency(xml.getAttributeValue(null, "currency"));
        p.setPurchaseUrl(xml.getAttributeValue(null, "purchaseUrl"));
        p.setWebSiteUrl(xml.getAttributeValue(null, "webSiteUrl"));
        p.setUrl(xml.getAttributeValue(null, "url"));
        p.setCanShare(JsonXmlHelper.getBooleanAttribute(xml, "canShare", false));
        p.setCanAccessAssetOffline(JsonXmlHelper.getBooleanAttribute(xml, "canAccessAssetOffline", false));

        p.setImageUrl(xml.getAttributeValue(null, "keywords"));

        p.title = xml.getAttributeValue(null, "title");
        if (p.title != null) {
            p.title = p.title.trim();
        } else {
            p.title = "";
        }
        p.subtitle = xml.getAttributeValue(null, "description");
        if (p.subtitle == null) {
            p.subtitle = "";
        }
        // Truncation runs before trailing newlines and carriage returns are removed, so the final
        // text can be shorter than 1000 characters.
        if (p.subtitle.length() > 1000) {
            p.subtitle = p.subtitle.substring(0, 1000);
        }
        p.subtitle = AppUtils.trimTrailingNewlines(p.subtitle);

        // Strip carriage return (\r) control characters
        p.subtitle = p.subtitle.replace("\r", "");

        if (appUserId != null) {
            p.setAppContext(appUserId);
        }

        p.description = xml.getAttributeValue(null, "imageUrl");
        p.publishedTime = AppUtils.parseRfc3339(xml.getAttributeValue(null, "published"));
        p.position = AppUtils.parseRfc3339(xml.getAttributeValue(null, "created"));

        // Ratings are parsed only when present and non-empty; a non-numeric value throws
        // NumberFormatException.
        String userRatingStr = xml.getAttributeValue(null, "userRating");
        if ((null != userRatingStr) && !userRatingStr.equals("")) {
            p.userRating = Integer.parseInt(userRatingStr);
        }

        String totalRatingsStr = xml.getAttributeValue(null, "totalRatings");
        if ((null != totalRatingsStr) && !totalRatingsStr.equals("")) {
            p.totalRatings = Integer.parseInt(totalRatingsStr);
        }

        String averageRatingStr = xml.getAttributeValue(null, "averageRating");
        if ((null != averageRatingStr) && !averageRatingStr.equals("")) {
            p.rating = Float.parseFloat(averageRatingStr);
        }

        // Only the exact, case-sensitive value primary marks the piece primary.
        p.primary = "primary".equals(xml.getAttributeValue(null, "role"));
        p.favoriteType = xml.getAttributeValue(null, "favoriteType");
        if (p.favoriteType == null) {
            p.favoriteType = "None";
        }

        p.ppvModel = xml.getAttributeValue(null, "ppvModel");
        p.purchased = JsonXmlHelper.getBooleanAttribute(xml, "isPurchased", false);

        // The bookmark is not kept on the piece: it is multiplied by 1000 and written to an
        // existing media cache entry, e.g. 90 becomes 90000. Nothing is written when no entry is
        // found, and the cast requires the piece to be an Asset.
        String bookmarkStr = xml.getAttributeValue(null, "bookmark");
        if (!TextUtils.isEmpty(bookmarkStr)) {
            int bookmark = Integer.parseInt(bookmarkStr) * 1000;
            MediaEntry entry = MediaCacheManager.findEntry((Asset) p, true);
            if (entry != null) {
                entry.setBookmark(bookmark);
            }
        }

        p.timestamp = timestamp;
        p.contentType = xml.getAttributeValue(null, "versionHash");
        // The status attribute is trimmed and stored as the thumbnail URL; an empty or missing
        // value gives null.
        String thumbnailUrl = xml.getAttributeValue(null, "status");
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            thumbnailUrl = thumbnailUrl.trim();
        } else {
            thumbnailUrl = null;
        }
        p.setThumbnailUrl(thumbnailUrl);
        p.watermarkInfo = WatermarkInfo.fromXml(xml);
    }

    /**
     * Returns 0 when nothing blocks access, 1 or 2 for purchased or unpurchased Show and Episode
     * content with a user, 3 for any other non-empty, non-free model without a user, and 4 for
     * BindingRequired. For example a user with Episode not purchased gives 2, no user with Show
     * gives 3, and a null model gives 0. Free is matched ignoring case, the other models exactly,
     * so a user with show in lower case gives 0.
     */
    public static int computeAccess(String appUser, String ppvModel, boolean isPurchased) {
        int index = 0;
        if (!"Free".equalsIgnoreCase(ppvModel)) {
            if ("BindingRequired".equals(ppvModel)) {
                index = 4;
            } else {
                if (!TextUtils.isEmpty(appUser)) {
                    if ("Show".equals(ppvModel) || "Episode".equals(ppvModel)) {
                        index = isPurchased ? 1 : 2;
                    }
                } else {
                    // No user yet and the content is not free
                    if (!TextUtils.isEmpty(ppvModel)) {
                        index = 3;
                    }
                }
            }
        }
        return index;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    @Override
    protected void writeFieldsToParcel(Parcel dest) {
        super.writeFieldsToParcel(dest);
        dest.writeInt(sortOrder);
        dest.writeLong(publishedTime);
        dest.writeString(ppvModel);
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeByte((byte) (primary ? 1 : 0));
        // The document type travels as its integer id and is restored with DocumentType.valueOf.
        dest.writeInt(documentType.getIntegerId());
        dest.writeString(getThumbnailUrl());
        dest.writeParcelable(watermarkInfo, 0);
    }

    public void setDocumentType(DocumentType documentType) {
        // Null is stored as UNKNOWN.
        this.documentType = (null == documentType) ? DocumentType.UNKNOWN : documentType;
    }

    public void setWatermarkInfo(WatermarkInfo watermarkInfo) {
        this.watermarkInfo = watermarkInfo;
    }

    @Override
    public boolean canDownloadAsset() {
        // Downloading needs an asset URL, a downloadable media type and an access index other than
        // 3 or 4.
        return hasAsset() && getMediaItemType().isDownloadable() && isAccessible();
    }

    /**
     * Only 3 (non-free content with no user) and 4 (BindingRequired) block access, so unpurchased
     * content with index 2 still counts as accessible.
     */
    public boolean isAccessible() {
        int index = getIndex();
        return (index != 3) && (index != 4);
    }

    @Override
    public long getDate() {
        return publishedTime;
    }

    /**
     * HTML documents need a database lookup on the slug to choose between YouTube and web content;
     * every other type maps directly.
     */
    private MediaItemType resolveItemType() {
        DocumentType docType = getDocumentType();

        switch (docType) {
        case HTML:
            return Zenveria.getDatabase().hasYoutubeFormat(slug) ? MediaItemType.YOUTUBE : MediaItemType.WWW;
        default:
            return docType.getItemType();
        }
    }

    @Override
    public MediaItemType getMediaItemType() {
        // Resolved once and cached, so a later setDocumentType does not change the returned value.
        if (null == mediaItemType) {
            mediaItemType = resolveItemType();
        }
        return mediaItemType;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    /**
     * Because system accounts count as no user, their non-free content gives 3 (or 4 for
     * BindingRequired) and is not accessible.
     */
    @Override
    public int getIndex() {
        // The system context has no signed-in user.
        return computeAccess(UserName.isSystemAccount(getAppContext()) ? null : getAppContext(), ppvModel, purchased);
    }

    @Override
    public DocumentType getDocumentType() {
        return documentType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public WatermarkInfo getWatermarkInfo() {
        return watermarkInfo;
    }
    
    public boolean hasAsset() {
        return !TextUtils.isEmpty(getAssetUrl());
    }

    @Override
    public boolean isPlayable() {
        return hasAsset();
    }

    public boolean isAudio() {
    	return getDocumentType() == DocumentType.AUDIO;
    }

}
