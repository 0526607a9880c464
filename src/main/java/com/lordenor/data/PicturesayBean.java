/*
 * Holds a picture set: its id, title, url, description and icon, its comment count, articleid and
 * goodcnt, and two lists. One list holds the images, the other the recommended picture sets. mUrl
 * and mArticleid have setters but no getters. Both inner classes need an enclosing bean instance
 * to be created.
 */
package com.lordenor.data;

import java.util.List;

/**
 * A picture set: its own fields, its images in document order and the recommended picture sets.
 */
public class PicturesayBean {

	private int mId;

	private String mTitle;

	private String mUrl;

	private String mDescription;

	private String mIcon;

	private int mComment_count;

	/**
	 * Only setArticleid writes this field, and this class has no method that reads it.
	 */
	private int mArticleid;

	private int mGoodcnt;

	/**
	 * Null until setImageList runs. The list keeps the order it was given; nothing here sorts it
	 * by priority.
	 */
	private List<PicturesayImage> mImageList;

	private List<Recommends> mRecoList;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public int getComment_count() {
		return mComment_count;
	}

	public void setComment_count(int comment_count) {
		this.mComment_count = comment_count;
	}

	public void setArticleid(int articleid) {
		this.mArticleid = articleid;
	}

	public int getGoodcnt() {
		return mGoodcnt;
	}

	public void setGoodcnt(int goodcnt) {
		this.mGoodcnt = goodcnt;
	}

	public List<PicturesayImage> getImageList() {
		return mImageList;
	}

	public void setImageList(List<PicturesayImage> imageList) {
		this.mImageList = imageList;
	}

	public List<Recommends> getRecoList() {
		return mRecoList;
	}

	public void setRecoList(List<Recommends> recoList) {
		this.mRecoList = recoList;
	}

	/**
	 * These classes are inner, not static: bean.new PicturesayImage(). ZoomViewPagerAdapter reads
	 * url as a field.
	 */
	public class PicturesayImage {
		public String url;
		public String description;
		/**
		 * An int that is stored only; it has no getter, and no code in this class reads it.
		 */
		public int priority;

		public void setUrl(String url) {
			this.url = url;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setPriority(int priority) {
			this.priority = priority;
		}
	}

	/**
	 * A recommended picture set, kept as its int id, title and icon.
	 */
	public class Recommends {
		public int id;
		public String title;
		public String icon;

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
	}
}
