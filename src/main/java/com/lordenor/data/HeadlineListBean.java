/*
 * Holds the headline screen's two mixed lists and a fkid string. Both lists are typed Entry. The
 * row list can hold ArticleEntry, TopicEntry and PicturesayEntry. The focus list can hold
 * FocusArticleEntry, FocusArticleAdEntry, FocusUrlAdEntry and FocusTopicEntry. Code reading an
 * item must test its class with instanceof before casting. Every inner class needs an enclosing
 * bean instance to be created. All fields stay null or 0 until set.
 */
package com.lordenor.data;

import java.util.ArrayList;

/**
 * The headline list: the rows (articles, topics and picture sets) and the focus gallery (picture
 * articles, article ads, url ads and picture topics), both in document order, and the fkid.
 */
public class HeadlineListBean {

	/**
	 * Any Entry subclass is accepted. A reader that handles only the known classes will not notice
	 * an item of another kind.
	 */
	private ArrayList<Entry> mArticleList;

	private ArrayList<Entry> mFocusArticleList;

	/**
	 * Kept as a String and null until setFkid is called.
	 */
	private String mFkid;

	public ArrayList<Entry> getArticleList() {
		return mArticleList;
	}

	public void setArticleList(ArrayList<Entry> articleList) {
		this.mArticleList = articleList;
	}

	public ArrayList<Entry> getFocusArticleList() {
		return mFocusArticleList;
	}

	public void setFocusArticleList(ArrayList<Entry> focusArticleList) {
		this.mFocusArticleList = focusArticleList;
	}

	public String getFkid() {
		return mFkid;
	}

	public void setFkid(String fkid) {
		this.mFkid = fkid;
	}

	/**
	 * These entry classes are inner, not static: bean.new ArticleEntry().
	 */
	public class ArticleEntry extends Entry {
		public int id;
		public String title;
		public String description;
		public String icon;
		public String pubtime;
		public int commentCount;
		/**
		 * sort_id and mark are both kept as given text; nothing in this class reads or checks
		 * them.
		 */
		public String sort_id;
		public String mark;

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
		public String getSort_id() {
			return sort_id;
		}
		public void setSort_id(String sort_id) {
			this.sort_id = sort_id;
		}
		public String getMark() {
			return mark;
		}
		public void setMark(String mark) {
			this.mark = mark;
		}
	}

	/**
	 * A topic row has the same fields as ArticleEntry but without commentCount, sort_id and mark.
	 */
	public class TopicEntry extends Entry {
		public int id;
		public String title;
		public String description;
		public String icon;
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
		public String getPubtime() {
			return pubtime;
		}
		public void setPubtime(String pubtime) {
			this.pubtime = pubtime;
		}
	}

	/**
	 * This picture-set row names its count comment_count, while ArticleEntry names the same kind
	 * of value commentCount. Code copying between them must map the two names.
	 */
	public class PicturesayEntry extends Entry {
		public int id;
		public String title;
		public String description;
		public String icon;
		public int comment_count;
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
		public int getComment_count() {
			return comment_count;
		}
		public void setComment_count(int comment_count) {
			this.comment_count = comment_count;
		}
		public String getPubtime() {
			return pubtime;
		}
		public void setPubtime(String pubtime) {
			this.pubtime = pubtime;
		}
	}

	/**
	 * This class adds sort_id and a second title string. It shares its simple name with
	 * ArticleListBean.FocusArticleEntry, so an import must pick the right one.
	 */
	public class FocusArticleEntry extends Entry {
		public int id;
		public String sort_id;
		public String title;
		/**
		 * Kept separately from title and null until setTitle2 is called.
		 */
		public String title2;
		public String icon;
		public String pubtime;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getSort_id() {
			return sort_id;
		}
		public void setSort_id(String sort_id) {
			this.sort_id = sort_id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle2() {
			return title2;
		}
		public void setTitle2(String title2) {
			this.title2 = title2;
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
	}

	/**
	 * This ad entry carries an int id and sort_id, plus showreCommend and bi as given strings.
	 */
	public class FocusArticleAdEntry extends Entry {
		public int id;
		public String sort_id;
		public String title;
		public String icon;
		public String showreCommend;
		public String bi;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getSort_id() {
			return sort_id;
		}
		public void setSort_id(String sort_id) {
			this.sort_id = sort_id;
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
		public String getShowreCommend() {
			return showreCommend;
		}
		public void setShowreCommend(String showreCommend) {
			this.showreCommend = showreCommend;
		}
		public String getBi() {
			return bi;
		}
		public void setBi(String bi) {
			this.bi = bi;
		}
	}

	/**
	 * The url ad has no id or sort_id; url is its only link and is stored as given.
	 */
	public class FocusUrlAdEntry extends Entry {
		public String url;
		public String title;
		public String icon;
		public String bi;

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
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
		public String getBi() {
			return bi;
		}
		public void setBi(String bi) {
			this.bi = bi;
		}
	}

	/**
	 * url has a setter but no getter, so it is read through the field. This class has no id,
	 * unlike the other focus classes that carry one.
	 */
	public class FocusTopicEntry extends Entry {
		public String url;
		public String icon;
		public String title;
		public String title2;

		public void setUrl(String url) {
			this.url = url;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTitle2() {
			return title2;
		}
		public void setTitle2(String title2) {
			this.title2 = title2;
		}
	}
}
