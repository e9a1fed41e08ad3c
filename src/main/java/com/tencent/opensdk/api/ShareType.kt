package com.tencent.opensdk.api

/**
 * value matches intToShareType. Only IMAGE is actually sent by WechatApi.share.
 */
enum class ShareType(val value: Int) {
    TEXT(0),            // 文本
    IMAGE(1),           // 图片
    URL(2),             // 网页链接
    WX_MINI_PROGRAM(3); // 小程序
}
