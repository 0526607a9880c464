/*
 * Shows a picture set fetched from HttpService. The request goes out once the service binds, and
 * the result callback builds a ZoomViewPagerAdapter with one page per picture plus a final page of
 * recommendations, then fills in the caption through showPage, which also runs on every page
 * change. Whether the set was already praised is read from the SayGoodListArticles provider at
 * start. A praise tap sets mIsPraised at once, and the praise callback either records the id in
 * that provider and raises the count, or clears the flag. Download copies the current picture's
 * cached file to MyPicture on external storage.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.adapter.ZoomViewPagerAdapter;
import com.lordenor.data.PicturesayBean;
import com.lordenor.http.ErrorInfo;
import com.lordenor.provider.Ebnews;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.FileUtils;
import com.lordenor.util.Logger;

import java.io.File;
import java.util.List;

/**
 * 图说: a picture set page by page, each picture with its "i / n" and description, then a last
 * page of recommended sets. A tap on a picture hides or shows the title bar and the text below.
 */
public class PictureActivity extends BaseListActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private FrameLayout mTitleFra;
	private FrameLayout mZoomFra;
	private TextView mTitle_txt;
	private TextView mPagers;
	private TextView mContent;
	private ImageView mPraise_img;
	private TextView mPraise_txt;
	private TextView mComment_num;
	private final Handler mUIHandler = new Handler(); // UI线程的handler
	private HttpService mService;
	private boolean mIsBound;
	/**
	 * Taken from the "id" extra, or 0 when the extra is absent. It keys the request, the read mark
	 * and the praise row.
	 */
	private int mId;
	/**
	 * Null until the first good reply; download and praise check for it, while showPage relies on
	 * it being set.
	 */
	private PicturesayBean mPicturesayBean;
	/** Set at the tap, so that a set is praised once; cleared again when the praise fails. */
	private boolean mIsPraised;

	public PictureActivity() {
		super(R.layout.activity_picturesay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("PictureActivity::onCreate()");
		mId = getIntent().getIntExtra("id", 0);

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mTitleFra = (FrameLayout) findViewById(R.id.id_title);
		mZoomFra = (FrameLayout) findViewById(R.id.titles);
		mTitle_txt = (TextView) findViewById(R.id.id_title_txt);
		mTitle_txt.setText(getIntent().getStringExtra("title"));
		mPagers = (TextView) findViewById(R.id.id_pagers);
		mContent = (TextView) findViewById(R.id.content);
		mPraise_img = (ImageView) findViewById(R.id.id_praise_img);
		mPraise_txt = (TextView) findViewById(R.id.id_praise_txt);
		mComment_num = (TextView) findViewById(R.id.comment_num);
		// Shows the count passed in the extra until the reply replaces it with the server's count.
		mComment_num.setText(String.valueOf(getIntent().getIntExtra("comment_count", 0)));
		findViewById(R.id.pic_back).setOnClickListener(this);
		findViewById(R.id.id_download).setOnClickListener(this);
		findViewById(R.id.id_praise).setOnClickListener(this);

		// 标记为已读，首页列表中的图集显示为灰色
		FileUtils.setReaded("", String.valueOf(mId));

		// 已赞过的图集
		Cursor cursor = getContentResolver().query(Ebnews.SayGoodListArticles.CONTENT_URI,
				new String[] { "articleId" }, "articleId=?", new String[] { String.valueOf(mId) }, null);
		if (cursor != null) {
			// moveToFirst is true only when a praise row exists for this id.
			mIsPraised = cursor.moveToFirst();
			cursor.close();
		}
		if (mIsPraised) {
			mPraise_img.setImageResource(R.drawable.ts_praise_s);
		}

		// Page changes can only happen after mCallback sets the adapter, so mPicturesayBean is
		// already set whenever this fires.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});

		// The set is requested once the service is bound.
		bindService(new Intent(getApplicationContext(), HttpService.class), mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void init() {
		mIsTop = false;
	}

	@Override
	protected void onDestroy() {
		Logger.d("PictureActivity::onDestroy()");
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/** The text of the picture at position; the last page (recommendations) hides the overlays. */
	private void showPage(int position) {
		List<PicturesayBean.PicturesayImage> images = mPicturesayBean.getImageList();
		// With 5 pictures there are 6 pages: positions 0 to 4 show "1 / 5" to "5 / 5", and
		// position 5, the recommendations page, hides both overlays and keeps the old text.
		int visibility = position < images.size() ? View.VISIBLE : View.GONE;
		mTitleFra.setVisibility(visibility);
		mZoomFra.setVisibility(visibility);
		if (position < images.size()) {
			mPagers.setText((position + 1) + " / " + images.size());
			mContent.setText(images.get(position).getDescription());
		}
	}

	private void loadHttpData() {
		if (isNetConnected()) {
			// The current time is passed along with the id; the result comes back in mCallback.
			mService.loadPicturesayData(mId, System.currentTimeMillis(), mCallback);
		} else {
			// Without a network the set is never requested, and the pager stays empty.
			showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_back:
			finish();
			break;
		case R.id.id_download:
			if (mPicturesayBean != null) {
				// The pager's current position is used directly as the index into the picture
				// list.
				savePicture(mPicturesayBean.getImageList().get(mViewPager.getCurrentItem()).url);
			}
			break;
		case R.id.id_praise:
			// 已赞过的图集不再提交
			if (mIsPraised || mService == null || mPicturesayBean == null) {
				break;
			}
			// Set before the request is sent, so a second tap while it is still running is
			// ignored.
			mIsPraised = true;
			// The 1 is sent with the set id; the answer arrives in mSayGoodCallback.
			mService.commitSayGood(mId, 1, mSayGoodCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the picture's cache file (the image loader's, named as the URL's last part) to
	 * MyPicture, as ImageShowActivity saves; nothing is copied before the picture is cached.
	 */
	private void savePicture(String url) {
		// The file name is the part after the last "/"; a URL with no "/" gives the whole string.
		String name = url.substring(url.lastIndexOf("/") + 1);
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ebrun_lordenor/";
		File from = new File(root + "cache/pics/" + name);
		File dir = new File(root + "MyPicture/");
		// With no SD card, or with the picture not yet cached, it returns without any message.
		if (!FileUtils.sdCardMounted() || !from.exists()) {
			return;
		}
		dir.mkdirs();
		// The toast appears only when the copy reports success.
		if (ImageShowActivity.copy(from.getAbsolutePath(), new File(dir, name).getAbsolutePath())) {
			Toast.makeText(this, "成功保存到" + dir.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		}
	}

	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
		public void onHttpReqCompleted(final Object result) {
			Logger.d("PictureActivity::onHttpReqCompleted()");
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// Any other result, including null, is shown as the network dialog, and the
					// pager stays empty.
					if (!(result instanceof PicturesayBean)) {
						showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
						return;
					}
					mPicturesayBean = (PicturesayBean) result;
					mTitle_txt.setText(mPicturesayBean.getTitle());
					mComment_num.setText(String.valueOf(mPicturesayBean.getComment_count()));
					mPraise_txt.setText(String.valueOf(mPicturesayBean.getGoodcnt()));

					// A new adapter is built for each reply and given the title and caption
					// frames, so a tap on a picture can hide or show them.
					ZoomViewPagerAdapter adapter = new ZoomViewPagerAdapter(PictureActivity.this, getImageLoader());
					adapter.setmImageItems(mPicturesayBean.getImageList());
					adapter.setmTsItems(mPicturesayBean.getRecoList());
					// One page more than pictures: the recommendations.
					adapter.setmCount(mPicturesayBean.getImageList().size() + 1);
					adapter.setTitleFra(mTitleFra);
					adapter.setZoomFra(mZoomFra);
					mViewPager.setAdapter(adapter);
					// Setting the adapter does not call onPageSelected for the first page, so its
					// caption is filled in here.
					showPage(0);
				}
			});
		}
	};

	private final IHttpServiceCallback mSayGoodCallback = new IHttpServiceCallback() {
		@Override
		public void onHttpReqCompleted(Object result) {
			// The server answers code 103 when the praise is counted.
			if (result instanceof ErrorInfo && ((ErrorInfo) result).getErrorCode() == 103) {
				// The provider insert runs where the callback is called, before anything is
				// posted; only the view changes go to the main thread.
				ContentValues values = new ContentValues();
				values.put("articleId", mId);
				getContentResolver().insert(Ebnews.SayGoodListArticles.CONTENT_URI, values);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						mPraise_img.setImageResource(R.drawable.ts_praise_s);
						// Shows the loaded count plus one instead of fetching again, so 12 becomes
						// 13.
						mPraise_txt.setText(String.valueOf(mPicturesayBean.getGoodcnt() + 1));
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

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			mIsBound = true;
			mService = ((HttpService.ServiceBinder) service).getService();
			// The set is requested only once binding is done, and again after any later
			// reconnection.
			loadHttpData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			// mIsBound is left true, so onDestroy still unbinds.
			mService = null;
		}
	};
}
