/*
 * Exposes one shared list of soft references to activities through a single final instance. Every
 * caller of getActivityList gets the same list object.
 */
package com.lordenor.util;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SingletonTopUtil {

	private static final SingletonTopUtil singleton = new SingletonTopUtil();
	private ArrayList<SoftReference<Activity>> activityList = new ArrayList<SoftReference<Activity>>();

	public ArrayList<SoftReference<Activity>> getActivityList() {
		return activityList;
	}

	private SingletonTopUtil() {

	}

	public static SingletonTopUtil getInstance() {
		return singleton;
	}
}
