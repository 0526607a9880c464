/*
 * Stand-in for the share SDK's chat-app callback screen (no registry serves it), which
 * com.lordenor.wxapi.WXEntryActivity extends. It delivers nothing by itself: no share result comes
 * back to it.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
