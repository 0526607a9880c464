/*
 * Runs a paged keyword search screen. A search starts from the keyboard's search action in the
 * header box, and the results fill a list whose rows open an article detail screen. onCreate binds
 * HttpService. loadHttpData asks that service for page mPage of 20 entries and passes mCallback,
 * whose view updates are posted through mUIHandler. mPage and mLastSearch_content carry paging
 * state from a request to its reply: a new query resets the page to 1 and drops the adapter, and
 * each non-empty reply advances the page and records the query. mItems mirrors the loaded rows so
 * that a click position can be mapped back to an entry.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.adapter.MoreListAdapterWrapper;
import com.lordenor.adapter.SearchAdapter;
import com.lordenor.data.IListItem;
import com.lordenor.data.SearchEntry;
import com.lordenor.data.SearchItem;
import com.lordenor.http.ErrorInfo;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.Logger;

import java.util.ArrayList;
import java.util.List;

/***
 * 搜索类
 * 
 */
public class SearchActivity extends BaseListActivity implements
		View.OnClickListener {
	// 头部View
	private RelativeLayout mHeader_rel; // 总View
	private ImageView mHeader_back; // 返回View
	private EditText mHeader_search_content; // 搜索输入框
	private ImageView mHeader_search_delete; // 删除按钮View
	// 内容部分View
	private RelativeLayout mProgressBar_relLayout; // 总View
	private RelativeLayout mIntranetcontent_relLayout; // 加载View
	private ProgressBar mProgressBar; // 加载时圆圈
	private RelativeLayout mSearch_nodata; // 无数据View

	/**
	 * Built lazily by the first non-empty reply, and set to null when the query changes so that
	 * the next reply builds a fresh one.
	 */
	private SearchAdapter mAdapter;
	private HttpService mService;

	/**
	 * Taken from bindService's return value, so it is true as soon as binding was requested,
	 * before onServiceConnected runs.
	 */
	private boolean mIsBound;

	/* 页数 */
	private int mPage = 1;

	public int getPage() {
		return mPage;
	}

	/* 页数 */
	public void setPage(int mPage) {
		this.mPage = mPage;
	}

	/**
	 * Created with the activity, so the runnables that mCallback posts here touch views on the
	 * activity's main thread rather than inside the callback.
	 */
	private final Handler mUIHandler = new Handler();
	/**
	 * An empty value means no results have been shown yet, or the query just changed. Otherwise it
	 * holds the query whose results are listed.
	 */
	private String mLastSearch_content = ""; // 上一次搜索

	public SearchActivity() {
		super(R.layout.activity_search);
	}

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("SearchActivity::onCreate()");

		// Views must be looked up before anything else, because loadHttpData and the callback use
		// them without null checks.
		initialize();

		// 服务连接
		Intent intent = new Intent(getApplicationContext(), HttpService.class);
		// mService stays null until onServiceConnected runs, so a search attempted before then
		// only logs a warning.
		mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化控件
	 */
	private void initialize() {
		// 头部
		mHeader_rel = (RelativeLayout) findViewById(R.id.header_rel);
		mHeader_back = (ImageView) mHeader_rel
				.findViewById(R.id.header_img_back);
		mHeader_back.setOnClickListener(this);
		mHeader_search_content = (EditText) mHeader_rel
				.findViewById(R.id.header_search_content);
		mHeader_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This relies on mHeader_search_delete, which is assigned later in initialize, and
				// on the text not changing before that assignment.
				if (!mHeader_search_content.getText().toString().equals("")) {
					mHeader_search_delete.setVisibility(View.VISIBLE);
				} else {
					mHeader_search_delete.setVisibility(View.GONE);
				}
			}
		});
		// 搜索按钮点确定执行代码
		mHeader_search_content
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A search starts, and the event is consumed, only for the search action
						// with non-empty text. Other actions return false and get default
						// handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (!mHeader_search_content.getText().toString()
									.equals("")) {
								// 隐藏软键盘
								InputMethodManager imm = (InputMethodManager) v.getContext()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(v
											.getApplicationWindowToken(), 0);
								}
								loadHttpData();
								return true;
							}
						}
						return false;
					}
				});
		mHeader_search_delete = (ImageView) mHeader_rel
				.findViewById(R.id.header_search_close);
		mHeader_search_delete.setOnClickListener(this);
		// 内容
		// 中转层
		mProgressBar_relLayout = (RelativeLayout) findViewById(R.id.progressBar);
		mIntranetcontent_relLayout = (RelativeLayout) findViewById(R.id.intranet_content);
		// Both the loading layer and the spinner stay hidden until the first request.
		mIntranetcontent_relLayout.setVisibility(View.GONE);

		mProgressBar = (ProgressBar) mProgressBar_relLayout
				.findViewById(R.id.mProgressBar);
		mProgressBar.setVisibility(View.GONE);
		mSearch_nodata = (RelativeLayout) findViewById(R.id.search_nodata);
	}

	/**
	 * 加载数据
	 */
	public void loadHttpData() {
		if (mService == null) {
			Logger.w("HttpService is null");
		} else if (isNetConnected()) {
			// If the list already has a "more" footer, it is switched to loading once, and the
			// check avoids restarting it while a load is in progress.
			if (mAdapter != null && mAdapter.getMoreView() != null) {
				if (mAdapter.getFootMoreViewFlag() != MoreListAdapterWrapper.VIEW_FLAG_LOADING) {
					mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					mAdapter.onLoadingToLoadData();
				}
			}
			// Example: searching "a" loads page 1, and the reply sets mPage to 2 and
			// mLastSearch_content to "a". Searching "a" again asks for page 2. Typing "b" and
			// searching resets mPage to 1, clears the last query and drops the adapter, so the
			// reply replaces the list.
			if (mLastSearch_content.equals("")) {
				mPage = 1;
			} else {
				if (!mHeader_search_content.getText().toString()
						.equals(mLastSearch_content)) {
					mPage = 1;
					mLastSearch_content = "";
					mAdapter = null;
				}
			}

			// The page size is fixed at 20, and the current time is sent with each request.
			mService.loadSearchData(mHeader_search_content.getText()
					.toString(), String.valueOf(mPage), String
					.valueOf(20), System.currentTimeMillis(),
					mCallback);
			// Page 1 hides the list behind a full-screen loading view. Later pages keep the list
			// visible, and their progress shows only in the footer.
			if (mPage == 1) {
				getListView().setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
			}else{
				getListView().setVisibility(View.VISIBLE);
				mIntranetcontent_relLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
			}
			mSearch_nodata.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
			if (mAdapter != null) {
				// Offline on page 1 keeps appending enabled and marks the footer failed if it
				// exists. On later pages only an existing footer is marked failed.
				if (mPage == 1) {
					if (mAdapter.getMoreView() == null) {
						mAdapter.setKeepOnAppending(true);
					} else {
						mAdapter.setKeepOnAppending(true);
						mAdapter.onFailToLoadData();
					}
				} else {
					if (mAdapter.getMoreView() != null) {
						mAdapter.onFailToLoadData();
					}
				}
			}
			mSearch_nodata.setVisibility(View.GONE);
			showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
		}
	}

	// 服务连接
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			mIsBound = true;
			mService = ((HttpService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			mService = null;
		}
	};

	/**
	 * Holds every row shown for the current query, in list order. It is changed only inside
	 * runnables posted to mUIHandler.
	 */
	List<IListItem> mItems = new ArrayList<IListItem>();
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object data) {
			Logger.d("HttpServiceCallback::onHttpReqCompleted()");
			// Error code 100 produces the full no-data view. Any other error hides the loading
			// views and adjusts the footer.
			if (data instanceof ErrorInfo) {// 错误或者是加载完毕
				ErrorInfo error = (ErrorInfo) data;
				if (error.getErrorCode() == 100) {
					mUIHandler.post(new Runnable() {
						public void run() {
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.GONE);
							mSearch_nodata.setVisibility(View.VISIBLE);
							getListView().setVisibility(View.GONE);
						}
					});
				} else {
					mUIHandler.post(new Runnable() {
						public void run() {
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							mProgressBar.setVisibility(View.GONE);
							if (mAdapter != null) {
								if (mPage == 1) {
									mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_NONE);
								} else {
									mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_ERROR);
								}
							}
						}
					});
				}
			} else if (data instanceof List<?>) { // 数据
				// Entries are wrapped as SearchItem before posting, and only the finished list
				// crosses to the UI runnable.
				List<SearchEntry> entrys = (ArrayList<SearchEntry>) data;
				// 如果有数据
				if (entrys != null && entrys.size() > 0) {
					final List<IListItem> items = new ArrayList<IListItem>();
					for (SearchEntry entry : entrys) {
						SearchItem item = new SearchItem();
						item.setContext(SearchActivity.this);
						item.setEntry(entry);
						items.add(item);
					}
					mUIHandler.post(new Runnable() {
						public void run() {
							// mPage still names the page this reply holds; it moves on below.
							boolean firstPage = mPage == 1;
							mProgressBar.setVisibility(View.GONE);
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							mSearch_nodata.setVisibility(View.GONE);
							// The first reply for a query clears mItems, which pairs with the
							// replace flag set below. A reply for an unchanged query only advances
							// the page.
							if (mLastSearch_content.equals("")) {
								mPage++;
								mItems.clear();
							} else {
								// 判断上次搜索与现在输入是否一致
								if (mHeader_search_content.getText().toString()
										.equals(mLastSearch_content)) {
									// 一致
									mPage++;
								}
							}
							// The adapter wraps a BaseEbnewsListAdapter with the more_item footer
							// layout and becomes the list's adapter when first created.
							if (mAdapter == null) {
								mAdapter = new SearchAdapter(new BaseEbnewsListAdapter(
										SearchActivity.this, getImageLoader()),R.layout.more_item);
								setListAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
							// firstPage is read before mPage is incremented, so page 1 replaces
							// the rows and later pages append.
							if (firstPage) {
								mAdapter.setFlag(SearchAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
							} else {
								mAdapter.setFlag(SearchAdapter.FLAG_LOAD_DATA_FOR_APPEND);
							}
							getListView().setVisibility(View.VISIBLE);
							for (int i = 0; i < items.size(); i++) {
								mItems.add(items.get(i));
							}

							mAdapter.loadItems(items);
							// Recording the query lets the next loadHttpData with the same text
							// continue from mPage instead of restarting.
							mLastSearch_content = mHeader_search_content
									.getText().toString();
						}
					});
				} else {// 无数据
					mUIHandler.post(new Runnable() {
						public void run() {
							// An empty reply with no adapter means the query found nothing. With
							// an adapter it means the end of the results, so the footer switches
							// to show-all.
							if (mAdapter == null) {
								mIntranetcontent_relLayout.setVisibility(View.GONE);
								mProgressBar.setVisibility(View.GONE);
								mSearch_nodata.setVisibility(View.VISIBLE);
								getListView().setVisibility(View.GONE);
							} else {
								mIntranetcontent_relLayout.setVisibility(View.GONE);
								mProgressBar.setVisibility(View.GONE);
								mSearch_nodata.setVisibility(View.GONE);
								mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
								mAdapter.onShowAllData();
							}
						}
					});
				}

			}
		}
	};

	/**
	 * 点击listView事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past mItems.size() are ignored, so only loaded rows open a detail
		// screen.
		if (mItems.size() > 0 && position < mItems.size()) {
			SearchItem searchItem = (SearchItem) mItems.get(position);
			SearchEntry searchEntry = searchItem.getEntry();
			// 文章详情页
			Intent intent = new Intent(this, ArticleDetailActivity.class);
			// The entry id is sent as a string, together with a fixed title and a sort_id of "0".
			intent.putExtra("id", String.valueOf(searchEntry.getId()));
			intent.putExtra("title", "头条");
			intent.putExtra("sort_id", "0");
			startActivity(intent);
		}
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		Logger.d("SearchActivity::onDestory()");
		// Unbinds whenever bindService succeeded: the binding stays until then, even before the
		// service connects or after the connection is lost.
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	@Override
	protected void init() {
		mIsTop = false;
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_img_back:// 返回
			finish();
			break;
		case R.id.header_search_close:// 关闭
			// This only empties the box, and the text watcher then hides this button. Paging state
			// stays as it is until the next search compares the text with mLastSearch_content.
			mHeader_search_content.setText("");
			break;
		}
	}

	@Override
	protected void onStop() {
		Logger.d("SearchActivity::onStop()");
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("SearchActivity::onStart()");
	}
}
