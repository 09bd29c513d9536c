/*
 * Bridges the Flutter "beacon" method channel to BeaconHelpers. Attaching to the engine keeps the
 * application context and registers this object as the channel's handler. Each incoming call is
 * matched by its name, and its arguments are read from the call and passed on. A recognized call
 * answers success with null once the helper returns, and an unknown name answers notImplemented.
 * Detaching only removes the handler, so later calls on the channel reach nothing here.
 */
package com.dralero;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Takes the calls that the app's Dart side makes on the "beacon" channel and hands them to BeaconHelpers.
 */
public class BeaconPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "beacon";

    private final BeaconHelpers helpers = new BeaconHelpers();
    private MethodChannel channel;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context outlives any single activity, and the "open" call is the only
        // one that uses it.
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "initialize":
                helpers.initialize(call.argument("beaconId"));
                break;
            case "identify":
                helpers.identify(call.argument("email"), call.argument("name"), call.argument("signature"),
                        call.argument("jobTitle"), call.argument("avatarUrl"));
                break;
            case "logout":
                helpers.logout();
                break;
            case "clear":
                helpers.clear();
                break;
            case "open":
                helpers.openBeacon(context);
                break;
            default:
                // Returns at once so the call is never answered twice, since notImplemented and
                // the success below are both replies.
                result.notImplemented();
                return;
        }
        result.success(null);
    }
}
