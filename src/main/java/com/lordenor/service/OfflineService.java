/*
 * Runs one offline pass. onStartCommand sets the is_offline flag and binds HttpService, the
 * connection requests the headline list, and mListCallback queues each listed article's id and
 * sort_id. loadNext then works through the queue one article at a time: mDetailCallback saves the
 * detail through ArticleDetailActivity.saveDetail, and when ismore is "1", mMoreCallback stores
 * the rest before moving on. Only one request is out at a time, which lets every callback read the
 * shared mArticle. An empty queue clears the flag, unbinds and stops the service.
 */
package com.lordenor.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lordenor.ArticleDetailActivity;
import com.lordenor.data.ArticleDetailBean;
import com.lordenor.data.ArticleDetailMoreBean;
import com.lordenor.data.Entry;
import com.lordenor.data.HeadlineListBean;
import com.lordenor.data.HeadlineListBean.ArticleEntry;
import com.lordenor.data.HeadlineListBean.FocusArticleEntry;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;
import com.lordenor.util.StringUtils;
import com.lordenor.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载：取头条列表的第一页及其中每篇文章的详情，像详情页一样保存正文（Utils.putContent）和
 * detail_articles 中的一行，无网络时也能打开这些文章。下载期间 Settings is_offline 有值。
 */
public class OfflineService extends Service {

	private HttpService mService;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());
	// 待下载文章的 id 与 sort_id
	private final List<String[]> mArticles = new ArrayList<String[]>();
	/**
	 * The id and sort_id strings of the article being loaded, set by loadNext and read by both
	 * detail callbacks.
	 */
	private String[] mArticle;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d("OfflineService::onStartCommand()");
		Settings.putString(getContentResolver(), "is_offline", "yes");
		bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
		// A killed service is not restarted, so a pass cut short is not resumed.
		return START_NOT_STICKY;
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((HttpService.ServiceBinder) service).getService();
			mService.loadHeadlineListData("0", 20, System.currentTimeMillis(), mListCallback,
					"http://www.newsportal.example/mobiledata/xml/saveas/lordenor/v2_1/recommend.xml");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private final IHttpServiceCallback mListCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			// An error or any other result queues nothing, so loadNext ends the pass at once.
			if (obj instanceof HeadlineListBean) {
				HeadlineListBean bean = (HeadlineListBean) obj;
				// Focus articles are queued ahead of the plain list, so they load first.
				for (Entry entry : bean.getFocusArticleList()) {
					if (entry instanceof FocusArticleEntry) {
						FocusArticleEntry focus = (FocusArticleEntry) entry;
						mArticles.add(new String[] { String.valueOf(focus.getId()), focus.getSort_id() });
					}
				}
				for (Entry entry : bean.getArticleList()) {
					if (entry instanceof ArticleEntry) {
						ArticleEntry article = (ArticleEntry) entry;
						mArticles.add(new String[] { String.valueOf(article.getId()), article.getSort_id() });
					}
				}
			}
			loadNext();
		}
	};

	// 逐篇下载，全部完成后结束
	private void loadNext() {
		if (mArticles.isEmpty()) {
			// Posted to the main looper so that clearing, unbinding and stopping run there,
			// whatever thread delivers the callback.
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					Settings.clear(getContentResolver(), "is_offline");
					unbindService(mServiceConnection);
					stopSelf();
				}
			});
			return;
		}
		mArticle = mArticles.remove(0);
		// An id or sort_id that does not parse is sent as 0.
		mService.loadArticleDetailData(StringUtils.parseInt(mArticle[0], 0), "0", StringUtils.parseInt(mArticle[1], 0),
				System.currentTimeMillis(), mDetailCallback);
	}

	private final IHttpServiceCallback mDetailCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			if (obj instanceof ArticleDetailBean) {
				ArticleDetailBean bean = (ArticleDetailBean) obj;
				// 与详情页相同：正文存入文件，详情存入 detail_articles
				ArticleDetailActivity.saveDetail(OfflineService.this, mArticle[0], mArticle[1], bean);
				// 文章较长时再取剩余部分
				if ("1".equals(bean.getIsmore())) {
					// Stays on the same article; mMoreCallback calls loadNext afterwards.
					mService.loadArticleDetailMoreData(StringUtils.parseInt(mArticle[0], 0), bean.getIsmore(),
							StringUtils.parseInt(mArticle[1], 0), System.currentTimeMillis(), mMoreCallback);
					return;
				}
			}
			// A failed detail, or one with no more content, moves straight to the next article.
			loadNext();
		}
	};

	private final IHttpServiceCallback mMoreCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object obj) {
			if (obj instanceof ArticleDetailMoreBean) {
				Utils.putContent(OfflineService.this, mArticle[0], ((ArticleDetailMoreBean) obj).getContent(), true);
			}
			loadNext();
		}
	};
}
