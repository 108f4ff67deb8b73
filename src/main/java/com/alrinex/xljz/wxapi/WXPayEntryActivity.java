/*
 * An empty activity whose payment-callback handling is all inherited from
 * AbsWXPayCallbackActivity.
 */
package com.alrinex.xljz.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
