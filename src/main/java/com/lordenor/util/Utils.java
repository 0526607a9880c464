/*
 * Caches article HTML as UTF-8 files named by article id with a .htm suffix. The directory is on
 * external storage when it is mounted and in the app's internal cache otherwise. Before each write
 * the directory is pruned: files untouched for 30 days are deleted. When the directory grows past
 * its size cap, or free external space is short, about 40% of the least recently modified files
 * are removed, and the given article's provider row is deleted too. Reads refresh a file's
 * modification time, so recently read articles survive eviction longest. A separate helper scales
 * font sizes by screen height.
 */
package com.lordenor.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lordenor.provider.Ebnews;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Utils {
	
	private static final String CHARSET = "UTF-8";
    private static String ARTICLE_CONTENT_CACHE_DIR_ON_SD = "ebrun/cache/articleContents";//SD卡缓存的目录
	private static String ARTICLE_CONTENT_CACHE_DIR_ON_INTERNAL_STOREAGE = "articleContents";
	
	private static String ARTICLE_CONTENT_FILE_EXT_NAME = ".htm";
	private static final long CACHE_SIZE_ON_SD = 100*1024*1024; // 100MB starting clean up on sd
	private static final long CACHE_SIZE_ON_INTERNAL_STOREAGE = 10*1024*1024; //10MB starting clean up on internal storage
	private static final long FREE_SD_SPACE_NEEDED_TO_CACHE = 20*1024*1024; // 至少20M可用
	/**
	 * The L suffix keeps the product in long; 30 days is 2,592,000,000 ms, beyond the int maximum
	 * of 2,147,483,647.
	 */
	static final private long VALID_TIME = 30L * 24 * 60 * 60 * 1000; //缓存有效时间 30天
	private final static int MB=1024*1024;
	
	/**
	 * 获取html内容
	 */
	public static String getContent(Context context,String article_id) 
	{
		// Uses the same directory choice as putContent, so a read only finds files written while
		// storage was in the same mounted state.
		String cacheDir = Utils.getCacheDir(context);
		if(TextUtils.isEmpty(cacheDir)) {
			return null;
		}
		File file = new File(cacheDir, article_id+ARTICLE_CONTENT_FILE_EXT_NAME);
		// A missing or unreadable file yields null, which callers can tell apart from an empty
		// string.
		if(!file.exists() || !file.canRead()) {
			return null;
		}
		//如果能读，就读取全部的内容
		StringBuffer content = new StringBuffer();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
			int length = 0;
			char[] data = new char[1024];
			while((length = br.read(data,0,1024)) != -1){
				content.append(data, 0, length);
			    String targetFile = cacheDir+File.separator+article_id+ARTICLE_CONTENT_FILE_EXT_NAME;
			    // Touching the file marks it as recently used, so the oldest-first eviction in
			    // removeCache and the 30-day expiry pass it over.
			    updateFileTime(targetFile);
			}
		} catch (FileNotFoundException e) {
			Logger.d("",e);
		} catch (IOException e) {
			Logger.d("",e);
		} finally{
			if(br != null)
				try {
					br.close();
				} catch (IOException e) {
					Logger.d("",e);
				}
		}
		// If reading fails partway, the text read so far is returned, possibly empty.
		return content.toString();
	}
	
	/**
	 * Returns the absolute path of the written file. It returns an empty string when there is no
	 * cache directory, when free external space is below 20MB, or when the write fails. isAppend
	 * adds to an existing file instead of replacing it.
	 */
	public static String putContent(Context context, String article_id, String article_content, boolean isAppend) {
		String absPath = "";
		String cacheDir = Utils.getCacheDir(context);
		if(TextUtils.isEmpty(cacheDir)) {
			return absPath;
		}
		//先清除过期的缓存
		Utils.removeExpiredCache(context,cacheDir);
		Utils.removeCache(context ,cacheDir, article_id);
		if("mounted".equals(Environment.getExternalStorageState())&& FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			Logger.w("Low free space onsd, do not cache");
			return absPath;
		}
		BufferedWriter out = null;
		try {
			File file = new File(cacheDir, article_id+ARTICLE_CONTENT_FILE_EXT_NAME);
			absPath = file.getAbsolutePath();
			if(isAppend) {
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),CHARSET));
				out.append(article_content);
			}else {
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),CHARSET));
				out.write(article_content);
			}
			out.flush();
		} catch (FileNotFoundException e) {
			Logger.d("",e);
			absPath = "";
		} catch (IOException e) {
			Logger.d("",e);
			absPath = "";
		} finally{
			if(out != null)
				try {
					out.close();
				} catch (IOException e) {
					Logger.d("",e);
				}
		}
		return absPath;
	}
	
	/**
	 * Returns null only when the directory is still missing after trying to create it.
	 */
	public static String getCacheDir(Context context) {
		String cacheDir = null;
		if("mounted".equals(Environment.getExternalStorageState()))
			cacheDir = Environment.getExternalStorageDirectory().getPath()+ File.separator+ARTICLE_CONTENT_CACHE_DIR_ON_SD;
		else
			cacheDir = context.getCacheDir().getPath()+ File.separator+ARTICLE_CONTENT_CACHE_DIR_ON_INTERNAL_STOREAGE;
		File cacheFile = new File(cacheDir);
		if(!cacheFile.exists())
		  cacheFile.mkdirs();
		 if(!cacheFile.exists())
			  return null;
		return cacheDir;
     }

     public static long freeSpaceOnSd() {
		 StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		 long avaliableBlocks = stat.getAvailableBlocks();
		 long blockSize = stat.getBlockSize();
		 // Both factors are already long before multiplying, so large cards do not overflow:
		 // 5,000,000 blocks of 4096 bytes give 20,480,000,000 bytes.
		 long avaliableSdSize = avaliableBlocks*blockSize;
		 return avaliableSdSize ;
		 
	 } 
     
	
	/**
	 * description：删除过期的缓存
	 * @param context
	 */
	public static void removeExpiredCache(Context context,String dirPath) {
		//遍历目录中的每个文件，删除有效期超过30天的文件
		final File dir = new File(dirPath);
		final File[] files = dir.listFiles();
		if(files == null || files.length == 0) {
			return;
		}

		for(File file:files) {
			// lastModified() returns 0 for a file it cannot read, which makes that file count as
			// expired too.
			if(System.currentTimeMillis() - file.lastModified() > VALID_TIME)
				file.delete();//有效期过期，删除
		}
	}
	
	/**
	 * Evicts only when over the cap. The queued provider delete for article_id is applied only
	 * inside the eviction loops.
	 */
	public static void removeCache(Context context,String dirPath,String article_id) {
		//遍历目录中的文件，看文件大小是否超过了最大的空间，如果超过了，就按照最后修改时间进行排序，删除最不常用的缓存 
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(Ebnews.DetailArticles.CONTENT_URI).withSelection("_id=?",new String[]{article_id}).build());
		final File dir = new File(dirPath);
		final File[] files = dir.listFiles();
		if(files == null || files.length == 0) {
			return;
		}
		//计算目录中所有文件的大小
		long dirSize = 0;
		for(File file:files) {
			// Sums only the top-level entries of the directory.
			dirSize += file.length();
		}
		if("mounted".equals(Environment.getExternalStorageState())) {
			if(dirSize > CACHE_SIZE_ON_SD || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {//如果文件目录的大小超过限制大小了，则删除约40%的文件
				// This is about 40% rounded down, plus one: 10 files give 5 and 1 file gives 1, so
				// at least one file is removed.
				int removeFactor = (int)(0.4 * files.length + 1);
				// Ascending order puts the oldest files first, and those are the ones deleted.
				Arrays.sort(files,new FileLastModifSort());//文件按着最后时间进行排序

				for(int i=0;i<removeFactor;i++) {
					files[i].delete();//删除缓存文件
					if(ops != null) {
						ContentResolver resolver = context.getContentResolver();
						try {
							resolver.applyBatch("com.lordenor.provider.Ebnews", ops);
						} catch (RemoteException e) {
							Logger.d("", e);
						} catch (OperationApplicationException e) {
							Logger.d("", e);
						}
					}
				}
			}
		} else if(dirSize > CACHE_SIZE_ON_INTERNAL_STOREAGE) {//如果文件目录的大小超过限制大小了，则删除约40%的文件
			// Same rule as the external branch, but with the 10MB internal cap and no free-space
			// test.
			int removeFactor = (int)(0.4 * files.length + 1);
			Arrays.sort(files,new FileLastModifSort());//文件按着最后时间进行排序

			for(int i=0;i<removeFactor;i++) {
				files[i].delete();//删除缓存文件
				if(ops != null) {
					ContentResolver resolver = context.getContentResolver();
					try {
						resolver.applyBatch("com.lordenor.provider.Ebnews", ops);
					} catch (RemoteException e) {
						Logger.d("", e);
					} catch (OperationApplicationException e) {
						Logger.d("", e);
					}
				}
			}
		}
	}
	
	public static void updateFileTime(String targetFile) {
		File file = new File(targetFile);
        file.setLastModified(System.currentTimeMillis());
	}	
	
	public static class FileLastModifSort implements Comparator<File>
	{
		/**
		 * Compares explicitly rather than subtracting, since a long difference cast to int could
		 * flip sign.
		 */
		public int compare(File f1, File f2) {
			return f1.lastModified() > f2.lastModified() ? 1 
					: (f1.lastModified() == f2.lastModified() ? 0 : -1);
		}
	}

	/**
	 * The size argument is ignored on screens under 1000 pixels tall. Heights over 1300 scale by
	 * height/1600 and the rest by height/1270, truncated: size 14 at 1920 gives 16, and at 1280
	 * gives 14.
	 */
	public static int getFontSize(Context context,int size){
		DisplayMetrics dm = new DisplayMetrics();
		// "window" is the value of Context.WINDOW_SERVICE.
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
		windowManager.getDefaultDisplay().getMetrics(dm);
		int dis = dm.heightPixels;
		if(dis<1000){
			size = 11; 
		}else if(dis>1300){
			size = (int) ((float) size*dis/1600f);
		}else{
			size = (int) ((float) size*dis/1270f);
		}
		return size;
	}
	
}
