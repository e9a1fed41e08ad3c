/*
 * Answers the single "getOaid" call on the "msa_plugin" Flutter channel with whatever
 * OaidHelper.getOaid returns for the application context. That context is saved in
 * onAttachedToEngine, which must run first. Every other method name is reported as not
 * implemented.
 */
package com.cynera.api.msa_plugin

import android.content.Context
import android.util.Log
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import oaid.OaidHelper

class MsaPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  private lateinit var channel: MethodChannel
  private lateinit var context: Context

  private fun getOaid(result: MethodChannel.Result) {
    Log.d(TAG, "Action - getOaid")
    // Launched on Main, so onMethodCall returns at once and the reply is sent later from the UI
    // thread.
    CoroutineScope(Dispatchers.Main).launch {
      // The helper's return value goes to Flutter unchanged.
      val oaid = OaidHelper.getOaid(context)
      result.success(oaid)
    }
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "msa_plugin")
    channel.setMethodCallHandler(this)
    // The application context outlives any Activity, so getOaid can use it whenever the channel is
    // attached.
    context = flutterPluginBinding.applicationContext
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
    Log.d(TAG, "onMethodCall()--${call.method}--${call.arguments}--Thread:${Thread.currentThread().name}")
    if (call.method == "getOaid") {
      getOaid(result)
    } else {
      result.notImplemented()
    }
  }

  companion object {
    private const val TAG = "MsaPlugin"
  }
}
