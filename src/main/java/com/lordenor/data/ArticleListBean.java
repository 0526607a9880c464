/*
 * Holds a channel's article list in two lists and a flag. mArticleList is typed to ArticleEntry.
 * mFocusArticleList is typed to the Entry base, so one list can mix FocusArticleEntry,
 * FocusArticleAdEntry and FocusUrlAdEntry, and a reader tells them apart with instanceof and a
 * cast. The three focus classes have setters only, so their values are read through the public
 * fields.
 */
package com.lordenor.data;

import java.util.ArrayList;

/**
 * A channel's article list: the articles, the focus entries (picture articles, article ads and
 * url ads, in document order) and the paging flag.
 */
public class ArticleListBean {

	private ArrayList<ArticleEntry> mArticleList;

	/**
	 * Its element type is Entry, so any Entry subclass is accepted. Only each item's own class
	 * records which kind it is.
	 */
	private ArrayList<Entry> mFocusArticleList;

	/**
	 * Kept as an int and 0 until set. DataListBean and EventListBean keep their flag as a String.
	 */
	private int mFlag;

	public ArrayList<ArticleEntry> getArticleList() {
		return mArticleList;
	}

	public void setArticleList(ArrayList<ArticleEntry> articleList) {
		this.mArticleList = articleList;
	}

	public ArrayList<Entry> getFocusArticleList() {
		return mFocusArticleList;
	}

	public void setFocusArticleList(ArrayList<Entry> focusArticleList) {
		this.mFocusArticleList = focusArticleList;
	}

	public int getFlag() {
		return mFlag;
	}

	public void setFlag(int flag) {
		this.mFlag = flag;
	}

	/**
	 * These entry classes are inner, not static: bean.new ArticleEntry().
	 */
	public class ArticleEntry extends Entry {
		/**
		 * The id here is an int, while ArticleDetailBean keeps its id as a String. Code that moves
		 * between the two must convert.
		 */
		public int id;
		public String title;
		public String icon;
		public String pubtime;
		public int commentCount;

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
	}

	/**
	 * This class has no getters, so id, title, icon and pubtime are read directly. It shares its
	 * simple name with HeadlineListBean.FocusArticleEntry, so an import must pick the right one.
	 */
	public class FocusArticleEntry extends Entry {
		public int id;
		public String title;
		public String icon;
		public String pubtime;

		public void setId(int id) {
			this.id = id;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public void setPubtime(String pubtime) {
			this.pubtime = pubtime;
		}
	}

	/**
	 * The ad keeps an int id plus the strings showreCommend and bi, as given.
	 */
	public class FocusArticleAdEntry extends Entry {
		public int id;
		public String title;
		public String icon;
		public String showreCommend;
		public String bi;

		public void setId(int id) {
			this.id = id;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public void setShowreCommend(String showreCommend) {
			this.showreCommend = showreCommend;
		}
		public void setBi(String bi) {
			this.bi = bi;
		}
	}

	/**
	 * The url ad has no id; url is its only link and is stored as given.
	 */
	public class FocusUrlAdEntry extends Entry {
		public String url;
		public String title;
		public String icon;
		public String bi;

		public void setUrl(String url) {
			this.url = url;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public void setBi(String bi) {
			this.bi = bi;
		}
	}
}
