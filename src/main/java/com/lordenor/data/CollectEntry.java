/*
 * Holds one row of the collect list, stored as an Entry. Each field is public and, except isCheck,
 * mirrored by a getter and setter pair. The same object carries an article or a topic, so fields
 * that one category does not use stay null or 0.
 */
package com.lordenor.data;

/**
 * A collected article (category 1) or topic (category 2), from the collect table or the
 * server's collect list. isCheck marks it for deletion in the list.
 */
public class CollectEntry extends Entry {

	public int id;
	public String title;
	public String description;
	public String icon;
	public int commentCount;
	public String pubtime;
	/**
	 * sort_id, isMore and insertTime are all kept as text; nothing here parses them.
	 */
	public String sort_id;
	public String content;
	public String from;
	public String isMore;
	public String url;
	public String insertTime;
	/**
	 * An int flag with no named values in this class; it is 0 until set.
	 */
	public int isSynchronous;
	public int category;
	/**
	 * Has no getter or setter and defaults to false, so a new entry starts unchecked and the list
	 * toggles the field directly.
	 */
	public boolean isCheck;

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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	public String getSort_id() {
		return sort_id;
	}
	public void setSort_id(String sort_id) {
		this.sort_id = sort_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getIsMore() {
		return isMore;
	}
	public void setIsMore(String isMore) {
		this.isMore = isMore;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	public int getIsSynchronous() {
		return isSynchronous;
	}
	public void setIsSynchronous(int isSynchronous) {
		this.isSynchronous = isSynchronous;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
}
