/*
 * Collects user feedback and a contact string, then sends both, together with the device model and
 * SDK version, through a bound HttpService. The service is bound in onCreate and unbound in
 * onDestroy, and mService is usable only between onServiceConnected and onServiceDisconnected. The
 * reply comes back through mCallback, which posts a toast to the main thread via mUIHandler and
 * clears the input when the send succeeds. The send button is greyed out whenever the feedback
 * text is empty.
 */
package com.lordenor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.http.ErrorInfo;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.util.Logger;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mFeedback_header;
	private RelativeLayout mHeader_img_back;
	private TextView mHeader_tv_title;
	private TextView mHeader_tv_right;

	private EditText feedback_edt;
	private EditText feedback_contack;

	// ------------------Service------------------
	private HttpService mService; // service
	/**
	 * Holds the return value of bindService, not whether a connection has actually arrived.
	 */
	private boolean mIsBound; // 已经绑定了service

	// ------------------Handler-----------------
	private final Handler mUIHandler = new Handler(); // 主线程Handler

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initialize();

		// BIND_AUTO_CREATE starts HttpService if it is not already running.
		mIsBound = bindService(new Intent(getApplicationContext(), HttpService.class),
				mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		Logger.d("FeedbackActivity::onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.d("FeedbackActivity::onDestory()");

		// mIsBound holds bindService's result, so the binding is released even when the
		// connection never came or was lost.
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

	// 初始化组件
	private void initialize() {
		// 初始化顶部标签
		mFeedback_header = (LinearLayout) findViewById(R.id.feedback_header);
		mHeader_img_back = (RelativeLayout) mFeedback_header
				.findViewById(R.id.header_img_back);
		// The back arrow closes the screen through onClick.
		mHeader_img_back.setOnClickListener(this);

		mHeader_tv_title = (TextView) mFeedback_header
				.findViewById(R.id.header_tv_title);
		mHeader_tv_title.setText("意见反馈");

		mHeader_tv_right = (TextView) mFeedback_header
				.findViewById(R.id.header_tv_right);
		mHeader_tv_right.setText("发送");
		// Starts grey because the feedback box starts empty.
		mHeader_tv_right.setTextColor(Color.parseColor("#999999"));
		mHeader_tv_right.setOnClickListener(this);
		// 初始化意见反馈输入框，如果输入为空，mHeader_tv_right字体颜色为#999999，否则为白色
		feedback_edt = (EditText) findViewById(R.id.feedback_edt);
		feedback_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// Turns the send button white once there is any text and grey when the box is
				// empty again.
				if (feedback_edt.getText().toString().equals("")) {
					mHeader_tv_right.setTextColor(Color.parseColor("#999999"));
				} else {
					mHeader_tv_right.setTextColor(Color.parseColor("#ffffff"));
				}

			}
		});

		feedback_contack = (EditText) findViewById(R.id.feedback_contact);

	}

	private void Feedback(String content, String contact) {

		// Needs onServiceConnected to have run first, because mService is null before that and
		// after a disconnect.
		mService.feedback(content, contact, Build.MODEL, Build.VERSION.SDK,
				mCallback);
	}

	// 回调
	private final IHttpServiceCallback mCallback = new IHttpServiceCallback() {

		@Override
		public void onHttpReqCompleted(final Object result) {
			// Only ErrorInfo results are handled; any other result is ignored.
			if (result instanceof ErrorInfo) {
				ErrorInfo errorInfo = (ErrorInfo) result;
				// 反馈提交成功
				if (errorInfo.getErrorCode() == 103) {

					// The callback may not run on the main thread, so the toast and the text reset
					// are posted to mUIHandler.
					mUIHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(FeedBackActivity.this, "谢谢你的反馈，我们会尽快跟进",
									Toast.LENGTH_SHORT).show();
							// Only the feedback box is cleared; the contact text is kept.
							feedback_edt.setText("");

						}
					});
				}
				// 如果发送失败
				else {
					mUIHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(FeedBackActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();

						}
					});
				}
			}

		}
	};

	// ---------------ServiceConnection--------------
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("ServiceConnection::onServiceConnected()");
			// Gets the service instance from the local binder that HttpService returns.
			mService = ((HttpService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.d("ServiceConnection::onServiceDisconnected()");
			// Cleared so later sends no longer refer to the disconnected service.
			mService = null;
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 关闭
		case R.id.header_img_back:
			finish();
			break;
		// 如果文本输入不为空，发送反馈信息
		case R.id.header_tv_right:
			// A tap with an empty feedback box does nothing, which matches the grey button.
			if (!feedback_edt.getText().toString().equals("")) {
				if (isNetConnected()) {
					Feedback(feedback_edt.getText().toString(),
							feedback_contack.getText().toString());

				} else {
					// With no network a dialog is shown and nothing is sent.
					showDialog(R.drawable.ico_kl,
							getString(R.string.unavailable_network), 1);
				}
			}

			break;

		default:
			break;
		}

	}
}
