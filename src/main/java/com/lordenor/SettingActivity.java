/*
 * Runs the settings screen: login state, news-push and Wi-Fi offline switches, image-cache size
 * and clearing, and the update check with APK download. onCreate binds HttpService, and once
 * connected the service is asked for version info; the callback flags an update and shows a badge.
 * Tapping the version row sends the stored VersionBean through UIHandler, which shows a prompt
 * and, on confirm, starts DownloadAsyncTask. That task saves the APK, compares its signatures with
 * the installed package and opens the system installer. Cache clearing runs on a plain thread and
 * reports the freed bytes back through UIHandler.
 */
package com.lordenor;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.umeng.analytics.MobclickAgent;
import com.lordenor.data.VersionBean;
import com.lordenor.http.ErrorInfo;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;
import com.lordenor.view.BadgeView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * One instance listens for every row and switch. onClick and onCheckedChanged branch on the view
 * id, and onTouch gives the press highlight.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	/**
	 * Set to the APK file name by the DownloadAsyncTask constructor and joined with mPath to form
	 * the download path.
	 */
	private String mAppName;
	/**
	 * Download percentage, 0 to 100. The worker thread writes it and onProgressUpdate and
	 * onPostExecute read it, and a value of exactly 100 is what triggers the install.
	 */
	private int mDownload_progress;
	private String mPath;
	/**
	 * The download loop keeps reading only while this is true; DownloadAsyncTask.close() clears
	 * it.
	 */
	private boolean mFlag = true;
	/**
	 * Byte offset the download file is cut to and written from. At 0 every download starts with an
	 * empty file.
	 */
	private int mStartPosition = 0;
	private AlertDialog mCustomAlertDialog;
	private AlertDialog mDownloadDialog;
	private LinearLayout mProgressLayout;
	private ProgressBar mDownload_progressBar;
	private TextView mDownload_progressText;
	/**
	 * Result of bindService, so onDestroy unbinds only a binding that was made, and only once.
	 */
	private boolean mIsBound;
	private HttpService mService;

	private LinearLayout mHeader_linearLayout;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title;

	private RelativeLayout mUser_loginoff;
	private TextView mUser_name;
	private RelativeLayout mCheckVersion_rel;
	private ToggleButton mNewsPush_tog;
	private RelativeLayout mMore_share_set;
	private RelativeLayout mMore_clear_cache;
	private TextView mCache_size;
	private ToggleButton wifi_offline_tog;
	private RelativeLayout mMore_feedback;
	private RelativeLayout mMore_aboutUs;

	private RelativeLayout mProgressbar_rel;
	private ProgressBar mProgressBar;
	private SharedPreferences mSharedPreferences;
	/**
	 * Created during field setup on the thread that builds the activity, so its messages and posts
	 * are handled on the main thread.
	 */
	private UIHandler mHandler = new UIHandler();
	private VersionBean versionBean;
	private BadgeView versionbadge;
	private View versionStatus_view;
	/**
	 * -1 means unknown, 1 means an update is available. It comes from the launching intent or from
	 * mCallback, and onClick only offers a download when it is 1.
	 */
	private int versionStatus = -1;

	/**
	 * checkVersion() and the connect step both call mService, which is only set once the binding
	 * reports it is connected.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			// Works only because HttpService returns its ServiceBinder from onBind; the cast gives
			// direct access to the service object.
			mService = ((HttpService.ServiceBinder) service).getService();
			mService.checkVersion("v2.1.0", "0", System.currentTimeMillis(),
					mCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			mService = null;
		}

	};

	/**
	 * ErrorInfo and any result that is not a VersionBean are ignored. An update is flagged only
	 * when update_mode equals "1", and any other value leaves versionStatus as it was.
	 */
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {

		@Override
		public void onHttpReqCompleted(final Object obj) {
			Logger.d("HttpServiceCallback::onHttpReqCompleted()");
			if (!(obj instanceof ErrorInfo)) {
				if (obj instanceof VersionBean) {
					versionBean = (VersionBean) obj;
					if (versionBean.update_mode != null
							&& versionBean.update_mode.equals("1")) {
						versionStatus = 1;
						// Goes through mHandler so the badge is shown on the main thread,
						// whichever thread delivers the callback.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								versionbadge.show();
							}
						});
					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mSharedPreferences = getSharedPreferences("four_topic",
				Context.MODE_PRIVATE);
		// Must come before the badge check below, because initialize() creates versionbadge.
		initialize();
		Logger.d("MoreActivity::onCreate()");
		mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class),
				mServiceConnection, BIND_AUTO_CREATE);
		// A caller can pass "versionStatus" = 1 so the badge shows before the service answers. A
		// missing extra gives -1.
		versionStatus = getIntent().getIntExtra("versionStatus", -1);
		if (versionStatus == 1) {
			versionbadge.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.d("MoreActivity::onStart()");
		// Done in onStart rather than onCreate so that changes made on other screens (login,
		// settings) show when the user comes back.
		checkUserState();
		checkPushCb();
		checkWifiOfflineCb();
		String tempCache = checkCache();
		// checkCache formats to two decimals, so anything under about 5 KB reads "0.00" and the
		// label stays empty. For example, 3,145,728 bytes gives "3.00M".
		if (tempCache.equals("0.00")) {
			mCache_size.setText("");
		} else {
			mCache_size.setText(new StringBuilder(tempCache).append("M")
					.toString());
		}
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
		// Unbinding and dismissing the dialogs here keeps the service connection and dialog
		// windows from outliving the destroyed activity.
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		if (mCustomAlertDialog != null && mCustomAlertDialog.isShowing()) {
			mCustomAlertDialog.dismiss();
		}
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * Looks up the views and wires listeners. The clickable rows get both click and touch
	 * listeners so they highlight on press. The switches only get the checked-change listener, and
	 * the cache spinner starts hidden.
	 */
	private void initialize() {

		mHeader_linearLayout = (LinearLayout) findViewById(R.id.setting_header);
		mHeader_img_back = (RelativeLayout) mHeader_linearLayout
				.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);

		mHeader_tv_title = (TextView) mHeader_linearLayout
				.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("微商新闻");

		versionStatus_view = findViewById(R.id.versionstatus);
		// The badge is attached to the version-status view and stays hidden until show() is
		// called.
		versionbadge = new BadgeView(this, versionStatus_view);
		versionbadge.setText("New");
		versionbadge.setTextColor(Color.WHITE);
		versionbadge.setBadgeBackgroundColor(Color.RED);
		versionbadge.setTextSize(12);

		mUser_loginoff = (RelativeLayout) findViewById(R.id.setting_user_loginoff);
		mUser_loginoff.setOnClickListener(this);
		mUser_loginoff.setOnTouchListener(this);
		mUser_name = (TextView) findViewById(R.id.setting_username);
		mCheckVersion_rel = (RelativeLayout) findViewById(R.id.setting_checkversion);
		mCheckVersion_rel.setOnClickListener(this);
		mCheckVersion_rel.setOnTouchListener(this);
		mNewsPush_tog = (ToggleButton) findViewById(R.id.setting_newspush);
		mNewsPush_tog.setOnCheckedChangeListener(this);
		mMore_share_set = (RelativeLayout) findViewById(R.id.setting_share_set);
		mMore_share_set.setOnClickListener(this);
		mMore_share_set.setOnTouchListener(this);
		mMore_clear_cache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		mMore_clear_cache.setOnClickListener(this);
		mMore_clear_cache.setOnTouchListener(this);
		mCache_size = (TextView) findViewById(R.id.setting_cache_size);
		wifi_offline_tog = (ToggleButton) findViewById(R.id.wifi_offline_tog);
		wifi_offline_tog.setOnCheckedChangeListener(this);
		mMore_feedback = (RelativeLayout) findViewById(R.id.setting_feedback);
		mMore_feedback.setOnClickListener(this);
		mMore_feedback.setOnTouchListener(this);
		mMore_aboutUs = (RelativeLayout) findViewById(R.id.setting_aboutus);
		mMore_aboutUs.setOnClickListener(this);
		mMore_aboutUs.setOnTouchListener(this);

		mProgressbar_rel = (RelativeLayout) findViewById(R.id.setting_progressBar);
		mProgressBar = (ProgressBar) mProgressbar_rel
				.findViewById(R.id.mProgressBar);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		mIsTop = false;
	}

	private void checkUserState() {
		// A user counts as logged in when "userUid" is stored. The logout row is then shown with
		// the stored name; otherwise the row is hidden and the name cleared.
		if (Settings.getString(getContentResolver(), "userUid") != null) {
			mUser_name.setText(Settings.getString(getContentResolver(),
					"userName"));
			mUser_loginoff.setVisibility(View.VISIBLE);
		} else {
			mUser_name.setText("");
			mUser_loginoff.setVisibility(View.GONE);
		}
	}

	private void checkPushCb() {
		// With no stored state the default "1" counts as enabled. setChecked fires
		// onCheckedChanged when the state actually changes, so turning the switch on here also
		// runs the register branch.
		if ("1".equals(getDataInShared("mipush_ebnews", "ebpush_state", "1"))) {
			mNewsPush_tog.setChecked(true);
		} else {
			mNewsPush_tog.setChecked(false);
		}
	}

	private void checkWifiOfflineCb() {
		// null or "no" means off and "yes" means on. Any other stored value leaves the switch as
		// it is.
		if (Settings.getString(getContentResolver(), "wifi_offline") == null) {
			wifi_offline_tog.setChecked(false);
		} else if (Settings.getString(getContentResolver(), "wifi_offline")
				.equals("yes")) {
			wifi_offline_tog.setChecked(true);
		} else if (Settings.getString(getContentResolver(), "wifi_offline")
				.equals("no")) {
			wifi_offline_tog.setChecked(false);
		}
	}

	/**
	 * Runs on the worker thread started from onClick. It deletes the files in the external pics
	 * cache and in the private "listPics" directory, counting only the bytes of files whose
	 * delete() succeeded, then reports the total.
	 */
	private void clearPics() throws Exception {
		long deleteByteSize = 0;
		String picPath = new StringBuilder(Environment
				.getExternalStorageDirectory().getPath())
				.append("/ebrun_lordenor/cache/pics/").toString();
		File pic = new File(picPath);
		File[] picArr1;
		long picArrSize1;
		if (pic.exists()) {
			picArr1 = pic.listFiles();
			picArrSize1 = picArr1.length;
			for (int i1 = 0; i1 < picArrSize1; i1++) {
				// The size is read before deleting, because a deleted file's length() returns 0.
				final long onePicSize = picArr1[i1].length();
				final boolean isDelete = picArr1[i1].delete();
				if (isDelete) {
					deleteByteSize += onePicSize;
				}
			}
		}

		long deleteByteSize2 = 0;
		// getDir creates the directory if it is missing, so this branch normally runs even on
		// first use.
		File pic1 = new File(getDir("listPics", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE)
				.getPath());
		if (pic1.exists()) {
			picArr1 = pic1.listFiles();
			picArrSize1 = picArr1.length;
			for (int i1 = 0; i1 < picArrSize1; i1++) {
				final long onePicSize = picArr1[i1].length();
				final boolean isDelete = picArr1[i1].delete();
				if (isDelete) {
					deleteByteSize2 += onePicSize;
				}
			}
		}
		// Hands the freed byte count to the main thread, which hides the spinner and shows the
		// result.
		mHandler.showClearSize(deleteByteSize + deleteByteSize2);
	}

	/**
	 * Adds up the same two directories as clearPics without deleting. Each total is converted to
	 * MB before they are added: 1,572,864 bytes plus 524,288 bytes gives 1.5 + 0.5, formatted
	 * "2.00".
	 */
	private String checkCache() {
		long deleteByteSize = 0;
		String picPath = new StringBuilder(Environment
				.getExternalStorageDirectory().getPath())
				.append("/ebrun_lordenor/cache/pics/").toString();
		File pic = new File(picPath);
		File[] picArr1;
		long picArrSize1;
		if (pic.exists()) {
			picArr1 = pic.listFiles();
			picArrSize1 = picArr1.length;
			for (int i1 = 0; i1 < picArrSize1; i1++) {
				final long onePicSize = picArr1[i1].length();
				deleteByteSize += onePicSize;
			}
		}
		float picmbSize = (float) deleteByteSize / 1024 / 1024;

		long deleteByteSize2 = 0;
		File pic1 = new File(getDir("listPics", MODE_WORLD_READABLE | MODE_WORLD_WRITEABLE)
				.getPath());
		if (pic1.exists()) {
			picArr1 = pic1.listFiles();
			picArrSize1 = picArr1.length;
			for (int i1 = 0; i1 < picArrSize1; i1++) {
				final long onePicSize = picArr1[i1].length();
				deleteByteSize2 += onePicSize;
			}
		}
		float listPicsSize = (float) deleteByteSize2 / 1024 / 1024;
		DecimalFormat fnum = new DecimalFormat("0.00");
		return fnum.format(picmbSize + listPicsSize);
	}

	/**
	 * Rejects the APK if it cannot be parsed, has no signatures or names a different package.
	 * Otherwise it compares the archive's signature set with the installed app's; sets ignore
	 * order and duplicates. A missing installed package also returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays
									.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.d("", e);
			return false;
		}
	}

	private void checkVersion() {
		// Without a network connection it shows the offline dialog instead of calling the service.
		if (isNetConnected()) {
			mService.checkVersion("v2.1.0", "0", System.currentTimeMillis(),
					mCallback);
		} else {
			showDialog(R.drawable.ico_kl,
					getString(R.string.unavailable_network), 1);
		}
	}

	private void showLoginoffDialog() {
		// On confirm, a failed CyanSdk logout is only logged and the local logout still goes
		// ahead. It clears the three stored user keys and calls checkUserState, which hides the
		// logout row.
		mBuiler.setTitle(R.string.tip_title1)
				.setMessage(R.string.tip_content_for_loginoff)
				.setPositiveButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								try {
									CyanSdk.getInstance(SettingActivity.this)
											.logOut();
								} catch (CyanException e) {
									Logger.d(e.toString());
								}
								Settings.clear(getContentResolver(),
										"userUid");
								Settings.clear(getContentResolver(),
										"userName");
								Settings.clear(getContentResolver(),
										"userIcon");
								mUser_name.setText("");
								showDialog(R.drawable.ico_dg, "注销成功", 1);
								checkUserState();
							}
						})
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onClick(View v) {
		final int ids = v.getId();
		switch (ids) {
		case R.id.header_img_back:
			finish();
			break;

		case R.id.setting_share_set:
			Intent intent = new Intent(this, ShareSetActivity.class);
			startActivity(intent);
			break;

		case R.id.setting_clear_cache:
			// The spinner shown here is hidden again by UIHandler when clearPics reports back.
			mProgressBar.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					try {
						clearPics();
					} catch (Exception e) {
						Logger.d("fail to clear image ", e);
					}
				}
			}.start();
			break;

		case R.id.setting_checkversion:
			// Needs both the flag and a bean. If the flag came only from the intent and the
			// service has not answered yet, the tap does nothing.
			if (versionStatus == 1) {
				if (versionBean != null) {
					mHandler.showDownloadDialog(versionBean);
				}
			} else {
				Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.setting_feedback:
			Intent intent1 = new Intent(this, FeedBackActivity.class);
			startActivity(intent1);
			break;

		case R.id.setting_aboutus:
			Intent intent2 = new Intent(this, ContactUsActivity.class);
			startActivity(intent2);
			break;

		case R.id.setting_user_loginoff:
			String name = mUser_name.getText().toString();
			// The name label is only filled by checkUserState, so an empty label means nobody is
			// logged in.
			if (!"".equals(name) && name != null) {
				showLoginoffDialog();
			} else {
				Toast.makeText(this, "您尚未登录", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setting_newspush:
			// Turning push on registers with MiPushClient, subscribes two topics, accepts messages
			// from 00:00 to 23:59 and stores "1". Turning it off logs an analytics event,
			// unregisters and stores "2", which checkPushCb reads back.
			if (isChecked) {
				MiPushClient.registerPush(getApplicationContext(),
						"YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
				MiPushClient.subscribe(getApplicationContext(), "all", null);
				MiPushClient
						.subscribe(getApplicationContext(), "topic", null);
				MiPushClient.setAcceptTime(getApplicationContext(), 0, 0, 23,
						59, null);
				saveDataInShared("mipush_ebnews", "ebpush_state", "1");
			} else {
				MobclickAgent.onEvent(getApplicationContext(),
						"close_push_pv");
				MiPushClient.unregisterPush(getApplicationContext());
				saveDataInShared("mipush_ebnews", "ebpush_state", "2");
			}
			break;
		case R.id.wifi_offline_tog:
			// Stores "yes" or "no", the two values checkWifiOfflineCb recognises.
			if (isChecked) {
				Settings.putString(getContentResolver(), "wifi_offline", "yes");
			} else {
				Settings.putString(getContentResolver(), "wifi_offline", "no");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Pressed rows turn light grey and go back to white on release or cancel.
		if (action == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(getResources().getColor(R.color.color_f1f1f1));
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
		}
		// Returning false lets the event continue, so the same row still receives onClick.
		return false;
	}

	/**
	 * Downloads the update APK on a background thread. It shares mPath, mAppName,
	 * mDownload_progress and mFlag with the activity, and only touches progressBar from
	 * onProgressUpdate.
	 */
	class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
		public ProgressBar progressBar = null;
		private String url;

		public DownloadAsyncTask(String url, ProgressBar progressBar1) {
			this.url = url;
			mAppName = "ebrun.apk";
			this.progressBar = progressBar1;
		}

		@Override
		protected String doInBackground(String... params) {
			mPath = getDir("updata", MODE_WORLD_READABLE).getPath();
			try {
				URL URL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) URL
						.openConnection();
				conn.setAllowUserInteraction(true);
				int filelength = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(mPath + "/" + mAppName);
				RandomAccessFile fos = new RandomAccessFile(file, "rw");
				// Cutting the file to mStartPosition (0) removes bytes from an earlier, longer
				// download before writing starts.
				fos.setLength(mStartPosition);
				fos.seek(mStartPosition);
				byte[] buf = new byte[1024];
				int length = mStartPosition;
				Logger.d("DownloadAsyncTask===========");
				// The loop ends at end of stream, when the byte count reaches the declared length,
				// or once close() clears mFlag. Progress is published before each read.
				while (mFlag) {
					publishProgress(mDownload_progress);
					int len = is.read(buf);
					if (len == -1) {
						// If the server gave no length (-1), progress is only set to 100 when the
						// stream ends.
						if (filelength == -1) {
							mDownload_progress = 100;
						}
						publishProgress(mDownload_progress);
						break;
					}
					fos.write(buf, 0, len);
					length += len;
					if (filelength != -1) {
						// Float arithmetic avoids the int overflow that length * 100 would hit
						// above about 21 MB. For example, 1,024,000 of 2,048,000 bytes gives 50.
						mDownload_progress = (int) (length * 100.0F / filelength);
					}
					// Stops as soon as the declared length has arrived, without waiting for the
					// stream to end.
					if (length == filelength) {
						publishProgress(mDownload_progress);
						break;
					}
				}
				is.close();
				fos.close();
				conn.disconnect();
			} catch (Exception e) {
				// After an exception, progress stays below 100 unless it had already been reached,
				// so onPostExecute reports a failure.
				Logger.d("", e);
			}
			if (mDownload_progress == 100) {
				File apkFile = new File(mPath, mAppName);
				// A mismatched APK is deleted and no install starts. Progress is still 100, so no
				// failure toast appears either.
				if (!isSignedLikeThisApp(apkFile)) {
					Logger.d("downloaded package does not match this app");
					apkFile.delete();
					return "sucess";
				}
				// The chmod makes the file in this app's private directory world-readable, so the
				// installer, running as another app, can read it. The process is started but not
				// waited on.
				String[] command = { "chmod", "644",
						mPath + "/" + mAppName };
				ProcessBuilder builder = new ProcessBuilder(command);
				try {
					builder.start();
				} catch (IOException e) {
					Logger.d("", e);
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(mPath, mAppName)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				// Closes the settings screen once the installer has been launched.
				finish();
			}
			return "sucess";
		}

		public void close() {
			// Takes effect at the loop's next check, before the next read.
			mFlag = false;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Anything short of 100 counts as a failure: a toast is shown and the progress dialog
			// closed.
			if (mDownload_progress != 100) {
				Toast.makeText(SettingActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				mDownloadDialog.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (progressBar != null) {
				// Shows the shared mDownload_progress field rather than the published values.
				progressBar.setProgress(mDownload_progress);
				mDownload_progressText.setText(new StringBuilder(String
						.valueOf(mDownload_progress)).append("%").toString());
			}
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Runs two kinds of work on the main thread: showing the cache-clear result and showing the
	 * update prompt. Either can be started through showClearSize or showDownloadDialog.
	 */
	private class UIHandler extends Handler {

		private static final int WHAT_CLEAR_CACHE = 1;
		private static final int WHAT_DOWNLOAD = 0;
		private static final String CLEAR_SIZE = "clearSize";

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_CLEAR_CACHE:
				mProgressBar.setVisibility(View.GONE);
				long clearSize = msg.getData().getLong(CLEAR_SIZE);
				// For example, 2,621,440 bytes gives "2.50" and the success toast, while under
				// about 5 KB gives "0.00" and the no-cache toast. The size label is cleared either
				// way.
				float mbSize = (float) clearSize / 1024 / 1024;
				DecimalFormat fnum = new DecimalFormat("0.00");
				String deleteTrash = fnum.format(mbSize);
				if (deleteTrash.equals("0.00")) {
					Toast.makeText(SettingActivity.this, "亲，已经没有缓存了",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(SettingActivity.this,
							"成功清除" + deleteTrash + "MB缓存", Toast.LENGTH_LONG)
							.show();
				}
				mCache_size.setText("");
				break;
			case WHAT_DOWNLOAD:
				final VersionBean mVersionBean = (VersionBean) msg.obj;
				// The pattern matches the literal two-character escapes backslash-r and
				// backslash-n in the text and turns them into real line breaks.
				String description = mVersionBean.description.toString()
						.replaceAll("\\\\r\\\\n", "\r\n");
				mCustomAlertDialog = new AlertDialog.Builder(
						SettingActivity.this)
						.setTitle("电商新闻" + mVersionBean.version)
						.setMessage(description)
						.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The task is started before mDownloadDialog is assigned.
										// That still works because onPostExecute, which dismisses
										// the dialog, runs later on this same main thread.
										mCustomAlertDialog.dismiss();
										mProgressLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
												.inflate(
														R.layout.downloadaopp_progress,
														null);
										mDownload_progressBar = (ProgressBar) mProgressLayout
												.findViewById(R.id.cnr_progressbar);
										mDownload_progressText = (TextView) mProgressLayout
												.findViewById(R.id.cnr_progressbar_text);
										DownloadAsyncTask mDownloadAsyncTask = new DownloadAsyncTask(
												mVersionBean.url,
												mDownload_progressBar);
										mDownloadAsyncTask.execute();
										mDownloadDialog = new AlertDialog.Builder(
												SettingActivity.this).create();
										mDownloadDialog.setTitle("温馨提示");
										mDownloadDialog.setMessage("正在下载,请等待...");
										mDownloadDialog
												.setView(mProgressLayout);
										mDownloadDialog.show();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										mCustomAlertDialog.dismiss();
									}
								}).create();
				mCustomAlertDialog.show();
				break;
			default:
				Logger.d("No message to handle");
				break;
			}
		}

		/**
		 * Can be called from any thread, such as the clearing worker; the byte count travels in
		 * the message bundle.
		 */
		public void showClearSize(long clearByteSize) {
			Message msg = new Message();
			msg.what = WHAT_CLEAR_CACHE;
			Bundle data = new Bundle();
			data.putLong(CLEAR_SIZE, clearByteSize);
			msg.setData(data);
			sendMessage(msg);
		}

		/**
		 * The VersionBean rides in msg.obj and is cast back in handleMessage.
		 */
		public void showDownloadDialog(VersionBean versionBean) {
			Message msg = new Message();
			msg.what = WHAT_DOWNLOAD;
			msg.obj = versionBean;
			sendMessage(msg);
		}
	}

}
