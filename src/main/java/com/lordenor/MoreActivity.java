/*
 * Builds the "more" menu screen: it finds the menu views, keeps their labels and icons in step
 * with stored settings, and sends each tap to another screen, a service or a settings toggle. When
 * the activity is created it binds HttpService and asks it for a version check, and the answer
 * sets versionStatus, which is later handed to the settings screen. The toggles for night mode,
 * font size and read mode use the current label text as their state. Each toggle writes the new
 * value through Settings or the shared-preference helpers, and onStart reads those values back to
 * restore the labels.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.lordenor.data.VersionBean;
import com.lordenor.http.ErrorInfo;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.service.OfflineService;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;
import com.lordenor.view.CircleImageView;

import java.text.DecimalFormat;

public class MoreActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private SharedPreferences mSharedPreferences;
	private CircleImageView mUser_login;
	private TextView mUser_name;	
	private RelativeLayout mMessage_rel;
	private RelativeLayout mSearch_rel;
	private FrameLayout mSearch_txt;
	private RelativeLayout mCollect_rel;
	private RelativeLayout setting_rel;

	private ImageButton mOffline_download_rel;
	private ImageButton mReadMode_rel;
	private ImageButton mLight_img;
	private ImageButton mBigFont_img;
	private TextView mBigFont_txt;
	private TextView mReadMode_tv;
	private TextView mLight_txt;

	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title;
	
	private LinearLayout mHeader_linearLayout;
	
	private HttpService mService;
	private boolean mIsBound;
	private UIHandler mHandler = new UIHandler();
	
	/**
	 * Stays -1 until a version response arrives with update_mode "1", then becomes 1. It is read
	 * only when the settings row is tapped, so a tap before the response arrives sends -1.
	 */
	private int versionStatus = -1;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			// The cast works only when HttpService returns its own ServiceBinder, which is the
			// case for a local binding in the same process.
			mService = ((HttpService.ServiceBinder) service).getService();
			// The check starts here, not in onCreate, because mService is null until this callback
			// runs.
			mService.checkVersion("v2.1.0", "0", System.currentTimeMillis(), mCallback);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			mService = null;
		}
	};
	
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {
		
		@Override
		public void onHttpReqCompleted(Object obj) {
			Logger.d("HttpServiceCallback::onHttpReqCompleted()");
			if (!(obj instanceof ErrorInfo)) {
				if (obj instanceof VersionBean) {
					VersionBean version = (VersionBean) obj;
					if(null != version.update_mode && version.update_mode.equals("1")){
						versionStatus = 1;
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_menu);
		// mSharedPreferences is assigned here but the toggles below store their values through
		// saveDataInShared and getDataInShared instead.
		mSharedPreferences = getSharedPreferences("four_topic", Context.MODE_PRIVATE);
		initialize();
		Logger.d("MoreActivity::onCreate()");
		Intent service = new Intent(getApplicationContext(), HttpService.class);
		// The version check starts in onServiceConnected, once mService is set.
		mIsBound = bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("MoreActivity::onStart()");
		// The stored settings are read again on every start, so changes made on other screens show
		// up when the user comes back.
		checkUserState();
		checkFontSize();
		checkReadMode();
		// Only "yes" switches the label to day mode. A missing or different value leaves the label
		// and icon as the layout set them.
		if ("yes".equals(Settings.getString(getContentResolver(), "night_model"))) {
			mLight_img.setImageResource(R.drawable.light);
			mLight_txt.setText("日间模式");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The search row click hides this view before opening search, so it is shown again each
		// time the screen returns to the foreground.
		mSearch_txt.setVisibility(View.VISIBLE);
		checkUserState();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger.d("MoreActivity::onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d("MoreActivity::onDestroy()");
		// mIsBound holds bindService's result, so the binding is released even when the
		// connection never came or was lost.
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
	}
	@Override
	protected void init() {
		mIsTop = false;
	}
	
	/**
	 * Views inside the header are looked up under the header layout, and the others are looked up
	 * from the activity root. Every tappable row and button gets this activity as its click
	 * listener, and most also get it as their touch listener for the pressed effect.
	 */
	private void initialize() {
		mHeader_linearLayout = (LinearLayout) findViewById(R.id.moremenu_header);
		mHeader_img_back = (RelativeLayout) mHeader_linearLayout.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);
		mHeader_tv_title = (TextView) mHeader_linearLayout.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("微商新闻");
		
		mLight_img = (ImageButton) findViewById(R.id.moremenu_light);
		mLight_txt = (TextView) findViewById(R.id.moremenu_light_txt);
		mLight_img.setOnClickListener(this);
		mLight_img.setOnTouchListener(this);
		mMessage_rel = (RelativeLayout) findViewById(R.id.moremenu_message_rel);
		mMessage_rel.setOnClickListener(this);
		mMessage_rel.setOnTouchListener(this);
		mSearch_rel = (RelativeLayout) findViewById(R.id.moremenu_search_rel);
		mSearch_rel.setOnClickListener(this);
		mSearch_rel.setOnTouchListener(this);
		mSearch_txt = (FrameLayout) findViewById(R.id.moremenu_search_txt);
		mSearch_txt.setVisibility(View.VISIBLE);
		mOffline_download_rel = (ImageButton) findViewById(R.id.moremenu_download_rel);
		mOffline_download_rel.setOnClickListener(this);
		mOffline_download_rel.setOnTouchListener(this);
		setting_rel = (RelativeLayout) findViewById(R.id.setting_rel);
		setting_rel.setOnClickListener(this);
		setting_rel.setOnTouchListener(this);
		mCollect_rel = (RelativeLayout) findViewById(R.id.moremenu_collect_rel);
		mCollect_rel.setOnClickListener(this);
		mCollect_rel.setOnTouchListener(this);
		mReadMode_rel = (ImageButton) findViewById(R.id.read_modemenu_rel);
		mReadMode_tv = (TextView) findViewById(R.id.read_modemenu_tv);
		mReadMode_rel.setOnClickListener(this);
		mReadMode_rel.setOnTouchListener(this);
		mUser_login =  (CircleImageView) findViewById(R.id.moremenu_login);
		mUser_login.setOnClickListener(this);
		mUser_name = (TextView) findViewById(R.id.user_name);
		mBigFont_txt = (TextView) findViewById(R.id.moremenu_bigfont_text);
		
	   mBigFont_img = (ImageButton) findViewById(R.id.moremenu_bigfont_img);
	   mBigFont_img.setOnClickListener(this);
	   mBigFont_img.setOnTouchListener(this);
	}
//	检查用户登录状态
	private void checkUserState() {
		// A non-null stored uid counts as logged in. The name comes from the stored user name, and
		// the avatar is loaded from the stored icon URL with the default icon as both fallbacks.
		if((Settings.getString(getContentResolver(), "userUid"))!=null ){
			mUser_name.setVisibility(View.VISIBLE);
			mUser_name.setText((Settings.getString(getContentResolver(), "userName")));
			String iconUrl = Settings.getString(getContentResolver(), "userIcon"); 
			// The view's tag is set to the same icon URL that is passed to the loader on the next
			// line.
			mUser_login.setTag(iconUrl);
			inflateCircleImageView(Settings.getString(getContentResolver(), "userIcon"),mUser_login, R.drawable.more_default_icon, R.drawable.more_default_icon);
		}else {
			mUser_name.setText("登录");
			mUser_login.setImageResource(R.drawable.more_default_icon);
		}
	}
//	检查字体大小
	private void checkFontSize() {
		// A missing value shows the big-font label. "yes" shows the small-font label, and any
		// other value leaves the label as it is.
		if(Settings.getString(getContentResolver(), "big_fontsize")==null){
			mBigFont_txt.setText("大字号");
		}else if(Settings.getString(getContentResolver(), "big_fontsize").equals("yes")){
			mBigFont_txt.setText("小字号");
		}else if(Settings.getString(getContentResolver(), "big_fontsize").equals("no")){
			mBigFont_txt.setText("大字号");
		}
	}
	
	/**
	 * Calls mService directly, so it is only valid after onServiceConnected has set it.
	 */
	private void checkVersion() {
		if (isNetConnected()) {
			mService.checkVersion("v2.1.0", "0", System.currentTimeMillis(),mCallback);
		} else {
			showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
		}
	}
	
	private void checkReadMode() {
		// When no value is stored the default is "true", which shows the text-mode label. onClick
		// writes "false" when it switches to the image-mode label and "true" when it switches
		// back, so the stored value and the label stay paired.
		if(getDataInShared("read_mode", "read_mode_img", "true").equals("true")){
				mReadMode_tv.setText("文字模式");
			}else {
				mReadMode_tv.setText("图片模式");
			}
	}
	
	private void showLoginoffDialog() {
	 }
	
	/**
	 * Created as a field during construction, so it runs on the thread that built the activity.
	 * That lets showClearSize be called from another thread while the toast still appears on this
	 * one.
	 */
	private class UIHandler extends Handler {
		private static final int WHAT_DOWNLOAD = 0x0;
		private static final int WHAT_CLEAR_CACHE = 0x1;
		private static final String CLEAR_SIZE = "clearSize"; // 清除缓存的大小
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DOWNLOAD:
				break;
			case WHAT_CLEAR_CACHE:
				long clearSize = msg.getData().getLong(CLEAR_SIZE);
				// Bytes are converted to megabytes and shown with two decimals. For example,
				// 5,242,880 bytes gives "5.00", while 3,000 bytes is about 0.0029 MB, formats as
				// "0.00" and produces the "no cache" toast instead.
				float clearMbSize = (float) clearSize / 1024f / 1024f;
				DecimalFormat df = new DecimalFormat("0.00"); // 保留两位数
				String trash = df.format(clearMbSize);
				if (trash.equals("0.00")) {
					Toast.makeText(MoreActivity.this, "亲，已经没有缓存了", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(MoreActivity.this,
							"成功清除" + trash + "MB缓存", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				Logger.d("No message to handle");
			}
		}

		public void showClearSize(long clearByteSize) {
			Message msg = new Message();
			msg.what = WHAT_CLEAR_CACHE;
			Bundle data = new Bundle();
			data.putLong(CLEAR_SIZE, clearByteSize);
			msg.setData(data);
			sendMessage(msg);
		}

		public void showDownloadDialog(VersionBean versionBean) {
			Message msg = new Message();
			msg.what = WHAT_DOWNLOAD;
			msg.obj = versionBean;
			sendMessage(msg);
		}
	}



	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = true; 
		// Only the first key-down of a back press is handled. It returns to the headline list,
		// finishes this screen and consumes the event, while repeats and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			Intent intent = new Intent(this, HeadlineListActivity.class);
			startActivity(intent);
			finish();
			return result; 
		} 
		return super.onKeyDown(keyCode, event); 
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moremenu_login:
			// A tap on the avatar opens login only when no uid is stored. When the user is logged
			// in the tap does nothing.
			if((Settings.getString(getContentResolver(), "userUid"))==null ){
				Intent intent2 = new Intent(MoreActivity.this, LoginActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.header_img_back:
			Intent intent = new Intent(MoreActivity.this, HeadlineListActivity.class);
			startActivity(intent);
			finish();
			break;
//			收藏记录
		case R.id.moremenu_collect_rel://收藏记录
			MobclickAgent.onEvent(this, "more_collect_pv");
			Intent intent4 = new Intent(MoreActivity.this, CollectActivity.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.zoomup, R.anim.zoomdown);
			break;
//		设置
		case R.id.setting_rel:
			Intent intent7 = new Intent(MoreActivity.this, SettingActivity.class);
			// Passes whatever versionStatus holds at the moment of the tap, which is either -1 or
			// 1.
			intent7.putExtra("versionStatus", versionStatus);
			startActivity(intent7);
			break;
//		搜索
		case R.id.moremenu_search_rel://搜索功能
			MobclickAgent.onEvent(this, "more_search_pv");
			mSearch_txt.setVisibility(View.GONE);
			Intent intent5 = new Intent(MoreActivity.this, SearchActivity.class);
			startActivity(intent5);
			break;
		case R.id.moremenu_download_rel://离线下载
			// A null is_offline value starts the offline service. Any stored value is treated as a
			// download already in progress and only shows a toast.
			if((Settings.getString(getContentResolver(), "is_offline"))==null){
				MobclickAgent.onEvent(this, "offline_pv");
				Intent intent6 = new Intent(MoreActivity.this, OfflineService.class);
				startService(intent6);
			}else {
				Toast.makeText(MoreActivity.this, "离线下载中...", Toast.LENGTH_SHORT).show();
			}
			break;
//		夜间模式
		case R.id.moremenu_light:
			int lightmode = getScreenLightMode();
			// The label text decides the direction of the toggle, so the label strings here must
			// stay identical to the ones set in onStart and in both branches below.
			if (mLight_txt.getText().toString().equals("夜间模式")) {
				Settings.putString(getContentResolver(), "night_model", "yes");
				showDialog(R.drawable.ico_dg, "已切换到夜间模式", 1);
				mLight_img.setImageResource(R.drawable.light);
				mLight_txt.setText("日间模式");
				saveDataInShared("read_mode", "night_mode_img", "true");
				Window window = getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Dims only this window to 0.1 of full brightness and leaves the system brightness
				// setting unchanged.
				lp.screenBrightness = (float) 0.1;
				window.setAttributes(lp);
			} else {
				showDialog(R.drawable.ico_dg, "已切换到日间模式", 1);
				mLight_img.setImageResource(R.drawable.moon);
				Settings.putString(getContentResolver(), "night_model", "no");
				mLight_txt.setText("夜间模式");
				saveDataInShared("read_mode", "night_mode_img", "false");
				// Restoring day mode reads the system brightness back. In manual mode the window
				// gets that value, and in automatic mode the override is cleared. If the mode
				// could not be read (-1), neither branch applies and the window keeps its current
				// brightness, such as the 0.1 from night mode.
				float NowLight = getScreenLight();
				Window window = getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				if (lightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
					lp.screenBrightness = NowLight;
				} else if (lightmode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}
				window.setAttributes(lp);
			}
			break;
		case R.id.moremenu_bigfont_img:	
			//字体大小设置
			MobclickAgent.onEvent(this, "more_bigfont_pv");
			String str = mBigFont_txt.getText().toString();
			// Sets the size flag and the numeric text size together, 22 for big and 18 for normal.
			// checkFontSize reads only the flag to restore the label.
			if("大字号".equals(str)){  //修改字体大小
				 Settings.putString(getContentResolver(), "big_fontsize", "yes");
				 Settings.putString(getContentResolver(), "textSize","22");
				 mBigFont_txt.setText("小字号");
				 mBigFont_img.setImageResource(R.drawable.textsize);
			 }else{
				 Settings.putString(getContentResolver(), "big_fontsize", "no");
				 Settings.putString(getContentResolver(), "textSize","18");
				 mBigFont_txt.setText("大字号");
				 mBigFont_img.setImageResource(R.drawable.bigtextsize);
			 }
			break;
		case R.id.read_modemenu_rel://模式切换
			MobclickAgent.onEvent(this, "more_modemenu_pv");
			// The label shows the mode a tap switches to. Tapping the text-mode label stores
			// "false" and shows the image-mode label, and tapping the other label reverses both.
			if(mReadMode_tv.getText().toString().equals("文字模式")){
				showDialog(R.drawable.ico_dg, "已切换到文字模式", 1);
				mReadMode_tv.setText("图片模式");
				mReadMode_rel.setImageResource(R.drawable.imagemodel);
				saveDataInShared("read_mode", "read_mode_img", "false");
			}else {
				showDialog(R.drawable.ico_dg, "已切换到图片模式", 1);
				mReadMode_tv.setText("文字模式");
				mReadMode_rel.setImageResource(R.drawable.textmodel);
				saveDataInShared("read_mode", "read_mode_img", "true");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// DOWN shows the pressed background and UP or CANCEL restores it. Returning false lets the
		// same touch still produce the click handled in onClick.
		final int action = event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			 // Rows are highlighted with a flat color, while the image buttons swap to a selected
			 // drawable. The ids in each group must match the groups in the UP/CANCEL branch below
			 // so that every pressed view gets restored.
			 switch (v.getId()) {
			case R.id.moremenu_collect_rel://收藏记录
			case R.id.moremenu_message_rel:
			case R.id.setting_rel:
			v.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
				break;
			case R.id.moremenu_download_rel:
			case R.id.read_modemenu_rel:
			case R.id.moremenu_light:
			case R.id.moremenu_bigfont_img:
				v.setBackgroundResource(R.drawable.btn_record_selected);
				break;
			default:
				break;
			}
		}
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
			switch (v.getId()) {
			case R.id.moremenu_collect_rel://收藏记录
			case R.id.moremenu_message_rel:
			case R.id.setting_rel:
				v.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
				break;
			case R.id.moremenu_download_rel:
			case R.id.moremenu_light:
			case R.id.read_modemenu_rel:
			case R.id.moremenu_bigfont_img:
				v.setBackgroundResource(R.drawable.btn_record_normal);
				break;
			default:
				break;
			}
		}
		return false;
	}

	private int getScreenLightMode() {
		// Returns -1 when the brightness-mode setting cannot be found, and onClick then matches
		// neither the manual nor the automatic branch.
		int value = -1;
		try {
			value = android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (android.provider.Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	private float getScreenLight() {
		ContentResolver cr = getContentResolver();
		float NowLight = 0;

		try {
			int nowBrightnessValue = android.provider.Settings.System.getInt(cr,
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// Scales the system's 0 to 255 brightness value to the 0 to 1 range used by window
			// brightness. For example, 128 gives about 0.502. If the setting is missing, 0 is
			// returned.
			NowLight = Float.valueOf(nowBrightnessValue) * (1f / 255f);
		} catch (android.provider.Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		return NowLight;
	}
}
