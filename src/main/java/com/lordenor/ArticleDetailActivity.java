/*
 * Shows one article and the actions around it. Loading starts only once HttpService is bound. If
 * the intent carried no content, the screen requests the detail online, or reads the stored copy
 * when there is no network or the request fails. A successful response is saved on the callback
 * thread and then shown on the UI thread. Showing it renders the body in the WebView, fills up to
 * three related links and the ad bar, requests the remainder when ismore is "1" and refreshes the
 * comment count. Fields set by showArticle (title, url, content and the rest) are later read by
 * collect and share.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordenor.cache.ImageFactory;
import com.lordenor.cache.ImageInfo;
import com.lordenor.data.ArticleCommentCountEntry;
import com.lordenor.data.ArticleDetailBean;
import com.lordenor.data.ArticleDetailMoreBean;
import com.lordenor.http.AbstractNetworkWrapper;
import com.lordenor.http.ErrorInfo;
import com.lordenor.http.HttpConnector;
import com.lordenor.parser.CnbetaHtmlParser;
import com.lordenor.parser.HtmlParser;
import com.lordenor.provider.Ebnews.CollectArticles;
import com.lordenor.provider.Ebnews.DetailArticles;
import com.lordenor.provider.Ebnews.RelatedArticles;
import com.lordenor.provider.Ebnews.SayGoodListArticles;
import com.lordenor.service.Command;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.settings.Settings;
import com.lordenor.util.FileUtils;
import com.lordenor.util.Logger;
import com.lordenor.util.OpenBiUrlHandler;
import com.lordenor.util.StringUtils;
import com.lordenor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章详情：正文（command 10100，较长的文章再由 10200 取剩余部分）、相关阅读、广告、点赞、收藏与分享。
 * 正文和相关阅读保存在本地，无网络时从本地读取。
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * loadLocalData reads these columns by index, so the order matters: 0 title, 1 description, 2
	 * icon, 3 commentCount, 4 pubtime, 5 url, 6 ismore, 7 articleFrom.
	 */
	private static final String[] DETAIL_ARTICLE_PROJECTION = new String[] { "title", "description", "icon",
			"commentCount", "pubtime", "url", "ismore", "articleFrom" };

	/**
	 * showRelatedArticles reads by index: 0 (id) and 3 (channel) go into the row's tag, 1 is the
	 * title and 2 the time.
	 */
	private static final String[] RELATED_ARTICLE_PROJECTION = new String[] { "relatedArticleId",
			"relatedArticleTitle", "relatedArticleTime", "relatedArticleChannelId" };

	/**
	 * Built during construction on the main thread, so service callbacks and loader threads post
	 * here before touching any view.
	 */
	private final Handler mUIHandler = new Handler();// UI线程Handler，用于刷新UI
	/**
	 * Runs on the HandlerThread started in onCreate and receives each ad click's bi value;
	 * onDestroy quits its looper.
	 */
	private OpenBiUrlHandler mOpenBiUrlHandler;
	/**
	 * loadImages uses this instance for the body images, apart from the shared cache that
	 * inflateImage uses.
	 */
	private ImageFactory mImageFactory;

	private TextView mHeader_tv_title;
	private TextView mTitle_tv;
	private TextView mFrom_tv;
	private TextView mPubtime_tv;
	private WebView mWebView;
	private ScrollView mScrollView;
	private RelativeLayout mProgressBar_relLayout;// 加载提示
	private RelativeLayout mOffline_content;// 离线提示
	private View mRelated_reading;
	/**
	 * Index i of mRelated, mRelated_title and mRelated_time always belongs to the same related
	 * row, slots 0 to 2.
	 */
	private RelativeLayout[] mRelated = new RelativeLayout[3];
	private TextView[] mRelated_title = new TextView[3];
	private TextView[] mRelated_time = new TextView[3];
	private RelativeLayout mAd_ban;
	private ImageView mAd_img;
	private TextView mAd_title;
	private TextView mAd_des;
	private TextView mAd_tui;
	private ImageView mPraise_img;
	private TextView mComment_num;
	private PopupWindow mPopupWindow;

	private String mArticleId;
	private String mSortId;
	private String mTitle;
	private String mDescription;
	private String mIcon;
	private String mUrl;
	private String mPubtime;
	private String mFrom;
	/**
	 * "1" makes onArticleDetail request the rest of the body; a stored copy restores it as well.
	 */
	private String mIsmore;
	private String mCommentCount;
	/**
	 * Null until an article is shown. onServiceConnected loads only while it is null, and the
	 * share button does nothing until then. The remainder is appended here.
	 */
	private String mContent;
	/**
	 * Replaced with the parser's image list after every render; loadImages iterates over the list
	 * it finds at call time.
	 */
	private List<String> mImageUrls = new ArrayList<String>();
	/**
	 * True when the praise table already has this id, and set as soon as a praise is sent so
	 * repeated taps send one request. It goes back to false only when that request fails.
	 */
	private boolean mIsPraised = false;

	// 文章广告（有 id）或链接广告（有 url）
	private String mAdId, mAdUrl, mAdTitle, mAdIcon, mAdBi;

	private HttpService mService;
	/**
	 * Set in onServiceConnected and cleared on disconnect, so onDestroy unbinds only a live
	 * connection.
	 */
	private boolean mIsBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articledetail);
		Intent intent = getIntent();
		mArticleId = intent.getStringExtra("id");
		mSortId = intent.getStringExtra("sort_id");
		// The "product" extra seeds the description; an ad click passes the ad title under this
		// key.
		mDescription = intent.getStringExtra("product");
		mIcon = intent.getStringExtra("icon");
		mUrl = intent.getStringExtra("article_url");
		// Must run before the two setText calls below, which use views it looks up.
		initialize();
		mHeader_tv_title.setText(intent.getStringExtra("title"));
		mTitle_tv.setText(intent.getStringExtra("article_title"));

		// The bi handler gets its own looper thread, which stays alive until onDestroy quits it.
		HandlerThread openBiThread = new HandlerThread("openBiHandlerThread");
		openBiThread.start();
		mOpenBiUrlHandler = new OpenBiUrlHandler(openBiThread.getLooper(), this);
		mImageFactory = new ImageFactory(getApplicationContext());

		// 标记为已读，列表中的标题显示为灰色
		FileUtils.setReaded(mSortId, mArticleId);

		// Any row for this id in the praise table marks the article as praised; the footer icon
		// switches to the selected drawable.
		Cursor cursor = getContentResolver().query(SayGoodListArticles.CONTENT_URI, new String[] { "articleId" },
				"articleId=?", new String[] { mArticleId }, null);
		if (cursor != null) {
			mIsPraised = cursor.moveToFirst();
			cursor.close();
		}
		if (mIsPraised) {
			mPraise_img.setImageResource(R.drawable.img_praise_s);
		}

		// 从收藏进入时直接显示保存的内容
		String content = intent.getStringExtra("article_content");
		// Content handed in by the favorites list is shown at once, and the count extra defaults
		// to 0. Because mContent is then non-null, onServiceConnected does not load again.
		if (!TextUtils.isEmpty(content)) {
			showArticle(intent.getStringExtra("article_title"), intent.getStringExtra("article_from"),
					intent.getStringExtra("article_time"), String.valueOf(intent.getIntExtra("article_count", 0)), content);
			showRelatedArticles();
		}
		// Nothing is requested here: the first load waits for onServiceConnected.
		bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void initialize() {
		mHeader_tv_title = (TextView) findViewById(R.id.header_tv_title);
		findViewById(R.id.header_img_back).setOnClickListener(this);
		mTitle_tv = (TextView) findViewById(R.id.article_title);
		mFrom_tv = (TextView) findViewById(R.id.article_from);
		mPubtime_tv = (TextView) findViewById(R.id.article_pubtime);
		mScrollView = (ScrollView) findViewById(R.id.article_scroll);
		mProgressBar_relLayout = (RelativeLayout) findViewById(R.id.progressBar);
		mOffline_content = (RelativeLayout) findViewById(R.id.offline_content);
		mOffline_content.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.aticle_detail_webview);
		// JavaScript is needed both for the JsUseJava bridge and for the javascript: URLs that
		// loadImages sends to swap image sources.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JsUseJava(), HtmlParser.Js2JavaInterfaceName);
		mWebView.setWebViewClient(new WebViewClient() {
			// After each page load, images are downloaded only when the SD card is mounted and
			// read_mode_img is "true", which is also its default. Otherwise a tap on an image
			// starts the download through JsUseJava.
			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成后下载图片（无图模式时点击图片才下载）
				if (FileUtils.sdCardMounted() && "true".equals(getSharedPreferences("read_mode", Context.MODE_PRIVATE)
						.getString("read_mode_img", "true"))) {
					loadImages();
				}
			}
		});

		mRelated_reading = findViewById(R.id.article_related_reading);
		int[] relatedIds = { R.id.related_reading1, R.id.related_reading2, R.id.related_reading3 };
		int[] titleIds = { R.id.reading1_title, R.id.reading2_title, R.id.reading3_title };
		int[] timeIds = { R.id.reading1_time, R.id.reading2_time, R.id.reading3_time };
		// Binds the three related slots; their clicks are handled in onClick through the tag that
		// showRelatedArticles sets.
		for (int i = 0; i < 3; i++) {
			mRelated[i] = (RelativeLayout) findViewById(relatedIds[i]);
			mRelated[i].setOnClickListener(this);
			mRelated_title[i] = (TextView) findViewById(titleIds[i]);
			mRelated_time[i] = (TextView) findViewById(timeIds[i]);
		}

		mAd_ban = (RelativeLayout) findViewById(R.id.ad_ban);
		mAd_ban.setOnClickListener(this);
		mAd_img = (ImageView) findViewById(R.id.ad_img);
		mAd_title = (TextView) findViewById(R.id.ad_title);
		mAd_des = (TextView) findViewById(R.id.ad_des);
		mAd_tui = (TextView) findViewById(R.id.ad_tui);

		findViewById(R.id.footer_article_share).setOnClickListener(this);
		findViewById(R.id.footer_article_praise).setOnClickListener(this);
		mPraise_img = (ImageView) findViewById(R.id.footer_praise_img);
		mComment_num = (TextView) findViewById(R.id.footer_comment_num);
	}

	@Override
	protected void init() {
		// BaseActivity.onCreate calls this before setContentView, so it may only set flags, not
		// look up views.
		mIsTop = false;
	}

	/**
	 * 有网络时请求文章详情，否则读取本地保存的文章
	 */
	private void loadData() {
		// Hides the offline hint so that a retry from that hint starts from a clean screen.
		mOffline_content.setVisibility(View.GONE);
		if (!isNetConnected()) {
			loadLocalData();
			return;
		}
		mProgressBar_relLayout.setVisibility(View.VISIBLE);
		// Ids that don't parse become 0. The reply goes to mDetailCallback, which saves the
		// article and then posts to the UI thread.
		mService.loadArticleDetailData(StringUtils.parseInt(mArticleId, 0), "0", StringUtils.parseInt(mSortId, 0),
				System.currentTimeMillis(), mDetailCallback);
	}

	/**
	 * 读取本地保存的文章，都没有时显示离线提示
	 */
	private void loadLocalData() {
		mProgressBar_relLayout.setVisibility(View.GONE);
		// Both the stored content and a detail row are needed; if either is missing, the offline
		// hint is shown instead.
		String content = Utils.getContent(this, mArticleId);
		Cursor cursor = getContentResolver().query(DetailArticles.CONTENT_URI, DETAIL_ARTICLE_PROJECTION, "_id=?",
				new String[] { mArticleId }, null);
		if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(content)) {
			mDescription = cursor.getString(1);
			mIcon = cursor.getString(2);
			mUrl = cursor.getString(5);
			mIsmore = cursor.getString(6);
			// Reorders the columns into showArticle's argument order: title (0), from (7), pubtime
			// (4) and comment count (3).
			showArticle(cursor.getString(0), cursor.getString(7), cursor.getString(4), cursor.getString(3), content);
			showRelatedArticles();
		} else {
			mOffline_content.setVisibility(View.VISIBLE);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Runs on the UI thread. It records the shown values that collect and the share text read
	 * later, hides the progress view and renders the body.
	 */
	private void showArticle(String title, String from, String pubtime, String commentCount, String content) {
		mTitle = title;
		mFrom = from;
		mPubtime = pubtime;
		mCommentCount = commentCount;
		mContent = content;
		mTitle_tv.setText(title);
		mFrom_tv.setText(from);
		mPubtime_tv.setText(pubtime);
		mComment_num.setText(commentCount);
		mProgressBar_relLayout.setVisibility(View.GONE);
		renderContent();
	}

	/**
	 * 正文经 CnbetaHtmlParser 处理后显示在 WebView 中，并记下其中的图片
	 */
	private void renderContent() {
		// The parser runs through execute(). The override takes its image URL list before the
		// parent's onPostExecute runs, so that loadImages, triggered by the page finishing, sees
		// the new list.
		new CnbetaHtmlParser(mWebView, mContent, this, mScrollView, 0) {
			@Override
			protected void onPostExecute(String result) {
				mImageUrls = getImgUrls();
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 把页面中的图片下载到缓存目录，再用缓存文件(src_link)替换加载中的占位图
	 */
	private void loadImages() {
		// Keeps the list found now, so a re-render that replaces mImageUrls does not change the
		// loop already under way.
		final List<String> urls = mImageUrls;
		new Thread() {
			@Override
			public void run() {
				for (final String url : urls) {
					// Blocks this worker thread for each download. A null result skips that image,
					// so its placeholder stays.
					if (mImageFactory.loadAsynchronousImage(new ImageInfo(url), null) == null) {
						continue;
					}
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							// Posted to the UI thread because WebView calls belong there. The
							// script sets src to src_link on every img whose ori_link equals this
							// URL.
							mWebView.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
									+ "for(var i=0;i<imgs.length;i++){if(imgs[i].getAttribute('ori_link')=='" + url
									+ "'){imgs[i].src=imgs[i].getAttribute('src_link');}}})()");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 相关阅读：最多三条
	 */
	private void showRelatedArticles() {
		Cursor cursor = getContentResolver().query(RelatedArticles.CONTENT_URI, RELATED_ARTICLE_PROJECTION,
				"articleId=?", new String[] { mArticleId }, RelatedArticles.DEFAULT_ORDER_BY);
		// i counts the filled slots and never passes 3.
		int i = 0;
		// At most three rows are used. For example, 5 stored rows fill slots 0 to 2, while 0 rows
		// leave i at 0 and hide the whole section below.
		while (cursor != null && i < 3 && cursor.moveToNext()) {
			mRelated[i].setTag(new String[] { cursor.getString(0), cursor.getString(3) });
			mRelated_title[i].setText(cursor.getString(1));
			mRelated_time[i].setText(cursor.getString(2));
			mRelated[i].setVisibility(View.VISIBLE);
			i++;
		}
		if (cursor != null) {
			cursor.close();
		}
		mRelated_reading.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 广告栏：文章广告（有 id），否则链接广告（有 url）；详情和剩余部分都可带广告
	 */
	private void showAd(ArticleDetailMoreBean bean) {
		ArticleDetailMoreBean.ArticleAdEntry ad = bean.getArticleAdEntry();
		ArticleDetailMoreBean.UrlAdEntry urlAd = bean.getUrlAdEntry();
		// An article ad takes precedence over a link ad. With neither, the bar keeps whatever it
		// showed before, so a remainder without an ad leaves the detail's ad in place.
		if (ad != null) {
			showAd(ad.getId(), null, ad.getTitle(), ad.getDescription(), ad.getIcon(), ad.getShowreCommend(), ad.getBi());
		} else if (urlAd != null) {
			showAd(null, urlAd.getUrl(), urlAd.getTitle(), urlAd.getDescription(), urlAd.getIcon(), null, urlAd.getBi());
		}
	}

	/**
	 * showrecommend 为 "2" 时不显示“推广”
	 */
	private void showAd(String id, String url, String title, String description, String icon, String showRecommend,
			String bi) {
		// onClick reads these fields: a non-null id opens another detail screen, otherwise the url
		// opens a web page.
		mAdId = id;
		mAdUrl = url;
		mAdTitle = title;
		mAdIcon = icon;
		mAdBi = bi;
		mAd_title.setText(title);
		mAd_des.setText(description);
		// The same drawable serves as the loading and the fallback picture.
		inflateImage(icon, mAd_img, R.drawable.articledetail_ebrun, R.drawable.articledetail_ebrun);
		mAd_tui.setVisibility("2".equals(showRecommend) ? View.GONE : View.VISIBLE);
		mAd_ban.setVisibility(View.VISIBLE);
	}

	/**
	 * 保存文章内容（Utils.putContent）和详情（detail_articles），供无网络时阅读；离线下载也这样保存
	 */
	public static void saveDetail(Context context, String id, String sortId, ArticleDetailBean bean) {
		// The first part is written with false; mMoreCallback later writes the remainder under the
		// same id with true.
		String contentFile = Utils.putContent(context, id, bean.getContent(), false);
		ContentResolver cr = context.getContentResolver();
		// Delete then insert keeps a single detail row per article, since _id is the article id.
		cr.delete(DetailArticles.CONTENT_URI, "_id=?", new String[] { id });
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("articleId", id);
		values.put("title", bean.getTitle());
		values.put("description", bean.getDescription());
		values.put("icon", bean.getIcon());
		values.put("commentCount", bean.getComment_count());
		values.put("pubtime", bean.getPubtime());
		values.put("channelId", sortId);
		values.put("contentFile", contentFile);
		values.put("url", bean.getUrl());
		values.put("ismore", bean.getIsmore());
		values.put("articleFrom", bean.getFrom());
		cr.insert(DetailArticles.CONTENT_URI, values);
	}

	/**
	 * 保存文章内容、详情和相关阅读，供无网络时阅读
	 */
	private void saveArticle(ArticleDetailBean bean) {
		// Runs on the callback thread before the UI update. The related rows are replaced as a
		// whole, so the showRelatedArticles call that follows reads only this response's rows.
		saveDetail(this, mArticleId, mSortId, bean);
		ContentResolver cr = getContentResolver();
		cr.delete(RelatedArticles.CONTENT_URI, "articleId=?", new String[] { mArticleId });
		for (ArticleDetailBean.RelatedArticle related : bean.getRelatedArticleList()) {
			ContentValues values = new ContentValues();
			values.put("articleId", mArticleId);
			values.put("relatedArticleId", related.getRelatedArticleId());
			values.put("relatedArticleTitle", related.getRelatedTitle());
			values.put("relatedArticleTime", related.getRelatedTime());
			values.put("relatedArticleChannelId", related.getRelatedChannelId());
			cr.insert(RelatedArticles.CONTENT_URI, values);
		}
	}

	/**
	 * Runs on the UI thread after saveArticle, with the bean's values.
	 */
	private void onArticleDetail(ArticleDetailBean bean) {
		mDescription = bean.getDescription();
		mIcon = bean.getIcon();
		mUrl = bean.getUrl();
		mIsmore = bean.getIsmore();
		showArticle(bean.getTitle(), bean.getFrom(), bean.getPubtime(), bean.getComment_count(), bean.getContent());
		showRelatedArticles();
		showAd(bean);
		// 文章较长时再取剩余部分
		if ("1".equals(mIsmore)) {
			// The remainder's reply goes to mMoreCallback, which appends it and re-renders.
			mService.loadArticleDetailMoreData(StringUtils.parseInt(mArticleId, 0), mIsmore,
					StringUtils.parseInt(mSortId, 0), System.currentTimeMillis(), mMoreCallback);
		}
		// The comment count is fetched separately and overwrites the bean's value when it arrives.
		loadCommentCount();
	}

	/**
	 * 刷新评论数（command 10300）
	 */
	private void loadCommentCount() {
		// loadHttpData returns its result directly, so the call runs on a new thread and only the
		// view update is posted back.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(HttpService.ID, mArticleId);
				final Object res = mService.loadHttpData(Command.COMMAND_ID_ARTICLECOMMENTCOUNT, HttpConnector.API_TYPE_APACHE, AbstractNetworkWrapper.HTTP_TYPE_GET, params, "", "UTF-8", false, "");
				// Any result other than a count entry is ignored, leaving the bean's count on
				// screen.
				if (res instanceof ArticleCommentCountEntry) {
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							mCommentCount = String.valueOf(((ArticleCommentCountEntry) res).getCommentCount());
							mComment_num.setText(mCommentCount);
						}
					});
				}
			}
		}.start();
	}

	private final IHttpServiceCallback mDetailCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			Logger.d("ArticleDetailActivity::onHttpReqCompleted()");
			// Saving before posting ensures that onArticleDetail, through showRelatedArticles,
			// finds the related rows already written.
			if (obj instanceof ArticleDetailBean) {
				final ArticleDetailBean bean = (ArticleDetailBean) obj;
				saveArticle(bean);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						onArticleDetail(bean);
					}
				});
			} else {
				// Every other result shows the network notice and falls back to the stored copy or
				// the offline hint.
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
						loadLocalData();
					}
				});
			}
		}
	};

	private final IHttpServiceCallback mMoreCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			// A failed remainder request is dropped; the first part stays on screen.
			if (!(obj instanceof ArticleDetailMoreBean)) {
				return;
			}
			final ArticleDetailMoreBean more = (ArticleDetailMoreBean) obj;
			Utils.putContent(ArticleDetailActivity.this, mArticleId, more.getContent(), true);
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// The remainder is appended and the whole body is rendered again, which also
					// refreshes the image list.
					mContent += more.getContent();
					renderContent();
					showAd(more);
				}
			});
		}
	};

	private final IHttpServiceCallback mSayGoodCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			// Only error code 103 counts as success. The praise row is inserted so later visits
			// show the article as praised.
			if (obj instanceof ErrorInfo && ((ErrorInfo) obj).getErrorCode() == 103) {
				ContentValues values = new ContentValues();
				values.put("articleId", mArticleId);
				getContentResolver().insert(SayGoodListArticles.CONTENT_URI, values);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						mPraise_img.setImageResource(R.drawable.img_praise_s);
						showDialog(R.drawable.img_praise_s, getString(R.string.success_saygood), 1);
					}
				});
			} else {
				// 提交失败，可再次点赞
				mIsPraised = false;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
					}
				});
			}
		}
	};

	/**
	 * Error codes 100 or 103 set isSynchronous to 1 on the local favorite row; any other result
	 * leaves the row as it was.
	 */
	private final IHttpServiceCallback mFavoriteCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			if (obj instanceof ErrorInfo
					&& (((ErrorInfo) obj).getErrorCode() == 100 || ((ErrorInfo) obj).getErrorCode() == 103)) {
				ContentValues values = new ContentValues();
				values.put("isSynchronous", 1);
				getContentResolver().update(CollectArticles.CONTENT_URI, values, "_id=?", new String[] { mArticleId });
			}
		}
	};

	/**
	 * 收藏到本地收藏夹（头条文章，category 1）；已登录时同步到服务器
	 */
	private void collect() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(CollectArticles.CONTENT_URI, new String[] { "_id" }, "_id=?",
				new String[] { mArticleId }, null);
		// An existing row means the article is already collected: the notice appears and nothing
		// is inserted, so each id is stored once.
		boolean collected = cursor != null && cursor.moveToFirst();
		if (cursor != null) {
			cursor.close();
		}
		if (collected) {
			showDialog(R.drawable.article_collected, "已收藏", 1);
			return;
		}
		// The same timestamp goes into the local row and to the server.
		String insertTime = String.valueOf(System.currentTimeMillis());
		ContentValues values = new ContentValues();
		values.put("_id", mArticleId);
		values.put("title", mTitle);
		values.put("description", mDescription);
		values.put("icon", mIcon);
		values.put("commentCount", mCommentCount);
		values.put("pubtime", mPubtime);
		values.put("insertTime", insertTime);
		values.put("channelId", mSortId);
		values.put("url", mUrl);
		values.put("ismore", mIsmore);
		values.put("articleFrom", mFrom);
		cr.insert(CollectArticles.CONTENT_URI, values);
		showDialog(R.drawable.article_collected, "收藏成功", 1);
		// Server sync happens only with a stored userUid and a bound service; otherwise the
		// favorite stays local.
		String uid = Settings.getString(cr, "userUid");
		if (uid != null && mService != null) {
			mService.addFavoriteData(uid, mArticleId, mTitle, mDescription, mIcon, mSortId, insertTime, 1,
					mFavoriteCallback);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.header_img_back:
			onBackPressed();
			break;
		case R.id.offline_content:// 点击重新加载
			// A retry needs the bound service, which loadData calls.
			if (mService != null) {
				loadData();
			}
			break;
		case R.id.related_reading1:
		case R.id.related_reading2:
		case R.id.related_reading3:
			// The tag set in showRelatedArticles holds the related id and its channel id.
			String[] related = (String[]) v.getTag();
			intent = new Intent(this, ArticleDetailActivity.class);
			// The new screen gets no content extra, so it loads the related article itself.
			intent.putExtra("id", related[0]);
			intent.putExtra("sort_id", related[1]);
			intent.putExtra("title", getIntent().getStringExtra("title"));
			startActivity(intent);
			break;
		case R.id.ad_ban:
			// Every ad click sends the bi value to the background handler before navigating.
			Message msg = Message.obtain();
			msg.obj = mAdBi;
			mOpenBiUrlHandler.sendMessage(msg);
			if (mAdId != null) {
				intent = new Intent(this, ArticleDetailActivity.class);
				intent.putExtra("id", mAdId);
				intent.putExtra("product", mAdTitle);
				intent.putExtra("icon", mAdIcon);
				intent.putExtra("title", "推广");
				intent.putExtra("sort_id", "0");
			} else {
				StringBuilder sb = new StringBuilder(mAdUrl);
				if (mAdUrl.indexOf("http://") == -1) {
					sb.insert(0, "http://");
				}
				intent = new Intent(this, EbnewsWebActivity.class);
				intent.putExtra("title", "推广");
				intent.putExtra("type", "other");
				intent.putExtra("url", sb.toString());
			}
			startActivity(intent);
			break;
		case R.id.footer_article_praise:
			// 已赞过的文章不再提交
			if (mIsPraised || mService == null) {
				break;
			}
			// Set before the request so taps made while it runs are ignored; mSayGoodCallback
			// resets it on failure.
			mIsPraised = true;
			mService.commitSayGood(StringUtils.parseInt(mArticleId, 0), 1, mSayGoodCallback);
			break;
		case R.id.footer_article_share:
			// Share and collect wait until an article is shown, because both use its fields.
			if (mContent == null) {
				break;
			}
			View view = getLayoutInflater().inflate(R.layout.share_popupwindow, null);
			view.findViewById(R.id.collect).setOnClickListener(this);
			view.findViewById(R.id.more_share).setOnClickListener(this);
			view.findViewById(R.id.share_cancel).setOnClickListener(this);
			// The popup is created focusable. Its transparent background lets a touch outside
			// close it.
			mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.collect:
			mPopupWindow.dismiss();
			collect();
			break;
		case R.id.more_share:
			mPopupWindow.dismiss();
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
			// The shared text is the title, a space and the article URL.
			intent.putExtra(Intent.EXTRA_TEXT, mTitle + " " + mUrl);
			startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
			break;
		case R.id.share_cancel:
			mPopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 从广告或推送进入时，返回到首页
	 */
	@Override
	public void onBackPressed() {
		// Coming from an ad or a notification means there may be no list underneath, so the
		// headline list is started before finishing.
		if ("ad".equals(getIntent().getStringExtra("from")) || getIntent().getBooleanExtra("from_notification", false)) {
			startActivity(new Intent(this, HeadlineListActivity.class));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		// Ends the bi handler's thread; messages still queued are dropped.
		mOpenBiUrlHandler.getLooper().quit();
		super.onDestroy();
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			mIsBound = true;
			mService = ((HttpService.ServiceBinder) service).getService();
			// Content handed in through the intent is already shown, so no load is needed.
			if (mContent == null) {
				loadData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			mIsBound = false;
			mService = null;
		}
	};

	/**
	 * 页面中图片的点击：window.JsUseJava.setImgSrc(src_link, type)。type 为 1（无图模式）且图片尚未下载时先下载图片，
	 * 否则打开大图。
	 */
	public class JsUseJava {
		@JavascriptInterface
		public void setImgSrc(String path, int type) {
			// The path is a URI. With type 1 and no file at its path, all page images are
			// downloaded; otherwise the tapped image opens in ImageShowActivity.
			if (type == 1 && !new File(Uri.parse(path).getPath()).exists()) {
				loadImages();
				return;
			}
			Intent intent = new Intent(ArticleDetailActivity.this, ImageShowActivity.class);
			intent.putExtra("img_url", path);
			startActivity(intent);
		}
	}
}
