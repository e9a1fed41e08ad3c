/*
 * Holds the result-type constants, the JPEG compression used for image sharing, and
 * integer-to-enum mappings with fallbacks.
 */
@file:JvmName("WechatDataKt")

package com.tencent.opensdk.api

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream

const val TYPE_CANCEL: Int = 1
const val TYPE_COMPLETE: Int = 2
const val TYPE_ERROR: Int = 3

/**
 * Compresses the bitmap as JPEG, lowering the quality until the result fits in maxSize bytes
 * or the quality reaches 1.
 */
fun bitmapToByteArray(bitmap: Bitmap, maxSize: Int): ByteArray {
    val baos = ByteArrayOutputStream()
    var quality = 100
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
    while (baos.toByteArray().size > maxSize) {
        baos.reset()
        // Quality drops by one per pass, so at most 100 compressions run before the loop ends
        // under maxSize or at quality 1.
        quality--
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
        if (quality == 1) {
            break
        }
    }
    return baos.toByteArray()
}

fun fileToByteArray(path: String, maxSize: Int): ByteArray {
    // decodeFile returns null for an undecodable path, and passing that null to bitmapToByteArray
    // throws NullPointerException.
    val bitmap = BitmapFactory.decodeFile(path)
    return bitmapToByteArray(bitmap, maxSize)
}

/**
 * Any value other than 0 or 1 falls back to WECHAT, e.g. 7 gives WECHAT.
 */
fun intToSharePlatform(value: Int) = when (value) {
    0 -> SharePlatform.WECHAT
    1 -> SharePlatform.MOMENTS
    else -> SharePlatform.WECHAT
}

fun intToShareType(value: Int) = when (value) {
    0 -> ShareType.TEXT
    1 -> ShareType.IMAGE
    2 -> ShareType.URL
    3 -> ShareType.WX_MINI_PROGRAM
    else -> ShareType.TEXT
}
