package com.lordenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.cache.ImageFactory;
import com.lordenor.cache.ImageInfo;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of every screen. onCreate sets no content view, because some screens call
 * requestWindowFeature after super.onCreate; each screen sets its own.
 */
public class BaseActivity extends Activity {

	/** Set by each screen in init(). */
	protected boolean mIsTop;

	/** Built on this activity in onCreate, for the screens' confirm dialogs. */
	protected AlertDialog.Builder mBuiler;

	/** One picture cache for the whole app (memory, then SD card, then the network). */
	private static ImageFactory sImageFactory;

	/** Daemon threads, so that pending downloads never keep the process alive. */
	private static final ExecutorService IMAGE_EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "image-loader");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * The last URL asked for each ImageView. List rows reuse their views, so a download that
	 * finishes after its view was given another URL is not shown.
	 */
	private final Map<ImageView, String> mImageUrls = new WeakHashMap<ImageView, String>();

	private Dialog mDialog = null;
	private Timer mTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBuiler = new AlertDialog.Builder(this);
		init();
	}

	/**
	 * Screens override this to set mIsTop. It runs from onCreate before the screen's content view
	 * is set, so it must not look views up.
	 */
	protected void init() {
	}

	public boolean isNetConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows an icon and a text that close themselves after the given seconds. While one is
	 * showing, further calls are dropped.
	 */
	public void showDialog(int drawableId, String text, int seconds) {
		if (mDialog == null) {
			View diaView = View.inflate(this, R.layout.dialog_item, null);
			mDialog = new Dialog(this, R.style.selectorDialog);
			ImageView dialog_img = (ImageView) diaView.findViewById(R.id.dialog_img);
			dialog_img.setImageResource(drawableId);
			TextView dialog_tv = (TextView) diaView.findViewById(R.id.dialog_tv);
			dialog_tv.setText(text);
			WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
			lp.alpha = 0.8f;
			mDialog.getWindow().setGravity(Gravity.CENTER);
			mDialog.getWindow().setAttributes(lp);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setContentView(diaView);
			mDialog.show();

			mTimer = new Timer();
			mTimer.schedule(new RemindTask(), seconds * 1000);
		}
	}

	/**
	 * Closes the notice on the Timer thread; Dialog.cancel posts the dismissal to the UI thread.
	 */
	private class RemindTask extends TimerTask {
		@Override
		public void run() {
			if (mDialog != null) {
				mDialog.cancel();
				mDialog = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
	}

	/**
	 * Shows loadingRes at once, then the picture at url once it is loaded, or defaultRes when it
	 * can't be had.
	 */
	public void inflateImage(final String url, final ImageView iv, int loadingRes, final int defaultRes) {
		final ImageFactory factory = getImageFactory();
		final ImageInfo info = new ImageInfo(url);
		mImageUrls.put(iv, url);
		Bitmap cached = factory.getCachedImage(info);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		iv.setImageResource(loadingRes);
		IMAGE_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = factory.loadAsynchronousImage(info, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.equals(url, mImageUrls.get(iv))) {
							return;
						}
						if (bitmap != null) {
							iv.setImageBitmap(bitmap);
						} else {
							iv.setImageResource(defaultRes);
						}
					}
				});
			}
		});
	}

	/**
	 * The same as inflateImage; the view (a CircleImageView) draws the picture round.
	 */
	public void inflateCircleImageView(String url, ImageView iv, int loadingRes, int defaultRes) {
		inflateImage(url, iv, loadingRes, defaultRes);
	}

	protected String getDataInShared(String prefs, String key, String def) {
		return getSharedPreferences(prefs, MODE_PRIVATE).getString(key, def);
	}

	protected void saveDataInShared(String prefs, String key, String value) {
		getSharedPreferences(prefs, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private ImageFactory getImageFactory() {
		synchronized (BaseActivity.class) {
			if (sImageFactory == null) {
				sImageFactory = new ImageFactory(getApplicationContext());
			}
			return sImageFactory;
		}
	}

	/**
	 * The post-a-job dialog of Discovery and the job list (dialog_item2): where to send a job
	 * offer. A touch outside closes it.
	 */
	protected void showDialog2() {
		View diaView = View.inflate(this, R.layout.dialog_item2, null);
		Dialog dialog = new Dialog(this, R.style.selectorDialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(diaView);
		dialog.show();
	}
}
