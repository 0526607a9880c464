/*
 * Lists data articles in two steps. loadData first queries the cached rows through QueryHandler,
 * and onQueryComplete shows them, records whether a cache exists and then asks loadHttpData for
 * the first page. Responses reach mCallback, where a first page replaces both the stored rows and
 * the adapter's rows while later pages are appended. The flag in each response becomes mFlag for
 * the next request. mIsLoadArticle allows one request at a time and is cleared on the UI thread
 * once a response is handled.
 */
package com.lordenor;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.adapter.DataListAdapter;
import com.lordenor.adapter.MoreListAdapterWrapper;
import com.lordenor.data.DataListBean;
import com.lordenor.data.DataListItem;
import com.lordenor.data.IListItem;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.Logger;
import com.lordenor.widget.PullToRefreshLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the data list: cached rows from the Ebnews provider first, then pages loaded through
 * HttpService (command 11900). Pull-to-refresh and the offline retry both restart from the first
 * page.
 */
public class DataListActivity extends BaseListActivity implements View.OnClickListener {

	// 数据Cursor查询固定属性参数
	private static final String[] DATA_ARTICLE_ENTRY_PROJECTION = new String[] { "articleId", "title", "icon",
			"commentCount", "pubtime", "channelId", "flag" };

	/**
	 * Stays hidden until cached or loaded rows exist; pull-to-refresh restarts from the first
	 * page.
	 */
	private PullToRefreshLinearLayout mRefreshContainer;
	private LinearLayout mHeader_linearLayout;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title;
	private RelativeLayout mOffline_content, mIntranetcontent_relLayout;
	private RelativeLayout mProgressBar_relLayout;
	private ProgressBar mProgressBar;// 系统加载进度条
	private DataListAdapter mAdapter;
	/**
	 * True from sending a request until mCallback handles its response; loadHttpData returns at
	 * once while it is set.
	 */
	private boolean mIsLoadArticle;
	private boolean mIsBound;
	private HttpService mService;
	/**
	 * Mirrors the rows handed to the adapter, so onItemClick can map a position back to its entry.
	 */
	List<IListItem> mItems = new ArrayList<IListItem>();

	/**
	 * Set by the adapter like the recruitment list's; the data list has no fixed files to step
	 * through, so every request goes to the configured server.
	 */
	private int mTimes = 0;
	/**
	 * Set by onQueryComplete. When true, failures are shown in the footer; when false, the offline
	 * view replaces the list.
	 */
	private boolean mHasCache = false;
	/**
	 * "0" marks a refresh of the first page. Any other value is the flag returned by the last
	 * response and is passed back to get the next page. With "-1" no request is sent.
	 */
	private String mFlag = "0";
	/**
	 * Holds the flag of the last cached row, exposed through getTempFlag; requests use mFlag
	 * instead.
	 */
	private String mTempFlag = "0";

	private final Handler mUIHandler = new Handler();
	private QueryHandler mQueryHandler;
	/**
	 * Increased before each cache query. onQueryComplete ignores any result whose token no longer
	 * matches, such as one from a cancelled query.
	 */
	private int mCurQueryToken = 0;

	public void setmTimes(int mTimes) {
		this.mTimes = mTimes;
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String flag) {
		this.mFlag = flag;
	}

	public String getTempFlag() {
		return mTempFlag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past mItems are the footer.
		if (position < mItems.size()) {
			// Every item put into mItems is a DataListItem, so this cast holds for all list rows.
			DataListItem item = (DataListItem) mItems.get(position);
			DataListBean.ArticleEntry articleEntry = (DataListBean.ArticleEntry) item.getEntry();

			Intent intent = new Intent(this, ArticleDetailActivity.class);
			// The article and channel ids go to the detail screen as strings, matching the extras
			// it reads.
			intent.putExtra("id", String.valueOf(articleEntry.getId()));
			intent.putExtra("title", "电商数据");
			intent.putExtra("sort_id", String.valueOf(articleEntry.getChannelId()));
			startActivity(intent);
		}
	}

	/**
	 * Passes the layout to BaseListActivity.
	 */
	public DataListActivity() {
		super(R.layout.activity_datalist);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("DataListActivity::onCreate()");
		super.onCreate(savedInstanceState);

		initialize();

		// Created before bindService, because onServiceConnected calls loadData, which uses this
		// handler.
		mQueryHandler = new QueryHandler(this);

		mAdapter = new DataListAdapter(new BaseEbnewsListAdapter(this, getImageLoader()), R.layout.more_item);
		setListAdapter(mAdapter);

		// The first load happens in onServiceConnected once mService is set.
		bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		mRefreshContainer = (PullToRefreshLinearLayout) this.findViewById(R.id.listContainer);
		mRefreshContainer.setVisibility(View.GONE);
		mRefreshContainer.setOnRefreshListener(new PullToRefreshLinearLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLinearLayout linearLayout) {
				// 下拉刷新从第一页开始
				DataListActivity.this.setFlag("0");
				// Resetting the flag to "0" sends the refresh through the cache query, then to the
				// first page.
				DataListActivity.this.setmTimes(0);

				loadData();
			}

		});
	}

	/**
	 * With flag "0" the cache is read first, and onQueryComplete then starts the network load.
	 * Otherwise the next page is requested directly.
	 */
	private void loadData() {
		if ("0".equals(mFlag)) {
			// The older query is cancelled and the token advanced, so a late result from it cannot
			// match and is discarded.
			mQueryHandler.cancelOperation(mCurQueryToken);
			++mCurQueryToken;
			mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.DataArticles.CONTENT_URI, DATA_ARTICLE_ENTRY_PROJECTION, null, null,
					"_id asc");
		} else {
			loadHttpData();
		}
	}

	/**
	 * Returns without loading until the service is connected. Only one request runs at a time.
	 */
	public void loadHttpData() {
		// Without the service nothing is sent; onServiceConnected calls loadData later.
		if (null == mService) {
			Logger.w("HttpService is null");
			return;
		}
		if (mIsLoadArticle)
			return;
		if (isNetConnected()) {
			// A flag of "-1" means there are no more pages: the footer shows that everything is
			// loaded and no request is sent.
			if (mFlag.equals("-1")) {
				if (null != mAdapter) {
					mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
				}
			} else {
				// The footer switches to loading only if it is not already loading, so the
				// adapter's loading callback runs once per request.
				if (null != mAdapter && mAdapter.getMoreView() != null && mAdapter.getFootMoreViewFlag() != MoreListAdapterWrapper.VIEW_FLAG_LOADING) {
					mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					mAdapter.onLoadingToLoadData();
				}
				// Asks for 20 rows after mFlag; the reply goes to mCallback.
				mService.loadDataListData(mFlag, 20, System.currentTimeMillis(), "", mCallback);
				mIsLoadArticle = true;
				if (mHasCache) {
					mProgressBar.setVisibility(View.GONE);
					mIntranetcontent_relLayout.setVisibility(View.GONE);
					mRefreshContainer.setVisibility(View.VISIBLE);
					// With a cache on screen, a first-page load also shows the refresh indicator
					// over the list.
					if ("0".equals(mFlag)) {
						mRefreshContainer.refreshForActivity();
					}
				}
			}
		} else {
			// Offline: any running pull-to-refresh is stopped before the failure is shown.
			if (mRefreshContainer.isRefreshing) {
				mRefreshContainer.finishRefresh();
			}
			// With nothing cached the offline view is the only content; with a cache only the
			// footer reports the failure.
			if (!mHasCache) {
				mProgressBar.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.GONE);
				mOffline_content.setVisibility(View.VISIBLE);
			} else {
				// With a cache, the list stays and the footer offers another try.
				mAdapter.setKeepOnAppending(true);
				if (mAdapter.getMoreView() != null) {
					mAdapter.onFailToLoadData();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		Logger.d("DataListActivity::onStart()");
		super.onStart();

		// Redraws the rows each time the screen becomes visible again.
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d("DataListActivity::onDestory()");

		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	private void initialize() {
		mHeader_linearLayout = (LinearLayout) findViewById(R.id.data_header);
		mHeader_img_back = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);
		mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("数据");
		mOffline_content = (RelativeLayout) findViewById(R.id.offline_content);
		mOffline_content.setOnClickListener(this);
		mProgressBar_relLayout = (RelativeLayout) findViewById(R.id.progressBar);
		mProgressBar_relLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		mIntranetcontent_relLayout = (RelativeLayout) findViewById(R.id.intranet_content);
		mIntranetcontent_relLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		mIntranetcontent_relLayout.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) mProgressBar_relLayout.findViewById(R.id.mProgressBar);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		mIsTop = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offline_content:
			// The offline retry skips the cache query and asks for the first page directly, with
			// the progress view shown.
			if (isNetConnected()) {
				mOffline_content.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				setFlag("0");
				setmTimes(0);
				loadHttpData();
			} else {
				showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
			}
			break;
		case R.id.header_img_back:
			finish();
			break;
		default:
			break;
		}
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			mIsBound = true;
			mService = ((HttpService.ServiceBinder) service).getService();
			// Every new connection starts again from loadData, using whatever mFlag holds at that
			// moment.
			loadData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			mIsBound = false;
			mService = null;
		}

	};

	/**
	 * UI work is posted to mUIHandler; the provider batch runs on the thread that delivers the
	 * callback, before the UI is updated.
	 */
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object object) {
			Logger.d("HttpServiceCallback::onHttpReqCompleted()");
			// Failure: a first page hides the footer, a later page marks the footer as failed, and
			// without a cache the offline view appears.
			if (object instanceof ErrorInfo) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mRefreshContainer.isRefreshing) {
							mRefreshContainer.finishRefresh();
						}
						if (!mHasCache) {
							mProgressBar.setVisibility(View.GONE);
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							mOffline_content.setVisibility(View.VISIBLE);
						}
						if (null != mAdapter) {
							if ("0".equals(mFlag)) {
								mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_NONE);
							} else if (mAdapter.getMoreView() != null) {
								mAdapter.onFailToLoadData();
							}
						}
						mIsLoadArticle = false;
					}
				});
			} else if (object instanceof DataListBean) {
				final DataListBean bean = (DataListBean) object;
				final List<DataListBean.ArticleEntry> articleList = bean.getArticleList();
				// Stays null for later pages, which are shown but not stored.
				ArrayList<ContentProviderOperation> operations = null;
				final List<IListItem> items = new ArrayList<IListItem>();

				// 刷新时先删除后增加
				if ("0".equals(mFlag)) {
					// A first page deletes every cached row, then the inserts below add the new
					// ones, all in one batch.
					operations = new ArrayList<ContentProviderOperation>();
					operations.add(ContentProviderOperation.newDelete(Ebnews.DataArticles.CONTENT_URI).build());
				}
				if (articleList != null) {
					for (DataListBean.ArticleEntry articleEntry : articleList) {
						DataListItem listItem = new DataListItem();
						listItem.setContext(DataListActivity.this);
						listItem.setEntry(articleEntry);
						items.add(listItem);

						if ("0".equals(mFlag)) {
							ContentValues values = new ContentValues();
							values.put("articleId", articleEntry.getId());
							values.put("title", articleEntry.getTitle());
							values.put("icon", articleEntry.getIcon());
							values.put("commentCount", articleEntry.getCommentCount());
							values.put("pubtime", articleEntry.getPubtime());
							values.put("channelId", articleEntry.getChannelId());
							// Every stored row carries the response's flag, so the last cached row
							// gives the flag that onQueryComplete copies into mTempFlag.
							values.put("flag", bean.getFlag());
							operations.add(ContentProviderOperation.newInsert(Ebnews.DataArticles.CONTENT_URI).withValues(values).build());
						}
					}
				}

				if (operations != null) {
					ContentResolver cr = getContentResolver();
					try {
						// The batch runs on the callback thread before the UI post. Failures are
						// only logged, and the list is still updated.
						cr.applyBatch("com.lordenor.provider.Ebnews", operations);
					} catch (final RemoteException e) {
						Logger.d("", e);
					} catch (final OperationApplicationException e) {
						Logger.d("", e);
					}
				}

				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressBar.setVisibility(View.GONE);
						mIntranetcontent_relLayout.setVisibility(View.GONE);
						mOffline_content.setVisibility(View.GONE);
						mRefreshContainer.setVisibility(View.VISIBLE);
						if (mRefreshContainer.isRefreshing) {
							mRefreshContainer.finishRefresh();
						}
						// An empty page leaves mFlag unchanged.
						if (items.size() == 0) {
							// Empty page with a cache: a first page hides the list, a later page
							// shows the all-loaded footer. Without a cache, the offline view
							// appears.
							if (mHasCache) {
								if ("0".equals(mFlag)) {
									getListView().setVisibility(View.GONE);
								} else {
									getListView().setVisibility(View.VISIBLE);
									mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
								}
							} else {
								mOffline_content.setVisibility(View.VISIBLE);
							}
							mIsLoadArticle = false;
							return;
						}
						// A refresh replaces the rows; later pages are appended.
						if ("0".equals(mFlag)) {
							// A first page replaces both the adapter's rows and mItems, so
							// positions in onItemClick stay aligned.
							mAdapter.setFlag(DataListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
							getListView().setVisibility(View.VISIBLE);
							mItems.clear();
						} else {
							mAdapter.setFlag(DataListAdapter.FLAG_LOAD_DATA_FOR_APPEND);
						}
						mItems.addAll(items);
						mAdapter.loadItems(items);
						// The response's flag becomes the paging flag for the next request.
						mFlag = bean.getFlag();
						// Cleared last, after mFlag has been updated, so the next request uses the
						// new flag.
						mIsLoadArticle = false;
					}
				});
			}
		}

	};

	// 异步查询本地缓存的数据
	private final class QueryHandler extends AsyncQueryHandler {

		/**
		 * Checked on completion: a cleared or finishing activity makes the result be ignored.
		 */
		private final WeakReference<DataListActivity> mActivity;

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<DataListActivity>((DataListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Logger.d("DataListActivity$QueryHandler::onQueryComplete()");

			final DataListActivity activity = mActivity.get();

			// Only the newest query of a live activity is used; older or late results fall through
			// to the cursor close.
			if (activity != null && !activity.isFinishing() && token == activity.mCurQueryToken) {
				DataListBean bean = new DataListBean();
				List<IListItem> items = new ArrayList<IListItem>();

				while (null != cursor && cursor.moveToNext()) {
					DataListBean.ArticleEntry articleEntry = bean.new ArticleEntry();
					// Columns are found by name, so the order of the projection does not matter
					// here.
					articleEntry.setId(cursor.getInt(cursor.getColumnIndex("articleId")));
					articleEntry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					articleEntry.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
					articleEntry.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
					articleEntry.setPubtime(cursor.getString(cursor.getColumnIndex("pubtime")));
					articleEntry.setChannelId(cursor.getInt(cursor.getColumnIndex("channelId")));

					DataListItem listItem = new DataListItem();
					listItem.setContext(activity);
					listItem.setEntry(articleEntry);
					items.add(listItem);
					// Ends up holding the last cached row's flag.
					mTempFlag = cursor.getString(cursor.getColumnIndex("flag"));
				}

				// mItems is rebuilt from the cache even when the cursor is empty.
				mItems.clear();
				mItems.addAll(items);

				// Rows found: the list shows them and the failure paths will use the footer. No
				// rows: the progress view stays up during the network load.
				if (items.size() > 0) {
					mHasCache = true;
					mIntranetcontent_relLayout.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mOffline_content.setVisibility(View.GONE);
					mRefreshContainer.setVisibility(View.VISIBLE);
					mAdapter.setFlag(DataListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
					mAdapter.loadItems(items);
					getListView().setVisibility(View.VISIBLE);
				} else {
					mHasCache = false;
					mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}

				// A first-page network load always follows the cache.
				activity.mFlag = "0";
				// Whatever the cache held, mFlag is reset to "0" and the first page is requested.
				activity.loadHttpData();
			}

			// The cursor is closed in every case, stale results included.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
