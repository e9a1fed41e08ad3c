/*
 * Result of one request: a TYPE_ constant plus response details.
 */
package com.tencent.opensdk.api

data class WechatData(
    val resultType: Int,
    var code: String = "",
    var errCode: Int = 0,
    var errStr: String = "",
    var transaction: String = ""
)
