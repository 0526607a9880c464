/*
 * A plain result row: id, title and pubtime are public fields with matching accessors, and pubtime
 * stays the server's string, unparsed.
 */
package com.lordenor.data;

/**
 * One search result.
 */
public class SearchEntry extends Entry {

	public int id;
	public String title;
	public String pubtime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
}
