/*
 * Shows a recruitment list that is first filled from a local content-provider cache and then paged
 * in from a bound HttpService. When the service connects, loadData starts an asynchronous cache
 * query. QueryHandler fills the list from the cursor and then calls loadHttpData, which picks a
 * request URL by mTimes and sends the current paging flag. Replies arrive through mCallback: a
 * first-page reply rewrites the cache, and the list and view updates are then posted to the main
 * thread. mCurQueryToken and mHttpToken let a pull-to-refresh discard an older cache query and any
 * HTTP reply sent before it, while mIsLoadArticle stops a second request from starting while one
 * is pending.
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
import com.lordenor.adapter.MoreListAdapterWrapper;
import com.lordenor.adapter.RecruitmentListAdapter;
import com.lordenor.data.IListItem;
import com.lordenor.data.RecruitmentListBean;
import com.lordenor.data.RecruitmentListItem;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.Logger;
import com.lordenor.widget.PullToRefreshLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecruitmentListActivity extends BaseListActivity implements View.OnClickListener {

	// 招聘Cursor查询固定属性参数
	private static final String[] RECRUITMENT_ARTICLE_ENTRY_PROJECTION = new String[] { "articleId", "name",
			"salary", "company", "city", "appliable", "flag" };

	private PullToRefreshLinearLayout mRefreshContainer;
	private LinearLayout mHeader_linearLayout;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title, mHeader_tv_right;
	private RelativeLayout mOffline_content,mIntranetcontent_relLayout;;
	private RelativeLayout mProgressBar_relLayout;
	private ProgressBar mProgressBar;// 系统加载进度条
	private RecruitmentListAdapter mAdapter;
	/**
	 * True from the moment a request is sent until its reply has been handled on the main thread;
	 * while it is set, loadHttpData returns without sending.
	 */
	private boolean mIsLoadArticle;
	private boolean mIsBound;
	private HttpService mService;
	/**
	 * Kept in step with the adapter's rows so onItemClick can map a position back to its job
	 * entry; it is cleared on a refresh or cache load and appended to on each further page.
	 */
	List<IListItem> mItems = new ArrayList<IListItem>();

	/**
	 * Count of non-empty replies since the last reset to 0; loadHttpData uses it to choose the
	 * request URL.
	 */
	private int mTimes = 0;
	/**
	 * Set only by the cache query: true when the cache held at least one row, which decides
	 * whether a failure shows the offline view or keeps the cached list.
	 */
	private boolean mHasCache = false;
	/**
	 * Paging flag sent with each request: "0" means a first page that replaces the list and the
	 * cache, "-1" means nothing more to load, and any other value comes from the previous reply.
	 */
	private String mFlag = "0";
	/**
	 * Holds the flag column of the last cached row read; it is only set and exposed through its
	 * getter.
	 */
	private String mTempFlag = "0";

	/**
	 * Created with the activity, so runnables posted from mCallback run on the main thread.
	 */
	private final Handler mUIHandler = new Handler();
	private QueryHandler mQueryHandler;
	/**
	 * Raised on every cache query, so it also marks each refresh; onQueryComplete and the HTTP
	 * callbacks compare against it to find stale results.
	 */
	private int mCurQueryToken = 0;
	/**
	 * mCurQueryToken when the request in flight was sent; a refresh since then moves the token on.
	 */
	private int mHttpToken = 0;

	public int getmTimes() {
		return mTimes;
	}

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

	public void setTempFlag(String tempFlag) {
		this.mTempFlag = tempFlag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the number of loaded items have no job entry behind them and are
		// ignored.
		if (position < mItems.size()) {
			RecruitmentListItem item = (RecruitmentListItem) mItems.get(position);
			RecruitmentListBean.JobEntry jobEntry = (RecruitmentListBean.JobEntry) item.getEntry();

			Intent intent = new Intent(this, ArticleDetailActivity.class);
			intent.putExtra("id", String.valueOf(jobEntry.getId()));
			intent.putExtra("title", "电商数据");
			intent.putExtra("sort_id", "0");
			startActivity(intent);
		}
	}

	public RecruitmentListActivity() {
		super(R.layout.activity_recruitmentlist);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d("RecruitmentListActivity::onCreate()");
		super.onCreate(savedInstanceState);

		initialize();

		mQueryHandler = new QueryHandler(this);

		mAdapter = new RecruitmentListAdapter(new BaseEbnewsListAdapter(this, getImageLoader()), R.layout.more_item);
		setListAdapter(mAdapter);

		// Nothing loads until onServiceConnected delivers the service.
		mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		mRefreshContainer = (PullToRefreshLinearLayout) this.findViewById(R.id.listContainer);
		// The list container stays hidden until cached or downloaded rows are shown.
		mRefreshContainer.setVisibility(View.GONE);
		mRefreshContainer.setOnRefreshListener(new PullToRefreshLinearLayout.OnRefreshListener() {

			// A pull resets paging to the first page and the first URL, then reloads the cache
			// before going to the network.
			@Override
			public void onRefresh(PullToRefreshLinearLayout linearLayout) {
				// 如果是下拉刷新，那么标志位flag重新置为0
				RecruitmentListActivity.this.setFlag("0");

				// 下拉刷新时加载次数times重置为0
				RecruitmentListActivity.this.setmTimes(0);

				loadData();
			}

		});

	}

	/**
	 * With flag "0" the cache is read first and onQueryComplete then requests the first page; with
	 * any other flag the next page is requested directly.
	 */
	private void loadData() {
		if ("0".equals(mFlag)) {
			// Cancelling the pending query and raising the token means a result from the old query
			// that still arrives is thrown away in onQueryComplete, and a reply to an HTTP request
			// already in flight becomes stale.
			mQueryHandler.cancelOperation(mCurQueryToken);
			++mCurQueryToken;
			mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.RecruitmentArticles.CONTENT_URI, RECRUITMENT_ARTICLE_ENTRY_PROJECTION, null, null,
					"_id asc");
		} else {
			loadHttpData();
		}
	}

	public void loadHttpData() {
		// Returns quietly before the service connects or after it disconnects.
		if (null == mService) {
			Logger.w("HttpService is null");
			return;
		}
		if (mIsLoadArticle)
			return;
		if (isNetConnected()) {
			// "-1" sends no request and only shows the footer in its show-all state.
			if (mFlag.equals("-1")) {
				if (null != mAdapter) {
					mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
				}
			} else {
				// The footer is switched to loading only when it exists and is not already
				// loading, so a repeat call does not restart its loading step.
				if (null != mAdapter && mAdapter.getMoreView() != null && mAdapter.getFootMoreViewFlag() != MoreListAdapterWrapper.VIEW_FLAG_LOADING) {
					mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
					mAdapter.onLoadingToLoadData();
				}
				// Noted before the request goes out, since its reply may come back before this
				// method returns.
				mHttpToken = mCurQueryToken;
				// mTimes 0, 1 and 2 pick the three numbered URLs in turn, and 3 or more sends an
				// empty URL; for example, after two non-empty replies mTimes is 2 and the third
				// URL is used.
				if (mTimes == 0) {
					mService.loadRecruitmentListData(mFlag, 20, System.currentTimeMillis(), "http://news.example/mobiledata/xml/saveas/v3/find_job1.xml", mCallback);
				} else if (mTimes == 1) {
					mService.loadRecruitmentListData(mFlag, 20, System.currentTimeMillis(), "http://news.example/mobiledata/xml/saveas/v3/find_job2.xml", mCallback);
				} else if (mTimes == 2) {
					mService.loadRecruitmentListData(mFlag, 20, System.currentTimeMillis(), "http://news.example/mobiledata/xml/saveas/v3/find_job3.xml", mCallback);
				} else if (mTimes >= 3) {
					// 空参数
					mService.loadRecruitmentListData(mFlag, 20, System.currentTimeMillis(), "", mCallback);
				}
				mIsLoadArticle = true;
				// With a cached list on screen, the loading views are hidden and the list is shown
				// while the request runs; a first-page request also starts the container's
				// refresh.
				if (mHasCache) {
					mProgressBar.setVisibility(View.GONE);
					mIntranetcontent_relLayout.setVisibility(View.GONE);
					mRefreshContainer.setVisibility(View.VISIBLE);
					if ("0".equals(mFlag)) {
						mRefreshContainer.refreshForActivity();
					}
				}
			}
		} else {
			// No network: an open pull-to-refresh is closed so it does not hang.
			if (mRefreshContainer.isRefreshing) {
				mRefreshContainer.finishRefresh();
			}
			if (!mHasCache) {
				mProgressBar.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.GONE);
				mOffline_content.setVisibility(View.VISIBLE);
			} else {
				// With a cache, a first-page attempt sets the adapter to keep appending and marks
				// the footer as failed if one exists; a later page only marks the footer as
				// failed.
				if ("0".equals(mFlag)) {
					if (mAdapter.getMoreView() == null) {
						mAdapter.setKeepOnAppending(true);
					} else {
						mAdapter.setKeepOnAppending(true);
						mAdapter.onFailToLoadData();
					}
				} else if (mAdapter.getMoreView() != null) {
					mAdapter.onFailToLoadData();
				}
			}

		}
	}

	@Override
	protected void onStart() {
		Logger.d("DataListActivity::onStart()");
		super.onStart();

		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		Logger.d("DataListActivity::onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.d("DataListActivity::onDestory()");

		// mIsBound stays true after a disconnect, so the binding is still released here.
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	private void initialize() {
		mHeader_linearLayout = (LinearLayout) findViewById(R.id.recruitment_header);
		mHeader_img_back = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);
		mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("招聘");
		mHeader_tv_right = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_right);
		mHeader_tv_right.setText("发布职位");
		mHeader_tv_right.setOnClickListener(this);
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
		int id = v.getId();
		switch (id) {
		// A retry from the offline view skips the cache query and asks for the first page from the
		// first URL.
		case R.id.offline_content:
			if (isNetConnected()) {
				mOffline_content.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				// NOTE:手动点击重新加载 把标志位置为0
				setFlag("0");
				// 手动点击重新加载 从第一个URL开始加载
				setmTimes(0);
				loadHttpData();
			} else {
				showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
			}
			break;
		case R.id.header_img_back:
			finish();
			break;
		case R.id.header_tv_right:
			showDialog2();
		default:
			break;
		}

	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			mIsBound = true;
			// 服务连接建立后取得服务对象并开始加载数据
			mService = ((HttpService.ServiceBinder) service).getService();

			// The first load runs here with mFlag still "0", so the cache is read before the
			// network.
			loadData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			// 服务连接断开（绑定仍在，onDestroy时解除）
			mService = null;
		}

	};

	/**
	 * Called on the main thread with a reply in hand: if its request was sent before the last
	 * refresh, the reply is dropped and the refresh's first page, skipped while that request ran,
	 * is requested now.
	 */
	private boolean dropStaleReply() {
		// Example: a request goes out with mHttpToken 1; a pull raises mCurQueryToken to 2, and
		// the query's loadHttpData returns early because mIsLoadArticle is set; when the reply
		// comes, the tokens differ, so the flag is cleared and the first page is requested with
		// token 2 recorded.
		if (mHttpToken == mCurQueryToken) {
			return false;
		}
		mIsLoadArticle = false;
		loadHttpData();
		return true;
	}

	/**
	 * Receives either an ErrorInfo or a RecruitmentListBean; all view and list changes are posted
	 * to mUIHandler rather than made in the callback.
	 */
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object object) {
			Logger.d("HttpServiceCallback::onHttpReqCompleted()");
			// A reply to a request sent before the last refresh belongs to the old list and
			// touches neither the cache nor the list.
			if (mHttpToken != mCurQueryToken) {
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						dropStaleReply();
					}
				});
				return;
			}
			// 网络访问出错
			if (object instanceof ErrorInfo) {
				final ErrorInfo errorInfo = (ErrorInfo) object;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, since a refresh may happen between
						// posting and running.
						if (dropStaleReply()) {
							return;
						}
						if (mRefreshContainer.isRefreshing) {
							mRefreshContainer.finishRefresh();
						}
						if (!mHasCache) {
							mProgressBar.setVisibility(View.GONE);
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							mOffline_content.setVisibility(View.VISIBLE);
						}

						if (null != mAdapter) {
							// 请求错误 如果是在刷新时发生的错误 直接显示更多view
							if ("0".equals(mFlag)) {
								mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_NONE);
							} else {
								if (mAdapter.getMoreView() != null) {
									mAdapter.onFailToLoadData();
								}
							}
						}
						mIsLoadArticle = false;
					}
				});
			}
			// 获取网络访问成功返回的招聘数据
			else if (object instanceof RecruitmentListBean) {
				final RecruitmentListBean bean = (RecruitmentListBean) object;
				final ArrayList<RecruitmentListBean.JobEntry> articleList = (ArrayList<RecruitmentListBean.JobEntry>) bean.getArticleList();
				ArrayList<ContentProviderOperation> operations = null;
				List<IListItem> items = new ArrayList<IListItem>();

				// 只有当这条数据为刷新时才添加
				// 如果该标志位为0表示是刷新的操作
				if ("0".equals(mFlag)) {
					operations = new ArrayList<ContentProviderOperation>();
					// 采取先删除后增加这样的办法来实现刷新
					operations.add(ContentProviderOperation.newDelete(Ebnews.RecruitmentArticles.CONTENT_URI).build());
				}
				// 遍历招聘数据列表 添加到Item中，用于显示
				if (articleList != null && articleList.size() > 0) {
					int articleSize = articleList.size();
					for (int i = 0; i < articleSize; i++) {
						final RecruitmentListBean.JobEntry articleEntry = articleList.get(i);
						final RecruitmentListItem listItem = new RecruitmentListItem();
						listItem.setContext(RecruitmentListActivity.this);
						listItem.setEntry(articleEntry);

						items.add(listItem);

						if ("0".equals(mFlag)) {
							ContentValues values = new ContentValues();
							values.put("articleId", articleEntry.getId());
							values.put("name", articleEntry.getName());
							values.put("salary", articleEntry.getSalary());
							values.put("company", articleEntry.getCompany());
							values.put("city", articleEntry.getCity());
							values.put("appliable", articleEntry.getAppliable());
							// Every row stores the reply's flag; onQueryComplete reads it back
							// into mTempFlag.
							values.put("flag", bean.getFlag());
							operations.add(ContentProviderOperation.newInsert(Ebnews.RecruitmentArticles.CONTENT_URI).withValues(values).build());
						}
					}
				}

				if (operations != null) {
					ContentResolver cr = getContentResolver();
					try {
						// A failed batch is only logged; the posted update still shows the rows.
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
						if (dropStaleReply()) {
							return;
						}
						// 网络访问成功后 隐藏进度条和离线提示 显示列表
						mProgressBar.setVisibility(View.GONE);
						mIntranetcontent_relLayout.setVisibility(View.GONE);
						mOffline_content.setVisibility(View.GONE);
						mRefreshContainer.setVisibility(View.VISIBLE);
						// Only a non-null, empty list takes this branch; mTimes is not raised, so
						// the same URL is used next time.
						if (articleList != null && articleList.size() == 0) {
							mProgressBar.setVisibility(View.GONE);
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							if (mRefreshContainer.isRefreshing) {
								mRefreshContainer.finishRefresh();
							}
							if (mHasCache) {
								// An empty first page with a cache hides the list, while an empty
								// later page shows the footer in its show-all state.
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
						// Raised only for non-empty replies, so the next request moves to the next
						// URL.
						mTimes = mTimes + 1;

						if ("0".equals(mFlag)) {
							mAdapter.setFlag(RecruitmentListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
							getListView().setVisibility(View.VISIBLE);
						} else {
							mAdapter.setFlag(RecruitmentListAdapter.FLAG_LOAD_DATA_FOR_APPEND);
						}

						if (mRefreshContainer.isRefreshing) {
							mRefreshContainer.finishRefresh();
						}
						// mItems is cleared on a first page and appended to otherwise, matching
						// the replace or append flag given to the adapter.
						if ("0".equals(mFlag)) {
							mItems.clear();
						}
						for (int i = 0; i < items.size(); i++) {
							mItems.add(items.get(i));
						}
						mAdapter.loadItems(items);
						// The reply's flag drives the next request; a value of "-1" makes the next
						// loadHttpData show the footer in its show-all state without a request.
						mFlag = bean.getFlag();
						mIsLoadArticle = false;
					}
				});
			}
		}

	};

	// 异步查询本地缓存的招聘数据
	private final class QueryHandler extends AsyncQueryHandler {

		/**
		 * A weak reference, so a pending query does not keep a finished activity from being
		 * collected.
		 */
		private final WeakReference<RecruitmentListActivity> mActivity;

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			// The cast requires the context to be a RecruitmentListActivity.
			mActivity = new WeakReference<RecruitmentListActivity>((RecruitmentListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			com.lordenor.util.Logger.d("DataListActivity$QueryHandler::onQueryComplete()");

			final RecruitmentListActivity activity = mActivity.get();

			if (activity != null && !activity.isFinishing()) {
				// 已经有新的查询，抛弃这次查询结果
				if (token != activity.mCurQueryToken) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}

				RecruitmentListBean listBean = new RecruitmentListBean();
				List<IListItem> items = new ArrayList<IListItem>();

				// A null cursor simply yields no items.
				while (null != cursor && cursor.moveToNext()) {
					int columnIndex = cursor.getColumnIndex("articleId");
					int articleId = cursor.getInt(columnIndex);
					final String name = cursor.getString(cursor.getColumnIndex("name"));
					final String salary = cursor.getString(cursor.getColumnIndex("salary"));
					final String company = cursor.getString(cursor.getColumnIndex("company"));
					final String city = cursor.getString(cursor.getColumnIndex("city"));
					final int appliable = cursor.getInt(cursor.getColumnIndex("appliable"));
					final String flag = cursor.getString(cursor.getColumnIndex("flag"));

					RecruitmentListBean.JobEntry jobEntry = listBean.new JobEntry();
					jobEntry.setId(articleId);
					jobEntry.setName(name);
					jobEntry.setSalary(salary);
					jobEntry.setCompany(company);
					jobEntry.setCity(city);
					jobEntry.setAppliable(appliable);

					final RecruitmentListItem listItem = new RecruitmentListItem();
					listItem.setContext(RecruitmentListActivity.this);
					listItem.setEntry(jobEntry);

					items.add(listItem);
					mTempFlag = flag;
				}

				// The cache contents replace whatever was in mItems.
				mItems.clear();

				for (int i = 0; i < items.size(); i++) {
					mItems.add(items.get(i));
				}

				if ((items != null) && (items.size() > 0)) {
					mHasCache = true;
					mIntranetcontent_relLayout.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					mOffline_content.setVisibility(View.GONE);
					mRefreshContainer.setVisibility(View.VISIBLE);
					activity.mAdapter.setFlag(RecruitmentListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
					activity.mAdapter.loadItems(items);
					activity.getListView().setVisibility(View.VISIBLE);
				} else if (items.size() == 0) {
					mHasCache = false;
					mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}

				// A cache load always continues with a first-page request; it is skipped only if a
				// request is already pending, in which case dropStaleReply sends it later.
				activity.mFlag = "0";
				activity.loadHttpData();
			}

			// Closes the cursor on the paths that reach here, including when the activity is gone
			// or finishing.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
