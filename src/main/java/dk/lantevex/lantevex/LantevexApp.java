/*
 * Flutter application class that turns on MultiDex support at startup.
 */
package dk.lantevex.lantevex;

import android.content.Context;

import androidx.multidex.MultiDex;

import io.flutter.app.FlutterApplication;

public class LantevexApp extends FlutterApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, which attaches the base context that MultiDex reads.
        MultiDex.install(this);
    }
}
