/*
 * Single-method callback that receives the WechatData result of one request.
 */
package com.tencent.opensdk.api

fun interface EventHandler {

    fun onResp(data: WechatData)
}
