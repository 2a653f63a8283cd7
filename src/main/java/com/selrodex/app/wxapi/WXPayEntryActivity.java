/*
 * Adds nothing of its own; all behavior comes from the inherited DCloud Weixin payment callback
 * activity.
 */
package com.selrodex.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
