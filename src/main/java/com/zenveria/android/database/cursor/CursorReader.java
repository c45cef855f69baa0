/*
 * Turns rows of the cse table, read through an SQLCipher cursor, into element objects, and builds
 * the SQL text used to query that table. SELECT_ALL aliases each ALL_COLUMNS entry to its bare
 * name through qualifyColumns, which lets readElements find every column by name. readElements
 * makes Channels from type 0 rows and Documents or Episodes from the rest, dropping duplicates.
 * readItem hands a single row to the Document or Episode factory chosen by ItemType.
 */
package com.zenveria.android.database.cursor;

import android.text.TextUtils;

import com.zenveria.android.analytics.Logger;
import com.zenveria.android.enums.DeliveryModel;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.ItemType;
import com.zenveria.android.errors.ItemNotSupportedException;
import com.zenveria.android.model.WatermarkInfo;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.AbstractElement.NewState;
import com.zenveria.android.pieces.AbstractItem;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.Episode;
import com.zenveria.android.pieces.Piece;
import com.zenveria.android.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * Holds only static members; the private constructor stops instances being made.
 */
public class CursorReader {
	
	private static final Logger logger = Logger.createNamed(CursorReader.class.getSimpleName());
	
	public final static String[] KEY_COLUMNS = { "slug", "contentsource", "user", "type" };
	
	private CursorReader() {}
	
	/**
	 * Picks the row factory by ItemType: DOCUMENT goes to Document.fromCursor and EPISODE to
	 * Episode.fromCursor. Any other type throws ItemNotSupportedException without touching the
	 * cursor.
	 */
	public static <T extends AbstractItem> T readItem( ItemType type, Cursor cursor )
			throws ItemNotSupportedException 
	{
		Piece piece = null;
		switch (type) {
		case DOCUMENT:
			piece = Document.fromCursor(cursor);
			break;
		case EPISODE: 
			piece = Episode.fromCursor(cursor);
			break;
		default:
			throw new ItemNotSupportedException(type);
		}

		// Unchecked cast: the caller's T sets the static type, so asking for a Document while
		// passing EPISODE fails only later, with a ClassCastException where the result is
		// assigned.
		@SuppressWarnings("unchecked")
		T item = (T) piece;
		return item;
	}

	/**
	 * Varargs pass-through, so callers can write arrayOf("a", "b") where a String[] is expected.
	 */
	public static String[] arrayOf(String... args) {
		return args;
	}
	
	/**
	 * Joins the columns with commas, each written as prefix.column and aliased back to the bare
	 * column. For prefix "c" and {"slug","user"} the result is "c.slug as slug,c.user as user"; an
	 * empty array gives an empty string.
	 */
	public static String qualifyColumns(String prefix, String[] columns) {
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < columns.length; ++i ) {
			if( i != 0 )
				sb.append(',');
			
			sb.append(prefix).append('.').append( columns[i] );
			sb.append(" as ").append( columns[i] );
		}
		
		return sb.toString();
	}
	
	/**
	 * Order matters: WHERE_USER_SOURCE picks entries 9 (user) and 3 (contentsource) by position.
	 * This array must also stay declared above SELECT_ALL, because static fields initialise in
	 * textual order and SELECT_ALL reads it.
	 */
	public static String[] ALL_COLUMNS = { "type", "name", "slug", "contentsource", "parentslug",
			"description", "imageurl", "updatetime", "url", "user", "duration",
			"userrating", "favoritetype", "ppvmodel", "ispurchased", "doctype",
			"mimetype", "role", "published", "sortorder", "count", "versionhash",
            "autoStart", "viewHint", "viewHintType", "listViewHint",
            "price", "currency", "purchaseUrl", "deliveryModel", "broadcastState", "statusLabel", "webSiteUrl", "createdAt", "watermarkInfo", "canAccessAssetOffline", "canShare",
			"keywords", "isNew"};
	
	/**
	 * Expands to "select distinct c._id as _id,c.type as type,c.name as name,... from cse c". The
	 * aliases keep bare names, which readElements passes to getColumnIndex.
	 */
	public static final String SELECT_ALL = "select distinct c._id as _id,"
			+ qualifyColumns("c", ALL_COLUMNS) + " from cse c";

	/**
	 * Evaluates to "user=? AND contentsource=?", so selection arguments go user first, then
	 * content source.
	 */
	static public final String WHERE_USER_SOURCE = CursorReader.ALL_COLUMNS[9] + "=?" + " AND "
			+ CursorReader.ALL_COLUMNS[3] + "=?";

	
	/**
	 * Walks every row once and returns the built elements in cursor order; an empty cursor gives
	 * an empty list, never null. Channels are de-duplicated through result.contains and Pieces
	 * through their slug, so the first row for a slug wins.
	 */
	public static List<AbstractElement> readElements(Cursor cursor) {

		List<AbstractElement> result = new ArrayList<AbstractElement>();

		int indexType = cursor.getColumnIndex("type");
		int indexName = cursor.getColumnIndex("name");
		int indexSlug = cursor.getColumnIndex("slug");
		int indexContentSource = cursor.getColumnIndex("contentsource");
		int indexParentSlug = cursor.getColumnIndex("parentslug");
		int indexDescription = cursor.getColumnIndex("description");
		int indexImageUrl = cursor.getColumnIndex("imageurl");
		int indexUpdateTime = cursor.getColumnIndex("updatetime");
		int indexURL = cursor.getColumnIndex("url");
		int indexUser = cursor.getColumnIndex("user");
		int indexFavoriteType = cursor.getColumnIndex("favoritetype");
		int indexPpvMode= cursor.getColumnIndex("ppvmodel");
		int indexIsPurchased = cursor.getColumnIndex("ispurchased");
		int indexDocType = cursor.getColumnIndex("doctype");
		int indexRole = cursor.getColumnIndex("role");
		int indexPublished = cursor.getColumnIndex("published");
		int indexSortOrder = cursor.getColumnIndex("sortorder");
		int indexCount = cursor.getColumnIndex("count");
		int indexVersionHash = cursor.getColumnIndex("versionhash");
		int indexAutoStart = cursor.getColumnIndex("autoStart");
		int indexViewHint = cursor.getColumnIndex("viewHint");
		int indexViewHintType = cursor.getColumnIndex("viewHintType");
		int indexListViewHint = cursor.getColumnIndex("listViewHint");
		int indexPrice = cursor.getColumnIndex("price");
		int indexCurrency = cursor.getColumnIndex("currency");
		int indexPurchaseUrl = cursor.getColumnIndex("purchaseUrl");
		int indexDeliveryModel = cursor.getColumnIndex("deliveryModel");
		int indexBroadcastState = cursor.getColumnIndex("broadcastState");
		int indexDeliveryModelStatusLabel = cursor.getColumnIndex("statusLabel");
		int indexWebSiteUrl = cursor.getColumnIndex("webSiteUrl");
		int indexCreatedAt =  cursor.getColumnIndex("createdAt");
		int indexWatermarkInfo =  cursor.getColumnIndex("watermarkInfo");
		int indexCanAccessAssetOffline = cursor.getColumnIndex("canAccessAssetOffline");
		int indexCanShare = cursor.getColumnIndex("canShare");
		int indexKeywords = cursor.getColumnIndex("keywords");
		int indexIsNew = cursor.getColumnIndex("isNew");

		
		if (cursor.moveToFirst()) {
			// Slugs of Pieces already added; a later row with the same slug is dropped even if it
			// is the other Piece type.
			List<String> slugs = new ArrayList<String>();

			do {
				String contentSource = cursor.getString(indexContentSource);
				String user = cursor.getString(indexUser);
				String slug = cursor.getString(indexSlug);
				String parentSlug = cursor.getString(indexParentSlug);
				String name = cursor.getString(indexName);
				if (name != null)
					name = name.trim();
				String description = cursor.getString(indexDescription);
				// A null description becomes empty, and longer text is cut to its first 1000
				// characters, so a 1500-character value keeps 1000.
				if (description == null)
					description = "";
				else if (description.length() > 1000)
					description = description.substring(0, 1000);

				int isNew = cursor.getInt(indexIsNew);
				
				// type codes: 0 = channel, 2 = episode, 3 = document
				int type = cursor.getInt(indexType);
			
				// Type 0 is a channel; every other code falls to the Piece branch below.
				if (type == 0) {
					Channel channel = new Channel(slug, contentSource, parentSlug);
					channel.title = name;
					channel.subtitle = description;
					channel.setCount(cursor.getInt(indexCount));
					// The imageurl column is stored in description, while versionhash and
					// createdAt feed setContentType and setPosition; keep these pairings when
					// changing columns.
					channel.description = cursor.getString(indexImageUrl);
					channel.sortOrder = cursor.getInt(indexSortOrder);
					channel.setAppContext(user);
					channel.setTimestamp( cursor.getLong(indexUpdateTime) );
	                channel.setContentType(cursor.getString(indexVersionHash));
					channel.setPosition(cursor.getLong(indexCreatedAt));
					// Only a stored 1 counts as auto start; 0 or any other value gives false.
					channel.setAutoStart(cursor.getInt(indexAutoStart) == 1);

					String viewHint = cursor.getString(indexViewHint);
					if (!TextUtils.isEmpty(viewHint))
						channel.setViewHint(viewHint.toLowerCase());

	                // The view hint type defaults to "unknown" and is read only when the
	                // lowercased view hint is "item", so a stored "Item" qualifies.
	                channel.setViewHintType("unknown");
	                if ("item".equals(channel.getViewHint())) {
	                    String viewHintType = cursor.getString(indexViewHintType);
	                    if (!TextUtils.isEmpty(viewHintType)) {
	                        channel.setViewHintType(viewHintType.toLowerCase());
	                    }
	                }

	                String listViewHint = cursor.getString(indexListViewHint);
	                // Matched case-insensitively and normalised: "VISUALFLOW" becomes
	                // "visualFlow", and null or any unknown value becomes "list".
	                if ("none".equalsIgnoreCase(listViewHint)) {
	                    channel.setListViewHint("none");
	                } else if ("visualFlow".equalsIgnoreCase(listViewHint)) {
	                    channel.setListViewHint("visualFlow");
	                } else {
	                    channel.setListViewHint("list");
	                }
					if (!result.contains(channel))
						result.add(channel);
				}
				else {
					String price = cursor.getString(indexPrice);
					String currency = cursor.getString(indexCurrency);
					String purchaseUrl = cursor.getString(indexPurchaseUrl);
					String webSiteUrl = cursor.getString(indexWebSiteUrl);
					String url = cursor.getString(indexURL);
					String keywords = cursor.getString(indexKeywords);
					// Any non-zero value counts as true for these two flags, whereas role below
					// counts only an exact 1 as primary.
					boolean canAccessAssetOffline = cursor.getInt(indexCanAccessAssetOffline) != 0;
					boolean canShare = cursor.getInt(indexCanShare) != 0;
					String imageUrl = cursor.getString(indexImageUrl);
					long timestamp = AppUtils.parseTimeMillis(cursor.getString(indexPublished));
					boolean primary = (1 == cursor.getInt(indexRole));
					String category = cursor.getString(indexFavoriteType);
					if (null == category)
						category = "None";
					String ppvModel = cursor.getString(indexPpvMode);
					boolean isPurchased;
					// An empty or null ppv model is stored as null and forces purchased to false,
					// whatever ispurchased holds. Otherwise only an ispurchased value of 1 marks
					// the item purchased.
					if (TextUtils.isEmpty(ppvModel)) {
						isPurchased = false;
						ppvModel = null;
					}
					else if (1 == cursor.getInt(indexIsPurchased))
						isPurchased = true;
					else
						isPurchased = false;
					long updateTime = cursor.getLong(indexUpdateTime);
					long createdAt = cursor.getLong(indexCreatedAt);
					String versionHash = cursor.getString(indexVersionHash);
					String deliveryModelStatusLabel = cursor.getString(indexDeliveryModelStatusLabel);
					DocumentType docType = DocumentType.parse(cursor.getString(indexDocType));
					int sortOrder = cursor.isNull(indexSortOrder) ? 0 : cursor.getInt(indexSortOrder);

                    String wmkInfoJson = cursor.getString(indexWatermarkInfo);
                    WatermarkInfo watermarkInfo = WatermarkInfo.fromJson(wmkInfoJson);


					Piece piece = null;

					// Code 3 builds a Document, and code 2 builds an Episode, which also takes its
					// delivery model and broadcast state from the row.
					if (type == 3) {
						piece = new Document(slug, contentSource, parentSlug);
					}else if (type == 2) {
						piece = new Episode(slug, contentSource, parentSlug);
						DeliveryModel model = DeliveryModel.parse(cursor.getString(indexDeliveryModel));
						String broadcastState = cursor.getString(indexBroadcastState);
						((Episode) piece).setBroadcastState(broadcastState);
						((Episode) piece).setDeliveryModel(model);
					}

					piece.setPrice(price);
					piece.setCurrency(currency);
					piece.setPurchaseUrl(purchaseUrl);
					piece.setWebSiteUrl(webSiteUrl);
					piece.setUrl(url);
					piece.setCanAccessAssetOffline(canAccessAssetOffline);
					piece.setCanShare(canShare);
					piece.setAppContext(user);
					// As with channels, columns go to these fields: keywords to setImageUrl,
					// imageurl to description, and statusLabel to setThumbnailUrl.
					piece.setImageUrl(keywords);
					piece.setNewState(NewState.getByCode(isNew));
					piece.title = name;
					piece.subtitle = description;
					piece.description = imageUrl;
					piece.setPublishedTime(timestamp);
					piece.primary = primary;
					piece.category = category;
					piece.ppvModel = ppvModel;
					piece.purchased = isPurchased;
					piece.setTimestamp(updateTime);
					piece.setPosition(createdAt);
					piece.setContentType(versionHash);
					piece.setThumbnailUrl(deliveryModelStatusLabel);
					piece.setDocumentType(docType);
					piece.setSortOrder(sortOrder);
					piece.setWatermarkInfo(watermarkInfo);

                    // The first Piece seen for a slug is kept; later rows with that slug are built
                    // but discarded.
                    if (!slugs.contains(piece.slug)) {
						slugs.add(piece.slug);
						result.add(piece);
					}
				}


			} while (cursor.moveToNext());
		}

		return result;
	}

	/**
	 * Fills an array sized to the list, so the result has exactly list.size() entries.
	 */
	public static String[] toArray(List<String> list) {
		String[] res = new String[list.size()];
		list.toArray(res);
		return res;
	}
	
	/**
	 * Returns one string per row in cursor order, sized by getCount, or null rather than an empty
	 * array when the cursor has no rows.
	 */
	public static String[] readColumn(Cursor cursor, String columnName) {

		String[] result = null;

		if (cursor.moveToFirst()) {
			int index = cursor.getColumnIndex(columnName);
			result = new String[ cursor.getCount() ];
			
			int i = 0;
			do {
				result[i] = cursor.getString(index);
				++i;
			} while (cursor.moveToNext());
		}

		return result;
	}
	
}
