package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the app runtime's WeChat payment callback base. The runtime would hand WeChat's
 * result to its payment feature, which is not rebuilt here, so the screen only closes.
 */
public class AbsWXPayCallbackActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
