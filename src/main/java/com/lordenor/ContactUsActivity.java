/*
 * About-us screen where tapping an entry copies a contact string to the clipboard and confirms
 * with a toast. onCreate sets the layout and then calls initialize. initialize binds the header
 * back button and four rows and registers this activity as their click listener. onClick
 * dispatches on the view id: the weixin row copies a fixed literal, and the three mail rows copy
 * the current text of their own TextView. Every copy branch has the same shape: on SDK 11 and
 * above setText is reached through reflection, otherwise it is called directly.
 */
package com.lordenor;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.util.DeviceUtils;
import com.lordenor.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mAboutUs_header;
	private RelativeLayout mHeader_back;
	private TextView mHeader_title;

	private ScrollView mScrollView;
	private RelativeLayout mAboutUs_weixin;
	private RelativeLayout mAboutUs_baoliao;
	/**
	 * Read at click time, so whatever text this view shows is what gets copied.
	 */
	private TextView mAboutUs_tv_baoliao;
	private RelativeLayout mAboutUs_ad;
	private TextView mAboutUs_tv_ad;
	private RelativeLayout mAboutUs_liuliang;
	private TextView mAboutUs_tv_liuliang;
	private RelativeLayout mAboutUs_qq;
	private TextView mAboutUs_tv_qq;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initialize();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The back button's own id is the click id, so tapping it closes this screen.
		case R.id.header_img_back:
			finish();
			break;

		case R.id.weixin:
			// The copied value is a literal here, unlike the mail rows, which read their TextView.
			String weixinGongzhonghao = "demoaccount";
			// From SDK 11, setText is looked up by reflection on the runtime clipboard class. Any
			// reflective failure is only logged at debug level, and no toast appears.
			if (DeviceUtils.getSDKVersionInt() >= 11) {
				ClipboardManager cm = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				Method method;
				try {
					method = cm.getClass().getMethod("setText",
							CharSequence.class);
					method.invoke(cm, weixinGongzhonghao);
					// The toast appears only after invoke returns; an exception skips it.
					Toast.makeText(this, "成功复制了“demoaccount”微信公众帐号",
							Toast.LENGTH_SHORT).show();
				} catch (NoSuchMethodException e) {
					Logger.d("", e);
				} catch (IllegalAccessException e) {
					Logger.d("", e);
				} catch (IllegalArgumentException e) {
					Logger.d("", e);
				} catch (InvocationTargetException e) {
					Logger.d("", e);
				}
			} else {
				// Below SDK 11, setText is called directly and the toast always follows.
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(weixinGongzhonghao);
				Toast.makeText(this, "成功复制了“demoaccount”微信公众帐号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.aboutus_liuliang:
			// The copied text comes from the row's TextView, while the toast message is a fixed
			// literal.
			String liuliangmail = mAboutUs_tv_liuliang.getText().toString();
			if (DeviceUtils.getSDKVersionInt() >= 11) {

				ClipboardManager cm = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				Method method;
				try {
					method = cm.getClass().getMethod("setText",
							CharSequence.class);
					method.invoke(cm, liuliangmail);
					Toast.makeText(this, "成功复制了“traffic@company.example”邮箱",
							Toast.LENGTH_SHORT).show();
				} catch (NoSuchMethodException e) {
					Logger.d("", e);
				} catch (IllegalAccessException e) {
					Logger.d("", e);
				} catch (IllegalArgumentException e) {
					Logger.d("", e);
				} catch (InvocationTargetException e) {
					Logger.d("", e);
				}
			} else {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(liuliangmail);
				Toast.makeText(this, "成功复制了“traffic@company.example”邮箱",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.aboutus_ad:
			// Same copy flow as the other rows, using the text of the ad row's TextView.
			String admail = mAboutUs_tv_ad.getText().toString();
			if (DeviceUtils.getSDKVersionInt() >= 11) {
				ClipboardManager cm = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				Method method;
				try {
					method = cm.getClass().getMethod("setText",
							CharSequence.class);
					method.invoke(cm, admail);
					Toast.makeText(this, "成功复制了“ads@company.example”邮箱",
							Toast.LENGTH_SHORT).show();
				} catch (NoSuchMethodException e) {
					Logger.d("", e);
				} catch (IllegalAccessException e) {
					Logger.d("", e);
				} catch (IllegalArgumentException e) {
					Logger.d("", e);
				} catch (InvocationTargetException e) {
					Logger.d("", e);
				}
			} else {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(admail);
				Toast.makeText(this, "成功复制了“ads@company.example”邮箱",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.aboutus_baoliao:
			// Same copy flow again, with the baoliao row's TextView as the source.
			String baoliaomail = mAboutUs_tv_baoliao.getText().toString();
			if (DeviceUtils.getSDKVersionInt() >= 11) {

				ClipboardManager cm = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				Method method;
				try {
					method = cm.getClass().getMethod("setText",
							CharSequence.class);
					method.invoke(cm, baoliaomail);
					Toast.makeText(this, "成功复制了“news@company.example”邮箱",
							Toast.LENGTH_SHORT).show();
				} catch (NoSuchMethodException e) {
					Logger.d("", e);
				} catch (IllegalAccessException e) {
					Logger.d("", e);
				} catch (IllegalArgumentException e) {
					Logger.d("", e);
				} catch (InvocationTargetException e) {
					Logger.d("", e);
				}
			} else {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(baoliaomail);
				Toast.makeText(this, "成功复制了“news@company.example”邮箱",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/*
	 * 初始化
	 */
	private void initialize() {

		mAboutUs_header = (LinearLayout) findViewById(R.id.aboutus_header);

		// The back button and title are searched inside the header container, not the whole
		// window.
		mHeader_back = (RelativeLayout) mAboutUs_header
				.findViewById(R.id.header_img_back);
		mHeader_back.setOnClickListener(this);

		mHeader_title = (TextView) mAboutUs_header
				.findViewById(R.id.header_tv_title);
		mHeader_title.setText("关于我们");

		mScrollView = (ScrollView) findViewById(R.id.aboutus_scrollview);
		// Each row registers this activity, and onClick tells them apart by view id, so these ids
		// must match the case labels.
		mAboutUs_weixin = (RelativeLayout) findViewById(R.id.weixin);
		mAboutUs_weixin.setOnClickListener(this);

		mAboutUs_baoliao = (RelativeLayout) findViewById(R.id.aboutus_baoliao);
		mAboutUs_baoliao.setOnClickListener(this);
		// Each mail TextView is found within its own row, which onClick later reads.
		mAboutUs_tv_baoliao = (TextView) mAboutUs_baoliao
				.findViewById(R.id.aboutus_baoliao_tv);

		mAboutUs_ad = (RelativeLayout) findViewById(R.id.aboutus_ad);
		mAboutUs_ad.setOnClickListener(this);
		mAboutUs_tv_ad = (TextView) mAboutUs_ad.findViewById(R.id.aboutus_ad_tv);

		mAboutUs_liuliang = (RelativeLayout) findViewById(R.id.aboutus_liuliang);
		mAboutUs_liuliang.setOnClickListener(this);
		mAboutUs_tv_liuliang = (TextView) mAboutUs_liuliang
				.findViewById(R.id.aboutus_liuliang_tv);

	}

	@Override
	protected void init() {
		this.mIsTop = false;
	}
}
