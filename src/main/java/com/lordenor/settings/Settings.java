package com.lordenor.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lordenor.provider.Ebnews;

/**
 * Name/value settings kept in the provider's tSettings table. A name is stored once: inserting it
 * again replaces the row (UNIQUE ON CONFLICT REPLACE). Rows are read and deleted by name on the
 * dir URI, since the provider has no settings/<name> path.
 */
public class Settings {

	public static class SettingNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;

		public SettingNotFoundException(String name) {
			super(name);
		}
	}

	private static final String WHERE_NAME = Ebnews.Settings.NAME + "=?";

	/**
	 * The value stored under name, or null when there is none.
	 */
	public static String getString(ContentResolver cr, String name) {
		String value = null;
		Cursor cursor = cr.query(Ebnews.Settings.CONTENT_URI, new String[] { Ebnews.Settings.VALUE },
				WHERE_NAME, new String[] { name }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}

	public static void putString(ContentResolver cr, String name, String value) {
		ContentValues values = new ContentValues();
		values.put(Ebnews.Settings.NAME, name);
		values.put(Ebnews.Settings.VALUE, value);
		cr.insert(Ebnews.Settings.CONTENT_URI, values);
	}

	/**
	 * @throws SettingNotFoundException when nothing is stored under name, or it is not a number
	 */
	public static long getLong(ContentResolver cr, String name) throws SettingNotFoundException {
		String value = getString(cr, name);
		if (value == null) {
			throw new SettingNotFoundException(name);
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new SettingNotFoundException(name);
		}
	}

	public static void putLong(ContentResolver cr, String name, long value) {
		putString(cr, name, String.valueOf(value));
	}

	/**
	 * Removes the name and its value.
	 */
	public static void clear(ContentResolver cr, String name) {
		cr.delete(Ebnews.Settings.CONTENT_URI, WHERE_NAME, new String[] { name });
	}
}
