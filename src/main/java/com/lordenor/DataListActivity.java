package com.lordenor;

// Skeleton so that DataListAdapter compiles; issue 8 writes it.
public class DataListActivity extends BaseActivity {
	public String getFlag() { return "0"; }
	public void setFlag(String flag) { }
	public String getTempFlag() { return "0"; }
	public void setmTimes(int times) { }
	public void loadHttpData() { }
}
