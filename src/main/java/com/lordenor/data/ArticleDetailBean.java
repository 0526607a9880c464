package com.lordenor.data;

import java.util.List;

/**
 * One article's detail: its fields (all text as the server sends them) and the related articles;
 * the id, content and the article ad and url ad shown below it come from ArticleDetailMoreBean,
 * whose part of a long article carries the same.
 */
public class ArticleDetailBean extends ArticleDetailMoreBean {

	private String mTitle;

	private String mIcon;

	private String mUrl;

	private String mPubtime;

	private String mFrom;

	private String mSort_id;

	private String mIsmore;

	private String mComment_count;

	private String mDescription;

	private List<RelatedArticle> mRelatedArticleList;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getPubtime() {
		return mPubtime;
	}

	public void setPubtime(String pubtime) {
		this.mPubtime = pubtime;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		this.mFrom = from;
	}

	public String getSort_id() {
		return mSort_id;
	}

	public void setSort_id(String sort_id) {
		this.mSort_id = sort_id;
	}

	public String getIsmore() {
		return mIsmore;
	}

	public void setIsmore(String ismore) {
		this.mIsmore = ismore;
	}

	public String getComment_count() {
		return mComment_count;
	}

	public void setComment_count(String comment_count) {
		this.mComment_count = comment_count;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public List<RelatedArticle> getRelatedArticleList() {
		return mRelatedArticleList;
	}

	public void setRelatedArticleList(List<RelatedArticle> relatedArticleList) {
		this.mRelatedArticleList = relatedArticleList;
	}

	/**
	 * A related article. id is the article it belongs to; the related* fields are its own.
	 */
	public class RelatedArticle {
		public String id;
		public String relatedArticleId;
		public String relatedTitle;
		public String relatedTime;
		public String relatedChannelId;

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getRelatedArticleId() {
			return relatedArticleId;
		}
		public void setRelatedArticleId(String relatedArticleId) {
			this.relatedArticleId = relatedArticleId;
		}
		public String getRelatedTitle() {
			return relatedTitle;
		}
		public void setRelatedTitle(String relatedTitle) {
			this.relatedTitle = relatedTitle;
		}
		public String getRelatedTime() {
			return relatedTime;
		}
		public void setRelatedTime(String relatedTime) {
			this.relatedTime = relatedTime;
		}
		public String getRelatedChannelId() {
			return relatedChannelId;
		}
		public void setRelatedChannelId(String relatedChannelId) {
			this.relatedChannelId = relatedChannelId;
		}
	}
}
