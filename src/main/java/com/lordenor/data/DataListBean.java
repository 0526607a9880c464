/*
 * Holds one page of the data list: its ArticleEntry items and a String flag kept as given. Each
 * item carries channelId on top of the fields of ArticleListBean's ArticleEntry.
 */
package com.lordenor.data;

import java.util.List;

/**
 * A page of the data list: its articles and the flag that asks for the next page.
 */
public class DataListBean {

	/**
	 * Null until setArticleList runs. It is declared as a List, so any List implementation is
	 * accepted.
	 */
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
		public String icon;
		public String pubtime;
		public int commentCount;
		/**
		 * An int that stays 0 when the source gives no channel.
		 */
		public int channelId;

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
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getPubtime() {
			return pubtime;
		}
		public void setPubtime(String pubtime) {
			this.pubtime = pubtime;
		}
		public int getCommentCount() {
			return commentCount;
		}
		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}
		public int getChannelId() {
			return channelId;
		}
		public void setChannelId(int channelId) {
			this.channelId = channelId;
		}
	}
}
