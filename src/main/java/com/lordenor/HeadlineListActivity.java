/*
 * Shows the headline feed: a swiping focus gallery held in a header layout above a paged article
 * list, filled first from a content-provider cache and then from the network. Startup binds
 * HttpService. Once it connects, loadData starts a cache query through QueryHandler, which fills
 * the list and then calls loadHttpData for the first online page. mCallback turns each reply into
 * list rows and gallery slides, rewrites the cache only for a first page, and posts the view
 * changes to mUIHandler. mFkid is the paging cursor, mIsLoadArticle allows one request in flight,
 * and mCurQueryToken against mHttpToken lets a pull-to-refresh discard replies to earlier
 * requests.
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
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.adapter.HeadlineListAdapter;
import com.lordenor.adapter.MoreListAdapterWrapper;
import com.lordenor.data.Entry;
import com.lordenor.data.HeadlineListBean;
import com.lordenor.data.HeadlineListBean.ArticleEntry;
import com.lordenor.data.HeadlineListBean.FocusArticleAdEntry;
import com.lordenor.data.HeadlineListBean.FocusArticleEntry;
import com.lordenor.data.HeadlineListBean.FocusTopicEntry;
import com.lordenor.data.HeadlineListBean.FocusUrlAdEntry;
import com.lordenor.data.HeadlineListBean.PicturesayEntry;
import com.lordenor.data.HeadlineListBean.TopicEntry;
import com.lordenor.data.HeadlineListItem;
import com.lordenor.data.IListItem;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews.HeadlineArticles;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.settings.Settings;
import com.lordenor.util.DisplayUtils;
import com.lordenor.util.Logger;
import com.lordenor.util.OpenBiUrlHandler;
import com.lordenor.view.NewsGallery;
import com.lordenor.widget.PullToRefreshLinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HeadlineListActivity extends BaseListActivity implements View.OnClickListener {

	private RelativeLayout mProgressBar_relLayout;// 加载提示
	private ProgressBar mProgressBar;// 进度条
	/**
	 * Filled in onCreate from the default display; initNewsGallery sizes the gallery from its
	 * width.
	 */
	public DisplayMetrics mDisplayMetrics;
	private RelativeLayout mNewsGalleryLayout;// 头部新闻图片布局

	/**
	 * Four shortcut tiles inside the gallery header layout; onClick routes each one by its view
	 * id.
	 */
	private RelativeLayout mHeader_recomment_news, mHeader_recomment_experience, mHeader_recomment_elite, mHeader_recomment_action;
	private TextView mHeader_recomment_news_txt, mHeader_recomment_experience_txt, mHeader_recomment_elite_txt, mHeader_recomment_action_txt;

	/**
	 * Incremented each time a reply with articles is applied to the list; while it is zero,
	 * loadHttpData requests the saved XML URL, and afterwards the PHP URL.
	 */
	private int times = 0;
	/**
	 * Reset to "0" by a refresh, the retry view and the cache query. It is replaced by the reply's
	 * fkid once a page is shown, so the next request asks for the page after it.
	 */
	private String mFkid = "0";// 获取头条文章的fkid。第一页为0。
	/**
	 * Overwritten with the fkid of each cached row as QueryHandler reads them, so after a cache
	 * load it holds the last row's value.
	 */
	private String mTempFkid = mFkid;

	/**
	 * Columns read back by QueryHandler; the names match the ContentValues keys written in
	 * mCallback.
	 */
	private static final String[] HEADLINELIST_ARTICLE_ENTRY_PROJECTION = new String[] { "articleId",
			"title", "title2", "description", "icon", "pubtime",
			"commentCount", "fkid", "channelId", "mark", "type" };

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * mCallback change views there.
	 */
	private final Handler mUIHandler = new Handler();// UI线程Handler，用于刷新UI
	private HeadlineListAdapter mAdapter = null;
	/**
	 * True from the moment a request is issued until its reply is applied or fails; loadHttpData
	 * returns early while it is set, so only one list request is in flight.
	 */
	private boolean mIsLoadArticle = false;

	/**
	 * Set when the cache query finds no rows and no adapter exists yet. While it is true, failures
	 * show the full-screen offline view instead of a footer error; a shown reply clears it.
	 */
	private boolean mHasNotCache = false;// 控制第一次进入界面没缓存时，提示用户

	/**
	 * Items in list order, matching the adapter rows below the header; onItemClick indexes into
	 * it. It is replaced on a first page or cache load and appended to for later pages.
	 */
	List<IListItem> mItems = new ArrayList<IListItem>();

	private SharedPreferences mSharedPreferences;
	private RelativeLayout mIntranetcontent_relLayout;// 刷新提示
	private LinearLayout mHeader_linearLayout;// 顶部
	private RelativeLayout mHeader_img_back;// 左侧按钮布局
	private RelativeLayout mHeader_right;// 右侧按钮布局
	private ImageView img_back;// 左侧按钮
	private TextView mHeader_tv_title;// 标题
	private ImageView mHeader_img_right;// 右侧图片
	private LinearLayout mFooter_linearLayout;
	private RelativeLayout mFooter_sub_rel;
	private TextView mFooter_tou_tv;
	private ImageView mFooter_tou_img;
	private RelativeLayout mFooter_more_rel;
	private RelativeLayout mFooter_discovery_rel;
	private RelativeLayout mFooter_topic_rel;
	private ImageView mFooter_topic_img;
	private PullToRefreshLinearLayout mRefreshContainer;// 下拉刷新
	private RelativeLayout mOffline_content;// 离线提示
	private OpenBiUrlHandler mOpenBiUrlHandler;

	private QueryHandler mQueryHandler;
	/**
	 * Incremented by every first-page loadData, so it names the current cache query and, through
	 * mHttpToken, the current generation of the list. A query result or reply tied to an older
	 * value is discarded.
	 */
	private int mCurQueryToken = 0;
	private int mHttpToken = 0;// 在途请求发出时的mCurQueryToken
	private NewsGallery.SpecialTopicGalleryAdapter mGalleryAdapter = null;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; loadHttpData does
	 * nothing while it is null.
	 */
	private HttpService mService;
	/**
	 * {@link ServiceConnection}: When the service will be connected or
	 * disconnected.
	 */
	private boolean mIsBound;

	/**
	 * Hands the activity's layout resource to the base class constructor.
	 */
	public HeadlineListActivity() {
		super(R.layout.activity_headlinelist);
	}

	public String getFkid() {
		return mFkid;
	}

	public void setFkid(String mFkid) {
		this.mFkid = mFkid;
	}

	public String getTempFkid() {
		return mTempFkid;
	}

	public void setTempFkid(String mTempFkid) {
		this.mTempFkid = mTempFkid;
	}

	/**
	 * A first page starts from the cache. It cancels any query still pending under the current
	 * token and starts a new one under the next token; QueryHandler.onQueryComplete receives the
	 * result and then requests the network. Raising the token also marks any request already in
	 * flight as stale. The check matches when mFkid holds the "0" literal, which every reset to
	 * the first page assigns. Later pages go straight to the network.
	 */
	public void loadData() {
		if ("0" == mFkid) {
			mQueryHandler.cancelOperation(mCurQueryToken);
			mQueryHandler.startQuery(++mCurQueryToken, null, HeadlineArticles.CONTENT_URI, HEADLINELIST_ARTICLE_ENTRY_PROJECTION, null, null,
					"");
		} else {
			loadHttpData();
		}
	}

	/**
	 * 调用{@link HttpService}加载文章列表
	 */
	public void loadHttpData() {
		// Without the bound service no request can be made; onServiceConnected calls loadData once
		// the binding arrives.
		if (null == mService) {
			Logger.w("HttpService is null");
			return;
		}
		// 离线时显示离线提示或加载失败状态
		if (!this.isNetConnected()) {
			// Offline: end any pull-to-refresh animation and show an error state. mIsLoadArticle
			// is not set on this path, so a later call can try again.
			if (mRefreshContainer.isRefreshing) {
				mRefreshContainer.finishRefresh();
			}
			// With nothing cached there is no list to keep, so the full-screen offline view takes
			// its place. Otherwise the cached rows stay, and only the footer reports the failure
			// when a more-view exists.
			if (mHasNotCache) {
				mProgressBar.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.GONE);
				mOffline_content.setVisibility(View.VISIBLE);
			} else {
				mProgressBar.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.GONE);
				if ("0" == this.mFkid) {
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
			return;
		}

		// A request is already in flight. Its reply, or dropStaleReply, clears the flag.
		if (mIsLoadArticle) {
			return;
		}

		// Switches the footer to its loading state only if it is not already showing it.
		if (mAdapter != null && mAdapter.getMoreView() != null && mAdapter.getFootMoreViewFlag() != MoreListAdapterWrapper.VIEW_FLAG_LOADING) {

			mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
			mAdapter.onLoadingToLoadData();
		}

		mHttpToken = mCurQueryToken;// 先于请求记下，回复可能在本方法返回前就到
		// The first request fetches the saved XML file; requests after a page has been applied go
		// to the PHP endpoint. Both ask for 20 entries after mFkid and send the current time.
		if (times == 0) {
			mService.loadHeadlineListData(this.mFkid, 20, System.currentTimeMillis(), mCallback,
					"http://www.newsportal.example/mobiledata/xml/saveas/lordenor/v2_1/recommend.xml");
		} else if (times > 0) {
			mService.loadHeadlineListData(this.mFkid, 20, System.currentTimeMillis(), mCallback,
					"http://www.newsportal.example/mobiledata/xml/lordenor/v2_1/recommend.php");
		}

		// 有缓存时直接显示列表并刷新
		if (!mHasNotCache) {
			mProgressBar.setVisibility(View.GONE);
			mIntranetcontent_relLayout.setVisibility(View.GONE);
			mRefreshContainer.setVisibility(View.VISIBLE);
			// Only a first-page load shows the refresh animation; mCallback ends it with
			// finishRefresh.
			if (mFkid.equals("0")) {
				mRefreshContainer.refreshForActivity();
			}

		}

		// Set after the request is issued; the callback clears it once the reply has been handled.
		mIsLoadArticle = true;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("HeadlineListActivity::onCreate()");
		// 底部专题入口的配置
		mSharedPreferences = getSharedPreferences("four_topic", Context.MODE_PRIVATE);
		// initialize reads mSharedPreferences to set up the topic footer entry, so it must run
		// after the preferences are loaded.
		this.initialize();

		// A background looper for mOpenBiUrlHandler, which receives the bi value of each clicked
		// gallery ad; onDestroy quits it.
		HandlerThread openBiThread = new HandlerThread("openBiHandlerThread");
		openBiThread.start();
		mOpenBiUrlHandler = new OpenBiUrlHandler(openBiThread.getLooper(), this);

		mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// The gallery layout is inflated without a parent. initNewsGallery fills it and passes it
		// to setListAdapter along with the adapter; its four tiles are wired here.
		mNewsGalleryLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.newsgallery, null);
		mHeader_recomment_news = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.header_recommend_news);
		mHeader_recomment_news_txt = (TextView) mNewsGalleryLayout.findViewById(R.id.header_recommend_news_txt);
		mHeader_recomment_experience = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.header_recommend_experience);
		mHeader_recomment_experience_txt = (TextView) mNewsGalleryLayout.findViewById(R.id.header_recommend_experience_txt);
		mHeader_recomment_elite = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.header_recommend_elite);
		mHeader_recomment_elite_txt = (TextView) mNewsGalleryLayout.findViewById(R.id.header_recommend_elite_txt);
		mHeader_recomment_action = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.header_recommend_action);
		mHeader_recomment_action_txt = (TextView) mNewsGalleryLayout.findViewById(R.id.header_recommend_action_txt);
		mHeader_recomment_news.setOnClickListener(this);
		mHeader_recomment_experience.setOnClickListener(this);
		mHeader_recomment_elite.setOnClickListener(this);
		mHeader_recomment_action.setOnClickListener(this);

		String bigSize = Settings.getString(getContentResolver(), "big_fontsize");
		// Any value other than "yes", including a missing setting, gives the 16sp size.
		if ("yes".equals(bigSize)) {
			mHeader_recomment_news_txt.setTextSize(18);
			mHeader_recomment_experience_txt.setTextSize(18);
			mHeader_recomment_elite_txt.setTextSize(18);
			mHeader_recomment_action_txt.setTextSize(18);
		} else {
			mHeader_recomment_news_txt.setTextSize(16);
			mHeader_recomment_experience_txt.setTextSize(16);
			mHeader_recomment_elite_txt.setTextSize(16);
			mHeader_recomment_action_txt.setTextSize(16);
		}
		// Must exist before the binding completes, because onServiceConnected calls loadData,
		// which starts a query on it.
		mQueryHandler = new QueryHandler(this);
		// The result records whether onDestroy must call unbindService. The connection callback
		// arrives later on the main thread, after onCreate has assigned mRefreshContainer below.
		mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		mRefreshContainer = (PullToRefreshLinearLayout) findViewById(R.id.listContainer);
		// Hidden until the cache or the first reply has data to show.
		mRefreshContainer.setVisibility(View.GONE);
		mRefreshContainer.setOnRefreshListener(new PullToRefreshLinearLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLinearLayout layout) {
				// Resetting to "0" makes loadData start a fresh cache query and raise
				// mCurQueryToken, which marks any in-flight request as stale.
				mFkid = "0";
				loadData();
			}

		});

	}

	/**
	 * 在主线程判断手中的回复是否属于下拉刷新之前发出的请求：是则丢弃它，
	 * 并补发刷新时因它在途而被跳过的第一页请求。
	 */
	private boolean dropStaleReply() {
		// Equal tokens mean no refresh has happened since the request was sent, so the reply is
		// current. Example: a request goes out with both tokens at 1. A refresh raises
		// mCurQueryToken to 2, and its loadHttpData call returns early because mIsLoadArticle is
		// still true. When the old reply arrives, 1 != 2, so it is dropped and the first page is
		// requested here with mHttpToken set to 2.
		if (mHttpToken == mCurQueryToken) {
			return false;
		}
		// Clearing the flag first lets loadHttpData issue the skipped request instead of returning
		// early.
		mIsLoadArticle = false;
		loadHttpData();
		return true;
	}

	/**
	 * HttpService请求完成的回调
	 */
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			Logger.d("HttpServiceCallback::onHttpReqCompleted()");
			// 请求发出后又下拉刷新过：这页属于旧列表，不写缓存
			if (mHttpToken != mCurQueryToken) {
				// dropStaleReply repeats the check on the main thread and sends the replacement
				// request from there.
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						dropStaleReply();
					}
				});
				return;
			}
			// On failure the flag is cleared at once so a retry is allowed; the view changes are
			// posted to the main thread.
			if (obj instanceof ErrorInfo) {
				mIsLoadArticle = false;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// A refresh may happen between the check above and this runnable running,
						// so staleness is tested again here.
						if (dropStaleReply()) {
							return;
						}
						showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
						if (mRefreshContainer.isRefreshing) {
							mRefreshContainer.finishRefresh();
						}

						if (mHasNotCache) {
							mProgressBar.setVisibility(View.GONE);
							mIntranetcontent_relLayout.setVisibility(View.GONE);
							mOffline_content.setVisibility(View.VISIBLE);
						}

						// 如果读不到数据就提示用户网络状态
						if (mAdapter != null) {
							// A failed first page hides the footer; a failed later page shows the
							// footer's error state.
							if ("0" == mFkid) {
								mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_NONE);
							} else {
								mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_ERROR);
							}
						}

					}
				});

			} else if (obj instanceof HeadlineListBean) {

				// Each reply feeds two lists: articleList becomes list rows and focusArticleList
				// becomes gallery slides.
				final HeadlineListBean headlineListBean = (HeadlineListBean) obj;
				final ArrayList<Entry> articleList = headlineListBean.getArticleList();
				final ArrayList<Entry> focusArticleList = headlineListBean.getFocusArticleList();

				final List<IListItem> items = new ArrayList<IListItem>();// 在线列表头条
				final ArrayList<HeadlineListItem> mFocusArrayList = new ArrayList<HeadlineListItem>();// 轮播图

				// Only a first-page reply rewrites the cache, as one batch that deletes every
				// cached row and then inserts this page's entries. For later pages ops stays null
				// and nothing is written.
				ArrayList<ContentProviderOperation> ops = null;// 批量更新
				if ("0" == mFkid) {
					ops = new ArrayList<ContentProviderOperation>();
					ops.add(ContentProviderOperation.newDelete(HeadlineArticles.CONTENT_URI).build());
				}
				// 在线列表头条,文章链接类型,专题类型
				if (articleList != null && articleList.size() > 0) {
					int articleSize = articleList.size();
					// Each entry becomes a HeadlineListItem in reply order; entries of other
					// classes are skipped. The type column tells QueryHandler which class to
					// rebuild: "0" article, "2" topic, "3" picture story.
					for (int i = 0; i < articleSize; i++) {
						Entry entry = articleList.get(i);
						if (entry instanceof ArticleEntry) {
							ArticleEntry articleEntry = (ArticleEntry) entry;
							HeadlineListItem item = new HeadlineListItem();
							item.setContext(HeadlineListActivity.this);// 头条上下文
							item.setEntry(articleEntry);
							items.add(item);
							if ("0" == mFkid) {
								ContentValues values = new ContentValues();
								values.put("articleId", articleEntry.getId());
								values.put("title", articleEntry.getTitle());
								values.put("description", articleEntry.getDescription());
								values.put("icon", articleEntry.getIcon());
								values.put("commentCount", articleEntry.getCommentCount());
								values.put("pubtime", articleEntry.getPubtime());
								values.put("channelId", articleEntry.getSort_id());// 添加栏ID
								values.put("type", "0");
								// Each row stores the reply's fkid, the same value mFkid takes
								// once the page is shown.
								values.put("fkid", (headlineListBean.getFkid()));
								values.put("mark", (articleEntry.getMark()));
								ops.add(ContentProviderOperation.newInsert(HeadlineArticles.CONTENT_URI).withValues(values)
										.build());
							}

						} else if (entry instanceof TopicEntry) {/* 专题广告类型添加到在线头条 */
							TopicEntry topicEntry = (TopicEntry) entry;
							HeadlineListItem item = new HeadlineListItem();
							item.setContext(HeadlineListActivity.this);// 头条上下文
							item.setEntry(topicEntry);
							items.add(item);
							if ("0" == mFkid) {
								ContentValues values = new ContentValues();
								values.put("articleId", topicEntry.getId());
								values.put("title", topicEntry.getTitle());
								values.put("description", topicEntry.getDescription());
								values.put("icon", topicEntry.getIcon());
								values.put("pubtime", topicEntry.getPubtime());
								values.put("type", "2");
								values.put("fkid", (headlineListBean.getFkid()));
								ops.add(ContentProviderOperation.newInsert(HeadlineArticles.CONTENT_URI).withValues(values)
										.build());
							}

						} else if (entry instanceof PicturesayEntry) {// 图说添加到在线头条
							PicturesayEntry picEntry = (PicturesayEntry) entry;
							HeadlineListItem item = new HeadlineListItem();
							item.setContext(HeadlineListActivity.this);// 头条上下文
							item.setEntry(picEntry);
							items.add(item);
							if ("0" == mFkid) {
								ContentValues values = new ContentValues();
								values.put("articleId", picEntry.getId());
								values.put("title", picEntry.getTitle());
								values.put("description", picEntry.getDescription());
								values.put("icon", picEntry.getIcon());
								values.put("commentCount", picEntry.getComment_count());
								values.put("pubtime", picEntry.getPubtime());

								values.put("type", "3");
								values.put("fkid", (headlineListBean.getFkid()));
								ops.add(ContentProviderOperation.newInsert(HeadlineArticles.CONTENT_URI).withValues(values)
										.build());
							}

						}

					}
				}

				// 轮播图,文章被转载类型,链接类型
				if (focusArticleList != null && focusArticleList.size() > 0) {
					int focusArticleSize = focusArticleList.size();
					// Of the gallery kinds, only FocusArticleEntry is cached, as type "1". Ads and
					// topic slides are shown but not written, so a gallery rebuilt from the cache
					// holds only focus articles.
					for (int i = 0; i < focusArticleSize; i++) {
						Entry entry = focusArticleList.get(i);
						if (entry instanceof FocusArticleEntry) {
							FocusArticleEntry focusArticleEntry = (FocusArticleEntry) entry;
							HeadlineListItem vo = new HeadlineListItem();
							vo.setContext(HeadlineListActivity.this);
							vo.setEntry(focusArticleEntry);
							mFocusArrayList.add(vo);
							if ("0" == mFkid) {
								ContentValues values = new ContentValues();
								values.put("articleId", focusArticleEntry.getId());
								values.put("title", focusArticleEntry.getTitle());
								values.put("title2", focusArticleEntry.getTitle2());
								values.put("icon", focusArticleEntry.getIcon());
								values.put("pubtime", focusArticleEntry.getPubtime());
								values.put("channelId", focusArticleEntry.getSort_id());

								values.put("type", "1");
								values.put("fkid", headlineListBean.getFkid());
								ops.add(ContentProviderOperation.newInsert(HeadlineArticles.CONTENT_URI).withValues(values)
										.build());
							}

						} else if (entry instanceof FocusArticleAdEntry) {// 头条文章广告
							FocusArticleAdEntry focusArticleAdEntry = (FocusArticleAdEntry) entry;
							HeadlineListItem vo = new HeadlineListItem();
							vo.setContext(HeadlineListActivity.this);
							vo.setEntry(focusArticleAdEntry);
							mFocusArrayList.add(vo);
						} else if (entry instanceof FocusUrlAdEntry) {// 链接广告
							FocusUrlAdEntry focusUrlAdEntry = (FocusUrlAdEntry) entry;
							HeadlineListItem vo = new HeadlineListItem();
							vo.setContext(HeadlineListActivity.this);
							vo.setEntry(focusUrlAdEntry);
							mFocusArrayList.add(vo);
						} else if (entry instanceof FocusTopicEntry) {/* 轮播图的专题广告 */
							FocusTopicEntry focusTopicEntry = (FocusTopicEntry) entry;
							HeadlineListItem vo = new HeadlineListItem();
							vo.setContext(HeadlineListActivity.this);
							vo.setEntry(focusTopicEntry);
							mFocusArrayList.add(vo);
						}

					}
				}

				// 更新数据库
				if (ops != null) {
					// Runs before the UI update is posted. Failures are only logged, and the reply
					// is still shown.
					ContentResolver resolver = getContentResolver();
					try {
						resolver.applyBatch("com.lordenor.provider.Ebnews", ops);
					} catch (RemoteException ex) {
						Logger.d("", ex);
					} catch (OperationApplicationException ex) {
						Logger.d("", ex);
					}
				}

				mUIHandler.post(new Runnable() {

					@Override
					public void run() {
						// Catches a refresh that happened after the check at the top, while the
						// reply was being parsed.
						if (dropStaleReply()) {
							return;
						}
						mHasNotCache = false;
						mProgressBar.setVisibility(View.GONE);
						mIntranetcontent_relLayout.setVisibility(View.GONE);
						mOffline_content.setVisibility(View.GONE);
						mRefreshContainer.setVisibility(View.VISIBLE);

						// 如果加载不了列表头条
						if (articleList != null && articleList.size() == 0) {
							if (mFkid.equals("0")) {
								getListView().setVisibility(View.GONE);
							} else {
								getListView().setVisibility(View.VISIBLE);
								if (mAdapter.getMoreView() != null) {
									mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
								}
							}

							mIsLoadArticle = false;
							return;
						}

						// 刷新轮播图；没有缓存时列表的adapter也在这里创建
						if (mFocusArrayList.size() != 0 || mAdapter == null) {
							initNewsGallery(mFocusArrayList);
						}

						times++;// 下次加载最新推荐
						// A first page replaces the adapter's rows and shows the list again, in
						// case an earlier empty reply hid it; later pages append.
						if ("0".equals(mFkid)) {
							mAdapter.setFlag(HeadlineListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
							getListView().setVisibility(View.VISIBLE);
						} else {
							mAdapter.setFlag(HeadlineListAdapter.FLAG_LOAD_DATA_FOR_APPEND);
						}

						if (mRefreshContainer.isRefreshing) {
							mRefreshContainer.finishRefresh();
						}
						// mItems follows the same replace-or-append rule, so onItemClick's indices
						// match the adapter's rows.
						if ("0".equals(mFkid)) {// 初始化数据
							mItems.clear();
						}
						for (int i = 0; i < items.size(); i++) {
							mItems.add(items.get(i));
						}// 将在线头条保存进入缓存
						mAdapter.loadItems(items);// 刷新在线头条列表文件头条
						// Advances the paging cursor only after the page is shown, so the next
						// loadHttpData asks for the page after this one. The comparisons above ran
						// before this line and still saw the page just handled.
						mFkid = headlineListBean.getFkid();
						mIsLoadArticle = false;

					}
				});

			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("HeadlineListActivity::onStart()");

		// Rebinds the rows when the activity becomes visible again.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats onCreate's font sizing, so a setting changed on another screen takes effect on
		// return.
		String bigSize = Settings.getString(getContentResolver(), "big_fontsize");
		if ("yes".equals(bigSize)) {
			mHeader_recomment_news_txt.setTextSize(18);
			mHeader_recomment_experience_txt.setTextSize(18);
			mHeader_recomment_elite_txt.setTextSize(18);
			mHeader_recomment_action_txt.setTextSize(18);
		} else {
			mHeader_recomment_news_txt.setTextSize(16);
			mHeader_recomment_experience_txt.setTextSize(16);
			mHeader_recomment_elite_txt.setTextSize(16);
			mHeader_recomment_action_txt.setTextSize(16);
		}
	}

	@Override
	protected void onStop() {
		Logger.d("HeadlineListActivity::onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.d("HeadlineListActivity::onDestory()");

		// Unbinds only if binding succeeded; clearing the flag makes a second call do nothing.
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}

		// Stops the gallery's timer before dropping the reference.
		if (mNewsGallery != null) {
			mNewsGallery.setVisibility(View.GONE);
			mNewsGallery.stopTimer();
			mNewsGallery = null;
		}
		// Ends the ad-reporting thread; quitSafely still handles messages that are already due.
		mOpenBiUrlHandler.getLooper().quitSafely();

		super.onDestroy();
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			mIsBound = true;
			// The binder is cast to HttpService's local ServiceBinder. Loading starts only here,
			// because loadHttpData needs mService.
			mService = ((HttpService.ServiceBinder) service).getService();
			loadData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			// Until the service binds again, loadHttpData returns early.
			mService = null;
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 头部和底部的行不对应mItems中的条目
		if (position < getListView().getHeaderViewsCount()
				|| position - getListView().getHeaderViewsCount() >= mItems.size()) {
			return;
		}
		HeadlineListItem headlineListItem = null;
		// When a header is present, rows are shifted by one. Example: with the gallery header,
		// list position 3 is mItems index 2.
		if (getListView().getHeaderViewsCount() != 0) {
			headlineListItem = (HeadlineListItem) mItems.get(position - 1);
		} else {
			headlineListItem = (HeadlineListItem) mItems.get(position);
		}

		// Only articles and picture stories open a screen; topic entries do nothing when tapped.
		// Article ids are passed as strings.
		Entry entry = headlineListItem.getEntry();
		if (entry instanceof ArticleEntry) {
			ArticleEntry articleEntry = (ArticleEntry) entry;

			Intent intent = new Intent(HeadlineListActivity.this, ArticleDetailActivity.class);
			intent.putExtra("id", String.valueOf(articleEntry.getId()));
			intent.putExtra("product", articleEntry.getDescription());
			intent.putExtra("icon", articleEntry.getIcon());
			intent.putExtra("title", "头条");
			// 添加sort_id
			intent.putExtra("sort_id", articleEntry.getSort_id());
			startActivity(intent);
		} else if (entry instanceof PicturesayEntry) {
			PicturesayEntry picEntry = (PicturesayEntry) entry;

			Intent intent = new Intent(this, PictureActivity.class);
			intent.putExtra("id", picEntry.getId());
			intent.putExtra("title", picEntry.getTitle());
			intent.putExtra("description", picEntry.getDescription());
			intent.putExtra("icon", picEntry.getIcon());
			intent.putExtra("pubtime", picEntry.getPubtime());
			startActivity(intent);

		}
	}

	// -------------------------------------------------
	private void initialize() {
		// 头布局
		mHeader_linearLayout = (LinearLayout) this.findViewById(R.id.header_lin);
		// The left button opens the discovery screen and the right button the more screen, both
		// through onClick.
		mHeader_img_back = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);// 左侧按钮
		img_back = (ImageView) mHeader_linearLayout.findViewById(R.id.img_back);
		img_back.setImageResource(R.drawable.img_find);
		mHeader_img_back.setOnClickListener(this);

		mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("微商新闻");
		mHeader_img_right = (ImageView) mHeader_linearLayout.findViewById(R.id.header_img_right);// 右侧按钮
		mHeader_img_right.setImageResource(R.drawable.header_more);
		mHeader_right = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_right);
		mHeader_right.setOnClickListener(this);

		// Tapping the offline view retries the first page in onClick.
		mOffline_content = (RelativeLayout) this.findViewById(R.id.offline_content);// 离线显示界面
		mOffline_content.setOnClickListener(this);
		mProgressBar_relLayout = (RelativeLayout) this.findViewById(R.id.progressBar);// 进度条
		mIntranetcontent_relLayout = (RelativeLayout) this.findViewById(R.id.intranet_content);
		mIntranetcontent_relLayout.setVisibility(View.GONE);
		mProgressBar = (ProgressBar) mProgressBar_relLayout.findViewById(R.id.mProgressBar);
		mProgressBar.setVisibility(View.GONE);

		// 脚布局
		mFooter_linearLayout = (LinearLayout) this.findViewById(R.id.footer_lin);
		mFooter_tou_img = (ImageView) mFooter_linearLayout.findViewById(R.id.footer_img_tou);
		mFooter_tou_img.setImageResource(R.drawable.img_tou_s);
		mFooter_tou_tv = (TextView) mFooter_linearLayout.findViewById(R.id.footer_tv_tou);

		// Marks the headline tab as the current footer tab.
		mFooter_tou_tv.setTextColor(Color.parseColor("#0f4784"));
		mFooter_tou_tv.getPaint().setFakeBoldText(true);

		mFooter_sub_rel = (RelativeLayout) mFooter_linearLayout.findViewById(R.id.footer_sub);
		mFooter_sub_rel.setOnClickListener(this);
		mFooter_more_rel = (RelativeLayout) mFooter_linearLayout.findViewById(R.id.footer_more);
		mFooter_more_rel.setOnClickListener(this);
		mFooter_discovery_rel = (RelativeLayout) mFooter_linearLayout.findViewById(R.id.footer_discovery);
		mFooter_discovery_rel.setOnClickListener(this);
		mFooter_topic_rel = (RelativeLayout) mFooter_linearLayout.findViewById(R.id.footer_topic);
		mFooter_topic_img = (ImageView) mFooter_topic_rel.findViewById(R.id.footer_img_topic);// 图片位置
		mFooter_topic_rel.setOnClickListener(this);
		// The topic footer entry shows only when four_topic_enable differs from its default of 2,
		// an image URL is stored, and that image is already cached locally. In every other case it
		// stays hidden.
		if (mSharedPreferences.getInt("four_topic_enable", 2) != 2) {
			if (mSharedPreferences.getString("four_topic_imgUrl", "") != null
					&& !mSharedPreferences.getString("four_topic_imgUrl", "").equals("")) {

				// Cached images live in the private listPics directory, named by the URL's last
				// path segment. Example: a URL ending in "/pics/t1.png" maps to listPics/t1.png.
				File dirfIle = new File(getDir("listPics", Context.MODE_PRIVATE).getPath());
				if (!dirfIle.exists()) {// 图片文件夹不存在时先创建
					dirfIle.mkdirs();
				}
				File imgFile;
				// 从缓存获取图片
				imgFile = new File(dirfIle, mSharedPreferences.getString("four_topic_imgUrl", "").substring(
						mSharedPreferences.getString("four_topic_imgUrl", "").lastIndexOf("/") + 1));

				// An empty or unreadable file counts as missing.
				if (imgFile.exists() && imgFile.canRead() && imgFile.length() > 0) {
					mFooter_topic_img.setImageDrawable(BitmapDrawable.createFromPath(imgFile.getAbsolutePath()));
					mFooter_topic_rel.setVisibility(View.VISIBLE);
				} else {
					mFooter_topic_rel.setVisibility(View.GONE);
				}

			} else {
				mFooter_topic_rel.setVisibility(View.GONE);
			}

		} else {
			mFooter_topic_rel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void init() {
		mIsTop = true;
	}

	private NewsGallery mNewsGallery;

	/**
	 * Rebuilds the header gallery from imgList, a list of HeadlineListItem slides, and creates the
	 * list adapter on its first call. It sets the layout by read mode, captions the first slide,
	 * installs the click and change listeners, and attaches a new gallery adapter.
	 */
	public void initNewsGallery(ArrayList imgList) {
		mNewsGallery = (NewsGallery) mNewsGalleryLayout.findViewById(R.id.newsGallery);

		LinearLayout newsGallery_line = (LinearLayout) mNewsGalleryLayout.findViewById(R.id.newsGallery_line);
		RelativeLayout newsGallery_rel = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.newsGallery_rel);
		RelativeLayout news_gallery_img = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.news_gallery_img);
		ImageView imgPoint = (ImageView) mNewsGalleryLayout.findViewById(R.id.newsPoint);
		TextView galleryText = (TextView) news_gallery_img.findViewById(R.id.news_gallery_text);
		TextView textTuiGuang = (TextView) news_gallery_img.findViewById(R.id.news_gallery_tuiguang);
		RelativeLayout news_gallery_no_img = (RelativeLayout) mNewsGalleryLayout.findViewById(R.id.news_gallery_no_img);
		TextView textShow = (TextView) news_gallery_no_img.findViewById(R.id.news_gallery_text2);
		TextView no_img_pre = (TextView) news_gallery_no_img.findViewById(R.id.news_gallery_no_img_pre);
		TextView no_img_text = (TextView) news_gallery_no_img.findViewById(R.id.news_gallery_no_img_text);

		// 有图/无图模式的布局
		SharedPreferences readModePreferences = getSharedPreferences("read_mode", Context.MODE_PRIVATE);
		String readMode = readModePreferences.getString("read_mode_img", "true");
		final boolean isReadImg;
		if (readMode.equals("true")) {
			newsGallery_rel.setBackgroundColor(Color.parseColor("#eaeaea"));
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 150));
			newsGallery_rel.setLayoutParams(layoutParams);

			news_gallery_img.setVisibility(View.VISIBLE);
			news_gallery_no_img.setVisibility(View.GONE);
			isReadImg = true;
			newsGallery_line.setVisibility(View.GONE);
		} else {
			newsGallery_rel.setBackgroundColor(Color.parseColor("#fafafa"));
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 95.5f));
			newsGallery_rel.setLayoutParams(layoutParams);

			news_gallery_img.setVisibility(View.GONE);
			news_gallery_no_img.setVisibility(View.VISIBLE);
			isReadImg = false;
			newsGallery_line.setVisibility(View.VISIBLE);
		}

		final int size = imgList.size();
		if (size != 0) {

			// The first slide's caption and marker are set here; the change listener updates them
			// on each swipe.
			HeadlineListItem headlineListItem = (HeadlineListItem) imgList.get(0);
			Entry entry = headlineListItem.getEntry();
			// 修改底部点
			if (size == 1) {
				textShow.setText("");
			} else {
				// Draws one dot per slide with the first highlighted, and the counter reads "1 /
				// n". A single slide shows no counter.
				Bitmap bitmap = NewsGallery.drawPoint(size, 0 % size, HeadlineListActivity.this, R.drawable.normal_point,
						R.drawable.selected_point, 158, 8);
				imgPoint.setImageBitmap(bitmap);
				textShow.setText(1 + " / " + size);
			}

			String picTitle = "";
			// Tags by kind: focus articles get none; article ads get "推广" unless getShowreCommend
			// is "2"; URL ads always get "推广"; topics get "专题" in another color. Articles and
			// topics use title2 in text mode, while ads always use title.
			if (entry instanceof FocusArticleEntry) {
				textTuiGuang.setVisibility(View.GONE);
				if (isReadImg) {
					picTitle = ((FocusArticleEntry) entry).getTitle();
				} else {
					picTitle = ((FocusArticleEntry) entry).getTitle2();
				}
				no_img_pre.setVisibility(View.GONE);
			} else if (entry instanceof FocusArticleAdEntry) {
				FocusArticleAdEntry ad = (FocusArticleAdEntry) entry;
				if (ad.getShowreCommend().equals("2")) {
					textTuiGuang.setVisibility(View.GONE);
					no_img_pre.setVisibility(View.GONE);
				} else {
					textTuiGuang.setVisibility(View.VISIBLE);
					textTuiGuang.setText("推广");
					textTuiGuang.setBackgroundResource(R.anim.cnr_tuiguang);
					no_img_pre.setVisibility(View.VISIBLE);
					no_img_pre.setText("推广·");
					no_img_pre.setTextColor(Color.parseColor("#0062b0"));

				}
				picTitle = ((FocusArticleAdEntry) entry).getTitle();
			} else if (entry instanceof FocusUrlAdEntry) {
				textTuiGuang.setVisibility(View.VISIBLE);
				no_img_pre.setVisibility(View.VISIBLE);
				picTitle = ((FocusUrlAdEntry) entry).getTitle();
				textTuiGuang.setText("推广");
				textTuiGuang.setBackgroundResource(R.anim.cnr_tuiguang);
				no_img_pre.setText("推广·");
				no_img_pre.setTextColor(Color.parseColor("#0062b0"));
			} else if (entry instanceof FocusTopicEntry) {

				textTuiGuang.setVisibility(View.VISIBLE);
				no_img_pre.setVisibility(View.VISIBLE);
				if (isReadImg) {
					picTitle = ((FocusTopicEntry) entry).getTitle();
				} else {
					picTitle = ((FocusTopicEntry) entry).getTitle2();
				}
				textTuiGuang.setText("专题");
				textTuiGuang.setBackgroundResource(R.anim.cnr_topic);
				no_img_pre.setText("专题·");
				no_img_pre.setTextColor(Color.parseColor("#ef7d36"));
			}
			galleryText.setText(picTitle);
			no_img_text.setText(picTitle);

		}

		mNewsGallery.setOnItemClick(new NewsGallery.OnItemClick() {

			@Override
			public void click(int position) {
				if (size != 0) {
					// Gallery positions are reduced modulo the slide count. Example: with 3
					// slides, position 7 opens slide index 1.
					HeadlineListItem picObj = (HeadlineListItem) imgList.get(position % size);
					Entry entry = picObj.getEntry();
					if (entry instanceof FocusArticleEntry) {
						FocusArticleEntry focusArticleEntry = (FocusArticleEntry) entry;
						Logger.d("view article id = " + focusArticleEntry.getId());
						Intent intent = new Intent(HeadlineListActivity.this, ArticleDetailActivity.class);
						intent.putExtra("id", String.valueOf(focusArticleEntry.getId()));
						intent.putExtra("product", focusArticleEntry.getTitle());
						intent.putExtra("icon", focusArticleEntry.getIcon());
						intent.putExtra("title", "头条");
						// 加入栏ID
						intent.putExtra("sort_id", focusArticleEntry.getSort_id());
						startActivity(intent);
					} else if (entry instanceof FocusUrlAdEntry) {        //链接广告
						FocusUrlAdEntry focusUrlAdEntry = (FocusUrlAdEntry) entry;
						String url = focusUrlAdEntry.getUrl();
						StringBuilder sb = new StringBuilder(url);

						// The ad's bi value is sent to the background looper, so it is handled off
						// the main thread while the page opens.
						Message msg = Message.obtain();
						msg.obj = focusUrlAdEntry.getBi();
						mOpenBiUrlHandler.sendMessage(msg);
						
						if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
							sb.insert(0, "http://");
						}
						Intent intent = new Intent(HeadlineListActivity.this, EbnewsWebActivity.class);
						intent.putExtra("title", "推广");
						intent.putExtra("type", "other");
						intent.putExtra("url", sb.toString());
						startActivity(intent);
					} else if (entry instanceof FocusArticleAdEntry) {
						// Article ads open like focus articles but with the promotion title, and
						// they also report their bi value.
						FocusArticleAdEntry focusArticleAdEntry = (FocusArticleAdEntry) entry;

						Intent intent = new Intent(HeadlineListActivity.this, ArticleDetailActivity.class);

						intent.putExtra("id", String.valueOf(focusArticleAdEntry.getId()));
						intent.putExtra("product", focusArticleAdEntry.getTitle());
						intent.putExtra("icon", focusArticleAdEntry.getIcon());
						intent.putExtra("title", "推广");
						intent.putExtra("sort_id", focusArticleAdEntry.getSort_id());
						
						Message msg = Message.obtain();
						msg.obj = focusArticleAdEntry.getBi();
						mOpenBiUrlHandler.sendMessage(msg);
					
						startActivity(intent);
					}
				}
			}
		});
		// 切换时修改底部点和标题

		if (size == 1 || size == 0) {
			mNewsGallery.setOnItemChanged(null);
		} else {
			mNewsGallery.setOnItemChanged(new NewsGallery.ItemChange() {

				@Override
				public void change(int position) {

					if (size != 0) {
						HeadlineListItem headlineListItem = (HeadlineListItem) imgList.get(position % size);
						Entry entry = headlineListItem.getEntry();

						// Redraws the dots and counter for the current slide. Example: with 4
						// slides, position 5 highlights index 1 and shows "2 / 4".
						Bitmap bitmap = NewsGallery.drawPoint(size, position % size, HeadlineListActivity.this,
								R.drawable.normal_point, R.drawable.selected_point, 158, 8);
						imgPoint.setImageBitmap(bitmap);

						textShow.setText((position % size + 1) + " / " + size);
						String picTitle = "";
						if (entry instanceof FocusArticleEntry) {
							textTuiGuang.setVisibility(View.GONE);
							no_img_pre.setVisibility(View.GONE);
							// Unlike the first caption, each swipe reads the read_mode preference
							// again.
							SharedPreferences readModePreferences = getSharedPreferences("read_mode", Context.MODE_PRIVATE);
							String readMode = readModePreferences.getString("read_mode_img", "true");
							if (readMode.equals("true")) {
								picTitle = ((FocusArticleEntry) entry).getTitle();
							} else {
								picTitle = ((FocusArticleEntry) entry).getTitle2();
							}
						} else if (entry instanceof FocusArticleAdEntry) {
							FocusArticleAdEntry ad = (FocusArticleAdEntry) entry;
							if (ad.getShowreCommend().equals("2")) {
								textTuiGuang.setVisibility(View.GONE);
								no_img_pre.setVisibility(View.GONE);
							} else {
								textTuiGuang.setVisibility(View.VISIBLE);
								textTuiGuang.setText("推广");
								textTuiGuang.setBackgroundResource(R.anim.cnr_tuiguang);
								no_img_pre.setVisibility(View.VISIBLE);
								no_img_pre.setText("推广·");
								no_img_pre.setTextColor(Color.parseColor("#0062b0"));

							}
							picTitle = ((FocusArticleAdEntry) entry).getTitle();
						} else if (entry instanceof FocusUrlAdEntry) {
							textTuiGuang.setVisibility(View.VISIBLE);
							no_img_pre.setVisibility(View.VISIBLE);
							picTitle = ((FocusUrlAdEntry) entry).getTitle();
							textTuiGuang.setText("推广");
							textTuiGuang.setBackgroundResource(R.anim.cnr_tuiguang);
							no_img_pre.setText("推广·");
							no_img_pre.setTextColor(Color.parseColor("#0062b0"));
						} else if (entry instanceof FocusTopicEntry) {

							textTuiGuang.setVisibility(View.VISIBLE);
							no_img_pre.setVisibility(View.VISIBLE);
							SharedPreferences readModePreferences = getSharedPreferences("read_mode", Context.MODE_PRIVATE);
							String readMode = readModePreferences.getString("read_mode_img", "true");
							if (readMode.equals("true")) {
								picTitle = ((FocusTopicEntry) entry).getTitle();
							} else {
								picTitle = ((FocusTopicEntry) entry).getTitle2();
							}

							textTuiGuang.setText("专题");
							textTuiGuang.setBackgroundResource(R.anim.cnr_topic);
							no_img_pre.setText("专题·");
							no_img_pre.setTextColor(Color.parseColor("#ef7d36"));
						}
						galleryText.setText(picTitle);
						no_img_text.setText(picTitle);
					} else {
						textShow.setText("");
					}
				}
			});

		}

		// Each call creates a new gallery adapter, replacing the previous slides.
		mGalleryAdapter = mNewsGallery.new SpecialTopicGalleryAdapter(imgList, mNewsGallery, this);
		mNewsGallery.setAdapter(mGalleryAdapter);
		// Height is 26/56 of the screen width. Example: a width of 1080 px gives 1080 * 26 / 56 =
		// 501 px after integer division.
		mNewsGallery.setLayoutParams(new LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.widthPixels * 26 / 56));

		// The list adapter is created once, on the first call, and is set together with the
		// gallery layout; later calls only refresh the gallery.
		if (mAdapter == null) {
			mAdapter = new HeadlineListAdapter(new BaseEbnewsListAdapter(this, getImageLoader()), R.layout.more_item);
			setListAdapter(mAdapter, mNewsGalleryLayout);
		}

	}

	// ---------------------------------------------------------

	private final class QueryHandler extends AsyncQueryHandler {
		/**
		 * onQueryComplete does nothing but close the cursor when this reference has been cleared
		 * or the activity is finishing.
		 */
		private final WeakReference<HeadlineListActivity> mActivity;

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			// The cast requires the context to be this activity.
			mActivity = new WeakReference<HeadlineListActivity>((HeadlineListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Logger.d("HeadlineListActivity$QueryHandler::onQueryComplete()");
			final HeadlineListActivity activity = mActivity.get();
			// Results arrive on the thread that created the handler, the main thread here, so
			// views are changed directly.
			if (null != activity && !activity.isFinishing()) {
				// A result from a query that a later loadData superseded is discarded. Its cursor
				// is closed here because the return skips the close at the end.
				if (token != mCurQueryToken) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				HeadlineListBean headlineListBean = new HeadlineListBean();
				// 在线列表头条
				final List<IListItem> items = new ArrayList<IListItem>();
				// 轮播图
				final ArrayList<HeadlineListItem> mFocusList = new ArrayList<HeadlineListItem>();

				// Each cached row becomes an entry according to its type column, reversing the
				// mapping written in mCallback; rows of any other type are skipped.
				while ((null != cursor) && cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					int id = cursor.getInt(cursor.getColumnIndex("articleId"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String title2 = cursor.getString(cursor.getColumnIndex("title2"));
					String intro = cursor.getString(cursor.getColumnIndex("description"));
					String icon = cursor.getString(cursor.getColumnIndex("icon"));
					String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
					int commentCount = cursor.getInt(cursor.getColumnIndex("commentCount"));
					String channelId = cursor.getString(cursor.getColumnIndex("channelId"));// sort_id

					String fkid = cursor.getString(cursor.getColumnIndex("fkid"));
					// Overwritten for every row, so it ends as the last row's fkid.
					mTempFkid = fkid;
					if (type.equals("0")) {
						ArticleEntry articleEntry = headlineListBean.new ArticleEntry();
						articleEntry.setId(id);
						articleEntry.setTitle(title);
						articleEntry.setDescription(intro);
						articleEntry.setIcon(icon);
						articleEntry.setPubtime(pubtime);
						articleEntry.setCommentCount(commentCount);
						articleEntry.setSort_id(channelId);// 栏目ID赋值
						articleEntry.setMark(cursor.getString(cursor.getColumnIndex("mark")));
						HeadlineListItem item = new HeadlineListItem();
						item.setContext(HeadlineListActivity.this);// 头条上下文
						item.setEntry(articleEntry);
						items.add(item);
					} else if (type.equals("2")) {
						/* 获取专题广告 */
						TopicEntry topicEntry = headlineListBean.new TopicEntry();
						topicEntry.setId(id);
						topicEntry.setTitle(title);
						topicEntry.setDescription(intro);
						topicEntry.setIcon(icon);
						topicEntry.setPubtime(pubtime);
						HeadlineListItem item = new HeadlineListItem();
						item.setContext(HeadlineListActivity.this);// 头条上下文
						item.setEntry(topicEntry);
						items.add(item);
					} else if (type.equals("1")) {
						FocusArticleEntry focusArticleEntry = headlineListBean.new FocusArticleEntry();
						focusArticleEntry.setId(id);
						focusArticleEntry.setTitle(title);
						focusArticleEntry.setTitle2(title2);
						focusArticleEntry.setIcon(icon);
						focusArticleEntry.setPubtime(pubtime);
						focusArticleEntry.setSort_id(channelId);
						HeadlineListItem vo = new HeadlineListItem();
						vo.setContext(HeadlineListActivity.this);
						vo.setEntry(focusArticleEntry);
						mFocusList.add(vo);
					} else if (type.equals("3")) {
						PicturesayEntry tsEntry = headlineListBean.new PicturesayEntry();
						tsEntry.setId(id);
						tsEntry.setTitle(title);
						tsEntry.setDescription(intro);
						tsEntry.setComment_count(commentCount);
						tsEntry.setIcon(icon);
						tsEntry.setPubtime(pubtime);
						HeadlineListItem item = new HeadlineListItem();
						item.setContext(HeadlineListActivity.this);// 头条上下文
						item.setEntry(tsEntry);
						items.add(item);
					}
				}

				// 用数据库缓存的头条替换当前列表
				mItems.clear();
				for (int i = 0; i < items.size(); i++) {
					mItems.add(items.get(i));
				}// 读取数据库中存的数据给头虚拟List
				// A non-empty cache rebuilds the gallery, which creates the adapter on first use,
				// then replaces the rows and shows the list before the network reply arrives.
				if (items != null && items.size() > 0) {
					initNewsGallery(mFocusList);
					activity.mAdapter.setFlag(HeadlineListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
					// 刷新缓存在线头条列表文件头条
					activity.mAdapter.loadItems(items);
					mRefreshContainer.setVisibility(View.VISIBLE);
					mIntranetcontent_relLayout.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
					activity.getListView().setVisibility(View.VISIBLE);
				} else if (items.size() == 0 && mAdapter == null) {
					mHasNotCache = true;// 表示第一次进入没有缓存
					mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
				// The cache load is always followed by a first-page request; loadHttpData returns
				// early if one is already in flight or the device is offline.
				activity.mFkid = "0";
				activity.loadHttpData();
				// 数据库头条已经读完，剩下的就由在线获取头条填充
			}
			// Also closes the cursor when the activity is gone or finishing.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While the gallery reports a touch in progress, events go straight to it and bypass the
		// normal dispatch through the view hierarchy.
		if (mNewsGallery != null && mNewsGallery.isTouch) {
			return mNewsGallery.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.offline_content:// 点击正在加载
			// Retrying from the offline view switches back to the loading view and requests the
			// first page directly, without a cache query or a new token.
			if (isNetConnected()) {
				mOffline_content.setVisibility(View.GONE);
				mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mFkid = "0";// 重新调回头部数据
				loadHttpData();
			} else {
				showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
			}
			break;
		// The header buttons finish this screen; the intent is started after the switch.
		case R.id.header_img_back:// 左上角按钮
			intent = new Intent(this, DiscoveryActivity.class);
			finish();
			break;
		case R.id.header_right:// 右上角按钮
			intent = new Intent(this, MoreActivity.class);
			finish();
			break;
		// These three tiles log an analytics event, then open ArticleListActivity with a fixed
		// nid.
		case R.id.header_recommend_experience:
			MobclickAgent.onEvent(getApplicationContext(), "recommend_experience_pv");
			intent = new Intent(this, ArticleListActivity.class);
			intent.putExtra("nid", 1034);
			break;
		case R.id.header_recommend_elite:
			MobclickAgent.onEvent(getApplicationContext(), "recommend_elite_pv");
			intent = new Intent(this, ArticleListActivity.class);
			intent.putExtra("nid", 1035);
			break;
		case R.id.header_recommend_action:
			MobclickAgent.onEvent(getApplicationContext(), "recommend_news_pv");
			intent = new Intent(this, ArticleListActivity.class);
			intent.putExtra("nid", 1036);
			break;
		case R.id.header_recommend_news:// 导航 打开wap版的“微商平台”
			// The navigation tile starts its web page itself, so intent stays null.
			MobclickAgent.onEvent(getApplicationContext(), "recommend_navigation_pv");
			String url = "http://m.newsportal.example/mec/wspt/content.shtml";
			Intent i = new Intent(this, EbnewsWebActivity.class);
			i.putExtra("title", "微商平台导航");
			i.putExtra("url", url);
			i.putExtra("type", "other");
			startActivity(i);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);

		}

	}
}
