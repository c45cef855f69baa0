/*
 * Value holder pairing a page index with its URL; the constructor alone sets both, and toString
 * prints them.
 */
package com.zenveria.android.database;

public class Page {
	private int index;
	private String url;
	
	public Page(int index, String url){
		this.index = index;
		this.url = url;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	@Override
	public String toString() {
		return "MmpmPage[index=" + index + ",url=" + url + "]";
	}
}
