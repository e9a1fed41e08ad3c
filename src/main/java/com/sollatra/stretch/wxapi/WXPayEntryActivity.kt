package com.sollatra.stretch.wxapi

import com.tencent.opensdk.api.WechatHandlerActivity

/**
 * @desc 微支付的 Entry 类
 */
class WXPayEntryActivity : WechatHandlerActivity()
