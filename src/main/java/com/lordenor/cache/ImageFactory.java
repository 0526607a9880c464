package com.lordenor.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.lordenor.util.Logger;

public class ImageFactory
{
	private Context mContext;
	
	private CacheManager mCacheManager;

	public ImageFactory(Context mCotext)
	{
		this.mContext = mCotext;
	}
	
	/**
	 * Builds the cache manager on first use. The second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	private void initCacheManager()
	{
		if(mCacheManager == null)
		{
			synchronized (this) {
				if(mCacheManager == null)
				{
					mCacheManager = new CacheManager(20,mContext);
				}
			}
		}
	}

	/**
	 * 获得软引用中的bitmap
	 */
	public Bitmap getCachedImage(ImageInfo pImageInfo)
	{
		initCacheManager();
		Bitmap image = mCacheManager.getSoftReferenceImage(pImageInfo);
		return image;
	}

	/**
	 * mCacheManager must already exist here, as loadAsynchronousImage ensures before calling. The
	 * local copy is tried first, and the URL is used only when that returns null.
	 */
	public Bitmap getAsynchronousImage(ImageInfo pImageInfo, String time)
	{
		Bitmap image = null;

		image = mCacheManager.loadLocalImage(pImageInfo);

		if (image == null)
		{
			image = mCacheManager.loadImageWithUrl(pImageInfo);
			Logger.d("in imgUrl:" + pImageInfo.getImageUrl());

		}
		return image;
	}

	public Bitmap getAsynchronousImage2(ImageInfo pImageInfo, String time)
	{
		initCacheManager();
		Bitmap image = null;
		if (image == null)
		{
			image = mCacheManager.loadImageWithUrl2(pImageInfo);
			Logger.d("in imgUrl:" + pImageInfo.getImageUrl());

		}
		return image;
	}

	/**
	 * Same local-then-URL order as getAsynchronousImage, but through the second local loader and
	 * the third URL loader.
	 */
	public Bitmap getAsynchronousImage3(ImageInfo pImageInfo, String time)
	{
		Bitmap image = null;
		image = mCacheManager.loadLocalImage2(pImageInfo);
		if (image == null)
		{
			image = mCacheManager.loadImageWithUrl3(pImageInfo);
			Logger.d("in imgUrl:" + pImageInfo.getImageUrl());

		}
		return image;
	}

	public Bitmap loadAsynchronousImage(ImageInfo pImageInfo, String time)
	{
		initCacheManager();
		Bitmap image = null;
		image = getAsynchronousImage(pImageInfo, time);
		return image;

	}

	public Bitmap loadAsynchronousImage2(ImageInfo pImageInfo, String time)
	{
		initCacheManager();
		Bitmap image = null;
		image = getAsynchronousImage3(pImageInfo, time);
		return image;
	}

	public String getCacheLocaleImage(ImageInfo pImageInfo)
	{
		initCacheManager();
		String path = mCacheManager.getLocalImage(pImageInfo);
		return path;
	}

	/**
	 * 回收缓存中的位图对象
	 */
	public void recycleBitmaps()
	{
		// Clearing the field after recycling makes the next getter build a fresh manager instead
		// of reusing the recycled one.
		if(mCacheManager != null)
		{
			mCacheManager.recycleAll();
			mCacheManager = null;
		}
	}
}
