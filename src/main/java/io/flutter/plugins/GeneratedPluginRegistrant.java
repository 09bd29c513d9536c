/*
 * Adds the beacon plugin to a Flutter engine's plugins; any exception from building or adding it
 * is logged under TAG and swallowed, so engine setup carries on without the plugin.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the app's plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new com.dralero.BeaconPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin beacon, com.dralero.BeaconPlugin", e);
        }
    }
}
