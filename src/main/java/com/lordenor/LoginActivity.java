/*
 * Binds HttpService when created and unbinds it when destroyed. The password form and the Sina
 * result both call the service with one shared callback, which moves to the main thread through a
 * Handler before it touches views or Settings. The form is checked in order: empty name, then
 * empty password, then the network state, and only then is the request sent.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.data.LoginBean;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.settings.Settings;
import com.lordenor.util.Logger;

/**
 * Signs the user in with a name and password, or through the Sina page (EbnewsWebActivity in
 * "sina" mode), whose token goes to thirdLogin. A LoginBean with a uid stores the uid, name and
 * avatar in Settings, where the More, Setting and favourites screens read them, and closes the
 * screen; otherwise its message is shown.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The request code that lets onActivityResult tell the Sina page's answer apart from any other
	 * result.
	 */
	private static final int REQUEST_SINA = 1;

	private LinearLayout mLogin_header;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title;

	private EditText mLogin_username;
	private EditText mLogin_pwd;
	private TextView mLogin_tv;
	private RelativeLayout mSina_rel;

	// ------------------Service------------------
	private HttpService mService;
	/**
	 * True only between onServiceConnected and the disconnect or unbind, so onDestroy unbinds at
	 * most once.
	 */
	private boolean mIsBound;

	// ------------------Handler-----------------
	private final Handler mUIHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initialize();

		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
		bindService(new Intent(getApplicationContext(), HttpService.class),
				mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		Logger.d("LoginActivity::onDestory()");
		if (mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}

	@Override
	protected void init() {
		mIsTop = false;
	}

	private void initialize() {
		mLogin_header = (LinearLayout) findViewById(R.id.login_header);
		mHeader_img_back = (RelativeLayout) mLogin_header.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);
		mHeader_tv_title = (TextView) mLogin_header.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText(R.string.login);

		mLogin_username = (EditText) findViewById(R.id.login_username);
		mLogin_pwd = (EditText) findViewById(R.id.login_pwd);
		mLogin_tv = (TextView) findViewById(R.id.login_tv);
		mLogin_tv.setOnClickListener(this);
		mSina_rel = (RelativeLayout) findViewById(R.id.sina_rel);
		mSina_rel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_img_back:
			finish();
			break;
		case R.id.login_tv:
			// The name is trimmed, so a name made only of spaces counts as empty; the password is
			// not trimmed, so its spaces are kept as typed.
			String username = mLogin_username.getText().toString().trim();
			String pwd = mLogin_pwd.getText().toString();
			if (username.equals("")) {
				Toast.makeText(this, R.string.login_edit_name, Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(this, R.string.login_edit_pwd, Toast.LENGTH_SHORT).show();
			} else if (!isNetConnected()) {
				showDialog(R.drawable.ico_kl, getString(R.string.unavailable_network), 1);
			} else {
				// Uses the service set in onServiceConnected; the answer arrives in mCallback.
				mService.login(username, pwd, mCallback);
			}
			break;
		case R.id.sina_rel:
			Intent intent = new Intent(this, EbnewsWebActivity.class);
			intent.putExtra("type", "sina");
			intent.putExtra("title", getString(R.string.login_sina_tv));
			startActivityForResult(intent, REQUEST_SINA);
			break;
		default:
			break;
		}
	}

	/**
	 * The Sina page returns RESULT_OK with the token, the uid and the expiry time in milliseconds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SINA && resultCode == RESULT_OK && data != null) {
			// A missing expires_in defaults to 0 and is sent as the text "0". The fourth argument
			// is an empty string, and the last is the current time in milliseconds.
			mService.thirdLogin(data.getStringExtra("uid"), data.getStringExtra("token"),
					String.valueOf(data.getLongExtra("expires_in", 0)), "", "sina",
					System.currentTimeMillis(), mCallback);
		}
	}

	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {

		@Override
		public void onHttpReqCompleted(final Object result) {
			// The answer comes on a service thread; the screen is updated on the main one.
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					// A non-empty uid marks success. A LoginBean without a uid carries the
					// server's message. Any other result, null included, gets the generic failure
					// toast.
					if (result instanceof LoginBean && !TextUtils.isEmpty(((LoginBean) result).getUid())) {
						LoginBean loginBean = (LoginBean) result;
						Settings.putString(getContentResolver(), "userUid", loginBean.getUid());
						Settings.putString(getContentResolver(), "userName", loginBean.getUsername());
						Settings.putString(getContentResolver(), "userIcon", loginBean.getAvatar());
						// Only a successful login closes the screen; after a failure the form
						// stays open for another try.
						finish();
					} else if (result instanceof LoginBean) {
						Toast.makeText(LoginActivity.this, ((LoginBean) result).getMsg(),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("LoginActivity::onServiceConnected()");
			mIsBound = true;
			// The cast assumes the binder is HttpService's own ServiceBinder, which is what
			// binding HttpService returns.
			mService = ((HttpService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("LoginActivity::onServiceDisconnected()");
			// Cleared together with mService, so onDestroy does not unbind a connection the system
			// has already dropped.
			mIsBound = false;
			mService = null;
		}
	};
}
