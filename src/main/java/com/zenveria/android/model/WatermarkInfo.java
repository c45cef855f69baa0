/*
 * Holds the settings of a text watermark: the text, its alignment, its text and background
 * colours, and a size scale. It can be built from XML attributes with fromXml or from JSON with
 * fromJson, and it can be sent through a Parcel. toJson writes it back out under the short keys
 * set by @SerializedName. Getters supply defaults for unset values, and resolveText fills
 * placeholders in the text.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.Alignment;
import com.zenveria.android.utils.AppUtils;
import com.zenveria.android.utils.JsonXmlHelper;

import org.xmlpull.v1.XmlPullParser;

public class WatermarkInfo implements Parcelable {
	public static final Alignment DEFAULT_ALIGNMENT = Alignment.CENTER;
	
	/**
	 * These one-letter keys are the JSON field names, so changing them would stop existing JSON
	 * from reading back into the same fields.
	 */
	@SerializedName("a")
	protected final String text;
	@SerializedName("b")
	protected Alignment alignment;
	@SerializedName("c")
	protected int textColor;
	@SerializedName("d")
	protected int backColor;
	@SerializedName("e")
	protected float sizeScale;

	protected WatermarkInfo(Parcel parcel) {
		this.text = parcel.readString();
		// Pairs with writeToParcel, which writes -1 for a null alignment; the int is handed to
		// Alignment.valueOf with null as its default.
		this.alignment = Alignment.valueOf(parcel.readInt(), null);
		this.textColor = parcel.readInt();
		this.backColor = parcel.readInt();
		this.sizeScale = parcel.readFloat();
	}

	public WatermarkInfo(String text) {
		this.text = text;
	}

	/**
	 * Returns null when the watermarkText attribute is absent; otherwise the colours are parsed
	 * with 0 as their default and the size with 1.0 as its default.
	 */
	public static WatermarkInfo fromXml(XmlPullParser parser) {
		WatermarkInfo value = null;
		final String resolvedText = parser.getAttributeValue(null, "watermarkText");
		if (resolvedText != null) {
			value = new WatermarkInfo(resolvedText);
			value.alignment = Alignment.valueOf(
					parser.getAttributeValue(null, "watermarkAlign"), null);
			value.textColor = AppUtils.parseColor(
					parser.getAttributeValue(null, "watermarkTextColor"), 0);
			value.backColor = AppUtils.parseColor(
					parser.getAttributeValue(null, "watermarkBackColor"), 0);
			value.sizeScale = AppUtils.parseFloatOrDefault(
					parser.getAttributeValue(null, "watermarkSize"), 1.0f);
		}
		return value;
	}	
	
	public static WatermarkInfo fromJson(String watermarkInfo) {
		if(watermarkInfo == null){
			return null;
		}
		else {
			return JsonXmlHelper.fromJson(watermarkInfo, WatermarkInfo.class);
		}
	}

	public Alignment getAlignment() {
		// Falls back to CENTER when no alignment was set or parsed.
		return this.alignment != null ? this.alignment : DEFAULT_ALIGNMENT;
	}

	public String resolveText(String userId) {
		return this.text
				.replace("@username", userId)
				.replace("@udid", Zenveria.getSelectedPath());
	}

	public int getTextColor() {
		return this.textColor;
	}
	
	public int getBackColor() {
		return this.backColor;
	}
	
	public float getSizeScale() {
		// A scale of zero or less, such as the default 0 left when JSON omits the field, reads as
		// 1.0.
		return this.sizeScale > 0 ? this.sizeScale : 1.0f;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String toJson() {
		return JsonXmlHelper.toJson(this);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WatermarkInfo[");
		builder.append("text=").append(this.text);
		builder.append(",alignment=").append(this.alignment);
		builder.append(",textColor=").append(this.textColor);
		builder.append(",backColor=").append(this.backColor);
		builder.append(",sizeScale=").append(this.sizeScale);
		builder.append(']');
		return builder.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.text);
		dest.writeInt(this.alignment != null ? this.alignment.ordinal() : -1);
		dest.writeInt(this.textColor);
		dest.writeInt(this.backColor);
		dest.writeFloat(this.sizeScale);
	}
	
	public static final Parcelable.Creator<WatermarkInfo> CREATOR = new WatermarkInfoCreator();
}
