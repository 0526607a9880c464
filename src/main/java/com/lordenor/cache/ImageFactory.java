package com.lordenor.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.lordenor.util.Logger;

public class ImageFactory
{
	private Context mContext;
	
	private volatile CacheManager mCacheManager;

	public ImageFactory(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Builds the cache manager on first use and returns it. The second null check inside the lock
	 * stops two threads that both saw null from each creating one. Callers keep the returned
	 * manager, so a recycleBitmaps on another thread can't null it under them.
	 */
	private CacheManager initCacheManager()
	{
		CacheManager manager = mCacheManager;
		if(manager == null)
		{
			synchronized (this) {
				if(mCacheManager == null)
				{
					mCacheManager = new CacheManager(20,mContext);
				}
				manager = mCacheManager;
			}
		}
		return manager;
	}

	/**
	 * 获得软引用中的bitmap
	 */
	public Bitmap getCachedImage(ImageInfo pImageInfo)
	{
		Bitmap image = initCacheManager().getSoftReferenceImage(pImageInfo);
		return image;
	}

	/**
	 * The local copy is tried first, and the URL is used only when that returns null.
	 */
	public Bitmap getAsynchronousImage(ImageInfo pImageInfo, String time)
	{
		CacheManager manager = initCacheManager();
		Bitmap image = null;

		image = manager.loadLocalImage(pImageInfo);

		if (image == null)
		{
			image = manager.loadImageWithUrl(pImageInfo);
			Logger.d("in imgUrl:" + pImageInfo.getImageUrl());

		}
		return image;
	}

	public Bitmap getAsynchronousImage2(ImageInfo pImageInfo, String time)
	{
		CacheManager manager = initCacheManager();
		Bitmap image = null;
		if (image == null)
		{
			image = manager.loadImageWithUrl2(pImageInfo);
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
		CacheManager manager = initCacheManager();
		Bitmap image = null;
		image = manager.loadLocalImage2(pImageInfo);
		if (image == null)
		{
			image = manager.loadImageWithUrl3(pImageInfo);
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
		String path = initCacheManager().getLocalImage(pImageInfo);
		return path;
	}

	/**
	 * 回收缓存中的位图对象
	 */
	public synchronized void recycleBitmaps()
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
