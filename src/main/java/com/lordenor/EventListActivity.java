/*
 * Shows a list of event articles that can be filtered by city and by topic code, showing a cached
 * copy from a content provider first and then fetching pages over HTTP through a bound
 * HttpService. Each first-page load starts with an AsyncQueryHandler query on the cached rows of
 * the current filter; its completion shows any rows found and then requests the first network
 * page. Network replies come back through mCallback, which rewrites the filter's cached rows for a
 * first page and then, on the main thread, replaces or appends list items and stores the server's
 * paging flag in mFlag. mCurQueryToken acts as a generation number for both paths: a filter change
 * or refresh moves it on, so late cursors and replies for the old filter are dropped.
 * mIsLoadArticle lets only one network request run at a time, and the two sort buttons share one
 * drop-down panel whose open state lives in mEvent_sort_state.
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
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.adapter.EventListAdapter;
import com.lordenor.adapter.EventSortListApdater;
import com.lordenor.adapter.MoreListAdapterWrapper;
import com.lordenor.data.EventListBean;
import com.lordenor.data.EventListItem;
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

public class EventListActivity extends BaseListActivity implements View.OnClickListener {
    /**
     * Columns that onQueryComplete reads back by name to rebuild each entry. The type column that
     * the topic filters match on is written to the cache but not read back, so cached entries
     * carry no theme.
     */
    private static final String[] EVENT_ARTICLE_ENTRY_PROJECTION = new String[] {
        "articleId",
        "title",
        "channelId",
        "icon",
        "time",
        "city",
        "flag",
    	"description",
    };
    
    private RelativeLayout mHeader_img_back;
    private TextView mHeader_tv_title;
    private LinearLayout mHeader_linearLayout;
    private RelativeLayout mOffline_content;
    private RelativeLayout mProgressBar_relLayout;
    private RelativeLayout mIntranetcontent_relLayout;
    private ProgressBar mProgressBar;
    private LinearLayout mNo_data;
    
    private LinearLayout mEvent_sort;
    private LinearLayout mEvent_sort_area;
    private TextView mEvent_sort_area_tv;
    private ImageView mEvent_sort_area_img;
    private LinearLayout mEvent_sort_topic;
    private TextView mEvent_sort_topic_tv;
    private ImageView mEvent_sort_topic_img;
    private LinearLayout mEvent_sort_Lin;
    private ListView mEvent_sort_list;
    private ImageView mEvent_sort_other;
    
    /**
     * One adapter backs the drop-down for both buttons. When a button opens the panel, its list
     * and its left flag are swapped in, and the item click reads the left flag to tell which
     * filter was picked.
     */
    private EventSortListApdater mEventSortListApdater;
    
    
    private EventListAdapter mAdapter;
    
    private PullToRefreshLinearLayout mRefreshContainer;
    
    /**
     * Entries currently behind the list, kept alongside the adapter so onItemClick can map a
     * position to its article. Cache loads and first pages replace them; later pages append to
     * them.
     */
    List<IListItem> mItems = new ArrayList<IListItem>();
    
    private HttpService mService;
    private QueryHandler mQueryHandler;
    
    /**
     * True when the last cache query of the current filter found rows. It decides whether a
     * network failure falls back to the offline view or keeps the cached list on screen.
     */
    private boolean mHasCache = false;
    /**
     * Set from bindService's result and again when the service connects; onDestroy reads it to
     * decide whether to unbind.
     */
    private boolean mIsBound;
    /**
     * Set while a network request is in flight. loadHttpData returns early while it is set, and
     * the reply handlers clear it on the main thread.
     */
    private boolean mIsLoadArticle;
    /**
     * Paging position sent with each request. "0" asks for the first page, "-1" marks that the
     * server has no more, and any other value is the flag carried by the last page's reply.
     */
    private String mFlag = "0";
    /**
     * Receives the flag column of each cached row read, so after a query it holds the last row's
     * value.
     */
    private String mTempFlag = "0";
    /**
     * Number of successive unfiltered pages loaded since the last reset; loadHttpData picks the
     * unfiltered source from it.
     */
    private int mTimes = 0;
    /**
     * True only when area is "all" and topic is "0"; only then does mTimes choose among the fixed
     * sources.
     */
    private boolean mIsDefault = true;
    public int getmTimes() {
		return mTimes;
	}
	public void setmTimes(int mTimes) {
		this.mTimes = mTimes;
	}

	public boolean ismIsDefault() {
		return mIsDefault;
	}
	
	public void setmIsDefault(boolean mIsDefault) {
		this.mIsDefault = mIsDefault;
	}
	
	/**
	 * Public accessors for the paging state. Changing mFlag or mTimes from outside shifts which
	 * page or source the next request asks for.
	 */
	public String getFlag() {
		return mFlag;
	}
	public void setFlag(String flag){
		mFlag = flag;
	}
	public String getTempFlag() {
		return mTempFlag;
	}
	public void setTempFlag(String flag) {
		mTempFlag = flag;
	}
	/**
	 * Created together with the activity on the main thread, so the Runnables that mCallback posts
	 * run there.
	 */
	private final Handler mUIHandler = new Handler();

    /**
     * Labels offered by the area drop-down. A chosen label becomes mArea itself and the city
     * argument of the queries, except the first label, which stands for no area filter.
     */
    private ArrayList<String> mSort_areaList = new ArrayList<String>();
    /**
     * Labels of the topic drop-down. The item click maps each to a numeric topic code, and the
     * first label stands for no topic filter.
     */
    private ArrayList<String> mSort_topicList = new ArrayList<String>();
    /**
     * Which drop-down is open: 0 none, 1 area, 2 topic. onClick moves between these states, and
     * the item click returns it to 0.
     */
    private int mEvent_sort_state = 0;
    /**
     * Current filters, where "all" and "0" mean unfiltered. onCreate replaces both from the
     * launching intent.
     */
    private String mArea = "all";
    private String mTopic = "0";
    /**
     * Token of the newest cache query. Each first-page loadData moves it on, and onQueryComplete
     * ignores cursors whose token differs.
     */
    private int mCurQueryToken = 0;
    /**
     * mCurQueryToken when the request in flight was sent. A new filter or a refresh moves the
     * token on, so its reply is known as the old list's.
     */
    private int mHttpToken = 0;
    
    /**
     * Hands BaseListActivity the layout this screen uses.
     */
    public EventListActivity() {
        super(R.layout.activity_eventlist);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("EventListActivity::onCreate()");
        
        // The item click indexes this list by drop-down position, and initialize and the item
        // click compare against the same labels, so order and spelling must stay in step.
        mSort_areaList.add("全部");
        mSort_areaList.add("北京");
        mSort_areaList.add("上海");
        mSort_areaList.add("广州");
        mSort_areaList.add("深圳");
        mSort_areaList.add("成都");
        
        // Topic codes are derived from these labels, so each label must keep the spelling used in
        // the item click's mapping branches.
        mSort_topicList.add("全部");
        mSort_topicList.add("电商");
        mSort_topicList.add("移动");
        mSort_topicList.add("创业");
        mSort_topicList.add("营销");
        mSort_topicList.add("品牌");
        
        // Both extras are expected, because equals is called on them right below and again in
        // initialize.
        mArea = getIntent().getStringExtra("area");
        mTopic = getIntent().getStringExtra("topic");
       
		// Same test as in onRefresh and the item click; all three must stay in step.
		if ((mTopic.equals("0") && (mArea.equals("all")))) {
			mIsDefault = true;
		} else {
			mIsDefault = false;
		}
        
        // Must run before the sort adapter is set, because it looks up mEvent_sort_list.
        initialize();
        
        mEventSortListApdater = new EventSortListApdater(this, "", mSort_areaList);
        mEvent_sort_list.setAdapter(mEventSortListApdater);
        
        // The connection callback starts the first load through loadData, which uses both the
        // query handler and the adapter.
        mQueryHandler = new QueryHandler(this);
        mAdapter = new EventListAdapter(new BaseEbnewsListAdapter(this, this.getImageLoader()), R.layout.more_item);
        setListAdapter(mAdapter);
        // Binding supplies mService, and onServiceConnected starts the first load, so nothing is
        // fetched before the service is available.
        mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        
        mRefreshContainer = (PullToRefreshLinearLayout) findViewById(R.id.listContainer);
        // Hidden until a cache hit or a network load reveals the list.
        mRefreshContainer.setVisibility(View.GONE);
        mRefreshContainer.setOnRefreshListener(new PullToRefreshLinearLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLinearLayout container) {
            	// A pull-to-refresh starts over from the first page and the first unfiltered
            	// source. loadData then moves the query token on, so any reply still in flight is
            	// dropped as stale.
            	mFlag = "0";
            	mTimes = 0;
            	
        		if ((mTopic.equals("0") && (mArea.equals("all")))) {
        			mIsDefault = true;
        		} else {
        			mIsDefault = false;
        		}
        		
                loadData();
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Logger.d("DataListActivity::onStart()");
        // Redraws the rows from the adapter's current items when the screen becomes visible again.
        if (mAdapter != null) {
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
        // Only unbind when bindService succeeded, because unbinding a connection that is not bound
        // throws. The binding stays until then, also before the service connects or once it is
        // lost.
        if (mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }
        super.onDestroy();
    }
    

	/**
	 * Looks up the header, status views and the two sort buttons, and sets each button's label
	 * from the filters read in onCreate. The item click later reads these labels back as the value
	 * of the other filter, so they must match mArea and mTopic.
	 */
	private void initialize() {
		mHeader_linearLayout  = (LinearLayout) findViewById(R.id.event_header);
		mHeader_img_back  = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);

		mHeader_tv_title  = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("活动");
		
		// The offline view is clickable; onClick retries the first page from it.
		mOffline_content = (RelativeLayout) this.findViewById(R.id.offline_content);
		mOffline_content.setOnClickListener(this);
		
		mProgressBar_relLayout = (RelativeLayout) this.findViewById(R.id.progressBar);
		mProgressBar_relLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		
		mIntranetcontent_relLayout = (RelativeLayout) this.findViewById(R.id.intranet_content);
		mIntranetcontent_relLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
		mIntranetcontent_relLayout.setVisibility(View.GONE);
		
		mProgressBar = (ProgressBar) mProgressBar_relLayout.findViewById(R.id.mProgressBar);
		mProgressBar.setVisibility(View.GONE);
		
		mNo_data = (LinearLayout) this.findViewById(R.id.eventlist_no_data);
		
		mEvent_sort = (LinearLayout) this.findViewById(R.id.event_sort);
		
		mEvent_sort_area =  (LinearLayout) mEvent_sort.findViewById(R.id.event_sort_area);
		mEvent_sort_area.setOnClickListener(this);

		mEvent_sort_area_tv =  (TextView) mEvent_sort_area.findViewById(R.id.event_sort_area_tv);
		mEvent_sort_area_img =  (ImageView) mEvent_sort_area.findViewById(R.id.event_sort_area_img);
		
		// A known city shows itself as the label and "all" shows the placeholder. Any other value
		// leaves the label as the layout sets it.
		if (mArea.equals("all")) {
			mEvent_sort_area_tv.setText("地区");
		} else if (mArea.equals("北京")) {
			mEvent_sort_area_tv.setText("北京");
		} else if (mArea.equals("上海")) {
			mEvent_sort_area_tv.setText("上海");
		} else if (mArea.equals("广州")) {
			mEvent_sort_area_tv.setText("广州");
		} else if (mArea.equals("深圳")) {
			mEvent_sort_area_tv.setText("深圳");
		} else if (mArea.equals("成都")) {
			mEvent_sort_area_tv.setText("成都");
		}
		
		mEvent_sort_topic =  (LinearLayout) mEvent_sort.findViewById(R.id.event_sort_topic);
		mEvent_sort_topic.setOnClickListener(this);
		
		mEvent_sort_topic_tv =  (TextView) mEvent_sort_topic.findViewById(R.id.event_sort_topic_tv);
		mEvent_sort_topic_img =  (ImageView) mEvent_sort_topic.findViewById(R.id.event_sort_topic_img);
		
		// Topic codes map to labels here the same way the item click maps labels back to codes. A
		// code outside these branches keeps the layout's label.
		if (mTopic.equals("0")) {
			mEvent_sort_topic_tv.setText("分类");
		} else if (mTopic.equals("101")) {
			mEvent_sort_topic_tv.setText("电商");
		} else if (mTopic.equals("102")) {
			mEvent_sort_topic_tv.setText("移动");
		} else if (mTopic.equals("103")) {
			mEvent_sort_topic_tv.setText("创业");
		} else if (mTopic.equals("105")) {
			mEvent_sort_topic_tv.setText("营销");
		} else if (mTopic.equals("106")) {
			mEvent_sort_topic_tv.setText("品牌");
		}
		
		mEvent_sort_Lin = (LinearLayout) this.findViewById(R.id.event_sort_Lin);
		mEvent_sort_list = (ListView)mEvent_sort_Lin.findViewById(R.id.event_sort_list);
		// Picking an entry resets paging and rebuilds both filters: the chosen one from the picked
		// label, the other from the text of its button. For example, picking the third topic label
		// while the area button shows a city gives mTopic "102" and keeps mArea as that city.
		mEvent_sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A new filter always starts again from the first page, which also makes loadData
				// query the cache.
				mFlag = "0";
	            mTimes = 0;
            	
				// Both lists share one drop-down, so the adapter's left flag tells which of them
				// is shown.
				boolean isLeft = mEventSortListApdater.isLeft();
				if (isLeft) {
					 String area = mSort_areaList.get(position);
					 if (area.equals("全部")) {
						 mEvent_sort_area_tv.setText("地区");
						 mEvent_sort_area_tv.setTextColor(Color.parseColor("#666666"));
						 mEvent_sort_area_img.setImageResource(R.drawable.spinner_no_select);
						 mArea = "all";
					 } else {
						 mEvent_sort_area_tv.setText(area);
						 mEvent_sort_area_tv.setTextColor(Color.parseColor("#666666"));
						 mEvent_sort_area_img.setImageResource(R.drawable.spinner_no_select);
						 mArea = area;
					 }

					 // The topic is read back from its button's label. A label outside these
					 // branches leaves mTopic as it was.
					 if (mEvent_sort_topic_tv.getText().toString().equals("分类")) {
						 mTopic = "0";
					 } else if (mEvent_sort_topic_tv.getText().toString().equals("电商")) {
						 mTopic = "101";
					 } else if (mEvent_sort_topic_tv.getText().toString().equals("移动")) {
						 mTopic = "102";
					 } else if (mEvent_sort_topic_tv.getText().toString().equals("创业")) {
						 mTopic = "103";
					 } else if (mEvent_sort_topic_tv.getText().toString().equals("营销")) {
						 mTopic = "105";
					 } else if (mEvent_sort_topic_tv.getText().toString().equals("品牌")) {
						 mTopic = "106";
					 }
					 
					 
				} else {
					 String topic = mSort_topicList.get(position);
					 if (topic.equals("全部")) {
						 mEvent_sort_topic_tv.setText("分类");
						 mEvent_sort_topic_tv.setTextColor(Color.parseColor("#666666"));
						 mEvent_sort_topic_img.setImageResource(R.drawable.spinner_no_select);
						 mTopic = "0";
					 } else {
						 mEvent_sort_topic_tv.setText(topic);
						 mEvent_sort_topic_tv.setTextColor(Color.parseColor("#666666"));
						 mEvent_sort_topic_img.setImageResource(R.drawable.spinner_no_select);
						 if (topic.equals("电商")) {
							 mTopic = "101";
						 } else if (topic.equals("移动")) {
							 mTopic = "102";
						 } else if (topic.equals("创业")) {
							 mTopic = "103";
						 } else if (topic.equals("营销")) {
							 mTopic = "105";
						 } else if (topic.equals("品牌")) {
							 mTopic = "106";
						 }
					 }
					 
					 // The placeholder label means no area filter; any other label is the city
					 // itself.
					 if (mEvent_sort_area_tv.getText().toString().equals("地区")) {
						 mArea = "all";
					 } else {
						 mArea = mEvent_sort_area_tv.getText().toString();
					 }
					 
				}
				
				if ((mArea.equals("all")) && (mTopic.equals("0"))) {
					mIsDefault = true;
				} else {
					mIsDefault = false;
				}
				
				// loadData moves the query token on, so a reply for the previous filter is
				// dropped.
				loadData();
				
				mEvent_sort_Lin.setVisibility(View.GONE);
				mEvent_sort_state = 0;
			}
		});
		
		// Dimmed backdrop behind the drop-down. A zero-length animation that keeps its end state
		// holds it at half opacity, and tapping it closes the panel.
		mEvent_sort_other = (ImageView) mEvent_sort_Lin.findViewById(R.id.event_sort_other);
		
		AlphaAnimation aa = new AlphaAnimation(0.5f, 0.5f);
		aa.setDuration(0);
		aa.setFillAfter(true);
		mEvent_sort_other.startAnimation(aa);
		mEvent_sort_other.setOnClickListener(this);
	}

	@Override
    protected void init() {
        mIsTop = false;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	if (position < mItems.size()) {
            EventListItem eventListItem = (EventListItem) mItems.get(position);
            EventListBean.ArticleEntry articleEntry = (EventListBean.ArticleEntry)eventListItem.getEntry();
            
            Intent intent = new Intent(this, ArticleDetailActivity.class);
            intent.putExtra("id", String.valueOf(articleEntry.getId()));
            intent.putExtra("title", "电商活动");
            intent.putExtra("sort_id", String.valueOf(articleEntry.getChannelId()));
            startActivity(intent);
        }
    }
    
	
	
    /**
     * Starts a load of the current filter. For the first page it cancels the running cache query,
     * moves mCurQueryToken on and queries the matching cached rows; onQueryComplete then requests
     * the network page. A later page skips the cache and goes to loadHttpData. The four branches
     * cover each combination of area "all" or not and topic "0" or not. Topic codes are matched
     * with like and wildcards on the type column, so the code may appear anywhere inside the type
     * value.
     */
    private void loadData() {
    	
    	if ("0".equals(mFlag)) {
            if ((!mArea.equals("all")) && (mTopic.equals("0"))) {
                // Cancelling only stops a query that has not started. A cursor that still arrives
                // carries the old token, and onQueryComplete discards it.
                mQueryHandler.cancelOperation(mCurQueryToken); 
                mCurQueryToken++;
                mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.EventArticles.CONTENT_URI, EVENT_ARTICLE_ENTRY_PROJECTION, "city=?", new String[]{mArea}, "_id asc");
            } else if ((!mTopic.equals("0")) && (mArea.equals("all"))) {
                mQueryHandler.cancelOperation(mCurQueryToken);
                mCurQueryToken++;
                mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.EventArticles.CONTENT_URI, EVENT_ARTICLE_ENTRY_PROJECTION, "type like ?", new String[]{"%"+mTopic+"%"}, "_id asc");
        	} else if ((!mTopic.equals("0")) && (!mArea.equals("all"))) {
        		mQueryHandler.cancelOperation(mCurQueryToken);
                mCurQueryToken++;
                mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.EventArticles.CONTENT_URI, EVENT_ARTICLE_ENTRY_PROJECTION, "type like ? and city=?", new String[]{"%"+mTopic+"%",mArea}, "_id asc");
        	} else if ((mTopic.equals("0")) && (mArea.equals("all"))) {
        		mQueryHandler.cancelOperation(mCurQueryToken);
                mCurQueryToken++;
                mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.EventArticles.CONTENT_URI, EVENT_ARTICLE_ENTRY_PROJECTION, null, null, "_id asc");
        	}
    	} else {
    		loadHttpData();
    	}
        
    }
    
    /**
     * Requests the next network page for the current filter and sets the progress, list and
     * offline views to match. It does nothing without a connected service or while a request is in
     * flight. Offline, it shows the offline view when there is no cache, or marks the footer as
     * failed when cached rows are on screen.
     */
    public void loadHttpData() {
        if (mService == null) {
            Logger.w("HttpService is null");
            return;
        }
        
        if (mIsLoadArticle) {
            return;
        }
        
        // load articles
        if (isNetConnected()) {
        	 // When the last reply flagged the end, no request goes out and the footer shows that
        	 // all items are loaded; mIsLoadArticle stays clear.
        	 if (mFlag.equals("-1")) {
                 // no more data
                 if (mAdapter != null) {
                     mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL);
                 }
        	 }  else {
        		 // Switches the footer to loading once; a footer that is already loading is left
        		 // alone.
        		 if (mAdapter != null && mAdapter.getMoreView() != null && mAdapter.getFootMoreViewFlag() != MoreListAdapterWrapper.VIEW_FLAG_LOADING) {
                     mAdapter.setFootMoreViewFlag(MoreListAdapterWrapper.VIEW_FLAG_LOADING);
                     mAdapter.onLoadingToLoadData();
                 }
        		 
             	// Only the unfiltered list steps through three fixed sources by mTimes. For
             	// example, after two successful default pages mTimes is 2 and the third source is
             	// used. From 3 on, an empty source is passed, as it always is for filtered lists.
             	// The token is noted before the request goes out, since its reply may come back
             	// before this method returns.
             	mHttpToken = mCurQueryToken;
             	if (mIsDefault) {
            		// Each request asks for 20 items and passes the current time in milliseconds.
            		if (mTimes == 0) {
            			mService.loadEventListData(mArea, mTopic, mFlag, 20, "http://www.eventdata.example/mobiledata/xml/saveas/v3/find_conference1.xml", System.currentTimeMillis(), mCallback);
                    } else if (mTimes == 1) {
                    	mService.loadEventListData(mArea, mTopic, mFlag, 20, "http://www.eventdata.example/mobiledata/xml/saveas/v3/find_conference2.xml", System.currentTimeMillis(), mCallback);
	                } else if (mTimes == 2) {
	                	mService.loadEventListData(mArea, mTopic, mFlag, 20, "http://www.eventdata.example/mobiledata/xml/saveas/v3/find_conference3.xml", System.currentTimeMillis(), mCallback);
	                } else if (mTimes >= 3) {
	                	mService.loadEventListData(mArea, mTopic, mFlag, 20, "", System.currentTimeMillis(), mCallback);
	                } 
            	} else {
            		mService.loadEventListData(mArea, mTopic, mFlag, 20, "", System.currentTimeMillis(), mCallback);
            	}
                // This method runs on the main thread, and the reply's UI work is posted there
                // too, so that work runs only after this flag is set.
                mIsLoadArticle = true;
             // 新加载时隐藏掉(无数据窗口和脱机窗口)
                mOffline_content.setVisibility(View.GONE);
                mNo_data.setVisibility(View.GONE);
                // With cached rows on screen, the list stays visible during the fetch, and a first
                // page also starts the refresh indicator.
                if (mHasCache) {
                    
                    mProgressBar.setVisibility(View.GONE);
                    mIntranetcontent_relLayout.setVisibility(View.GONE);
                    mRefreshContainer.setVisibility(View.VISIBLE);
                    if ("0".equals(mFlag)) {
                        mRefreshContainer.refreshForActivity();
                    } 
                } else if(mAdapter.getCount() > 1) { // adapter already holds content
                    mProgressBar.setVisibility(View.GONE);
                    mIntranetcontent_relLayout.setVisibility(View.GONE);
                }
        	 }
        } else {
            // Offline: any running pull-to-refresh is ended first.
            if (mRefreshContainer.isRefreshing) {
                mRefreshContainer.finishRefresh();
            }
            // Without a cache, rows from an earlier load are cleared and the offline view takes
            // the screen; tapping it retries.
            if (!mHasCache) { // no cache
                if (mAdapter.getCount() > 1) {  // It has content
                    getListView().setVisibility(View.GONE);
                    mAdapter.clearItems();
                }
                mProgressBar.setVisibility(View.GONE);
                mIntranetcontent_relLayout.setVisibility(View.GONE);
                mOffline_content.setVisibility(View.VISIBLE);
            } else { // has cache
                // With cached rows on screen they stay. When a footer exists it is marked as
                // failed, and for a first page appending is kept on.
                if ("0".equals(mFlag)) {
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
    
    
    @SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.event_sort_other :
			mEvent_sort_Lin.setVisibility(View.GONE);
			mEvent_sort_area_tv.setTextColor(Color.parseColor("#666666"));
			mEvent_sort_area_img.setImageResource(R.drawable.spinner_no_select);
			mEvent_sort_topic_tv.setTextColor(Color.parseColor("#666666"));
			mEvent_sort_topic_img.setImageResource(R.drawable.spinner_no_select);
			mEvent_sort_state = 0;
			break;
			
		case R.id.event_sort_area:
			if (mEvent_sort_state == 0 ) {
				mEvent_sort_Lin.setVisibility(View.VISIBLE);
				mEvent_sort_area_tv.setTextColor(Color.parseColor("#0062b0"));
				mEvent_sort_area_img.setImageResource(R.drawable.spinner_select);
				mEvent_sort_state = 1;
				// Loads the shared drop-down with the area list, marks it left, and highlights the
				// current area, mapping the placeholder label to the first entry.
				mEventSortListApdater.setmList(mSort_areaList);
				mEventSortListApdater.setLeft(true);
				if (mEvent_sort_area_tv.getText().toString().equals("地区")) {
					mEventSortListApdater.setmCurrent("全部");
				} else {
					mEventSortListApdater.setmCurrent(mEvent_sort_area_tv.getText().toString());
				}
				mEventSortListApdater.notifyDataSetChanged();
			} else if (mEvent_sort_state == 1 ) {
				mEvent_sort_Lin.setVisibility(View.GONE);
				mEvent_sort_area_tv.setTextColor(Color.parseColor("#666666"));
				mEvent_sort_area_img.setImageResource(R.drawable.spinner_no_select);
				mEvent_sort_state = 0;
			} else if (mEvent_sort_state == 2 ) {
				mEvent_sort_topic_tv.setTextColor(Color.parseColor("#666666"));
				mEvent_sort_topic_img.setImageResource(R.drawable.spinner_no_select);
				mEvent_sort_area_tv.setTextColor(Color.parseColor("#0062b0"));
				mEvent_sort_area_img.setImageResource(R.drawable.spinner_select);
				mEvent_sort_state = 1;
				mEventSortListApdater.setmList(mSort_areaList);
				mEventSortListApdater.setLeft(true);
				
				if (mEvent_sort_area_tv.getText().toString().equals("地区")) {
					mEventSortListApdater.setmCurrent("全部");
				} else {
					mEventSortListApdater.setmCurrent(mEvent_sort_area_tv.getText().toString());
				}
				
				mEventSortListApdater.notifyDataSetChanged();
			}
			break;
			
		case R.id.event_sort_topic:
			if (mEvent_sort_state == 0 ) {
				mEvent_sort_Lin.setVisibility(View.VISIBLE);
				mEvent_sort_topic_tv.setTextColor(Color.parseColor("#0062b0"));
				mEvent_sort_topic_img.setImageResource(R.drawable.spinner_select);
				mEvent_sort_state = 2;
				mEventSortListApdater.setmList(mSort_topicList);
				mEventSortListApdater.setLeft(false);
				
				if (mEvent_sort_topic_tv.getText().toString().equals("分类")) {
					mEventSortListApdater.setmCurrent("全部");
				} else {
					mEventSortListApdater.setmCurrent(mEvent_sort_topic_tv.getText().toString());
				}
				
				mEventSortListApdater.notifyDataSetChanged();
			} else if (mEvent_sort_state == 1 ) {
				mEvent_sort_area_tv.setTextColor(Color.parseColor("#666666"));
				mEvent_sort_area_img.setImageResource(R.drawable.spinner_no_select);
				mEvent_sort_topic_tv.setTextColor(Color.parseColor("#0062b0"));
				mEvent_sort_topic_img.setImageResource(R.drawable.spinner_select);
				mEvent_sort_state = 2;
				mEventSortListApdater.setmList(mSort_topicList);
				mEventSortListApdater.setLeft(false);
				
				if (mEvent_sort_topic_tv.getText().toString().equals("分类")) {
					mEventSortListApdater.setmCurrent("全部");
				} else {
					mEventSortListApdater.setmCurrent(mEvent_sort_topic_tv.getText().toString());
				}
				
				mEventSortListApdater.notifyDataSetChanged();
			} else if (mEvent_sort_state == 2 ) {
				mEvent_sort_Lin.setVisibility(View.GONE);
				mEvent_sort_topic_tv.setTextColor(Color.parseColor("#666666"));
				mEvent_sort_topic_img.setImageResource(R.drawable.spinner_no_select);
				mEvent_sort_state = 0;
			}
			break;
		case R.id.header_img_back:
			this.finish();
			break;
       
        // Retry from the offline view goes straight to the network for the first page, with no
        // cache query and no move of the query token, so the reply matches mHttpToken and is
        // accepted.
        case R.id.offline_content:
            if (this.isNetConnected()) {
                mOffline_content.setVisibility(View.GONE);
                mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mFlag = "0";
                mTimes = 0;
                loadHttpData();
            } else {
                // Still offline: only a notice is shown, and the offline view stays.
                showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
            }
            break;
		default:
			break;
		}
	}
    
    
    /**
     * Receives the cache query's cursor on the thread that created the handler, here the main
     * thread. It turns each row into a list item, shows the items when there are any, and then
     * requests the first network page. The cursor is closed on each return path.
     */
    private final class QueryHandler extends AsyncQueryHandler {
        
        /**
         * Read through get() on each completion. A cleared reference or a finishing activity ends
         * the callback after the cursor is closed.
         */
        private final WeakReference<EventListActivity> mActivity;
        
        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<EventListActivity>((EventListActivity)context);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Logger.d("EventListActivity$QueryHandler::onQueryComplete()");
            
            final EventListActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            
            // A cursor from a query that a newer loadData replaced belongs to an old filter and is
            // dropped.
            if (token != activity.mCurQueryToken) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            
            EventListBean data = new EventListBean();
            List<IListItem> items = new ArrayList<IListItem>();
            // A null cursor yields no items and is treated like an empty cache.
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("articleId"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String city = cursor.getString(cursor.getColumnIndex("city"));
                String des = cursor.getString(cursor.getColumnIndex("description"));
                String flag = cursor.getString(cursor.getColumnIndex("flag"));
                
                EventListBean.ArticleEntry article = data.new ArticleEntry();
                article.setId(id);
                article.setTitle(title);
                article.setChannelId(channelId);
                article.setIcon(icon);
                article.setTime(time);
                article.setCity(city);
                article.setDescription(des);
                
                EventListItem item = new EventListItem();
                item.setContext(activity);
                item.setEntry(article);
                items.add(item);
                
                // Each row overwrites the temp flag, so the last row's stored flag is kept.
                activity.setTempFlag(flag);
            }
            
            // mItems is replaced even when the cache is empty, so taps map only to the current
            // filter's rows.
            activity.mItems.clear();
            for (int i = 0; i < items.size(); i++) {
            	activity.mItems.add(items.get(i));
            }
            
            // Rows found: the list shows them in place of the old ones and mHasCache is set, so a
            // later network failure keeps them on screen.
            if (items != null && items.size() > 0) { // display cache content
                activity.mHasCache = true;
                
                activity.mIntranetcontent_relLayout.setVisibility(View.GONE);
                activity.mProgressBar.setVisibility(View.GONE);
                activity.mOffline_content.setVisibility(View.GONE);
                activity.mRefreshContainer.setVisibility(View.VISIBLE);
                activity.mNo_data.setVisibility(View.GONE);
                
                activity.mAdapter.setFlag(EventListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
                activity.mAdapter.loadItems(items);
                activity.getListView().setVisibility(View.VISIBLE);
                
            } else if (items.size() == 0){// no cache, load data from network
            	activity.mHasCache = false;
            	
            	activity.mIntranetcontent_relLayout.setVisibility(View.VISIBLE);
                activity.mProgressBar.setVisibility(View.VISIBLE);
            }
            // The cached rows are only a first view. The first network page is requested after
            // them, and mFlag is reset so that reply replaces the list.
            activity.mFlag = "0";
            activity.loadHttpData();
            
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    
    
    /**
     * Called on the main thread with a reply in hand: if its request was sent before the last
     * filter change or refresh, the reply is dropped and the current list's first page, skipped
     * while that request ran, is requested now.
     */
    private boolean dropStaleReply() {
        if (mHttpToken == mCurQueryToken) {
            return false;
        }
        // Cleared first, because loadHttpData returns early while a request is marked in flight.
        // The new request records the current token.
        mIsLoadArticle = false;
        loadHttpData();
        return true;
    }
    
    /**
     * Handles network replies on whichever thread HttpService calls it from. A stale reply only
     * triggers a new request. An ErrorInfo updates views on the main thread. An EventListBean is
     * written to the cache on the calling thread and then shown on the main thread. Each posted
     * step checks staleness again, because a filter change can happen between the call and the
     * time the Runnable runs.
     */
    private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
        
        @Override
        public void onHttpReqCompleted(final Object data) {
            Logger.d("HttpServiceCallback::onHttpReqCompleted()");
            
            // A reply to a request sent before the last filter change or refresh belongs to the
            // old list and touches neither the cache nor the list.
            if (mHttpToken != mCurQueryToken) {
                // Even a stale reply must clear the in-flight mark, or no further request would go
                // out; that step happens on the main thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dropStaleReply();
                    }
                });
                return;
            }
            if (data instanceof ErrorInfo) {
            	mUIHandler.post(new Runnable() {
            		@Override
            		public void run() {
            			if (dropStaleReply()) {
            				return;
            			}
            			if (mRefreshContainer.isRefreshing) {
            				mRefreshContainer.finishRefresh();
            			}
            			// Without cached rows, the failure shows the offline view, which retries
            			// on tap.
            			if (!mHasCache) {
            				mProgressBar.setVisibility(View.GONE);
            				mIntranetcontent_relLayout.setVisibility(View.GONE);
            				mOffline_content.setVisibility(View.VISIBLE);
            				
            			}
            			// A failed first page removes the footer; a failed later page marks the
            			// footer as failed when one exists.
            			if (mAdapter != null) {
            	    		if ("0".equals(mFlag)){
            	    			mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_NONE);
            	    		} else {
								if (mAdapter.getMoreView() != null) {
									mAdapter.onFailToLoadData();
								}
            	    		  }
                    	}
            			// Cleared last so a later load can send a new request.
            			mIsLoadArticle = false;
            			
            		}
            		
            		
            	});
            	
            } else if (data instanceof EventListBean) {
            	
             	 // The bean's flag is the paging position of the next page. It is stored with each
             	 // cached row and copied to mFlag once the page is shown.
             	 final EventListBean eventListBean = (EventListBean)data;
                 final List<?> articleList = eventListBean.getArticleList(); 
                 
                 // save into DB
                 ArrayList<ContentProviderOperation> operations = null;
                 final List<IListItem> items = new ArrayList<IListItem>();
                 // first page replaces the cached entries of the current filter
                 if ("0".equals(mFlag)) {
                	 operations = new ArrayList<ContentProviderOperation>();
                	 // Each delete selection mirrors loadData's query for the same filter, so the
                	 // rows that query showed are the ones replaced.
                	 if ((!mArea.equals("all")) && (!mTopic.equals("0"))) {
                		 operations.add(ContentProviderOperation.newDelete(Ebnews.EventArticles.CONTENT_URI)
                                 .withSelection("city=? and type like ?",  new String[]{mArea,"%"+mTopic+"%"})
                                 .build());
                 } else if ((!mArea.equals("all")) && (mTopic.equals("0"))) {
                	 operations.add(ContentProviderOperation.newDelete(Ebnews.EventArticles.CONTENT_URI)
                             .withSelection("city=?",  new String[]{mArea})
                             .build());
                 } else if ((mArea.equals("all")) && (!mTopic.equals("0"))) {
                	 operations.add(ContentProviderOperation.newDelete(Ebnews.EventArticles.CONTENT_URI)
                             .withSelection("type like ?",  new String[]{"%"+mTopic+"%"})
                             .build());
                 }  else if ((mArea.equals("all")) && (mTopic.equals("0"))) {
                	 // Unfiltered: every cached row is deleted before the new first page is
                	 // written.
                	 operations.add(ContentProviderOperation.newDelete(Ebnews.EventArticles.CONTENT_URI)
                             .build());
                 }
                	 
                 }
                 // A null or empty list adds no items, but a first page still runs the batch,
                 // which then holds only the filter's delete.
                 if (articleList != null && articleList.size() > 0) {
                     int len = articleList.size();
                     for (int i = 0; i < len; i++) {
                         EventListBean.ArticleEntry articleEntry = (EventListBean.ArticleEntry) articleList.get(i);
                         EventListItem item = new EventListItem();
                         item.setContext(EventListActivity.this);
                         item.setEntry(articleEntry);
                         items.add(item);
                         
                         // don't cache next pages.
                         if (!"0".equals(mFlag)) {
                             continue;
                         }
                         final ContentValues values = new ContentValues();// 存数据库
                         values.put("articleId", articleEntry.getId());
                         values.put("title", articleEntry.getTitle());
                         values.put("channelId", articleEntry.getChannelId());
                         values.put("icon", articleEntry.getIcon());
                         values.put("time", articleEntry.getTime());
                         values.put("city", articleEntry.getCity());
                         values.put("description", articleEntry.getDescription());
                         // The article's theme is stored as type, the column the topic filters
                         // match on.
                         values.put("type", articleEntry.getTheme());
                         values.put("flag", eventListBean.getFlag());
                         
                         // A lookup by articleId finds an article cached already: its row is deleted
                         // before the insert, which keeps one row per article even when it shows up
                         // under several filters (an update would match nothing once the filter's
                         // delete above has run). A null cursor falls back to an insert.
                         Cursor cursor = EventListActivity.this.getContentResolver().query(Ebnews.EventArticles.CONTENT_URI, new String[]{"articleId"}, "articleId=?", new String[]{String.valueOf(articleEntry.getId())}, null);
                         if (cursor != null) {
                             if (cursor.moveToNext()) {
                                 operations.add(ContentProviderOperation.newDelete(Ebnews.EventArticles.CONTENT_URI)
                                         .withSelection("articleId=?",  new String[]{String.valueOf(articleEntry.getId())})
                                         .build());
                             }
                             operations.add(ContentProviderOperation.newInsert(Ebnews.EventArticles.CONTENT_URI)
                                     .withValues(values)
                                     .build());
                             cursor.close();
                             
                         } else {
                             operations.add(ContentProviderOperation.newInsert(Ebnews.EventArticles.CONTENT_URI)
                                     .withValues(values)
                                     .build());
                         }
                     }
                 }
                 
                 // Later pages build no operations and skip the batch. A batch that throws either
                 // caught exception is only logged, and the reply is still shown.
                 if (operations != null) {
                     final ContentResolver resolver = getContentResolver();
                     try {
                         resolver.applyBatch("com.lordenor.provider.Ebnews", operations);
                     } catch (RemoteException e) {
                         Logger.d("", e);
                     } catch (OperationApplicationException e) {
                         Logger.d("", e);
                     }
                 }
                 
                 // update UI
                 mUIHandler.post(new Runnable() {

						@Override
						public void run() {
							// Re-checked on the main thread: a filter change since the cache write
							// drops this reply and asks for the current list.
							if (dropStaleReply()) {
								return;
							}
							mProgressBar.setVisibility(View.GONE);
	                         mIntranetcontent_relLayout.setVisibility(View.GONE);
	                         mOffline_content.setVisibility(View.GONE);
	                         mRefreshContainer.setVisibility(View.VISIBLE);
	                         mNo_data.setVisibility(View.GONE);
	                         // An empty list, but not a null one, ends the load here. A null list
	                         // falls through with no items.
	                         if (articleList != null && articleList.size() == 0){ // empty result
	                                 mProgressBar.setVisibility(View.GONE);
	                                 mIntranetcontent_relLayout.setVisibility(View.GONE);
	                                 if (mRefreshContainer.isRefreshing) {
	                                     mRefreshContainer.finishRefresh();
	                                 }
	                                 
	                                 // With a cache, an empty first page hides the list, and an
	                                 // empty later page marks the footer as the end.
	                                 if (mHasCache) {
	                                     if ("0".equals(mFlag)) {
	                                         getListView().setVisibility(View.GONE);
	                                     } else {
	                                         getListView().setVisibility(View.VISIBLE);
	                                         mAdapter.showFootMoreView(MoreListAdapterWrapper.VIEW_FLAG_SHOWALL); // No more data
	                                     }
	                                 } else { // no cache
	                                     // Without a cache, any rows on screen are cleared and the
	                                     // no-data view shows; when there were none, the offline
	                                     // view shows instead.
	                                     if (mAdapter.getCount() != 0) {
	                                         getListView().setVisibility(View.GONE);
	                                         mAdapter.clearItems();
	                                         mNo_data.setVisibility(View.VISIBLE);
	                                     } else {
	                                         mOffline_content.setVisibility(View.VISIBLE);
	                                     }
	                                 }
	                                 mIsLoadArticle = false;
	                                 return;
	                         }
	                         
	                         // count successive default pages to pick the next source
	                         if (mIsDefault) {
	                        	 mTimes = mTimes + 1;
	                         } else {
	                        	 mTimes = 0;
	                         }
	                         
	                         // A first page replaces both the adapter's rows and mItems, and a
	                         // later page appends to both, so positions in mItems stay in step
	                         // with the list.
	                         if ("0".equals(mFlag)) {
	                             mAdapter.setFlag(EventListAdapter.FLAG_LOAD_DATA_FOR_REPLACE);
	                             getListView().setVisibility(View.VISIBLE);
	                         } else {
	                             mAdapter.setFlag(EventListAdapter.FLAG_LOAD_DATA_FOR_APPEND);
	                         }
	                         
	                         if (mRefreshContainer.isRefreshing) {
	                             mRefreshContainer.finishRefresh();
	                         }
	                         
	                         if ("0".equals(mFlag)) {
	                        	 mItems.clear();
	                         } 
	                         
	                         for (int i = 0; i < items.size(); i++) {
	                         	 mItems.add(items.get(i));
	                         }
	                         
	                         mAdapter.loadItems(items);
	                         // Stored last, so the next loadHttpData sends this flag, or stops
	                         // with the all-loaded footer when it is "-1".
	                         mFlag = eventListBean.getFlag();
	                         mIsLoadArticle = false;
	                     }
                 });
            }
        }
    };
    
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.d("ServiceConnection::onServiceConnected()");
            mIsBound = true;
            mService = ((HttpService.ServiceBinder)service).getService();
            
            // load data (cache first, then network)
            loadData();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.d("ServiceConnection::onServiceDisconnected()");
            mService = null;
        }
    };
    
}
