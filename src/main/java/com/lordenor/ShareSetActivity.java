/*
 * Shows whether each of the two share accounts is bound; an account counts as bound when its token
 * in Settings is non-empty. Tapping an account's icon or label clears its stored values if it is
 * bound, or opens EbnewsWebActivity to authorise it if not. Only the Tencent result is read here,
 * from the OAuthV2 returned in the intent. The labels are refreshed after every unbind and every
 * returned result.
 */
package com.lordenor;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.lordenor.settings.Settings;

/**
 * 分享设置：新浪微博、腾讯微博帐号的绑定与解除绑定。未绑定时点击进入授权页面（EbnewsWebActivity），
 * 已绑定时点击解除绑定，清除保存的 token。
 */
public class ShareSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The two request codes tell the answers of the two authorisation pages apart in
	 * onActivityResult.
	 */
	private static final int REQUEST_SINA = 1;
	private static final int REQUEST_TENCENT = 2;

	// 腾讯微博应用的 key 与回调地址
	private static final String TENCENT_APP_KEY = "";
	private static final String TENCENT_REDIRECT_URI = "http://www.news.example/oauth/callback";

	private LinearLayout mShare_header;
	private RelativeLayout mHeader_img_back;
	private ImageView mSina_img;
	private TextView mSina_tv;
	private ImageView mTencent_img;
	private TextView mTencent_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_set);
		initialize();
		showState();
	}

	@Override
	protected void init() {
		mIsTop = false;
	}

	private void initialize() {
		mShare_header = (LinearLayout) findViewById(R.id.share_header);
		mHeader_img_back = (RelativeLayout) mShare_header.findViewById(R.id.header_img_back);
		mHeader_img_back.setOnClickListener(this);
		mSina_img = (ImageView) findViewById(R.id.share_sina_img);
		mSina_img.setOnClickListener(this);
		mSina_tv = (TextView) findViewById(R.id.share_sina_tv);
		mSina_tv.setOnClickListener(this);
		mTencent_img = (ImageView) findViewById(R.id.share_tencent_img);
		mTencent_img.setOnClickListener(this);
		mTencent_tv = (TextView) findViewById(R.id.share_tencent_tv);
		mTencent_tv.setOnClickListener(this);
	}

	// 显示各帐号的绑定状态
	private void showState() {
		// Each label offers to log out when its account is bound, and to log in otherwise.
		mSina_tv.setText(isBound("sina_access_token") ? R.string.share_login_out_tv : R.string.share_login_tv);
		mTencent_tv.setText(isBound("tencent_access_token") ? R.string.share_login_out_tv : R.string.share_login_tv);
	}

	private boolean isBound(String tokenName) {
		// A null token and an empty one both count as unbound.
		return !TextUtils.isEmpty(Settings.getString(getContentResolver(), tokenName));
	}

	@Override
	public void onClick(View v) {
		ContentResolver cr = getContentResolver();
		switch (v.getId()) {
		case R.id.header_img_back:
			finish();
			break;

		case R.id.share_sina_img:
		case R.id.share_sina_tv:
			if (isBound("sina_access_token")) {
				// The expiry is cleared together with the token, so no stale value is left for the
				// next binding.
				Settings.clear(cr, "sina_access_token");
				Settings.clear(cr, "sina_expires_in");
				showState();
			} else {
				Intent intent = new Intent(this, EbnewsWebActivity.class);
				intent.putExtra("type", "sina");
				intent.putExtra("title", getString(R.string.login_sina_share));
				startActivityForResult(intent, REQUEST_SINA);
			}
			break;

		case R.id.share_tencent_img:
		case R.id.share_tencent_tv:
			if (isBound("tencent_access_token")) {
				// The openid is removed together with the token, since both are stored together
				// when binding.
				Settings.clear(cr, "tencent_access_token");
				Settings.clear(cr, "tencent_openid");
				showState();
			} else {
				Intent intent = new Intent(this, EbnewsWebActivity.class);
				intent.putExtra("type", "tecent");
				intent.putExtra("title", getString(R.string.login_tencent_share));
				// The OAuthV2 object goes to the web page as the "oauth" extra and is read back
				// under the same key.
				intent.putExtra("oauth", new OAuthV2(TENCENT_APP_KEY, TENCENT_REDIRECT_URI));
				startActivityForResult(intent, REQUEST_TENCENT);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新浪微博的 token 已由授权页面保存；腾讯微博的授权结果在返回的 OAuthV2 中
		if (requestCode == REQUEST_TENCENT && resultCode == EbnewsWebActivity.RESULT_CODE && data != null) {
			OAuthV2 oauth = (OAuthV2) data.getSerializableExtra("oauth");
			Settings.putString(getContentResolver(), "tencent_access_token", oauth.getAccessToken());
			Settings.putString(getContentResolver(), "tencent_openid", oauth.getOpenid());
		}
		// Runs for every result, including a cancel and the Sina request, so the labels show
		// whatever is now stored.
		showState();
	}
}
