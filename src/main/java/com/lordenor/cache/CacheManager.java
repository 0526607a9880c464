/*
 * Keeps decoded bitmaps in memory through soft references keyed by ImageInfo, and mirrors them as
 * PNG files on external storage or in the app's private "listPics" directory. Images are read from
 * either directory or downloaded over the network. Each successful load, except in
 * loadImageWithUrl2, goes through updateImageQueue. That method keeps mImgCache and mImgQueue in
 * step and evicts the entry with the oldest timestamp once the queue reaches mCapacity. recycleAll
 * recycles the bitmaps and nulls both structures, so it must be the last call made on an instance.
 */
package com.lordenor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.lordenor.util.Logger;
import com.lordenor.util.StreamTool;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 图片缓存管理类
 */
public class CacheManager
{
 	//图片压缩时的质量，暂定为100
 	public static final int COMPRESS_QUALITY = 100;
 	//图片在SD卡中默认的存储地址
	public static final String CACHE_PATH = "/ebrun_lordenor/cache/pics/";

	/**
	 * Built in the constructor as the external storage root plus CACHE_PATH; file names are
	 * appended directly, so this relies on CACHE_PATH ending with a slash.
	 */
	public String mCachePath = "";
 	private Context mContext = null;
	//使用SoftReference的图片缓存
	private ConcurrentHashMap<ImageInfo, SoftReference<Bitmap>> mImgCache = null;
	//用于计算时间戳的图片队列
	private PriorityBlockingQueue<ImageInfo> mImgQueue = null;
	//该缓存容量
	private int mCapacity = 0;
	
	/**
	 * 构造函数
	 * @param capacity 该缓存容量
	 */
	public CacheManager(int capacity, Context context){
		// Capacity is both the initial size of the map and queue and the eviction threshold;
		// PriorityBlockingQueue rejects an initial capacity below 1, so callers must pass at least
		// 1.
		mCapacity = capacity;
		//初始化数据域
		mImgCache = new ConcurrentHashMap<ImageInfo, SoftReference<Bitmap>>(mCapacity);
		// With TimeStampComparator the queue head is always the entry with the smallest timestamp,
		// which is what poll() removes during eviction.
		mImgQueue = new PriorityBlockingQueue<ImageInfo>(mCapacity, new TimeStampComparator());
		mCachePath = Environment.getExternalStorageDirectory().getPath()+CACHE_PATH;
		mContext=context;
	}
	
	/**
	 * 自定义时间戳比较器
	 *
	 */
	private class TimeStampComparator 
			implements Comparator<ImageInfo>, Serializable 
	{

		private static final long serialVersionUID = 1L;

		/**
		 * Returns the timestamp difference narrowed to int, so an older object1 sorts first:
		 * timestamps 1000 and 1500 give -500.
		 */
		@Override
		public int compare(ImageInfo object1, ImageInfo object2) {
			//时间戳小的优先级高，序小
			return (int)(object1.getTimeStamp()-object2.getTimeStamp());
		}
	}
	
	/**
	 * 从本地SD卡读取图片
	 * @param imageInfo 要读取图片信息
	 * @return 若SD卡中存在该图片信息，则返回该图片；若不存在，则返回NULL
	 */
	public Bitmap loadLocalImage(ImageInfo imageInfo){
		FileInputStream fis = null;
		byte[] data = null;
		Bitmap bitmap = null;
		
		try{
			//图片必须拥有URL属性，这样才能找到本地存储中的图片对象
			String imgUrl = imageInfo.getImageUrl();
			
			if(imgUrl == null){
				return null;
			}
			
			// The file name is the text after the last slash: "a/b.png" gives "b.png", and a URL
			// with no slash gives index -1 + 1 = 0, i.e. the whole string.
			String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
			// The file is read only when sdCardMounted reports the card mounted for writing.
			if(sdCardMounted()){
				File imgFile = new File(mCachePath+imgName);
				if(imgFile.exists()){
					fis = new FileInputStream(imgFile);
					
					if(fis != null){
						data = StreamTool.readInputStream(fis);
						
						// decodeByteArray yields null for bytes that are not a decodable image;
						// the cache is then left alone and null is returned.
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						
						if(bitmap != null){
							//更新图片队列
							updateImageQueue(imageInfo, bitmap);
						}
					}
				}
			}
			
		}catch(FileNotFoundException e){
			// Every failure is logged and swallowed, so the caller only ever sees a null bitmap.
			Logger.d("", e);
		}catch(IOException e){
			Logger.d("", e);
		}catch(Exception e){
			Logger.d("", e);
		}
		finally{
			// The stream is closed here on every path, including the early return of null and any
			// caught exception.
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					Logger.d("", e);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * 从应用私有目录listPics读取图片（宽高缩小为一半）
	 * @param imageInfo 要读取图片信息
	 * @return 若该目录中存在该图片信息，则返回该图片；若不存在，则返回NULL
	 */
	public Bitmap loadLocalImage2(ImageInfo imageInfo) {
		FileInputStream fis = null;
		byte[] data = null;
		Bitmap bitmap = null;

		try {
			// 图片必须拥有URL属性，这样才能找到本地存储中的图片对象
			String imgUrl = imageInfo.getImageUrl();

			if (imgUrl == null) {
				return null;
			}

			String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
				// Same name derivation as loadLocalImage, but looked up in the private directory
				// that storeImageToRAM writes, with no storage-state check.
				File imgFile = new File(mContext.getDir("listPics",Context.MODE_PRIVATE).getPath() + "/" + imgName);
				Logger.d("haha"+imgFile.getAbsolutePath());
				if (imgFile.exists()) {
					fis = new FileInputStream(imgFile);

					if (fis != null) {
						data = StreamTool.readInputStream(fis);

						BitmapFactory.Options opt = new BitmapFactory.Options();
						// 对宽高进行缩放
						opt.inSampleSize = 2;
						// 生成图片
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length,opt);

						// The downsampled bitmap, not a full-size one, is what enters the memory
						// cache here.
						if (bitmap != null) {
							// 更新图片队列
							updateImageQueue(imageInfo, bitmap);
						}
					}
				}

		} catch (FileNotFoundException e) {
			Logger.d("", e);
		} catch (IOException e) {
			Logger.d("", e);
		} catch (Exception e) {
			Logger.d("", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.d("", e);
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 从网络上下载图片
	 * @param imageInfo 要下载的图片信息
	 * @return 如果下载成功，则返回该图片Bitmap对象；否则，返回null
	 */
	public Bitmap loadImageWithUrl(ImageInfo imageInfo)
	{
		URL url = null;
		//定义一个输入流对象，用来读取网络数据
		InputStream ins = null;
		
		byte[] bytes = null;
		Bitmap bitmap = null;
		
		try{
			// A null URL skips all network work and the method returns null.
			if(imageInfo.getImageUrl() != null){
				//建立网络连接
				url = new URL(imageInfo.getImageUrl());
				// hasContent() already opens a connection and fetches the resource; only a
				// non-null result leads to the second connection below.
				if(url != null && hasContent(url)){
					// hasContent has already fetched once; this opens a second connection to read
					// the bytes that are decoded.
					URLConnection conn = url.openConnection();
					//连接超时：15秒
					conn.setConnectTimeout(15 * 1000);
					conn.connect();
					ins = conn.getInputStream();
					
					bytes = StreamTool.readInputStream(ins);
					
					//下载图片信息转换成Bitmap图片对象
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					
					// Only a decoded image is cached and then written under mCachePath; the status
					// string from storeImageToSdCard is discarded.
					if(bytes != null && bitmap != null){
						//更新图片队列
						updateImageQueue(imageInfo, bitmap);
						//将图片信息存储到SD卡
						storeImageToSdCard(imageInfo, bitmap);
					}
					
				}
			}
		}catch(MalformedURLException mue){
			Logger.d("", mue);
		}catch(IOException e){
			Logger.d("", e);
		}catch(Exception e){
			Logger.d("", e);
		}
		finally{
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
					Logger.d("", e);
				}
			}
		}
		
		return bitmap;
	}

	/**
	 * 从网络上下载图片
	 * @param imageInfo 要下载的图片信息
	 * @return 如果下载成功，则返回该图片Bitmap对象；否则，返回null
	 */
	public Bitmap loadImageWithUrl3(ImageInfo imageInfo)
	{
		URL url = null;
		//定义一个输入流对象，用来读取网络数据
		InputStream ins = null;
		
		byte[] bytes = null;
		Bitmap bitmap = null;
		
		try{
			if(imageInfo.getImageUrl() != null){
				//建立网络连接
				url = new URL(imageInfo.getImageUrl());
				// Same flow as loadImageWithUrl, except the file goes to the private listPics
				// directory, where loadLocalImage2 looks for it.
				if(url != null && hasContent(url)){
					URLConnection conn = url.openConnection();
					//连接超时：15秒
					conn.setConnectTimeout(15 * 1000);
					conn.connect();
					ins = conn.getInputStream();
					
					bytes = StreamTool.readInputStream(ins);
					
					//下载图片信息转换成Bitmap图片对象
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					
					if(bytes != null && bitmap != null){
						//更新图片队列
						updateImageQueue(imageInfo, bitmap);
						//将图片信息存储到应用私有目录
						storeImageToRAM(imageInfo, bitmap);
					}
					
				}
			}
		}catch(MalformedURLException mue){
			Logger.d("", mue);
		}catch(IOException e){
			Logger.d("", e);
		}catch(Exception e){
			Logger.d("", e);
		}
		finally{
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
					Logger.d("", e);
				}
			}
		}
		
		return bitmap;
	}
	
	
	/**
	 * Downloads and decodes like loadImageWithUrl but touches neither the memory cache nor any
	 * file, so nothing is kept for later calls.
	 */
	public Bitmap loadImageWithUrl2(ImageInfo imageInfo)
	{
		URL url = null;
		//定义一个输入流对象，用来读取网络数据
		InputStream ins = null;
		
		byte[] bytes = null;
		Bitmap bitmap = null;
		
		try{
		
				//建立网络连接
				url = new URL(imageInfo.getImageUrl());
				if(url != null && hasContent(url)){
					URLConnection conn = url.openConnection();
					//连接超时：15秒
					conn.setConnectTimeout(15 * 1000);
					conn.connect();
					ins = conn.getInputStream();
					
					bytes = StreamTool.readInputStream(ins);
					
					//下载图片信息转换成Bitmap图片对象
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					
			
					
				}
			}catch(MalformedURLException mue){
			Logger.d("", mue);
		}catch(IOException e){
			Logger.d("", e);
		}catch(Exception e){
			Logger.d("", e);
		}
		finally{
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
					Logger.d("", e);
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Whether url gives any content; the stream that getContent opens for it is closed again.
	 */
	private static boolean hasContent(URL url) throws IOException
	{
		// A null content object means false; any Closeable result, such as a stream, is closed
		// before returning so the probe holds no open resource.
		Object content = url.getContent();
		if(content instanceof Closeable){
			((Closeable) content).close();
		}
		return content != null;
	}

	/**
	 * 提供图片引用，使用软引用
	 * @param imageInfo
	 * @return
	 */
	public Bitmap getSoftReferenceImage(ImageInfo imageInfo) {
		// A hit refreshes the image's timestamp so it moves away from the eviction end of the
		// queue.
		SoftReference<Bitmap> softBmp = null;
		
		//获取图片软引用的Bitmap对象
		softBmp = mImgCache.get(imageInfo);
		
		if(softBmp != null){
			//获取软引用中的Bitmap
			Bitmap bitmap = softBmp.get();
			
			if(bitmap != null){
				//更新图片队列
				updateImageQueue(imageInfo, bitmap);
				
				return bitmap;
			}
			
			//图片已被回收，从缓存和队列中移除
			mImgCache.remove(imageInfo);
			// The bitmap was cleared by the garbage collector, so both structures drop the key and
			// a later load can insert it afresh.
			mImgQueue.remove(imageInfo);
		}
		
		return null;
	}
	
	/**
	 * 更新图片队列，直接将图片放入缓存队列中，如果该图片已经存在于该队列中，则更新其时间戳；否则做相应的删除；
	 * 如果图片数超过容量，则本操作将预先删除最旧的图片；(队列头部为最不常用的图片)
	 * @param imageInfo 要缓存的图片信息对象
	 * @param bmp 要缓存的Bitmap对象
	 */
	private void updateImageQueue(ImageInfo imageInfo, Bitmap bmp)
	{
		// Eviction runs only for an image not yet cached, so a refresh of a cached image at full
		// capacity drops nothing.
		if(mImgQueue.size() >= mCapacity && !mImgCache.containsKey(imageInfo)){
			//如果已经达到容量，则将队首（时间戳最小）的图片对象取出来（因为时间戳比较器是按
			//时间戳升序排列的），并在图片软引用中将该对象删除
			ImageInfo tmpImgInfo = mImgQueue.poll();
			// Example with capacity 2 holding A(t=1) and B(t=2): caching new C polls A, drops its
			// map entry, then offers C, leaving the size at 2.
			mImgCache.remove(tmpImgInfo);
		}
		
		if(imageInfo != null){
			// Membership is decided by the map key, so ImageInfo's equals and hashCode define what
			// counts as the same image.
			if(!mImgCache.containsKey(imageInfo)){
				//如果图片软引用Map中不存在该图片，则插入该引用
				mImgQueue.offer(imageInfo);
				mImgCache.put(imageInfo, new SoftReference<Bitmap>(bmp));
			}
			else{
				//如果图片队列中已经缓存该图片，则更新时间戳（图片队列像堆的结构）
				for(Iterator<ImageInfo> ite = mImgQueue.iterator(); ite.hasNext(); ){
					ImageInfo tmpImgInfo = ite.next();
					if(tmpImgInfo.equals(imageInfo)){
						// The timestamp is changed only while the entry is out of the queue,
						// because a priority queue does not reorder an element whose key changes
						// in place; the cached soft reference is kept and bmp is not stored.
						mImgQueue.remove(tmpImgInfo);
						imageInfo.setTimeStamp(System.currentTimeMillis());
						mImgQueue.offer(imageInfo);
					}
				}
			}
		}
	}

	/**
	 * @return 获取有效的SD卡空间大小，单位是字节。
	 */

	private long getAvailableSdCardSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block size and count are held in longs before multiplying, so 4096 bytes x 1,000,000
		// blocks = 4,096,000,000 does not overflow int.
		return availableBlocks * blockSize;
	}

	/**
	 * @return 获取有效的RAM空间大小，单位是字节。
	 */

	private long getAvailableRAMSize() {
		// Free space on the internal data partition, checked before storeImageToRAM writes into
		// the app's directory.
		File path = Environment.getDataDirectory(); // 取得RAM文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获得图片占用的内存大小，单位是字节。
	 * 
	 * @param bitmap
	 *            需要得到内存大小的Bitmap对象
	 * @return Bitmap位图的占用内存
	 */
	private int getImageSize(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The size is the byte count of a PNG encoding, used as an estimate of the file that
			// will be written; PNG is lossless, so the quality argument does not change it.
			bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, baos);
			int length = baos.size();
			baos.flush();
			baos.close();
			return length;
		} catch (IOException ex) {
			Logger.d("", ex);
		}
		return 0;
	}

	/**
	 * 检查存储卡的状态。
	 * 
	 * @return 存储卡挂接返回true；否则返回false。
	 */
	public boolean sdCardMounted() {
		String state = Environment.getExternalStorageState();
		// True only when the state string is exactly MEDIA_MOUNTED, meaning readable and writable.
		return state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}
	
	/**
	 * 将指定的图片存储到SD卡中
	 */
	public String storeImageToSdCard(ImageInfo imageInfo, Bitmap bitmap)
	{
		// The outcome is reported as a status string instead of an exception.
		String saveResult="Memory card not found";
		FileOutputStream fos=null;
		if(sdCardMounted()){
			//判断存储卡是否拥有足够的空间来保存该图片
			if(getAvailableSdCardSize() < getImageSize(bitmap)){
				saveResult="Not enough memory";
				return saveResult;
			}
			try{
				File fp = new File(mCachePath);
				//如果目录路径不存在，则创建路径
				if(fp.exists() == false){
					fp.mkdirs();
				}
				
				// Same name derivation as loadLocalImage, so a file written here is found by that
				// method and by getLocalImage.
				String imgName = imageInfo.getImageUrl().substring(imageInfo.getImageUrl().lastIndexOf("/") + 1);
				File cacheFile = new File(fp, imgName);
				//如果图片已存在于本地，则先删除
				if(cacheFile.exists()){
					// An older copy is deleted first so that createNewFile can create the file
					// fresh.
					cacheFile.delete();
				}
				
				if(cacheFile.createNewFile()){
					fos = new FileOutputStream(cacheFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, fos);
				}
				saveResult="Save successfully";

			}catch(FileNotFoundException fne){
				Logger.d("Save img failed", fne);
				saveResult="Save failed";
			}catch(IOException ex){
				Logger.d("Save img failed", ex);
				saveResult="Save failed";
			}
			finally
			{//保存图片后关闭流
				// Flush and close run in finally; a failure there overrides the result with "Save
				// failed".
				if (fos != null) 
				{
	                try 
	                {   
	                    fos.flush();
	                    fos.close();
	                    fos = null;
	                } 
	                catch (IOException ex) {
	                	Logger.d("Save img failed", ex);
	                    saveResult="Save failed";
	                }
	            }

			}
		}
		return saveResult;
	}
	
	
	/**
	 * Mirrors storeImageToSdCard, writing to the private listPics directory and checking internal
	 * free space instead of the card state.
	 */
	public String storeImageToRAM(ImageInfo imageInfo, Bitmap bitmap)
	{
		String saveResult="Memory card not found";
		FileOutputStream fos=null;
			//判断内部存储是否拥有足够的空间来保存该图片
			if(getAvailableRAMSize() < getImageSize(bitmap)){
				saveResult="Not enough memory";
				return saveResult;
			}
			try{
				// getDir creates the directory when missing, so the mkdirs branch below rarely
				// runs.
				File fp = new File(mContext.getDir("listPics",Context.MODE_PRIVATE).getPath());
				//如果目录路径不存在，则创建路径
				if(fp.exists() == false){
					fp.mkdirs();
				}
				
				String imgName = imageInfo.getImageUrl().substring(imageInfo.getImageUrl().lastIndexOf("/") + 1);
				File cacheFile = new File(fp, imgName);
				//如果图片已存在于本地，则先删除
				if(cacheFile.exists()){
					cacheFile.delete();
				}
				
				if(cacheFile.createNewFile()){
					fos = new FileOutputStream(cacheFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, COMPRESS_QUALITY, fos);
				}
				saveResult="Save successfully";

			}catch(FileNotFoundException fne){
				Logger.d("Save img failed", fne);
				saveResult="Save failed";
			}catch(IOException ex){
				Logger.d("Save img failed", ex);
				saveResult="Save failed";
			}
			finally
			{//保存图片后关闭流
				if (fos != null) 
				{
	                try 
	                {   
	                    fos.flush();
	                    fos.close();
	                    fos = null;
	                } 
	                catch (IOException ex) {
	                	Logger.d("Save img failed", ex);
	                    saveResult="Save failed";
	                }
	            }

			}
		return saveResult;
	}
	
	
	/**
	 * 回收整个图片缓存区内的所有的Bitmap对象，一般在退出程序时才调用该函数
	 */
	public void recycleAll(){
		// Recycles every bitmap still reachable through its soft reference, then clears and nulls
		// both structures; any later cache call on this instance would hit a null field.
		Bitmap bitmap = null;
		SoftReference<Bitmap> softBmp = null;
		//遍历图片软引用Map集合，将每一个软引用所引用的Bitmap对象回收
		//（无论是否引用队列引用），并将图片软引用Map、图片队列清空
		for(Map.Entry<ImageInfo, SoftReference<Bitmap>> entry : mImgCache.entrySet()){
			softBmp = entry.getValue();
			if(softBmp != null){
				bitmap = softBmp.get();
				
				if(bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		
		mImgCache.clear();
		mImgQueue.clear();
		mImgCache = null;
		mImgQueue = null;
	}
	
	/**
	 * Returns the external-storage path of an already cached file, or null when the card is not
	 * writable or the file is absent; nothing is decoded or cached.
	 */
	public String getLocalImage(ImageInfo imageInfo){
		String imgUrl = imageInfo.getImageUrl();

		String imgName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		String fileStr=null;
		if(sdCardMounted()){
			File imgFile = new File(mCachePath+imgName);
			if(imgFile.exists()){
				fileStr=mCachePath+imgName;
			}
		}
		return fileStr;
	}
	
}
