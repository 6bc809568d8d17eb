/*
 * An activity whose whole behaviour comes from the Umeng WeChat callback activity it extends.
 */
package com.dorrelor.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
