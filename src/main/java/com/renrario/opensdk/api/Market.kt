package com.renrario.opensdk.api

/**
 * Enumerates app stores, each constant paired with the Android package name of its store app,
 * which getPackageName returns so callers can address a particular store by package.
 */
enum class Market {
  HUAWEI("com.huawei.appmarket"),
  HONOR("com.hihonor.appmarket"),
  XIAOMI("com.xiaomi.market"),
  OPPO("com.oppo.market"),
  ONEPLUS("com.heytap.market"),
  VIVO("com.bbk.appstore"),
  TENCENT("com.tencent.android.qqdownloader"),
  BAIDU("com.baidu.appsearch"),
  QIHOO("com.qihoo.appstore"),
  MEIZU("com.meizu.mstore"),
  LENOVO("com.lenovo.leos.appstore"),
  PP("com.pp.assistant"),
  SAMSUNG("com.sec.android.app.samsungapps");

  private val packageName: String

  constructor(packageName: String) {
    this.packageName = packageName
  }

  fun getPackageName(): String {
    return packageName
  }
}
