/*
 * Holds an article id, its content text and at most one article ad and one url ad. Both ads are
 * inner-class objects created through a bean instance. Every field stays null until its setter
 * runs, so code reading the ad getters must check for null. ArticleDetailBean extends this class,
 * so the same four members serve both a full article and the rest of a long one.
 */
package com.lordenor.data;

/**
 * The rest of a long article (ismore): its id, the remaining content and the ads that go with it.
 */
public class ArticleDetailMoreBean {

	private String mId;

	private String mContent;

	/**
	 * Null until setArticleAdEntry is called. Like every inner-class instance, the ad object keeps
	 * a reference to the bean that created it.
	 */
	private ArticleAdEntry mArticleAdEntry;

	private UrlAdEntry mUrlAdEntry;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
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
		/**
		 * All ad fields are strings kept as given; nothing here checks or converts them.
		 */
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

	/**
	 * Has the same text fields as the article ad but carries url instead of id, and has no
	 * showreCommend.
	 */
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
}
