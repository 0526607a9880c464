/*
 * Holds an article id paired with its comment count; the fields are public and also reachable
 * through the getter and setter pairs.
 */
package com.lordenor.data;

/**
 * An article's id and its comment count.
 */
public class ArticleCommentCountEntry {

	public String id;

	public int commentCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
