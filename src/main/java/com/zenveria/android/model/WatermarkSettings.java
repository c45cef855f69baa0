/*
 * Adds two flags, video and document, to the watermark fields and reads them from SAX attributes,
 * JSON or a Parcel. The parcel layout is the parent's five fields followed by the two flags as
 * integers. Both the parcel constructor and writeToParcel keep that order.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.enums.Alignment;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.JsonXmlHelper;

import org.xml.sax.Attributes;

public class WatermarkSettings extends WatermarkInfo {
	protected boolean video;
	protected boolean document;

	protected WatermarkSettings(Parcel parcel) {
		super(parcel);
		// Read after super has taken the inherited fields; any nonzero int counts as true.
		this.video = parcel.readInt() != 0;
		this.document = parcel.readInt() != 0;
	}

	public WatermarkSettings(String text) {
		super(text);
	}

	/**
	 * Returns null when watermarkText is missing. The other attribute names differ from those
	 * WatermarkInfo.fromXml reads, such as align instead of watermarkAlign, and both flags are
	 * parsed with false as their default.
	 */
	public static WatermarkSettings fromAttributes(Attributes attributes) {
		WatermarkSettings value = null;
		String resolvedText = attributes.getValue("watermarkText");
		if (resolvedText != null) {
			value = new WatermarkSettings(resolvedText);
			value.alignment = Alignment.valueOf(attributes.getValue("align"), null);
			value.textColor = AppUtils.parseColor(attributes.getValue("textColor"), 0);
			value.backColor = AppUtils.parseColor(attributes.getValue("backColor"), 0);
			value.sizeScale = AppUtils.parseFloatOrDefault(attributes.getValue("size"), 1.0f);
			value.video = AppUtils.parseBoolean(attributes.getValue("video"), false);
			value.document = AppUtils.parseBoolean(attributes.getValue("document"), false);
		}
		return value;
	}	
	
	public static WatermarkSettings fromJsonSettings(String watermarkSettings) {
		if (watermarkSettings == null){
			return null;
		}
		else {
			return JsonXmlHelper.fromJson(watermarkSettings, WatermarkSettings.class);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean isVideo() {
		return this.video;
	}

	public boolean isDocument() {
		return this.document;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WatermarkSettings[");
		builder.append("text=").append(this.text);
		builder.append(",alignment=").append(this.alignment);
		builder.append(",textColor=").append(this.textColor);
		builder.append(",backColor=").append(this.backColor);
		builder.append(",sizeScale=").append(this.sizeScale);
		builder.append(",video=").append(this.video);
		builder.append(",document=").append(this.document);
		builder.append(']');
		return builder.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags go after the inherited fields, in the order the parcel constructor reads them.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.video ? 1 : 0);
		dest.writeInt(this.document ? 1 : 0);
	}
	
	public static final Parcelable.Creator<WatermarkSettings> CREATOR =
			new WatermarkSettingsCreator();
}
