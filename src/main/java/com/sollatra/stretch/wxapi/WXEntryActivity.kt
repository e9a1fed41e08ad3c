package com.sollatra.stretch.wxapi

import com.tencent.opensdk.api.WechatHandlerActivity

/**
 * @desc 微信分享的 Entry 类
 */
class WXEntryActivity : WechatHandlerActivity()
