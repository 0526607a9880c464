/*
 * Base screen for list activities. The subclass passes a layout resource to the constructor.
 * onCreate then sets the window brightness, inflates that layout, binds the ListView with id list
 * and hides it. Subclasses attach data through setListAdapter, which also registers this activity
 * as the item-click listener. onCreate and onResume both recompute brightness from the night_model
 * setting and the system brightness mode and level. getImageLoader forwards image requests from
 * the adapter to the inherited inflateImage and inflateCircleImageView methods.
 */
package com.lordenor;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordenor.adapter.BaseEbnewsListAdapter;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;

public abstract class BaseListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, UIConstants {

	/**
	 * Bound by initViews during onCreate and null before that, so setListAdapter and getListView
	 * must not be called earlier.
	 */
	private ListView mListView = null;

	/**
	 * Passed to setContentView in onCreate; that layout must contain a ListView with id list.
	 */
	private int mLayoutResource = 0;

	public BaseListActivity(int pLayoutResource) {
		mLayoutResource = pLayoutResource;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Night mode wins over the system settings, but only the exact string yes turns it on; any
		// other value, null included, falls through to the system brightness.
		String nightmodel = Settings.getString(getContentResolver(),
				"night_model");
		// 获得系统亮度 亮度模式（自动调节，手动调节）
		int lightmode = getScreenLightMode();
		// 获得Activity窗口对象
		Window lightWindow = getWindow();
		// 获得Activity窗口的参数
		WindowManager.LayoutParams lp = lightWindow.getAttributes();

		if ("yes".equals(nightmodel)) {
			// A fixed dim level on the window's 0 to 1 scale, which affects this window only.
			lp.screenBrightness = 0.1f;
			lightWindow.setAttributes(lp);
		} else {
			// 获取当前亮度
			float nowLight = getScreenLight();

			// 亮度模式调节，设置窗口亮度
			if (lightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				// In manual mode the window copies the system level, scaled to 0..1. If reading
				// the mode failed (-1), neither branch runs and lp keeps its existing brightness.
				lp.screenBrightness = nowLight;
			}
			if (lightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				// BRIGHTNESS_OVERRIDE_NONE gives control back to the system, so automatic
				// adjustment keeps working for this window.
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			}
		}
		lightWindow.setAttributes(lp);

		// Must run before initViews, because findViewById finds nothing until the content view
		// exists.
		setContentView(mLayoutResource);

		this.initViews();
		this.initData();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.list);
	}

	private void initData() {
		// The list starts hidden, and nothing in this class makes it visible again.
		mListView.setVisibility(View.GONE);
	}

	public void setListAdapter(final ListAdapter listAdapter) {
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setListAdapter(final ListAdapter listAdapter,
			final View headView) {
		// The header is added only when none exists yet, so repeated calls keep one header and
		// later headView arguments are ignored. The adapter is cleared first because addHeaderView
		// after setAdapter throws on older ListView versions.
		if (mListView.getHeaderViewsCount() == 0) {
			mListView.setAdapter(null);
			mListView.addHeaderView(headView);
		}
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(this);
	}

	public BaseEbnewsListAdapter.ImageLoader getImageLoader() {

		return new BaseEbnewsListAdapter.ImageLoader() {
			@Override
			public void loadImage(final String pImageUrl,
					final ImageView pImageView, final int loadingBitmap,
					final int defaultBitmap) {
				BaseListActivity.this.inflateImage(pImageUrl, pImageView,
						loadingBitmap, defaultBitmap);
			}

			@Override
			public void loadZoomImage(String pImageUrl, ImageView pImageView,
					int defaultBitmap, int loadingBitmap, FrameLayout fra) {
				// The FrameLayout is ignored, and loading works as in loadImage. The parameters
				// arrive in default, loading order and are passed on by name.
				BaseListActivity.this.inflateImage(pImageUrl, pImageView,
						loadingBitmap, defaultBitmap);
			}

			@Override
			public void loadCircleImageView(final String pImageUrl,
					final ImageView pImageView, final int loadingBitmap,
					final int defaultBitmap) {
				BaseListActivity.this.inflateCircleImageView(pImageUrl,
						pImageView, loadingBitmap, defaultBitmap);
			}
		};
	}

	public ListView getListView() {
		return mListView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		Logger.d("BaseListActivity::onRestart()");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeats the onCreate brightness logic, so changes to night_model or the system
		// brightness made while the activity was in the background apply on return.
		String nightmodel = Settings.getString(getContentResolver(),
				"night_model");
		// 获得系统亮度 亮度模式（自动调节，手动调节）
		int lightmode = getScreenLightMode();
		// 获得Activity窗口对象
		Window lightWindow = getWindow();
		// 获得Activity窗口的参数
		WindowManager.LayoutParams lp = lightWindow.getAttributes();

		if ("yes".equals(nightmodel)) {
			lp.screenBrightness = 0.1f;
			lightWindow.setAttributes(lp);
		} else {
			// 获取当前亮度
			float nowLight = getScreenLight();

			// 亮度模式调节，设置窗口亮度
			if (lightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				lp.screenBrightness = nowLight;
			}
			if (lightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			}
		}
		lightWindow.setAttributes(lp);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 获得系统亮度 亮度模式（自动调节，手动调节）
	 *
	 * @return 亮度模式，读取失败时为 -1
	 */
	private int getScreenLightMode() {
		// -1 matches neither brightness-mode constant, so on a read failure the callers leave the
		// window brightness unchanged.
		int lightmode = -1;
		try {
			lightmode = android.provider.Settings.System.getInt(
					BaseListActivity.this.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (android.provider.Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return lightmode;
	}

	/**
	 * 获得当前亮度
	 *
	 * @return 当前亮度（0~1），读取失败时为 0
	 */
	private float getScreenLight() {
		// Stays 0 if the brightness setting is missing.
		float nowLight = 0;
		ContentResolver cr = BaseListActivity.this.getContentResolver();
		try {
			int nowBrightnessValue = android.provider.Settings.System
					.getInt(cr,
							android.provider.Settings.System.SCREEN_BRIGHTNESS);

			// The system stores brightness as 0 to 255, and multiplying by 1/255 maps it onto the
			// window's 0 to 1 range; for example, 128 gives about 0.502.
			nowLight = Float.valueOf(nowBrightnessValue)
					* (1f / 255f);
		} catch (android.provider.Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		return nowLight;
	}

}
