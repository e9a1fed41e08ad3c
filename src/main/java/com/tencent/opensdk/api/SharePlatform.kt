/*
 * Share targets, each carrying the integer that intToSharePlatform maps back.
 */
package com.tencent.opensdk.api

enum class SharePlatform(val value: Int) {
    WECHAT(0),
    MOMENTS(1)
}
