// Stand-in for the Flutter engine's Android embedding (the real engine is a host that this machine lacks):
// only the members that the app and its plugin call.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
