package com.lordenor.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Read marks are empty files named "<sortId>_<articleId>" in this folder of external storage,
	 * beside the picture cache.
	 */
	private static final String READED_PATH = "/ebrun_lordenor/cache/readed/";

	/**
	 * Whether external storage is mounted and writable.
	 */
	public static boolean sdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Whether the article detail screen has marked this article read.
	 */
	public static boolean isReaded(String sortId, String articleId) {
		return getReadedFile(sortId, articleId).exists();
	}

	/**
	 * Marks the article read; called by the article detail screen.
	 */
	public static void setReaded(String sortId, String articleId) {
		File file = getReadedFile(sortId, articleId);
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			Logger.d("", e);
		}
	}

	private static File getReadedFile(String sortId, String articleId) {
		return new File(Environment.getExternalStorageDirectory().getPath() + READED_PATH
				+ sortId + "_" + articleId);
	}
}
