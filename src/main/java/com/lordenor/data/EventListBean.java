/*
 * Holds one page of the event list: its ArticleEntry items and a String flag kept as given. An
 * event item has no pubtime or comment count. Instead it carries time, city, theme and
 * description, all kept as text.
 */
package com.lordenor.data;

import java.util.List;

/**
 * A page of the event list: its events and the flag that asks for the next page.
 */
public class EventListBean {

	private List<ArticleEntry> mArticleList;

	private String mFlag;

	public List<ArticleEntry> getArticleList() {
		return mArticleList;
	}

	public void setArticleList(List<ArticleEntry> articleList) {
		this.mArticleList = articleList;
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String flag) {
		this.mFlag = flag;
	}

	/**
	 * Inner, not static: bean.new ArticleEntry().
	 */
	public class ArticleEntry extends Entry {
		public int id;
		public String title;
		/**
		 * An int that defaults to 0 when never set.
		 */
		public int channelId;
		public String icon;
		/**
		 * Kept as the given string; nothing here parses it as a date.
		 */
		public String time;
		public String city;
		public String theme;
		public String description;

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
		public int getChannelId() {
			return channelId;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getTheme() {
			return theme;
		}
		public void setTheme(String theme) {
			this.theme = theme;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
	}
}
