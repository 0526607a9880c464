/*
 * Holds one page from the server as a list of job rows and a string flag, each stored and returned
 * as given with no checks. JobEntry keeps its fields public as well as behind accessors. Because
 * it is an inner class, each row is tied to an enclosing bean.
 */
package com.lordenor.data;

import java.util.List;

/**
 * A page of the recruitment list: its jobs and the flag that asks for the next page.
 */
public class RecruitmentListBean {

	/**
	 * Null until setArticleList is called; the getter hands back the stored list itself.
	 */
	private List<JobEntry> mArticleList;

	private String mFlag;

	public List<JobEntry> getArticleList() {
		return mArticleList;
	}

	public void setArticleList(List<JobEntry> articleList) {
		this.mArticleList = articleList;
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String flag) {
		this.mFlag = flag;
	}

	/**
	 * Inner, not static: bean.new JobEntry().
	 */
	public class JobEntry extends Entry {
		public int id;
		public String name;
		public String salary;
		public String company;
		public String city;
		/**
		 * Kept as an int and not interpreted here.
		 */
		public int appliable;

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
		public String getSalary() {
			return salary;
		}
		public void setSalary(String salary) {
			this.salary = salary;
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
		public int getAppliable() {
			return appliable;
		}
		public void setAppliable(int appliable) {
			this.appliable = appliable;
		}
	}
}
