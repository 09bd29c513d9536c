// Stand-in for the Flutter engine's messenger: channels register their call handlers here.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
