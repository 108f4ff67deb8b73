/*
 * An empty activity whose callback handling is all inherited from AbsWXCallbackActivity.
 */
package com.alrinex.xljz.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
