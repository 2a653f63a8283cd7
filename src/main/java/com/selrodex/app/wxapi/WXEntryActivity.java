/*
 * Adds nothing of its own; all behavior comes from the inherited DCloud Weixin OAuth callback
 * activity.
 */
package com.selrodex.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
