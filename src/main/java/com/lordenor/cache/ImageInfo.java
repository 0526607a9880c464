package com.lordenor.cache;

/**
 * A picture's URL and the time it was last used. CacheManager keys its map by this object and
 * changes the time while it is a key, so equality and hash go by the URL only.
 */
public class ImageInfo {

	private String mImageUrl;

	private long mTimeStamp;

	public ImageInfo(String imageUrl) {
		mImageUrl = imageUrl;
		mTimeStamp = System.currentTimeMillis();
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public long getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		mTimeStamp = timeStamp;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ImageInfo)) {
			return false;
		}
		String url = ((ImageInfo) o).mImageUrl;
		return mImageUrl == null ? url == null : mImageUrl.equals(url);
	}

	@Override
	public int hashCode() {
		return mImageUrl == null ? 0 : mImageUrl.hashCode();
	}
}
