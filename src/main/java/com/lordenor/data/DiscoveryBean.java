/*
 * Holds the three lists of the discovery page, each typed to its own inner class and each null
 * until its setter runs. Unlike most entry classes in this package, the three classes here do not
 * extend Entry. They are therefore not Serializable through it and cannot be placed in an Entry
 * list.
 */
package com.lordenor.data;

import java.util.ArrayList;

/**
 * The discovery page: the data articles, the activities and the jobs that it shows.
 */
public class DiscoveryBean {

	private ArrayList<DataArticleEntry> mDataList;

	private ArrayList<ActivityArticleEntry> mActivityList;

	private ArrayList<JobArticleEntry> mJobList;

	public ArrayList<DataArticleEntry> getDataList() {
		return mDataList;
	}

	public void setDataList(ArrayList<DataArticleEntry> dataList) {
		this.mDataList = dataList;
	}

	public ArrayList<ActivityArticleEntry> getActivityList() {
		return mActivityList;
	}

	public void setActivityList(ArrayList<ActivityArticleEntry> activityList) {
		this.mActivityList = activityList;
	}

	public ArrayList<JobArticleEntry> getJobList() {
		return mJobList;
	}

	public void setJobList(ArrayList<JobArticleEntry> jobList) {
		this.mJobList = jobList;
	}

	/**
	 * These entry classes are inner, not static: bean.new DataArticleEntry().
	 */
	public class DataArticleEntry {
		/**
		 * The id is an int that defaults to 0; sort_id stays a String as given.
		 */
		public int id;
		public String title;
		public String sort_id;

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
		public String getSort_id() {
			return sort_id;
		}
		public void setSort_id(String sort_id) {
			this.sort_id = sort_id;
		}
	}

	/**
	 * Has the same fields as DataArticleEntry plus an icon string.
	 */
	public class ActivityArticleEntry {
		public int id;
		public String title;
		public String sort_id;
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
		public String getSort_id() {
			return sort_id;
		}
		public void setSort_id(String sort_id) {
			this.sort_id = sort_id;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
	}

	/**
	 * Uses name where the other two classes use title, adds company, city and icon, and has no
	 * sort_id.
	 */
	public class JobArticleEntry {
		public int id;
		public String name;
		public String company;
		public String city;
		public String icon;

		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCompany() {
			return company;
		}
		public void setCompany(String company) {
			this.company = company;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
