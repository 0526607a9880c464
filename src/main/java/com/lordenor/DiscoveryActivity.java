/*
 * Shows a screen of three sections (data articles, activities and job posts), first from a
 * content-provider cache and then from a network refresh. When the HttpService binding connects,
 * loadData starts an asynchronous query; QueryHandler turns the cached rows into entries, fills
 * the section views, sets mHasCache and then calls loadDiscoveryData. That request reports back
 * through mCallback, which replaces the cached rows in one batch and posts the view update to
 * mUIHandler. The three member lists hold the entries behind the on-screen slots, and onClick
 * reads them by slot index to open detail or list screens.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.data.DiscoveryBean;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.FileUtils;
import com.lordenor.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

	/**
	 * Activity with fixed view slots: six data titles, three activities and four jobs. The cache
	 * path and the network path both fill these slots. It is also the click listener for every
	 * clickable view that initialize registers, so a new clickable view needs both a
	 * setOnClickListener call there and a case in onClick.
	 */
	public class DiscoveryActivity extends BaseActivity implements View.OnClickListener {
	//微商新闻-发现
	
	//完成数据库查询更新
	private static final String[] DISCOVERY_ARTICLE_ENTRY_PROJECTION = {
			"articleId",   //0
			"title",       //1
			"icon",        //2
			"name",        //3
			"company",     //4
			"city",        //5
			"type",        //6
			"channelId",   //7
	};
	
	/**
	 * Builds a new BaseEbnewsListAdapter.ImageLoader on each call, forwarding to the inherited
	 * inflateImage and inflateCircleImageView. The slot-filling code calls this method twice per
	 * image, once for the null test and once to load, so each loaded image creates two loader
	 * objects.
	 */
	public BaseEbnewsListAdapter.ImageLoader getImageLoader() {
		return new BaseEbnewsListAdapter.ImageLoader() {
			@Override
			public void loadImage(String pImageUrl, ImageView imageView,
					int loadingBitmap, int defaultBitmap) {
				DiscoveryActivity.this.inflateImage(pImageUrl, imageView, loadingBitmap, defaultBitmap);
			}

			@Override
			public void loadCircleImageView(String pImageUrl, ImageView pImageView,
			    	int loadingBitmap, int defaultBitmap) {
				DiscoveryActivity.this.inflateCircleImageView(pImageUrl, pImageView, loadingBitmap, defaultBitmap);
			}

			// loadZoomImage has an empty body, so a request for a zoom image through this loader
			// loads nothing into the given view.
			@Override
			public void loadZoomImage(String pImageUrl, ImageView imageView,
					int loadingBitmap, int defaultBitmap, FrameLayout lin) {
			}
	    };
	    
	}
	
	/**
	 * Views are looked up in initialize before the query handler is created. No data is loaded
	 * here: loading waits for the service connection that onStart requests, because the network
	 * step needs mService.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences("four_topic", Context.MODE_PRIVATE);
	    setContentView(R.layout.activity_discovery);
		initialize();
		// QueryHandler casts the context it receives to DiscoveryActivity, so it must be given
		// this activity and not another context.
		mQueryHandler = new QueryHandler(this);
		
		Logger.d("DiscoveryActivity::onCreate()");
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Bind service
		Intent intent = new Intent(getApplicationContext(), HttpService.class);
		// Binding happens on every start, and onServiceConnected calls loadData. Each return to
		// the foreground therefore repeats both the cache read and the network refresh. mIsBound
		// keeps the result of bindService so onStop and onDestroy know whether an unbind is due.
		mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Unbind service
		if (mIsBound) {
			unbindService(mServiceConnection); 
			mIsBound = false;
		}
		
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        
        // Unbinds only while a binding is still recorded, which is the case when onStop has not
        // already cleared mIsBound.
        if (mIsBound) {
        	unbindService(mServiceConnection);
        	mIsBound = false;
        }
        
    }
	
	// Service connection
	private ServiceConnection mServiceConnection = new ServiceConnection() {
        // The binder is cast to HttpService.ServiceBinder, so the service must hand back that type
        // when bound. mService is set before loadData, so it is ready by the time QueryHandler,
        // once the cache query completes, calls loadDiscoveryData, which uses it.
        public void onServiceConnected(ComponentName className,
                IBinder service) {
        	
			Logger.d("ServiceConnection::onServiceConnected()");
			
			mIsBound = true;
			mService = ((HttpService.ServiceBinder)service).getService();
			
			loadData();
			
        }

        // Only drops the service reference. mIsBound is left as it was, so onStop still calls
        // unbindService for this connection.
        public void onServiceDisconnected(ComponentName className) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			
			mService = null;
        }
    };
    
    //完成每一个栏的初始化
    private void initialize() {
    	mScrollView = (ScrollView) findViewById(R.id.discovery_scrollView);
    	// The scroll view that holds all three sections starts hidden. It becomes visible only
    	// when the cache or a network response yields at least one data entry.
    	mScrollView.setVisibility(View.GONE);
    	
    	
		//头部(选择数据 活动 招聘)
		mHeader_linearLayout = (LinearLayout) findViewById(R.id.header_lin);
		// Each findViewById here searches only below the view it is called on, so header ids are
		// looked up inside header_lin and section ids inside the scroll view.
		mHeader_img_back = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);
		mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("微商新闻");
    	mDiscovery_header = (LinearLayout) mScrollView.findViewById(R.id.discovery_header);
    	mHeader_data = (RelativeLayout) mDiscovery_header.findViewById(R.id.header_data);
    	// The three header entries open the data list, the event list and the recruitment list;
    	// onClick gives the event list the same extras as the activity section header.
    	mHeader_data.setOnClickListener(this);
    	mHeader_activity = (RelativeLayout) mDiscovery_header.findViewById(R.id.header_activity);
    	mHeader_activity.setOnClickListener(this);
    	mHeader_recruitment = (RelativeLayout) mDiscovery_header.findViewById(R.id.header_recruitment);
    	mHeader_recruitment.setOnClickListener(this);
    	//header-end
    	
    	//发现-数据
    	mDiscovery_data = (LinearLayout) mScrollView.findViewById(R.id.discovery_data);
    	// The section header opens the full data list. Each of the six child rows maps by position
    	// to the same index in mDataList when tapped: child 1 reads index 0, child 6 reads index
    	// 5.
    	mDiscovery_data_parent = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_parent);
    	mDiscovery_data_parent.setOnClickListener(this);
    	//子目1
    	mDiscovery_data_child1_rel = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_child1);
    	mDiscovery_data_child1_rel.setOnClickListener(this);
    	mDiscovery_data_child1_tv = (TextView) mDiscovery_data_child1_rel.findViewById(R.id.discovery_data_child1_tv);
    	//子目2
    	mDiscovery_data_child2_rel = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_child2);
    	mDiscovery_data_child2_rel.setOnClickListener(this);
    	mDiscovery_data_child2_tv = (TextView) mDiscovery_data_child2_rel.findViewById(R.id.discovery_data_child2_tv);
    	//子目3
    	mDiscovery_data_child3_rel = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_child3);
    	mDiscovery_data_child3_rel.setOnClickListener(this);
    	mDiscovery_data_child3_tv = (TextView) mDiscovery_data_child3_rel.findViewById(R.id.discovery_data_child3_tv);
    	//子目4
    	mDiscovery_data_child4_rel = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_child4);
    	mDiscovery_data_child4_rel.setOnClickListener(this);
    	mDiscovery_data_child4_tv = (TextView) mDiscovery_data_child4_rel.findViewById(R.id.discovery_data_child4_tv);
    	//子目5
    	mDiscovery_data_child5_rel = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_child5);
    	mDiscovery_data_child5_rel.setOnClickListener(this);
    	mDiscovery_data_child5_tv = (TextView) mDiscovery_data_child5_rel.findViewById(R.id.discovery_data_child5_tv);
    	//子目6
    	mDiscovery_data_child6_rel = (RelativeLayout) mDiscovery_data.findViewById(R.id.discovery_data_child6);
    	mDiscovery_data_child6_rel.setOnClickListener(this);
    	mDiscovery_data_child6_tv = (TextView) mDiscovery_data_child6_rel.findViewById(R.id.discovery_data_child6_tv);
    	//发现-数据end
    	
    	//发现-活动
    	mDiscovery_activity = (LinearLayout) mScrollView.findViewById(R.id.discovery_activity);
    	// The three activity rows each have an image and a title. The area and theme text views
    	// below them open the event list with a fixed area or topic extra chosen in onClick.
    	mDiscovery_activity_parent = (RelativeLayout) mDiscovery_activity.findViewById(R.id.discovery_activity_parent);
    	mDiscovery_activity_parent.setOnClickListener(this);
    	//子目1
    	mDiscovery_activity_child1_rel = (RelativeLayout) mDiscovery_activity.findViewById(R.id.discovery_activity_child1);
    	mDiscovery_activity_child1_rel.setOnClickListener(this);
    	mDiscovery_activity_child1_img = (ImageView) mDiscovery_activity_child1_rel.findViewById(R.id.discovery_activity_child1_img);
    	mDiscovery_activity_child1_title = (TextView) mDiscovery_activity_child1_rel.findViewById(R.id.discovery_activity_child1_title);
    	//子目2
    	mDiscovery_activity_child2_rel = (RelativeLayout) mDiscovery_activity.findViewById(R.id.discovery_activity_child2);
    	mDiscovery_activity_child2_rel.setOnClickListener(this);
    	mDiscovery_activity_child2_img = (ImageView) mDiscovery_activity_child2_rel.findViewById(R.id.discovery_activity_child2_img);
    	mDiscovery_activity_child2_title = (TextView) mDiscovery_activity_child2_rel.findViewById(R.id.discovery_activity_child2_title);
    	//子目3
    	mDiscovery_activity_child3_rel = (RelativeLayout) mDiscovery_activity.findViewById(R.id.discovery_activity_child3);
    	mDiscovery_activity_child3_rel.setOnClickListener(this);
    	mDiscovery_activity_child3_img = (ImageView) mDiscovery_activity_child3_rel.findViewById(R.id.discovery_activity_child3_img);
    	mDiscovery_activity_child3_title = (TextView) mDiscovery_activity_child3_rel.findViewById(R.id.discovery_activity_child3_title);
    	//选择地区
    	mDiscovery_activity_area = (LinearLayout) mDiscovery_activity.findViewById(R.id.discovery_activity_area);
    	//北京
    	mDiscovery_activity_area_bj = (TextView) mDiscovery_activity_area.findViewById(R.id.discovery_activity_area_bj);
    	mDiscovery_activity_area_bj.setOnClickListener(this);
    	//上海
    	mDiscovery_activity_area_sh = (TextView) mDiscovery_activity_area.findViewById(R.id.discovery_activity_area_sh);
    	mDiscovery_activity_area_sh.setOnClickListener(this);
    	//成都
    	mDiscovery_activity_area_cd = (TextView) mDiscovery_activity_area.findViewById(R.id.discovery_activity_area_cd);
    	mDiscovery_activity_area_cd.setOnClickListener(this);
    	//广州
    	mDiscovery_activity_area_gz = (TextView) mDiscovery_activity_area.findViewById(R.id.discovery_activity_area_gz);
    	mDiscovery_activity_area_gz.setOnClickListener(this);
    	//深圳
    	mDiscovery_activity_area_sz = (TextView) mDiscovery_activity_area.findViewById(R.id.discovery_activity_area_sz);
    	mDiscovery_activity_area_sz.setOnClickListener(this);
    	
    	//选择主题
    	mDiscovery_activity_theme = (LinearLayout) mDiscovery_activity.findViewById(R.id.discovery_activity_theme);
    	mDiscovery_activity_theme_ds = (TextView) mDiscovery_activity_theme.findViewById(R.id.discovery_activity_theme_ds);
    	mDiscovery_activity_theme_ds.setOnClickListener(this);
    	mDiscovery_activity_theme_yd = (TextView) mDiscovery_activity_theme.findViewById(R.id.discovery_activity_theme_yd);
    	mDiscovery_activity_theme_yd.setOnClickListener(this);
    	mDiscovery_activity_theme_cy = (TextView) mDiscovery_activity_theme.findViewById(R.id.discovery_activity_theme_cy);
    	mDiscovery_activity_theme_cy.setOnClickListener(this);
    	mDiscovery_activity_theme_pp = (TextView) mDiscovery_activity_theme.findViewById(R.id.discovery_activity_theme_pp);
    	mDiscovery_activity_theme_pp.setOnClickListener(this);
    	mDiscovery_activity_theme_yx = (TextView) mDiscovery_activity_theme.findViewById(R.id.discovery_activity_theme_yx);
    	mDiscovery_activity_theme_yx.setOnClickListener(this);
    			
    	//发现-活动end
    	
    	//发现-招聘
    	mDiscovery_recruitment = (LinearLayout) mScrollView.findViewById(R.id.discovery_recruitment);
    	// The recruitment section header and the see-more row both open RecruitmentListActivity.
    	// The four job slots each hold a logo image, a placeholder text, a post name, a company
    	// and an area.
    	mDiscovery_recruitment_parent = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_parent);
    	mDiscovery_recruitment_parent.setOnClickListener(this);
    	//招聘logo数据1
    	mDiscovery_recruitment_data1 = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_data1);
    	mDiscovery_recruitment_data1.setOnClickListener(this);
    	//图片
    	mDiscovery_recruitment_data1_rel_img = (ImageView) mDiscovery_recruitment_data1.findViewById(R.id.discovery_recruitment_data1_rel_img);
    	mDiscovery_recruitment_data1_rel_tv = (TextView) mDiscovery_recruitment_data1.findViewById(R.id.discovery_recruitment_data1_rel_tv);
    	//招聘职位名称
    	mDiscovery_recruitment_data1_post = (TextView) mDiscovery_recruitment_data1.findViewById(R.id.discovery_recruitment_data1_post);
    	//招聘公司
    	mDiscovery_recruitment_data1_company = (TextView) mDiscovery_recruitment_data1.findViewById(R.id.discovery_recruitment_data1_company);
    	//招聘地区
    	mDiscovery_recruitment_data1_area = (TextView) mDiscovery_recruitment_data1.findViewById(R.id.discovery_recruitment_data1_area);
    	
    	//招聘logo数据2
    	mDiscovery_recruitment_data2 = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_data2);
    	mDiscovery_recruitment_data2.setOnClickListener(this);
    	//图片
    	mDiscovery_recruitment_data2_rel_img = (ImageView) mDiscovery_recruitment_data2.findViewById(R.id.discovery_recruitment_data2_rel_img);
    	mDiscovery_recruitment_data2_rel_tv = (TextView) mDiscovery_recruitment_data2.findViewById(R.id.discovery_recruitment_data2_rel_tv);
    	//招聘职位名称
    	mDiscovery_recruitment_data2_post = (TextView) mDiscovery_recruitment_data2.findViewById(R.id.discovery_recruitment_data2_post);
    	//招聘公司
    	mDiscovery_recruitment_data2_company = (TextView) mDiscovery_recruitment_data2.findViewById(R.id.discovery_recruitment_data2_company);
    	//招聘地区
    	mDiscovery_recruitment_data2_area = (TextView) mDiscovery_recruitment_data2.findViewById(R.id.discovery_recruitment_data2_area);
    	
    	//招聘logo数据多余情况
    	mDiscovery_recruitment_data_ll2 = (LinearLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_data_ll2);
    	//招聘logo数据3
    	mDiscovery_recruitment_data3 = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_data3);
    	// Slot three is shown together with data_ll2. When fewer than three jobs arrive, the fill
    	// code sets that container to GONE so it takes no space.
    	mDiscovery_recruitment_data3.setOnClickListener(this);
    	//图片
    	mDiscovery_recruitment_data3_rel_img = (ImageView) mDiscovery_recruitment_data3.findViewById(R.id.discovery_recruitment_data3_rel_img);
    	mDiscovery_recruitment_data3_rel_tv = (TextView) mDiscovery_recruitment_data3.findViewById(R.id.discovery_recruitment_data3_rel_tv);
    	//招聘职位名称
    	mDiscovery_recruitment_data3_post = (TextView) mDiscovery_recruitment_data3.findViewById(R.id.discovery_recruitment_data3_post);
    	//招聘公司
    	mDiscovery_recruitment_data3_company = (TextView) mDiscovery_recruitment_data3.findViewById(R.id.discovery_recruitment_data3_company);
    	//招聘地区
    	mDiscovery_recruitment_data3_area = (TextView) mDiscovery_recruitment_data3.findViewById(R.id.discovery_recruitment_data3_area);
    	
    	//招聘logo数据4
    	mDiscovery_recruitment_data4 = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_data4);
    	mDiscovery_recruitment_data4.setOnClickListener(this);
    	//图片
    	mDiscovery_recruitment_data4_rel_img = (ImageView) mDiscovery_recruitment_data4.findViewById(R.id.discovery_recruitment_data4_rel_img);
    	mDiscovery_recruitment_data4_rel_tv = (TextView) mDiscovery_recruitment_data4.findViewById(R.id.discovery_recruitment_data4_rel_tv);
    	//招聘职位名称
    	mDiscovery_recruitment_data4_post = (TextView) mDiscovery_recruitment_data4.findViewById(R.id.discovery_recruitment_data4_post);
    	//招聘公司
    	mDiscovery_recruitment_data4_company = (TextView) mDiscovery_recruitment_data4.findViewById(R.id.discovery_recruitment_data4_company);
    	//招聘地区
    	mDiscovery_recruitment_data4_area = (TextView) mDiscovery_recruitment_data4.findViewById(R.id.discovery_recruitment_data4_area);
    	
    	//发布招聘
    	mDiscovery_recruitment_post_job = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_post_job);
    	// Posting a job is handled by showDialog2 in onClick rather than by opening another screen
    	// from this class.
    	mDiscovery_recruitment_post_job.setOnClickListener(this);
    	//查看更多
    	mDiscovery_recruitment_see_more = (RelativeLayout) mDiscovery_recruitment.findViewById(R.id.discovery_recruitment_see_more);
    	mDiscovery_recruitment_see_more.setOnClickListener(this);
    	
    	//离线状态
    	mOffline_content = (RelativeLayout) findViewById(R.id.offline_content);
    	// Tapping the offline panel retries only the network request through loadDiscoveryData,
    	// not the cache query.
    	mOffline_content.setOnClickListener(this);
    	
    	
    	//外网加载
    	mProgressBar_relLayout = (RelativeLayout) findViewById(R.id.progressBar);
    	mIntranetcontent_relLayout = (RelativeLayout) findViewById(R.id.intranet_content);
    	mIntranetcontent_relLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
    	mProgressBar = (ProgressBar) mProgressBar_relLayout.findViewById(R.id.mProgressBar);
    	 mProgressBar.setBackgroundColor(Color.parseColor("#f6f6f6"));
    	
    	
    	
    }
	
    //-----1首先是从数据库中读取数据，展示出来
	// Load data from cache.
	private void loadData() {
        // The pending query is cancelled with the current token, and a new token is used for the
        // next one. Example: the first load runs with token 1; if loadData runs again before it
        // completes, token 1 is cancelled and token 2 started. A late result tagged 1 is then
        // dropped by onQueryComplete because it no longer matches mCurQueryToken.
        mQueryHandler.cancelOperation(mCurQueryToken);
        mCurQueryToken++;
        // No selection is given, so one query reads every cached row of all three types, ordered
        // by channelId descending. The cookie is null; onQueryComplete does not use it.
        mQueryHandler.startQuery(mCurQueryToken, null, Ebnews.DiscoveryArticles.CONTENT_URI,
        		DISCOVERY_ARTICLE_ENTRY_PROJECTION, null,
        		null, "channelId desc");
        
    }
	
	// Load discovery data.
   private void loadDiscoveryData() {
		
		// mService must already be connected when this runs. The call from QueryHandler comes
		// after onServiceConnected has set it.
		if(isNetConnected()){
		
		// While online this method changes no views itself. The outcome arrives later in
		// mCallback, which sets the loading, offline and content views.
		mService.loadDiscoveryData("http://www.newsfeed.example/mobiledata/xml/saveas/v3/find.xml", mCallback);
		
	} else {
		
		// Without a network connection, a cache already drawn by QueryHandler stays on screen and
		// only the loading views are hidden. Without a cache, the offline panel and a no-network
		// dialog appear instead.
		if (mHasCache) {
			mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
			mProgressBar.setVisibility(ProgressBar.GONE);
			
		} else {
			
			mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
			mProgressBar.setVisibility(ProgressBar.GONE);
			mOffline_content.setVisibility(View.VISIBLE);
			
			showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
			
		}
		
	}
		
	}

  //---2进过了1的数据的呈现，确保了内容的完整和新闻的时效性。所以在继续网络状态下，刷新得到的新数据
	//1）首先把得到的新数据显示出来
	//2）并且把新数据更新到本地数据库
	// Http service callback.
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
    	
    	// Accepts either an ErrorInfo or a DiscoveryBean; any other result type does nothing. View
    	// changes are posted through mUIHandler, which was created with the activity, so they run
    	// on that thread. The list and database work before the post runs on whichever thread
    	// delivers the callback.
    	public void onHttpReqCompleted(Object result) {
    		Logger.d("HttpServiceCallback::onHttpReqCompleted()");
    		
    		// On failure, the state shown before decides the screen. With a cache, the cached
    		// sections stay and every loading or offline view is hidden. Without one, the offline
    		// panel is shown so the user can tap it to retry.
    		if (result instanceof ErrorInfo) {
    			
    			mUIHandler.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					if (mHasCache) {
    						mProgressBar.setVisibility(ProgressBar.GONE);
    						mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
    						mOffline_content.setVisibility(View.GONE);
    					} else {
    						mProgressBar.setVisibility(ProgressBar.GONE);
    						mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
    						mOffline_content.setVisibility(View.VISIBLE);
    					}
    				}
    			});
    			
    		} else if (result instanceof DiscoveryBean) {
    			
    			final DiscoveryBean discoveryBean = (DiscoveryBean)result;
    			
    			if (discoveryBean != null) {
    				final ArrayList dataList = discoveryBean.getDataList();
    				final ArrayList activityList = discoveryBean.getActivityList();
    				final ArrayList jobList = discoveryBean.getJobList();
    				// operations stays null unless data entries arrive. The activity and job loops
    				// test it before adding inserts, and the apply step further down runs only
    				// when it is not null.
    				ArrayList<ContentProviderOperation> operations = null;
    				
    				
    				// A response with data entries replaces the whole cache. The batch begins with
    				// a delete of every row under the content URI (no selection), followed by one
    				// insert per entry. Example: 6 data, 3 activities and 4 jobs give 1 delete and
    				// 13 inserts, 14 operations in that order.
    				if (dataList != null && dataList.size() > 0) {
    					
    					operations = new ArrayList<ContentProviderOperation>();
    					ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(Ebnews.DiscoveryArticles.CONTENT_URI);
						operations.add(builder.build());
						// mDataList is rebuilt in response order. This is the order the title
						// slots are filled in and the order onClick uses to pick an entry.
						mDataList.clear();
						
    					for (int i = 0; i < dataList.size(); i++) {
    						
    						// Entries come out of a raw list and are cast, so the bean's data list
    						// must hold DataArticleEntry objects.
    						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(i);
    	            		mDataList.add(dataParam);
    	            		
    	            		ContentValues values = new ContentValues();
        					values.put("articleId", dataParam.getId());
        					values.put("title", dataParam.getTitle());
        					// The sort id is stored as an integer in channelId. QueryHandler turns
        					// it back into a string with String.valueOf, and the cache query sorts
        					// on this column in descending order.
        					values.put("channelId", Integer.valueOf(dataParam.getSort_id()));
        					// The type column tells the rows apart when read back: 0 is data, 1 is
        					// activity, 2 is job. QueryHandler branches on the same three values,
        					// so a change must be made in both places.
        					values.put("type", 0);
        					builder = ContentProviderOperation.newInsert(Ebnews.DiscoveryArticles.CONTENT_URI);
        					builder.withValues(values); 
        					operations.add(builder.build());
    						
    					}
    				}
    				
    				if (activityList != null && activityList.size() > 0) {
    					
    					// As with data, the activity list is replaced only when the response
    					// carries activities. Its rows are cached only along with data entries,
    					// whose delete clears the old rows first; without them the cache stays as
    					// it was.
    					mActivityList.clear();
    					
    					for (int i = 0; i < activityList.size(); i++) {
    						
    						DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(i);
    						mActivityList.add(activityParam);
    						
    						ContentValues values = new ContentValues();
        					// Activity inserts carry channelId from the sort id just like data
        					// rows, so the cache query orders them by the same descending rule.
        					values.put("articleId", activityParam.getId());
        					values.put("title", activityParam.getTitle());
        					values.put("channelId", Integer.valueOf(activityParam.getSort_id()));
        					// The icon URL is kept so the cached screen can load the activity
        					// images again before the network answers.
        					values.put("icon", activityParam.getIcon());
        					values.put("type", 1);
        					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Ebnews.DiscoveryArticles.CONTENT_URI);
        					builder.withValues(values); 
        					if (operations != null) {
        						operations.add(builder.build());
        					}
    						
    					}
    				}
    				
    				if (jobList != null && jobList.size() > 0) {
    					
    					// The job list is replaced only when the response carries jobs, and cached
    					// only along with data entries.
    					mJobList.clear();
    					
    					for (int i = 0; i < jobList.size(); i++) {
    						
    						DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(i);
    						mJobList.add(jobParam);
    						
    						// Job rows store no title, channelId or sort id. When read back,
    						// QueryHandler builds job entries from id, name, company, city and
    						// icon only.
    						ContentValues values = new ContentValues();
        					values.put("articleId", jobParam.getId());
    						values.put("name", jobParam.getName());
    						values.put("company", jobParam.getCompany());
    						values.put("city", jobParam.getCity());
        					values.put("icon", jobParam.getIcon());
        					values.put("type", 2);
        					
        					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Ebnews.DiscoveryArticles.CONTENT_URI);
        					builder.withValues(values); 
        					if (operations != null) {
        						operations.add(builder.build());
        					}
        					
    					}
    				}
    				
    				if (operations != null) {
    					
    					ContentResolver resolver = getContentResolver();
    					
    	                try {
    	                    // The batch goes to the com.lordenor.provider.Ebnews authority. A
    	                    // RemoteException or OperationApplicationException is only logged; the
    	                    // member lists and the view update below still use the new response.
    	                    resolver.applyBatch("com.lordenor.provider.Ebnews", operations);
    	                } catch (RemoteException ex) {
    	                    Logger.d("", ex);
    	                } catch (OperationApplicationException ex) {
    	                    Logger.d("", ex);
    	                }
    			
    				}
    				
    		        // The view update runs after the database write has returned or failed, and it
    		        // reads the response lists captured as finals above.
    		        mUIHandler.post(new Runnable() {
    		        	
    					@Override
    					public void run() {
    						
    						// Any new data entries make the scroll view visible. Without them, the
    						// cache flag chooses between hiding all loading views and showing the
    						// offline panel, the same choice as in the error branch.
    						if(dataList.size() > 0){
    							mProgressBar.setVisibility(ProgressBar.GONE);
    							mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
    							mOffline_content.setVisibility(View.GONE);
    							mScrollView.setVisibility(View.VISIBLE);
    						} else {
    							
    							if (mHasCache) {
    								mProgressBar.setVisibility(ProgressBar.GONE);
    								mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
    								mOffline_content.setVisibility(View.GONE);
    							} else {
    								mProgressBar.setVisibility(ProgressBar.GONE);
    								mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
    								mOffline_content.setVisibility(View.VISIBLE);
    							}
    							
    						}
    						
    						//数据更新
									if (dataList != null && dataList.size() > 0) {
										
										// Each of the six data slots takes the entry at its own
										// index. Slots past the list's size keep the text they had
										// before. Example: four entries fill slots 1 to 4, and
										// slots 5 and 6 are left untouched.
										if(dataList.size() > 0 && dataList.get(0) != null){
											DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(0);
											 mDiscovery_data_child1_tv.setText(dataParam.getTitle());
											 // Read state is looked up with the entry's sort id
											 // and id. A read entry gets the read title color and
											 // an unread one the darker color, so the list shows
											 // which articles were already opened.
											 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
											 if(isRead){
												 
												 mDiscovery_data_child1_tv.setTextColor(Color.parseColor("#808080"));
											 } else {
												 
												 mDiscovery_data_child1_tv.setTextColor(Color.parseColor("#1a1a1a"));
											 }
										}
										
										if(dataList.size() > 1 && dataList.get(1) != null){
											DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(1);
											 mDiscovery_data_child2_tv.setText(dataParam.getTitle());
											 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
											 if(isRead){
												 
												 mDiscovery_data_child2_tv.setTextColor(Color.parseColor("#808080"));
											 } else {
												 
												 mDiscovery_data_child2_tv.setTextColor(Color.parseColor("#1a1a1a"));
											 }
										}
										
										if(dataList.size() > 2 && dataList.get(2) != null){
											DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(2);
											 mDiscovery_data_child3_tv.setText(dataParam.getTitle());
											 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
											 if(isRead){
												 
												 mDiscovery_data_child3_tv.setTextColor(Color.parseColor("#808080"));
											 } else {
												 
												 mDiscovery_data_child3_tv.setTextColor(Color.parseColor("#1a1a1a"));
											 }
										}
										
										if(dataList.size() > 3 && dataList.get(3) != null){
											DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(3);
											 mDiscovery_data_child4_tv.setText(dataParam.getTitle());
											 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
											 if(isRead){
												 
												 mDiscovery_data_child4_tv.setTextColor(Color.parseColor("#808080"));
											 } else {
												 
												 mDiscovery_data_child4_tv.setTextColor(Color.parseColor("#1a1a1a"));
											 }
										}
										
										if(dataList.size() > 4 && dataList.get(4) != null){
											DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(4);
											 mDiscovery_data_child5_tv.setText(dataParam.getTitle());
											 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
											 if(isRead){
												 
												 mDiscovery_data_child5_tv.setTextColor(Color.parseColor("#808080"));
											 } else {
												 
												 mDiscovery_data_child5_tv.setTextColor(Color.parseColor("#1a1a1a"));
											 }
										}
										
										if(dataList.size() > 5 && dataList.get(5) != null){
											DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(5);
											 mDiscovery_data_child6_tv.setText(dataParam.getTitle());
											 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
											 if(isRead){
												 
												 mDiscovery_data_child6_tv.setTextColor(Color.parseColor("#808080"));
											 } else {
												 
												 mDiscovery_data_child6_tv.setTextColor(Color.parseColor("#1a1a1a"));
											 }
										}
										
										
									}
									
									//活动更新
									if (activityList != null && activityList.size() > 0) {
										
										// The three activity slots take entries 0 to 2. The icon
										// URL is set as the image view's tag before loading, with
										// news_ebrun as both the loading and the default drawable.
										if(activityList.size() > 0 && activityList.get(0) != null){
											DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(0);
											mDiscovery_activity_child1_title.setText(activityParam.getTitle());
											mDiscovery_activity_child1_img.setTag(activityParam.getIcon());
											if (getImageLoader() != null) {
										    	 getImageLoader(). loadImage(activityParam.getIcon(), mDiscovery_activity_child1_img, R.drawable.news_ebrun, R.drawable.news_ebrun);
										     }
										}
										
										if(activityList.size() > 1 && activityList.get(1) != null){
											DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(1);
											mDiscovery_activity_child2_title.setText(activityParam.getTitle());
											mDiscovery_activity_child2_img.setTag(activityParam.getIcon());
											if (getImageLoader() != null) {
										    	 getImageLoader(). loadImage(activityParam.getIcon(), mDiscovery_activity_child2_img, R.drawable.news_ebrun, R.drawable.news_ebrun);
										     }
										}
										
										if(activityList.size() > 2 && activityList.get(2) != null){
											DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(2);
											mDiscovery_activity_child3_title.setText(activityParam.getTitle());
											mDiscovery_activity_child3_img.setTag(activityParam.getIcon());
											if (getImageLoader() != null) {
										    	 getImageLoader(). loadImage(activityParam.getIcon(), mDiscovery_activity_child3_img, R.drawable.news_ebrun, R.drawable.news_ebrun);
										     }
										}
									}
									
									//招聘更新
									if (jobList != null && jobList.size() > 0) {
										
										// Jobs fill four slots. A present entry makes its slot
										// VISIBLE; a missing one makes it INVISIBLE, which keeps
										// its space so neighbours stay in place. Example: 3 jobs
										// show slots 1 to 3 and data_ll2, with slot 4 INVISIBLE.
										// One job shows slot 1, with slots 2 to 4 INVISIBLE and
										// data_ll2 GONE.
										if(jobList.size() > 0 && jobList.get(0) != null){
											mDiscovery_recruitment_data1.setVisibility(RelativeLayout.VISIBLE);
											DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(0);
											String img = jobParam.getIcon();
											// Without an icon URL, the placeholder text shows the
											// first character of the company name and no image is
											// loaded. With one, the URL is set as the image's tag
											// and the image is loaded with 0 passed for both
											// drawable ids.
											if(img == null || img.equals("")){
												
												mDiscovery_recruitment_data1_rel_tv.setText(jobParam.getCompany().substring(0, 1));
											} else {
												
												mDiscovery_recruitment_data1_rel_img.setTag(jobParam.getIcon());
												if (getImageLoader() != null) {
											    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data1_rel_img, 0, 0);
											     }
											}
											
											mDiscovery_recruitment_data1_post.setText(jobParam.getName());
											mDiscovery_recruitment_data1_area.setText(jobParam.getCity());
											mDiscovery_recruitment_data1_company.setText(jobParam.getCompany());
											// Job read state uses the fixed sort id "0", the same
											// value onClick passes as sort_id when it opens a job.
											// The two must stay equal for the colors to match what
											// was opened.
											boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
							                 if(isRead){
							                	mDiscovery_recruitment_data1_post.setTextColor(Color.parseColor("#808080"));
												mDiscovery_recruitment_data1_company.setTextColor(Color.parseColor("#808080"));
												
							                 } else {

							                	mDiscovery_recruitment_data1_post.setTextColor(Color.parseColor("#333333"));
												mDiscovery_recruitment_data1_company.setTextColor(Color.parseColor("#333333"));
												  
							                 }
										} else {
											
											//结果报空图标
											mDiscovery_recruitment_data1.setVisibility(RelativeLayout.INVISIBLE);
										}
										
										if(jobList.size() > 1 && jobList.get(1) != null){
											mDiscovery_recruitment_data2.setVisibility(RelativeLayout.VISIBLE);
											DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(1);
											String img = jobParam.getIcon();
											if(img == null || img.equals("")){
												
												mDiscovery_recruitment_data2_rel_tv.setText(jobParam.getCompany().substring(0, 1));
											} else {
												
												mDiscovery_recruitment_data2_rel_img.setTag(jobParam.getIcon());
												if (getImageLoader() != null) {
											    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data2_rel_img, 0, 0);
											     }
												
											}
											mDiscovery_recruitment_data2_post.setText(jobParam.getName());
											mDiscovery_recruitment_data2_area.setText(jobParam.getCity());
											mDiscovery_recruitment_data2_company.setText(jobParam.getCompany());
											
											boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
							                 if(isRead){
							                	mDiscovery_recruitment_data2_post.setTextColor(Color.parseColor("#808080"));
												mDiscovery_recruitment_data2_company.setTextColor(Color.parseColor("#808080"));
												
							                 } else {

							                	mDiscovery_recruitment_data2_post.setTextColor(Color.parseColor("#333333"));
												mDiscovery_recruitment_data2_company.setTextColor(Color.parseColor("#333333"));
												  
							                 }
										} else {
											
											//结果报空图标
											mDiscovery_recruitment_data2.setVisibility(RelativeLayout.INVISIBLE);
										}
										
										if(jobList.size() > 2 && jobList.get(2) != null){
											
											// data_ll2 is made visible only when a third job
											// exists. Otherwise, in the else branch, it is set to
											// GONE and takes no layout space.
											mDiscovery_recruitment_data_ll2.setVisibility(LinearLayout.VISIBLE);
											mDiscovery_recruitment_data3.setVisibility(RelativeLayout.VISIBLE);
											DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(2);
											String img = jobParam.getIcon();
											if(img == null || img.equals("")){
												
												mDiscovery_recruitment_data3_rel_tv.setText(jobParam.getCompany().substring(0, 1));
											} else {
												
												mDiscovery_recruitment_data3_rel_img.setTag(jobParam.getIcon());
												if (getImageLoader() != null) {
											    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data3_rel_img, 0, 0);
											     }
											}
											
											mDiscovery_recruitment_data3_post.setText(jobParam.getName());
											mDiscovery_recruitment_data3_area.setText(jobParam.getCity());
											mDiscovery_recruitment_data3_company.setText(jobParam.getCompany());
											boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
							                 if(isRead){
							                	mDiscovery_recruitment_data3_post.setTextColor(Color.parseColor("#808080"));
												mDiscovery_recruitment_data3_company.setTextColor(Color.parseColor("#808080"));
												
							                 } else {

							                	mDiscovery_recruitment_data3_post.setTextColor(Color.parseColor("#333333"));
												mDiscovery_recruitment_data3_company.setTextColor(Color.parseColor("#333333"));
												  
							                 }
										} else {
											
											//如果包含小行间有重叠部分要隐藏
											mDiscovery_recruitment_data_ll2.setVisibility(LinearLayout.GONE);
											//结果报空图标
											mDiscovery_recruitment_data3.setVisibility(RelativeLayout.INVISIBLE);
										}
										
										if(jobList.size() > 3 && jobList.get(3) != null){
											
											// With exactly three jobs this slot is INVISIBLE, so
											// it keeps its space.
											mDiscovery_recruitment_data4.setVisibility(RelativeLayout.VISIBLE);
											DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(3);
											String img = jobParam.getIcon();
											if(img == null || img.equals("")){
												
												mDiscovery_recruitment_data4_rel_tv.setText(jobParam.getCompany().substring(0, 1));
											} else {
												
												mDiscovery_recruitment_data4_rel_img.setTag(jobParam.getIcon());
												if (getImageLoader() != null) {
											    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data4_rel_img, 0, 0);
											     }
											}
											
											mDiscovery_recruitment_data4_post.setText(jobParam.getName());
											mDiscovery_recruitment_data4_area.setText(jobParam.getCity());
											mDiscovery_recruitment_data4_company.setText(jobParam.getCompany());
											boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
							                 if(isRead){
							                	mDiscovery_recruitment_data4_post.setTextColor(Color.parseColor("#808080"));
												mDiscovery_recruitment_data4_company.setTextColor(Color.parseColor("#808080"));
												
							                 } else {

							                	mDiscovery_recruitment_data4_post.setTextColor(Color.parseColor("#333333"));
												mDiscovery_recruitment_data4_company.setTextColor(Color.parseColor("#333333"));
												  
							                 }
										} else {
											//结果报空图标
											mDiscovery_recruitment_data4.setVisibility(RelativeLayout.INVISIBLE);
										}
										
										
									}
    							
    					
    					}
    		        	
    		        	
    		        });
    			}
    		}
    		
    	} 
    	
    };
    
    //返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret;
		// A first back press (repeat count 0) opens HeadlineListActivity and finishes this screen,
		// the same as the header back button. Held-key repeats and all other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(DiscoveryActivity.this,
					HeadlineListActivity.class);
			startActivity(intent);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	


	
	@Override
	protected void init() {
		// Overrides the BaseActivity hook and sets the inherited mIsTop flag to false.
		mIsTop = false;
		
	}
	
	/**
	 * One switch handles every view that initialize registers, by id. Data, activity and job slots
	 * open ArticleDetailActivity only when the slot's index exists in the matching member list, so
	 * a tap on an unfilled slot does nothing. The extras are the entry id as a string, a fixed
	 * section title and a sort id.
	 */
	public void onClick(View view) {
		int id = view.getId();
		switch(id){
		
		case R.id.offline_content:
			//重新加载
			mIntranetcontent_relLayout.setVisibility(RelativeLayout.VISIBLE);
        	mProgressBar.setVisibility(ProgressBar.VISIBLE);
        	mOffline_content.setVisibility(View.GONE);
			loadDiscoveryData();
			break;
			
		
		case R.id.header_data:
			Intent dataIntent = new Intent(DiscoveryActivity.this, DataListActivity.class);
			startActivity(dataIntent);
			break;
		case R.id.header_activity:	
			Intent activityIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
			// The activity header opens the event list with area "all" and topic "0", the same
			// extras that the activity section header passes.
			activityIntent.putExtra("area", "all");
			activityIntent.putExtra("topic", "0");
			startActivity(activityIntent);
			break;
		case R.id.header_recruitment:
			Intent recruitmentIntent = new Intent(DiscoveryActivity.this, RecruitmentListActivity.class);
			startActivity(recruitmentIntent);
			break;
			
		//发现-数据
		case R.id.discovery_data_parent:
			Intent dataparentIntent = new Intent(DiscoveryActivity.this, DataListActivity.class);
			startActivity(dataparentIntent);
			break;
		// Child N reads mDataList at index N−1. This is the list the titles were filled from by
		// either load path, so a tap opens the entry shown in that slot.
		case R.id.discovery_data_child1:
			if(mDataList.size() > 0 && mDataList.get(0) != null){
				DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) mDataList.get(0);
				Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
				dataDetailChild1Intent.putExtra("id", String.valueOf(dataParam.getId()));
				dataDetailChild1Intent.putExtra("title", "电商数据");
				// The sort id passed here is the value used with FileUtils.isReaded when the title
				// color was chosen.
				dataDetailChild1Intent.putExtra("sort_id", dataParam.getSort_id());
				startActivity(dataDetailChild1Intent);
			}
			break;
		case R.id.discovery_data_child2:
			if(mDataList.size() > 1 && mDataList.get(1) != null){
				DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) mDataList.get(1);
				Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
				dataDetailChild1Intent.putExtra("id", String.valueOf(dataParam.getId()));
				dataDetailChild1Intent.putExtra("title", "电商数据");
				dataDetailChild1Intent.putExtra("sort_id", dataParam.getSort_id());
				startActivity(dataDetailChild1Intent);
			}
			break;
		case R.id.discovery_data_child3:
			if(mDataList.size() > 2 && mDataList.get(2) != null){
				DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) mDataList.get(2);
				Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
				dataDetailChild1Intent.putExtra("id", String.valueOf(dataParam.getId()));
				dataDetailChild1Intent.putExtra("title", "电商数据");
				dataDetailChild1Intent.putExtra("sort_id", dataParam.getSort_id());
				startActivity(dataDetailChild1Intent);
			}
			break;
		case R.id.discovery_data_child4:
			if(mDataList.size() > 3 && mDataList.get(3) != null){
				DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) mDataList.get(3);
				Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
				dataDetailChild1Intent.putExtra("id", String.valueOf(dataParam.getId()));
				dataDetailChild1Intent.putExtra("title", "电商数据");
				dataDetailChild1Intent.putExtra("sort_id", dataParam.getSort_id());
				startActivity(dataDetailChild1Intent);
			}
			break;
		case R.id.discovery_data_child5:
			if(mDataList.size() > 4 && mDataList.get(4) != null){
				DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) mDataList.get(4);
				Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
				dataDetailChild1Intent.putExtra("id", String.valueOf(dataParam.getId()));
				dataDetailChild1Intent.putExtra("title", "电商数据");
				dataDetailChild1Intent.putExtra("sort_id", dataParam.getSort_id());
				startActivity(dataDetailChild1Intent);
			}
			break;
		case R.id.discovery_data_child6:
			if(mDataList.size() > 5 && mDataList.get(5) != null){
				DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) mDataList.get(5);
				Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
				dataDetailChild1Intent.putExtra("id", String.valueOf(dataParam.getId()));
				dataDetailChild1Intent.putExtra("title", "电商数据");
				dataDetailChild1Intent.putExtra("sort_id", dataParam.getSort_id());
				startActivity(dataDetailChild1Intent);
			}
			break;
			
		//发现-活动页
			case R.id.discovery_activity_parent:
				Intent activityparentIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityparentIntent.putExtra("area", "all");
				activityparentIntent.putExtra("topic", "0");
				startActivity(activityparentIntent);
				break;
			case R.id.discovery_activity_child1:
				// Activity child N reads mActivityList at index N−1 and passes that entry's own
				// sort id, as the data slots do.
				if(mActivityList.size() > 0 && mActivityList.get(0) != null){
					DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) mActivityList.get(0);
					Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					dataDetailChild1Intent.putExtra("id", String.valueOf(activityParam.getId()));
					dataDetailChild1Intent.putExtra("title", "电商活动");
					dataDetailChild1Intent.putExtra("sort_id", activityParam.getSort_id());
					startActivity(dataDetailChild1Intent);
				}
				break;		
			case R.id.discovery_activity_child2:
				if(mActivityList.size() > 1 && mActivityList.get(1) != null){
					DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) mActivityList.get(1);
					Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					dataDetailChild1Intent.putExtra("id", String.valueOf(activityParam.getId()));
					dataDetailChild1Intent.putExtra("title", "电商活动");
					dataDetailChild1Intent.putExtra("sort_id", activityParam.getSort_id());
					startActivity(dataDetailChild1Intent);
				}
				break;	
			case R.id.discovery_activity_child3:
				if(mActivityList.size() > 2 && mActivityList.get(2) != null){
					DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) mActivityList.get(2);
					Intent dataDetailChild1Intent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					dataDetailChild1Intent.putExtra("id", String.valueOf(activityParam.getId()));
					dataDetailChild1Intent.putExtra("title", "电商活动");
					dataDetailChild1Intent.putExtra("sort_id", activityParam.getSort_id());
					startActivity(dataDetailChild1Intent);
				}
				break;	
			// Each area view opens the event list with its area name and topic "0". The theme
			// views further down keep area "all" and pass a topic code instead.
			case R.id.discovery_activity_area_bj:
				Intent activityBJIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityBJIntent.putExtra("area", "北京");
				activityBJIntent.putExtra("topic", "0");
				startActivity(activityBJIntent);
				break;	
			case R.id.discovery_activity_area_sh:
				Intent activitySHIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activitySHIntent.putExtra("area", "上海");
				activitySHIntent.putExtra("topic", "0");
				startActivity(activitySHIntent);
				break;	
			case R.id.discovery_activity_area_gz:
				Intent activityGZIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityGZIntent.putExtra("area", "广州");
				activityGZIntent.putExtra("topic", "0");
				startActivity(activityGZIntent);
				break;	
			case R.id.discovery_activity_area_sz:
				Intent activitySZIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activitySZIntent.putExtra("area", "深圳");
				activitySZIntent.putExtra("topic", "0");
				startActivity(activitySZIntent);
				break;	
			case R.id.discovery_activity_area_cd:
				Intent activityCDIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityCDIntent.putExtra("area", "成都");
				activityCDIntent.putExtra("topic", "0");
				startActivity(activityCDIntent);
				break;	
			// Topic codes are fixed per theme view: ds passes 101, yd 102, cy 103, yx 105 and pp
			// 106, all sent as strings.
			case R.id.discovery_activity_theme_ds:
				Intent activityDSIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityDSIntent.putExtra("area", "all");
				activityDSIntent.putExtra("topic", "101");
				startActivity(activityDSIntent);
				break;	
			case R.id.discovery_activity_theme_yd:
				Intent activityYDIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityYDIntent.putExtra("area", "all");
				activityYDIntent.putExtra("topic", "102");
				startActivity(activityYDIntent);
				break;	
			case R.id.discovery_activity_theme_cy:
				Intent activityCYIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityCYIntent.putExtra("area", "all");
				activityCYIntent.putExtra("topic", "103");
				startActivity(activityCYIntent);
				break;	
			case R.id.discovery_activity_theme_yx:
				Intent activityYXIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityYXIntent.putExtra("area", "all");
				activityYXIntent.putExtra("topic", "105");
				startActivity(activityYXIntent);
				break;	
			case R.id.discovery_activity_theme_pp:
				Intent activityPPIntent = new Intent(DiscoveryActivity.this, EventListActivity.class);
				activityPPIntent.putExtra("area", "all");
				activityPPIntent.putExtra("topic", "106");
				startActivity(activityPPIntent);
				break;	
			case R.id.discovery_recruitment_parent:
				Intent recruitParentIntent = new Intent(DiscoveryActivity.this, RecruitmentListActivity.class);
				startActivity(recruitParentIntent);
				break;	
			case R.id.discovery_recruitment_data1:
				// Job slot N reads mJobList at index N−1 and always passes sort_id "0", matching
				// the value the job slots use with FileUtils.isReaded.
				if(mJobList.size() > 0 && mJobList.get(0) != null){
					DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) mJobList.get(0);
					Intent jobIntent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					jobIntent.putExtra("id", String.valueOf(jobParam.getId()));
					jobIntent.putExtra("title", "电商招聘");
					jobIntent.putExtra("sort_id", "0");
					startActivity(jobIntent);
				}
				break;	
			case R.id.discovery_recruitment_data2:
				if(mJobList.size() > 1 && mJobList.get(1) != null){
					DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) mJobList.get(1);
					Intent jobIntent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					jobIntent.putExtra("id", String.valueOf(jobParam.getId()));
					jobIntent.putExtra("title", "电商招聘");
					jobIntent.putExtra("sort_id", "0");
					startActivity(jobIntent);
				}
				break;	
			case R.id.discovery_recruitment_data3:
				if(mJobList.size() > 2 && mJobList.get(2) != null){
					DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) mJobList.get(2);
					Intent jobIntent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					jobIntent.putExtra("id", String.valueOf(jobParam.getId()));
					jobIntent.putExtra("title", "电商招聘");
					jobIntent.putExtra("sort_id", "0");
					startActivity(jobIntent);
				}
				break;	
			case R.id.discovery_recruitment_data4:
				if(mJobList.size() > 3 && mJobList.get(3) != null){
					DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) mJobList.get(3);
					Intent jobIntent = new Intent(DiscoveryActivity.this, ArticleDetailActivity.class);
					jobIntent.putExtra("id", String.valueOf(jobParam.getId()));
					jobIntent.putExtra("title", "电商招聘");
					jobIntent.putExtra("sort_id", "0");
					startActivity(jobIntent);
				}
				break;	
			case R.id.discovery_recruitment_post_job:
				showDialog2();
				break;
			case R.id.discovery_recruitment_see_more:
				Intent recruitAllIntent = new Intent(DiscoveryActivity.this, RecruitmentListActivity.class);
				startActivity(recruitAllIntent);
				break;
			//头部返回
			case R.id.header_img_back:
				// Does the same as the back key: it starts HeadlineListActivity and then finishes
				// this activity.
				Intent dataMainIntent = new Intent(DiscoveryActivity.this, HeadlineListActivity.class);
				startActivity(dataMainIntent);
				finish();
				break;
		}
		
	}

	// Query handler: reads the cached discovery articles and shows them.
	private final class QueryHandler extends AsyncQueryHandler {
		/**
		 * The activity is looked up again through this reference on each result. A result that
		 * arrives after the activity is gone or finishing does no list or view work.
		 */
		private final WeakReference<DiscoveryActivity> mActivity;

		/**
		 * The context is used both for its content resolver and, after a cast, as the
		 * DiscoveryActivity to report to.
		 */
		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<DiscoveryActivity>((DiscoveryActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Logger.d("DiscoveryActivity$QueryHandler::onQueryComplete()");
			
			DiscoveryActivity activity = mActivity.get();
			if (activity != null && !activity.isFinishing()) {
				// Ignore the result of an outdated query.
				if (token != activity.mCurQueryToken) {
					// A stale token means loadData has already started a newer query, whose result
					// will arrive separately.
					return;
				}
				
				// New lists are built from the cursor first and copied into the member lists
				// afterwards, so the member lists are only replaced once all rows have been read.
				ArrayList dataList = new ArrayList();
				ArrayList activityList = new ArrayList();
				ArrayList jobList = new ArrayList();
				DiscoveryBean discoveryBean = new DiscoveryBean();
				
				// Columns are found by name with getColumnIndex, so the order of the projection
				// does not matter. Rows come sorted by channelId descending, which sets the slot
				// order within each type.
				while (cursor != null && cursor.moveToNext()) {
					int id = cursor.getInt(cursor.getColumnIndex("articleId"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					int channelId = cursor.getInt(cursor.getColumnIndex("channelId"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String icon = cursor.getString(cursor.getColumnIndex("icon"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String company = cursor.getString(cursor.getColumnIndex("company"));
					String city = cursor.getString(cursor.getColumnIndex("city"));
					
					// Rows with a type other than 0, 1 or 2 are skipped. Job entries get no sort
					// id here; the job paths use "0" in its place.
					if (type == 0) {
						// The entry classes are inner classes of DiscoveryBean, so an outer
						// instance is needed to create them. This bean serves only that purpose
						// and is not filled.
						DiscoveryBean.DataArticleEntry dataParam = discoveryBean.new DataArticleEntry();
						dataParam.setId(id);
						dataParam.setSort_id(String.valueOf(channelId));
						dataParam.setTitle(title);
						dataList.add(dataParam);
						continue;
					}
					if (type == 1) {
						DiscoveryBean.ActivityArticleEntry activityParam = discoveryBean.new ActivityArticleEntry();
						activityParam.setId(id);
						activityParam.setSort_id(String.valueOf(channelId));
						activityParam.setTitle(title);
						activityParam.setIcon(icon);
						activityList.add(activityParam);
						continue;
					}
					if (type == 2) {
						DiscoveryBean.JobArticleEntry jobParam = discoveryBean.new JobArticleEntry();
						jobParam.setId(id);
						jobParam.setName(name);
						jobParam.setCity(city);
						jobParam.setCompany(company);
						jobParam.setIcon(icon);
						jobList.add(jobParam);
					}
				}
				
				// The cache path replaces all three member lists even when a list is empty. The
				// network path clears a list only when the response carries entries of that kind.
				mDataList.clear();
				for (int i = 0; i < dataList.size(); i++) {
					mDataList.add(dataList.get(i));
				}
				mActivityList.clear();
				for (int i = 0; i < activityList.size(); i++) {
					mActivityList.add(activityList.get(i));
				}
				mJobList.clear();
				for (int i = 0; i < jobList.size(); i++) {
					mJobList.add(jobList.get(i));
				}
				
				// Only data rows decide mHasCache. A cache holding only activities or jobs counts
				// as empty: it keeps the scroll view hidden and shows the loading views until the
				// network answers.
				if (dataList != null && dataList.size() > 0) {
					mHasCache = true;
					mIntranetcontent_relLayout.setVisibility(RelativeLayout.GONE);
					mProgressBar.setVisibility(ProgressBar.GONE);
					mScrollView.setVisibility(View.VISIBLE);
				} else if (dataList.size() == 0) {
					mHasCache = false;
					mIntranetcontent_relLayout.setVisibility(RelativeLayout.VISIBLE);
					mProgressBar.setVisibility(ProgressBar.VISIBLE);
				}
				
				//数据更新
				if (dataList != null && dataList.size() > 0) {
					
					// The same slot filling as in mCallback, here fed from the cached rows,
					// including the read-state lookup by sort id and id.
					if(dataList.size() > 0 && dataList.get(0) != null){
						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(0);
						 mDiscovery_data_child1_tv.setText(dataParam.getTitle());
						 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
						 if(isRead){
							 mDiscovery_data_child1_tv.setTextColor(Color.parseColor("#808080"));
						 } else {
							 mDiscovery_data_child1_tv.setTextColor(Color.parseColor("#1a1a1a"));
						 }
					}
					
					if(dataList.size() > 1 && dataList.get(1) != null){
						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(1);
						 mDiscovery_data_child2_tv.setText(dataParam.getTitle());
						 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
						 if(isRead){
							 mDiscovery_data_child2_tv.setTextColor(Color.parseColor("#808080"));
						 } else {
							 mDiscovery_data_child2_tv.setTextColor(Color.parseColor("#1a1a1a"));
						 }
					}
					
					if(dataList.size() > 2 && dataList.get(2) != null){
						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(2);
						 mDiscovery_data_child3_tv.setText(dataParam.getTitle());
						 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
						 if(isRead){
							 mDiscovery_data_child3_tv.setTextColor(Color.parseColor("#808080"));
						 } else {
							 mDiscovery_data_child3_tv.setTextColor(Color.parseColor("#1a1a1a"));
						 }
					}
					
					if(dataList.size() > 3 && dataList.get(3) != null){
						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(3);
						 mDiscovery_data_child4_tv.setText(dataParam.getTitle());
						 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
						 if(isRead){
							 mDiscovery_data_child4_tv.setTextColor(Color.parseColor("#808080"));
						 } else {
							 mDiscovery_data_child4_tv.setTextColor(Color.parseColor("#1a1a1a"));
						 }
					}
					
					if(dataList.size() > 4 && dataList.get(4) != null){
						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(4);
						 mDiscovery_data_child5_tv.setText(dataParam.getTitle());
						 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
						 if(isRead){
							 mDiscovery_data_child5_tv.setTextColor(Color.parseColor("#808080"));
						 } else {
							 mDiscovery_data_child5_tv.setTextColor(Color.parseColor("#1a1a1a"));
						 }
					}
					
					if(dataList.size() > 5 && dataList.get(5) != null){
						DiscoveryBean.DataArticleEntry dataParam = (DiscoveryBean.DataArticleEntry) dataList.get(5);
						 mDiscovery_data_child6_tv.setText(dataParam.getTitle());
						 boolean isRead = FileUtils.isReaded(dataParam.getSort_id(), String.valueOf(dataParam.getId()));
						 if(isRead){
							 mDiscovery_data_child6_tv.setTextColor(Color.parseColor("#808080"));
						 } else {
							 mDiscovery_data_child6_tv.setTextColor(Color.parseColor("#1a1a1a"));
						 }
					}
				}
				
				//活动更新
				if (activityList != null && activityList.size() > 0) {
					
					// The activity slots are filled from cached rows, with their saved icon URLs,
					// before the network refresh starts.
					if(activityList.size() > 0 && activityList.get(0) != null){
						DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(0);
						mDiscovery_activity_child1_title.setText(activityParam.getTitle());
						mDiscovery_activity_child1_img.setTag(activityParam.getIcon());
						if (getImageLoader() != null) {
					    	 getImageLoader(). loadImage(activityParam.getIcon(), mDiscovery_activity_child1_img, R.drawable.news_ebrun, R.drawable.news_ebrun);
					     }
					}
					
					if(activityList.size() > 1 && activityList.get(1) != null){
						DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(1);
						mDiscovery_activity_child2_title.setText(activityParam.getTitle());
						mDiscovery_activity_child2_img.setTag(activityParam.getIcon());
						if (getImageLoader() != null) {
					    	 getImageLoader(). loadImage(activityParam.getIcon(), mDiscovery_activity_child2_img, R.drawable.news_ebrun, R.drawable.news_ebrun);
					     }
					}
					
					if(activityList.size() > 2 && activityList.get(2) != null){
						DiscoveryBean.ActivityArticleEntry activityParam = (DiscoveryBean.ActivityArticleEntry) activityList.get(2);
						mDiscovery_activity_child3_title.setText(activityParam.getTitle());
						mDiscovery_activity_child3_img.setTag(activityParam.getIcon());
						if (getImageLoader() != null) {
					    	 getImageLoader(). loadImage(activityParam.getIcon(), mDiscovery_activity_child3_img, R.drawable.news_ebrun, R.drawable.news_ebrun);
					     }
					}
				}
				
				//招聘更新
				if (jobList != null && jobList.size() > 0) {
					
					// The job slots follow the same VISIBLE, INVISIBLE and GONE rules as the
					// network path. Cached job rows hold the icon, name, city and company needed
					// here.
					if(jobList.size() > 0 && jobList.get(0) != null){
						mDiscovery_recruitment_data1.setVisibility(RelativeLayout.VISIBLE);
						DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(0);
						String img = jobParam.getIcon();
						if(img == null || img.equals("")){
							mDiscovery_recruitment_data1_rel_tv.setText(jobParam.getCompany().substring(0, 1));
						} else {
							mDiscovery_recruitment_data1_rel_img.setTag(jobParam.getIcon());
							if (getImageLoader() != null) {
						    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data1_rel_img, 0, 0);
						     }
						}
						
						mDiscovery_recruitment_data1_post.setText(jobParam.getName());
						mDiscovery_recruitment_data1_area.setText(jobParam.getCity());
						mDiscovery_recruitment_data1_company.setText(jobParam.getCompany());
						boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
		                 if(isRead){
		                	mDiscovery_recruitment_data1_post.setTextColor(Color.parseColor("#808080"));
							mDiscovery_recruitment_data1_company.setTextColor(Color.parseColor("#808080"));
		                 } else {
		                	mDiscovery_recruitment_data1_post.setTextColor(Color.parseColor("#333333"));
							mDiscovery_recruitment_data1_company.setTextColor(Color.parseColor("#333333"));
		                 }
					} else {
						//结果报空图标
						mDiscovery_recruitment_data1.setVisibility(RelativeLayout.INVISIBLE);
					}
					
					if(jobList.size() > 1 && jobList.get(1) != null){
						mDiscovery_recruitment_data2.setVisibility(RelativeLayout.VISIBLE);
						DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(1);
						String img = jobParam.getIcon();
						if(img == null || img.equals("")){
							mDiscovery_recruitment_data2_rel_tv.setText(jobParam.getCompany().substring(0, 1));
						} else {
							mDiscovery_recruitment_data2_rel_img.setTag(jobParam.getIcon());
							if (getImageLoader() != null) {
						    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data2_rel_img, 0, 0);
						     }
						}
						mDiscovery_recruitment_data2_post.setText(jobParam.getName());
						mDiscovery_recruitment_data2_area.setText(jobParam.getCity());
						mDiscovery_recruitment_data2_company.setText(jobParam.getCompany());
						
						boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
		                 if(isRead){
		                	mDiscovery_recruitment_data2_post.setTextColor(Color.parseColor("#808080"));
							mDiscovery_recruitment_data2_company.setTextColor(Color.parseColor("#808080"));
		                 } else {
		                	mDiscovery_recruitment_data2_post.setTextColor(Color.parseColor("#333333"));
							mDiscovery_recruitment_data2_company.setTextColor(Color.parseColor("#333333"));
		                 }
					} else {
						//结果报空图标
						mDiscovery_recruitment_data2.setVisibility(RelativeLayout.INVISIBLE);
					}
					
					if(jobList.size() > 2 && jobList.get(2) != null){
						mDiscovery_recruitment_data_ll2.setVisibility(LinearLayout.VISIBLE);
						mDiscovery_recruitment_data3.setVisibility(RelativeLayout.VISIBLE);
						DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(2);
						String img = jobParam.getIcon();
						if(img == null || img.equals("")){
							mDiscovery_recruitment_data3_rel_tv.setText(jobParam.getCompany().substring(0, 1));
						} else {
							mDiscovery_recruitment_data3_rel_img.setTag(jobParam.getIcon());
							if (getImageLoader() != null) {
						    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data3_rel_img, 0, 0);
						     }
						}
						
						mDiscovery_recruitment_data3_post.setText(jobParam.getName());
						mDiscovery_recruitment_data3_area.setText(jobParam.getCity());
						mDiscovery_recruitment_data3_company.setText(jobParam.getCompany());
						boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
		                 if(isRead){
		                	mDiscovery_recruitment_data3_post.setTextColor(Color.parseColor("#808080"));
							mDiscovery_recruitment_data3_company.setTextColor(Color.parseColor("#808080"));
		                 } else {
		                	mDiscovery_recruitment_data3_post.setTextColor(Color.parseColor("#333333"));
							mDiscovery_recruitment_data3_company.setTextColor(Color.parseColor("#333333"));
		                 }
					} else {
						//如果包含小行间有重叠部分要隐藏
						mDiscovery_recruitment_data_ll2.setVisibility(LinearLayout.GONE);
						//结果报空图标
						mDiscovery_recruitment_data3.setVisibility(RelativeLayout.INVISIBLE);
					}
					
					if(jobList.size() > 3 && jobList.get(3) != null){
						mDiscovery_recruitment_data4.setVisibility(RelativeLayout.VISIBLE);
						DiscoveryBean.JobArticleEntry jobParam = (DiscoveryBean.JobArticleEntry) jobList.get(3);
						String img = jobParam.getIcon();
						if(img == null || img.equals("")){
							mDiscovery_recruitment_data4_rel_tv.setText(jobParam.getCompany().substring(0, 1));
						} else {
							mDiscovery_recruitment_data4_rel_img.setTag(jobParam.getIcon());
							if (getImageLoader() != null) {
						    	 getImageLoader(). loadImage(jobParam.getIcon(), mDiscovery_recruitment_data4_rel_img, 0, 0);
						     }
						}
						
						mDiscovery_recruitment_data4_post.setText(jobParam.getName());
						mDiscovery_recruitment_data4_area.setText(jobParam.getCity());
						mDiscovery_recruitment_data4_company.setText(jobParam.getCompany());
						boolean isRead = FileUtils.isReaded("0", String.valueOf(jobParam.getId()));
		                 if(isRead){
		                	mDiscovery_recruitment_data4_post.setTextColor(Color.parseColor("#808080"));
							mDiscovery_recruitment_data4_company.setTextColor(Color.parseColor("#808080"));
		                 } else {
		                	mDiscovery_recruitment_data4_post.setTextColor(Color.parseColor("#333333"));
							mDiscovery_recruitment_data4_company.setTextColor(Color.parseColor("#333333"));
		                 }
					} else {
						//结果报空图标
						mDiscovery_recruitment_data4.setVisibility(RelativeLayout.INVISIBLE);
					}
				}
				
				// Then refresh from the network.
				activity.loadDiscoveryData();
			}
			
			// The cursor is closed here after the rows are read, and also when the activity is
			// gone or finishing and no rows were read.
			if (cursor != null) {
				cursor.close();
			}
		}
	}



//*************************变量区
	// UI handler.
	private final Handler mUIHandler = new Handler();
	// Query handler.
	private QueryHandler mQueryHandler;
	////标识每次新闻的刷新，在onCreate方法时为0，每次刷新的时候在loadData中++
	private int mCurQueryToken = 0;
	// Http service.
	private HttpService mService;
	// Value indicate if it has been bound to service.
	private boolean mIsBound;
	// Value identify if the data source has cache file.
	private boolean mHasCache = false;
	//////Shared preferences.
	private SharedPreferences mSharedPreferences;
	
	
//********************界面
	// Header
	private LinearLayout mHeader_linearLayout;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title;
	private ImageView mHeader_img_right;
	/**
	 * Container inside the scroll view that holds the three header entries for data, activities
	 * and recruitment.
	 */
	private LinearLayout mDiscovery_header;
	private RelativeLayout mHeader_data;
	private RelativeLayout mHeader_activity;
	private RelativeLayout mHeader_recruitment;
	// Network scrollView.
	private  ScrollView mScrollView;
	//Main content.
	private LinearLayout mDiscovery_data;
	private LinearLayout mDiscovery_activity;
	private LinearLayout mDiscovery_recruitment;
	//发现-数据界面父layout
	private RelativeLayout mDiscovery_data_parent;
	/**
	 * Each data child pairs a clickable row with its title text. onClick matches the row id, and
	 * the fill code writes the text and its read or unread color.
	 */
	private RelativeLayout mDiscovery_data_child1_rel;
	private TextView mDiscovery_data_child1_tv;
	private RelativeLayout mDiscovery_data_child2_rel;
	private TextView mDiscovery_data_child2_tv;
	private RelativeLayout mDiscovery_data_child3_rel;
	private TextView mDiscovery_data_child3_tv;

	private RelativeLayout mDiscovery_data_child4_rel;
	private TextView mDiscovery_data_child4_tv;

	private RelativeLayout mDiscovery_data_child5_rel;
	private TextView mDiscovery_data_child5_tv;

	private RelativeLayout mDiscovery_data_child6_rel;
	private TextView mDiscovery_data_child6_tv;

	//发现-活动界面父layout
	private RelativeLayout mDiscovery_activity_parent;
	/**
	 * Each activity child pairs a clickable row with an image, which gets its icon URL as the tag,
	 * and a title.
	 */
	private RelativeLayout mDiscovery_activity_child1_rel;
	private ImageView mDiscovery_activity_child1_img;
	private TextView mDiscovery_activity_child1_title;
	private RelativeLayout mDiscovery_activity_child2_rel;
	private ImageView mDiscovery_activity_child2_img;
	private TextView mDiscovery_activity_child2_title;
	private RelativeLayout mDiscovery_activity_child3_rel;
	private ImageView mDiscovery_activity_child3_img;
	private TextView mDiscovery_activity_child3_title;
	private LinearLayout mDiscovery_activity_area;
	/**
	 * Area views carry no data of their own. onClick maps each of them to a fixed area string for
	 * the event list.
	 */
	private TextView mDiscovery_activity_area_bj;
    private TextView mDiscovery_activity_area_sh;
    private TextView mDiscovery_activity_area_cd;
    private TextView mDiscovery_activity_area_gz;
    private TextView mDiscovery_activity_area_sz;
    
    private LinearLayout mDiscovery_activity_theme;
    /**
     * Theme views likewise map to fixed topic codes in onClick.
     */
    private TextView mDiscovery_activity_theme_ds;
    private TextView mDiscovery_activity_theme_yd;
    private TextView mDiscovery_activity_theme_cy;
    private TextView mDiscovery_activity_theme_pp;
    private TextView mDiscovery_activity_theme_yx;
    
  //发现-招聘界面父layout
	private RelativeLayout mDiscovery_recruitment_parent;
	
	/**
	 * Each job slot has both a logo image and a placeholder text. The fill code writes either the
	 * image or the placeholder, depending on whether the entry has an icon URL.
	 */
	private RelativeLayout mDiscovery_recruitment_data1;
	private ImageView mDiscovery_recruitment_data1_rel_img;
	private TextView mDiscovery_recruitment_data1_rel_tv;
	private TextView mDiscovery_recruitment_data1_post;
	private TextView mDiscovery_recruitment_data1_area;
	private TextView mDiscovery_recruitment_data1_company;
	
	private RelativeLayout mDiscovery_recruitment_data2;
	private ImageView mDiscovery_recruitment_data2_rel_img;
	private TextView mDiscovery_recruitment_data2_rel_tv;
	private TextView mDiscovery_recruitment_data2_post;
	private TextView mDiscovery_recruitment_data2_area;
	private TextView mDiscovery_recruitment_data2_company;
	
	//区分个数一行两个
	private LinearLayout mDiscovery_recruitment_data_ll2;
	/**
	 * The third and fourth job slots. data_ll2 above is shown or set to GONE together with the
	 * third slot.
	 */
	private RelativeLayout mDiscovery_recruitment_data3;
	private ImageView mDiscovery_recruitment_data3_rel_img;
	private TextView mDiscovery_recruitment_data3_rel_tv;
	private TextView mDiscovery_recruitment_data3_post;
	private TextView mDiscovery_recruitment_data3_area;
	private TextView mDiscovery_recruitment_data3_company;
	
	private RelativeLayout mDiscovery_recruitment_data4;
	private ImageView mDiscovery_recruitment_data4_rel_img;
	private TextView mDiscovery_recruitment_data4_rel_tv;
	private TextView mDiscovery_recruitment_data4_post;
	private TextView mDiscovery_recruitment_data4_area;
	private TextView mDiscovery_recruitment_data4_company;
	
    
	private RelativeLayout mDiscovery_recruitment_post_job;
	private RelativeLayout mDiscovery_recruitment_see_more;
	//离线状态
	private RelativeLayout mOffline_content; 
	////外网加载
	private RelativeLayout mProgressBar_relLayout;
	/**
	 * The progress bar and its container are shown while loading, hidden once data or an error
	 * arrives, and shown again by the offline retry.
	 */
	private ProgressBar mProgressBar;
	private RelativeLayout mIntranetcontent_relLayout;
	
	//数据
    private ArrayList mDataList = new ArrayList();
    /**
     * Together with mDataList above, these member lists hold the entries behind each slot. Both
     * load paths write them and onClick reads them by index. They are raw ArrayLists, so every
     * read casts to the expected entry type.
     */
    private ArrayList mActivityList = new ArrayList();
    private ArrayList mJobList = new ArrayList();

}
