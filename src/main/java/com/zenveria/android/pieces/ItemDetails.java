/*
 * Mutable holder for an item's name, description, image URL and URL, set and read through plain
 * accessors with no validation. Every field stays null until its setter runs.
 */
package com.zenveria.android.pieces;

public class ItemDetails {
	private String name;
	private String description;
  private String imageUrl;
	private String url;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
  public String getImageUrl() {
    return imageUrl;
  }
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
