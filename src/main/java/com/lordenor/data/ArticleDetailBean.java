package com.lordenor.data;

import java.util.List;

/**
 * One article's detail: its fields (all text as the server sends them), the related articles and
 * the article ad and url ad shown below it.
 */
public class ArticleDetailBean {

	private String mId;

	private String mTitle;

	private String mIcon;

	private String mUrl;

	private String mPubtime;

	private String mFrom;

	private String mSort_id;

	private String mContent;

	private String mIsmore;

	private String mComment_count;

	private String mDescription;

	private List<RelatedArticle> mRelatedArticleList;

	private ArticleAdEntry mArticleAdEntry;

	private UrlAdEntry mUrlAdEntry;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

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

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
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

	public ArticleAdEntry getArticleAdEntry() {
		return mArticleAdEntry;
	}

	public void setArticleAdEntry(ArticleAdEntry articleAdEntry) {
		this.mArticleAdEntry = articleAdEntry;
	}

	public UrlAdEntry getUrlAdEntry() {
		return mUrlAdEntry;
	}

	public void setUrlAdEntry(UrlAdEntry urlAdEntry) {
		this.mUrlAdEntry = urlAdEntry;
	}

	/**
	 * These entry classes are inner, not static: bean.new ArticleAdEntry().
	 */
	public class ArticleAdEntry {
		public String id;
		public String title;
		public String description;
		public String icon;
		public String showreCommend;
		public String bi;

		public String getId() {
			return id;
		}
		public void setId(String id) {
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

	public class UrlAdEntry {
		public String url;
		public String title;
		public String description;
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
		public String getBi() {
			return bi;
		}
		public void setBi(String bi) {
			this.bi = bi;
		}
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
