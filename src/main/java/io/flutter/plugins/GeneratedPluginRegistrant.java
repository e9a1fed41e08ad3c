/*
 * Hands the engine one instance of each plugin class; the tests reach them over the
 * machine_plugin, msa_plugin, talent_plugin, wechat_plugin and talnoro_plugin channels.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine. VelreDexPlugin is attached by MainActivity itself.
 */
@Keep
public final class GeneratedPluginRegistrant {
    /**
     * Must run against each new engine, because each engine has its own plugin registry.
     */
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new app.market.MachinePlugin());
        flutterEngine.getPlugins().add(new com.cynera.api.msa_plugin.MsaPlugin());
        flutterEngine.getPlugins().add(new com.alipay.opensdk.api.TalentPlugin());
        flutterEngine.getPlugins().add(new com.tencent.opensdk.api.WechatPlugin());
        flutterEngine.getPlugins().add(new talnoro.TalnoroPlugin());
    }
}
