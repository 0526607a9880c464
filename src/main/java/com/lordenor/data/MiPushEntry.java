package com.lordenor.data;

/**
 * A pushed message's article, filled by JSONParser: each field is named as its JSON key and is set
 * through its public setter.
 */
public class MiPushEntry extends Entry2 {

	private String articleId;

	private String articleTitle;

	private String articleDescription;

	private String articleIconURL;

	private String articleType;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getArticleDescription() {
		return articleDescription;
	}

	public void setArticleDescription(String articleDescription) {
		this.articleDescription = articleDescription;
	}

	public String getArticleIconURL() {
		return articleIconURL;
	}

	public void setArticleIconURL(String articleIconURL) {
		this.articleIconURL = articleIconURL;
	}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}
}
