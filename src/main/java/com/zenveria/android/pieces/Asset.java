/*
 * Holds the pricing, link, sharing and offline fields shared by asset items and moves them between
 * three forms: SQLite ContentValues for writing, a Cursor row for reading, and a Parcel.
 * fillContentValues and loadFromCursor are static helpers that subclasses call alongside their own
 * column handling. The Parcel constructor and writeFieldsToParcel form a pair whose read order
 * must mirror the write order exactly, after the superclass fields.
 */
package com.zenveria.android.pieces;

import android.content.ContentValues;
import android.os.Parcel;

import net.sqlcipher.Cursor;

public abstract class Asset extends AbstractElement
{
    public String category;
    public float rating;
    public int width;
    public int height;
    protected String url;
    private boolean canAccessAssetOffline;
    private String price;
    private String currency;
    private String purchaseUrl;
    private String webSiteUrl;
    private boolean canShare;
    
    /**
     * Writes the storage columns for these fields. A null string is left out of the values rather
     * than stored as null, so an update keeps whatever the column already held. The superclass
     * image URL is stored under the keywords column, which loadFromCursor reads back into
     * setImageUrl. Category, rating, width and height are not part of these columns and travel
     * only through the Parcel.
     */
    public static void fillContentValues(final Asset asset, final ContentValues values) {
        if (asset.price != null) {
            values.put("price", asset.price);
        }
        if (asset.currency != null) {
            values.put("currency", asset.currency);
        }
        if (asset.purchaseUrl != null) {
            values.put("purchaseUrl", asset.purchaseUrl);
        }
        if (asset.webSiteUrl != null) {
            values.put("webSiteUrl", asset.webSiteUrl);
        }
        if (asset.url != null) {
            values.put("url", asset.url);
        }
        values.put("canAccessAssetOffline", asset.canAccessAssetOffline);
        values.put("canShare", asset.canShare);
        values.put("keywords", asset.getImageUrl());
    }
    
    /**
     * Reverses fillContentValues, reading each column by name. The two boolean flags come back as
     * integers, and any non-zero value counts as true.
     */
    protected static void loadFromCursor(final Asset asset, final Cursor cursor) {
        asset.price = cursor.getString(cursor.getColumnIndex("price"));
        asset.currency = cursor.getString(cursor.getColumnIndex("currency"));
        asset.purchaseUrl = cursor.getString(cursor.getColumnIndex("purchaseUrl"));
        asset.webSiteUrl = cursor.getString(cursor.getColumnIndex("webSiteUrl"));
        asset.url = cursor.getString(cursor.getColumnIndex("url"));
        asset.setImageUrl(cursor.getString(cursor.getColumnIndex("keywords")));
        asset.canAccessAssetOffline = (cursor.getInt(cursor.getColumnIndex("canAccessAssetOffline")) != 0);
        asset.canShare = (cursor.getInt(cursor.getColumnIndex("canShare")) != 0);
    }
    
    public String getPrice() {
        return this.price;
    }
    
    /**
     * A new asset starts with category "None", rating -1 and width and height -1 until callers set
     * them.
     */
    public Asset(final String slug, final String contentSource, final String parentSlug) {
        super(slug, contentSource, parentSlug);
        this.category = "None";
        this.rating = -1.0f;
        this.width = -1;
        this.height = -1;
    }
    
    /**
     * The flag is ignored here and the stored url is returned; subclasses can override this to
     * choose a URL per use.
     */
    public String getUrl(final boolean isDownload) {
        return this.url;
    }
    
    protected Asset(final Parcel in) {
        super(in);
        this.category = "None";
        this.rating = -1.0f;
        this.width = -1;
        this.height = -1;
        // Reads in exactly the order writeFieldsToParcel writes: url, category, rating, width,
        // height, price, currency, purchaseUrl, webSiteUrl, canShare, canAccessAssetOffline, then
        // the image URL. Adding or moving a field on only one side shifts every later read and
        // corrupts them.
        this.url = in.readString();
        this.category = in.readString();
        this.rating = in.readFloat();
        this.width = in.readInt();
        this.height = in.readInt();
        this.price = in.readString();
        this.currency = in.readString();
        this.purchaseUrl = in.readString();
        this.webSiteUrl = in.readString();
        this.canShare = (in.readInt() != 0);
        this.canAccessAssetOffline = (in.readInt() != 0);
        this.setImageUrl(in.readString());
    }
    
    @Override
    protected void writeFieldsToParcel(final Parcel dest) {
        // Superclass fields go first because the Parcel constructor calls super(in) before reading
        // any of these.
        super.writeFieldsToParcel(dest);
        dest.writeString(this.url);
        dest.writeString(this.category);
        dest.writeFloat(this.rating);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.price);
        dest.writeString(this.currency);
        dest.writeString(this.purchaseUrl);
        dest.writeString(this.webSiteUrl);
        // Booleans travel as 1 or 0 ints, and the reader treats any non-zero value as true.
        dest.writeInt(this.canShare ? 1 : 0);
        dest.writeInt(this.canAccessAssetOffline ? 1 : 0);
        dest.writeString(this.getImageUrl());
    }
    
    public void setPrice(final String price) {
        this.price = price;
    }
    
    public String getCurrency() {
        return this.currency;
    }
    
    public void setCurrency(final String currency) {
        this.currency = currency;
    }
    
    public void setCanAccessAssetOffline(final boolean canAccessAssetOffline) {
        this.canAccessAssetOffline = canAccessAssetOffline;
    }
    
    public String getPurchaseUrl() {
        return this.purchaseUrl;
    }
    
    public void setPurchaseUrl(final String purchaseUrl) {
        this.purchaseUrl = purchaseUrl;
    }
    
    public void setCanShare(final boolean canShare) {
        this.canShare = canShare;
    }
    
    public String getWebSiteUrl() {
        return this.webSiteUrl;
    }
    
    public void setWebSiteUrl(final String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }
    
    public void setUrl(final String url) {
        this.url = url;
    }
    
    @Override
    public boolean isChannel() {
        return false;
    }
    
    public String getAssetUrl() {
        return this.url;
    }
    
    public boolean canShare() {
        return this.canShare;
    }
    
    public boolean canAccessAssetOffline() {
        return this.canAccessAssetOffline;
    }
}
