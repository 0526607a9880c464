/*
 * Shows the articles of one news channel in a list. The list is first filled from the channel's
 * rows cached in a content provider, then from pages fetched through HttpService. A first page
 * replaces the cached rows, and later pages are appended. Binding the service triggers loadData,
 * whose asynchronous cache query ends in QueryHandler.onQueryComplete, which shows the cached rows
 * or the offline panel and then calls loadHttpData. Replies reach mCallback, which writes the
 * cache and posts view changes to the main thread. mAid and mTimes track paging, mIsLoadArticle
 * keeps one request in flight, and the two tokens drop cache results and replies that predate a
 * refresh.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordenor.adapter.ArticleListAdapter;
import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.adapter.MoreListAdapterWrapper;
import com.lordenor.data.ArticleListBean;
import com.lordenor.data.ArticleListItem;
import com.lordenor.data.Entry;
import com.lordenor.data.IListItem;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.Logger;
import com.lordenor.util.OpenBiUrlHandler;
import com.lordenor.view.NewsGallery;
import com.lordenor.widget.PullToRefreshLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻栏目
 * 
 */
public class ArticleListActivity extends BaseListActivity implements View.OnClickListener {
    /**
     * Columns read back in QueryHandler.onQueryComplete; only rows whose type is "0" become list
     * items, and the network path always inserts "0".
     */
    private static final String[] ARTICLE_ENTRY_PROJECTION = new String[] { "articleId",
            "title", "icon", "pubtime", "commentCount",
            "type" };

    private LinearLayout mHeader_linearLayout;
    private TextView mHeader_tv_title;
    private TextView mHeader_tv_right;
    private RelativeLayout mHeader_img_back;
    private RelativeLayout mIntranetcontent_relLayout;
    private RelativeLayout mProgressBar_relLayout;
    private RelativeLayout mOffline_content;
    private ProgressBar mProgressBar;
    private PullToRefreshLinearLayout mRefreshContainer;
    /**
     * Channel id, replaced in onCreate by the "nid" intent extra; it keys the cached rows, the
     * requests and the title choice in initialize.
     */
    private int mNid = 2115; // 栏目nid
    /**
     * Paging cursor: 0 asks for the first page, which also replaces the channel's cached rows;
     * after each non-empty page it takes the reply bean's flag, which is sent with the next
     * request.
     */
    private int mAid = 0;// 文章aid;
    /**
     * Set in onQueryComplete to the number of cached articles turned into items.
     */
    private int mTempAid = 0;
    public DisplayMetrics mDisplayMetrics;
    /**
     * Both handlers are created while the activity is constructed, so they post to the main
     * thread's looper; mBackHandler only defers setting the title until after onCreate returns.
     */
    private final Handler mUIHandler = new Handler(); // UI线程的handler
    private final Handler mBackHandler = new Handler();
    private ArticleListAdapter mAdapter = null;
    private HttpService mService;
    private QueryHandler mQueryHandler;
    private String mChannelName;
    /**
     * True when the cache query found no rows for this channel; while set, a sent request leaves
     * the screen as is, a failure shows the offline panel again, and a success switches to the
     * list.
     */
    private boolean mHasNotCache = false;
    private boolean mIsLoadArticle = false;
    /**
     * Set from bindService's result and again in onServiceConnected, and cleared after unbinding
     * in onDestroy.
     */
    private boolean mIsBound;
    public int getmTimes() {
        return mTimes;
    }

    public void setmTimes(int mTimes) {
        this.mTimes = mTimes;
    }

    public int getAid() {
        return mAid;
    }

    public void setAid(int mAid) {
        this.mAid = mAid;
    }

    public int getTempAid() {
        return mTempAid;
    }

    public void setTempAid(int mTempAid) {
        this.mTempAid = mTempAid;
    }

    /**
     * Number of non-empty pages shown since the last refresh; 0 selects the per-channel static XML
     * URL in loadHttpData, and any later page uses the php endpoint.
     */
    private int mTimes = 0;
    private NewsGallery mNewsGallery;
    private RelativeLayout mNewsGalleryLayout;
    private NewsGallery.SpecialTopicGalleryAdapter mGalleryAdapter = null;
    private OpenBiUrlHandler mOpenBiUrlHandler;
    /**
     * Mirrors the adapter's rows so onItemClick can map a position to an article; replaced by a
     * cache result or a first page, appended to by later pages.
     */
    List<IListItem> mItems = new ArrayList<IListItem>();

    public ArticleListActivity() {
        super(R.layout.activity_articlelist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("ArticleListActivity::onCreate()");
        // The default 2115 matches the field's initial value.
        mNid = this.getIntent().getIntExtra("nid", 2115);

        initialize();

        // Thread backing mOpenBiUrlHandler; its looper is quit in onDestroy.
        final HandlerThread openBiThread = new HandlerThread("openBiHandlerThread");
        openBiThread.start();
        mOpenBiUrlHandler = new OpenBiUrlHandler(openBiThread.getLooper(), this);
        mDisplayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        mQueryHandler = new QueryHandler(this);

        // Loading starts only once the service connects, in onServiceConnected.
        mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);

        mRefreshContainer = (PullToRefreshLinearLayout) this.findViewById(R.id.listContainer);
        mRefreshContainer.setVisibility(View.GONE);
        // A pull goes back to the first page and the static URL; loadData runs the cache query
        // first, and its completion issues the request.
        mRefreshContainer.setOnRefreshListener(new PullToRefreshLinearLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLinearLayout view) {
                mAid = 0;
                mTimes=0;
                loadData();
            }
        });
    }

    private void initialize() {
        mHeader_linearLayout = (LinearLayout) this.findViewById(R.id.channel_header);
        mHeader_img_back = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);
        mHeader_img_back.setOnClickListener(this);
        mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
        // Ids other than 1033 to 1036, the default 2115 among them, leave the title as the layout
        // set it.
        mBackHandler.post(new Runnable() {

            @Override
            public void run() {
                switch (mNid) {
                case 1033:
                    mHeader_tv_title.setText("新闻");
                    break;

                case 1034:
                    mHeader_tv_title.setText("干货");
                    break;

                case 1035:
                    mHeader_tv_title.setText("精华");
                    break;
                case 1036:
                    mHeader_tv_title.setText("活动");
                    break;
                }
            }
        });
        mOffline_content = (RelativeLayout) findViewById(R.id.offline_content);
        mOffline_content.setOnClickListener(this);
        mProgressBar_relLayout = (RelativeLayout) this.findViewById(R.id.progressBar);
        mIntranetcontent_relLayout = (RelativeLayout) this.findViewById(R.id.intranet_content);
        mIntranetcontent_relLayout.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) mProgressBar_relLayout.findViewById(R.id.mProgressBar);
        mProgressBar.setVisibility(View.GONE);

    }

    @Override
    protected void init() {
        mIsTop = false;
    }

    /**
     * Reads the channel name from the channels table with mNid as _id; only the first matching row
     * is used, and mChannelName keeps its value when none match. It feeds the "title" extra in
     * onItemClick.
     */
    private void QueryChannelName() {
        String sel = "_id=?";
        String[] selArg = new String[] { String.valueOf(mNid) };
        Cursor cursor = getContentResolver().query(Ebnews.Channels.CONTENT_URI, new String[] { "name" }, sel, selArg,
                null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                mChannelName = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("ArticleListActivity::onStart()");
        // Redraws the existing rows when the activity becomes visible again; before the first
        // result there is no adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        Logger.d("ArticleListActivity::onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d("AccountListActivity::onDestory()");
        // Unbinds only if bindService succeeded, because unbinding a connection that is not bound
        // throws. The binding stays until then, also before the service connects or once it is
        // lost.
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
        if (mNewsGallery != null) {
            mNewsGallery.setVisibility(View.GONE);
            mNewsGallery.stopTimer();
            mNewsGallery = null;
        }
        // quitSafely lets the messages already due run and then ends the thread started in
        // onCreate.
        mOpenBiUrlHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // With a list header, positions are shifted by one: position 3 maps to mItems index 2.
        if (position < mItems.size()) {
            ArticleListItem articleListItem;
            if (getListView().getHeaderViewsCount() != 0) {
                articleListItem = (ArticleListItem) mItems.get(position - 1);
            } else {
                articleListItem = (ArticleListItem) mItems.get(position);
            }
            Entry entry = articleListItem.getEntry();
            // Only ArticleEntry entries open the detail screen; the id goes as a string, and
            // sort_id carries the channel id.
            if (entry instanceof ArticleListBean.ArticleEntry) {
                ArticleListBean.ArticleEntry articleEntry = (ArticleListBean.ArticleEntry) entry;
                MobclickAgent.onEvent(this, "channellist_pv");
                Intent intent = new Intent(this, ArticleDetailActivity.class);
                intent.putExtra("id", String.valueOf(articleEntry.getId()));
                intent.putExtra("icon", articleEntry.getIcon());
                intent.putExtra("title", mChannelName);
                intent.putExtra("sort_id", String.valueOf(mNid));
                startActivity(intent);
            }

        }

    }

    /**
     * For the first page it cancels any pending cache query, moves mCurQueryToken on and queries
     * this channel's cached rows in insert order, and the query's completion then requests the
     * network. Later pages go straight to loadHttpData. Moving the token also marks a refresh, so
     * replies to earlier requests get dropped.
     */
    public void loadData() {
        if (mAid == 0) {
            mQueryHandler.cancelOperation(mCurQueryToken);
            mCurQueryToken++;
            mQueryHandler
                    .startQuery(mCurQueryToken, null, Ebnews.ChannelArticles.CONTENT_URI, ARTICLE_ENTRY_PROJECTION,
                            "channelId=?", new String[] { String.valueOf(mNid) }, "_id asc");

        } else {
            loadHttpData();
        }
    }

    public void loadHttpData() {
        // Nothing is sent before the service connects or after it disconnects; onServiceConnected
        // calls loadData again.
        if (mService == null) {
            Logger.w("HttpService is null");
            return;
        }
        if (isNetConnected()) {
            // mIsLoadArticle allows one request at a time. It is cleared on an ErrorInfo result,
            // in the posted UI step of an ArticleListBean result and when a reply from before a
            // refresh is dropped, so a new request can start only after one of those.
            if(!mIsLoadArticle){
            // Switches the footer to the loading state, skipping it if the footer already shows
            // loading.
            if (mAdapter != null && mAdapter.getMoreView() != null && mAdapter.getFootMoreViewFlag() != MoreListAdapterWrapper.VIEW_FLAG_LOADING) {
                mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
                mAdapter.onLoadingToLoadData();
            }
            // Noted before the request goes out, since its reply may come back before this
            // method returns.
            mHttpToken = mCurQueryToken;
            if (mTimes == 0) {
                Log.i("hehe", "++++++++++++++++");
                // Requests 20 articles for mAid with the current time; the first call after a
                // refresh with mNid 1033 uses the static file named channel_1033.xml.
                mService.loadArticleListData(mNid, mAid, 20, System.currentTimeMillis(),
                        "http://www.news-portal.example/mobiledata/xml/saveas/lordenor/v2/channel_" + mNid + ".xml", mCallback);
            } else {
                mService.loadArticleListData(mNid, mAid, 20, System.currentTimeMillis(),
                        "http://www.news-portal.example/mobiledata/xml/lordenor/v2/channel.php", mCallback);
            }
            // With cached rows on screen, the list stays visible while loading, and a first-page
            // request also shows the pull-to-refresh header.
            if (!mHasNotCache) {
                mProgressBar.setVisibility(View.GONE);
                mIntranetcontent_relLayout.setVisibility(View.GONE);
                mRefreshContainer.setVisibility(View.VISIBLE);
                if (mAid == 0) {
                    mRefreshContainer.refreshForActivity();

                }
            }
            mIsLoadArticle=true;
            }
        } else {
            // Offline: ends any pull animation and, when cached rows exist, marks the footer as
            // failed; a first page also keeps appending enabled.
            if (mRefreshContainer.isRefreshing) {
                mRefreshContainer.finishRefresh();
            }
            if (!mHasNotCache) {
                if (mAid == 0) {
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

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with repeat count 0 opens HeadlineListActivity and finishes this one; every
        // key reports false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(this, HeadlineListActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Tapping the offline panel retries the first page when the network is up and shows the
        // progress view meanwhile; otherwise a dialog reports the missing network.
        case R.id.offline_content:
            if (isNetConnected()) {
                mOffline_content.setVisibility(View.GONE);
                mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mAid = 0;
                loadHttpData();
            } else {
                showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
            }
            break;
        // Leaves the same way as the back key.
        case R.id.header_img_back:
            Intent intent = new Intent(this, HeadlineListActivity.class);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Called on the main thread with a reply in hand: if its request was sent before the last
     * refresh, the reply is dropped and the refresh's first page, skipped while that request ran,
     * is requested now.
     */
    private boolean dropStaleReply() {
        // Equal tokens mean no refresh happened since the request was sent, so the reply is
        // current.
        if (mHttpToken == mCurQueryToken) {
            return false;
        }
        // The flag must be cleared first, or loadHttpData would see a request still running and
        // skip.
        mIsLoadArticle = false;
        loadHttpData();
        return true;
    }

    /**
     * Receives service replies, possibly off the main thread; the database batch is applied here,
     * and every view change is posted to mUIHandler.
     */
    private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
        public void onHttpReqCompleted(final Object result) {
            Logger.d("HttpServiceCallback::onHttpReqCompleted()");
            // A reply to a request sent before the last refresh belongs to the old list and
            // touches neither the cache nor the list.
            if (mHttpToken != mCurQueryToken) {
                // The new request is sent from the main thread, where refreshes change the token.
                mUIHandler.post(new Runnable() {
                    public void run() {
                        dropStaleReply();
                    }
                });
                return;
            }
            ContentResolver resolver = null;
            if (result instanceof ErrorInfo) {
                mIsLoadArticle=false;

                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again here because a refresh can happen between the check above
                        // and this step.
                        if (dropStaleReply()) {
                            return;
                        }

                        if (mRefreshContainer.isRefreshing) {
                            mRefreshContainer.finishRefresh();
                        }
                        if (mHasNotCache) {
                            mProgressBar.setVisibility(View.GONE);
                            mIntranetcontent_relLayout.setVisibility(View.GONE);
                            mOffline_content.setVisibility(View.VISIBLE);
                        }
                        // A failed first page hides the footer, and a failed later page shows the
                        // error footer.
                        if (mAdapter != null) {
                            if (mAid == 0) {
                                mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_NONE);
                            } else {
                                mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_ERROR);
                            }
                        }

                    }
                });

            } else if (result instanceof ArticleListBean) {
                final ArticleListBean articleListBean = (ArticleListBean) result;
                final ArrayList<ArticleListBean.ArticleEntry> articleList = articleListBean.getArticleList();
                final List<IListItem> items = new ArrayList<IListItem>();
                ArrayList<ContentProviderOperation> operations = null;
                // On a first page the batch begins by deleting all cached rows of this channel, so
                // the cache ends up holding exactly this page; later pages leave the cache alone.
                if (mAid == 0) {
                    operations = new ArrayList<ContentProviderOperation>();
                    // delete old articles
                    ContentProviderOperation op = ContentProviderOperation.newDelete(Ebnews.ChannelArticles.CONTENT_URI)
                            .withSelection("channelId=?", new String[] { String.valueOf(mNid) })
                            .build();
                    operations.add(op);
                }
                // A null or empty article list gives no items, and for a first page a batch that
                // only deletes.
                if (articleList != null && articleList.size() > 0) {
                    int size = articleList.size();
                    for (int i = 0; i < size; i++) {
                        ArticleListBean.ArticleEntry articleEntry = articleList.get(i);
                        ArticleListItem item = new ArticleListItem();

                        item.setContext(ArticleListActivity.this);
                        item.setEntry(articleEntry);
                        item.setChannelId(String.valueOf(mNid));
                        items.add(item);
                        if (mAid == 0) {
                            ContentValues values = new ContentValues();
                            values.put("articleId", articleEntry.getId());
                            values.put("title", articleEntry.getTitle());
                            values.put("icon", articleEntry.getIcon());
                            values.put("commentCount", articleEntry.getCommentCount());
                            values.put("pubtime", articleEntry.getPubtime());
                            values.put("type", "0");
                            values.put("channelId", mNid);
                            operations
                                    .add(ContentProviderOperation.newInsert(Ebnews.ChannelArticles.CONTENT_URI).withValues(
                                            values).build());
                        }
                    }
                }

                // insert into news to db
                if (operations != null) {
                    resolver = getContentResolver();
                    try {
                        // Applied as one batch under the provider's authority; either exception is
                        // only logged, and the list is still updated.
                        resolver.applyBatch("com.lordenor.provider.Ebnews", operations);
                    } catch (RemoteException e) {
                        Logger.d("", e);
                    } catch (OperationApplicationException e) {
                        Logger.d("", e);
                    }
                }
                mUIHandler.post(new Runnable() {
                    public void run() {
                        if (dropStaleReply()) {
                            return;
                        }
                        mHasNotCache = false;
                        mProgressBar.setVisibility(View.GONE);
                        mIntranetcontent_relLayout.setVisibility(View.GONE);
                        mOffline_content.setVisibility(View.GONE);
                        mRefreshContainer.setVisibility(View.VISIBLE);
                        // On an empty page, a first page hides the list view and a later page
                        // shows the footer saying all articles are shown, with mAid and mTimes
                        // unchanged. A null list goes to the other branch with zero items.
                        if (articleList != null && articleList.size() == 0) {

                            mProgressBar.setVisibility(View.GONE);
                            mIntranetcontent_relLayout.setVisibility(View.GONE);
                            if (mAid == 0) {
                                Log.i("hehe", "listview gone+++++++++");
                                getListView().setVisibility(View.GONE);

                            } else {
                                getListView().setVisibility(View.VISIBLE);
                                mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
                            }

                            mIsLoadArticle=false;
                        } else {
                            mHasNotCache = false;
                            if (mAdapter == null) {
                                mAdapter = new ArticleListAdapter(new BaseEbnewsListAdapter(ArticleListActivity.this,
                                        getImageLoader()), R.layout.more_item);
                                ArticleListActivity.this.setListAdapter(mAdapter);
                            }
                            // Moves later requests to the php endpoint.
                            mTimes++;
                            if (mAid == 0) {
                                mAdapter.setFlag(ArticleListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
                                getListView().setVisibility(View.VISIBLE);
                            } else {
                                mAdapter.setFlag(ArticleListAdapter.FLAG_LOAD_DATA_FOR_APPEND);
                            }
                            if (mRefreshContainer.isRefreshing) {
                                mRefreshContainer.finishRefresh();
                            }
                            if (mAid == 0) {
                                mItems.clear();

                            }
                            for (int i = 0; i < items.size(); i++) {
                                mItems.add(items.get(i));
                            }
                            mAdapter.loadItems(items);
                            // The bean's flag is sent as mAid with the next request.
                            mAid=articleListBean.getFlag();
                            mIsLoadArticle=false;
                        }
                    }
                });

            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("ServiceConnection::onServiceConnected()");
            mIsBound = true;
            mService = ((HttpService.ServiceBinder) service).getService();
            // Starts with the cache query, which then triggers the first request.
            loadData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("ServiceConnection::onServiceDisconnected()");
            // loadHttpData returns early until the service connects again.
            mService = null;
        }
    };

    /**
     * Runs the cache query off the main thread; onQueryComplete runs on the thread that created
     * the handler, here the main thread in onCreate.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        /**
         * Lets a result be applied only while the activity still exists and is not finishing.
         */
        private final WeakReference<ArticleListActivity> mActivity;

        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<ArticleListActivity>((ArticleListActivity) context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Logger.d("ArticleListActivity$QueryHandler::onQueryComplete()");
            Log.v("hehe", "查询完成");
            ArticleListActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {

                // A newer loadData has moved the token, so this result is dropped and its cursor
                // closed.
                if (token != activity.mCurQueryToken) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }
                ArticleListBean articleListBean = new ArticleListBean();
                List<IListItem> items = new ArrayList<IListItem>();
                while (cursor != null && cursor.moveToNext()) {

                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    int aid = cursor.getInt(cursor.getColumnIndex("articleId"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String icon = cursor.getString(cursor.getColumnIndex("icon"));
                    String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
                    int count = cursor.getInt(cursor.getColumnIndex("commentCount"));
                    if (type.equals("0")) {
                        ArticleListBean.ArticleEntry articleEntry = articleListBean.new ArticleEntry();
                        articleEntry.setId(aid);
                        articleEntry.setTitle(title);
                        Log.i("hehe", "title" + title);
                        articleEntry.setIcon(icon);
                        articleEntry.setPubtime(pubtime);
                        articleEntry.setCommentCount(count);
                        ArticleListItem item = new ArticleListItem();
                        item.setContext(ArticleListActivity.this);
                        item.setChannelId(String.valueOf(mNid));
                        item.setEntry(articleEntry);
                        items.add(item);
                        // Ends as the count of type "0" rows.
                        mTempAid = items.size();
                    }

                }
                // Cached rows replace whatever list was shown.
                mItems.clear();
                for (int i = 0; i < items.size(); i++) {
                    mItems.add(items.get(i));
                }
                if (items != null && items.size() > 0) {
                    mIntranetcontent_relLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    if (mAdapter == null) {
                        mAdapter = new ArticleListAdapter(new BaseEbnewsListAdapter(ArticleListActivity.this,
                                getImageLoader()), R.layout.more_item);
                        ArticleListActivity.this.setListAdapter(mAdapter);
                    }
                    activity.mRefreshContainer.setVisibility(View.VISIBLE);
                    activity.mAdapter.setFlag(ArticleListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
                    activity.mAdapter.loadItems(items);
                    getListView().setVisibility(View.VISIBLE);
                } else if (items.size() == 0) {
                    mHasNotCache = true;
                    mIntranetcontent_relLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mOffline_content.setVisibility(View.VISIBLE);
                }

                // A first-page request always follows the cache result. If one is already running,
                // loadHttpData skips it, and dropStaleReply re-sends it when the old reply
                // arrives.
                activity.mAid = 0;
                activity.loadHttpData();
            }
            // Closes the cursor on the normal path, and also when the activity is gone or
            // finishing.
            if (cursor != null) {
                Log.v("hehe", "cursor是空");
                cursor.close();
            }
        }
    }

    /**
     * Moved on by each first-page loadData; it identifies both the current cache query and the
     * current refresh.
     */
    private int mCurQueryToken = 0;
    /**
     * mCurQueryToken when the request in flight was sent; a refresh since then moves the token on.
     */
    private int mHttpToken = 0;
}
