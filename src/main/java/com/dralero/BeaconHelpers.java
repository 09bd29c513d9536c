/*
 * Wraps Beacon's static calls as instance methods: build a Beacon from an id, open its screen, log
 * out, and identify a user.
 */
package com.dralero;

import android.content.Context;

import com.melvinia.beacon.Beacon;
import com.melvinia.beacon.ui.BeaconActivity;

class BeaconHelpers {

    public void initialize(String id) {
        new Beacon.Builder().withBeaconId(id).build();
    }

    public void openBeacon(Context context) {
        BeaconActivity.open(context);
    }

    public void logout() {
        Beacon.logout();
    }

    public void clear() {
        Beacon.logout();
    }

    /**
     * Beacon.identify receives these arguments reordered, with jobTitle and avatarUrl ahead of
     * signature.
     */
    public void identify(String email, String name, String signature, String jobTitle, String avatarUrl) {
        Beacon.identify(email, name, jobTitle, avatarUrl, signature);
    }
}
