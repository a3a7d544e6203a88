/*
 * Stand-in for Firebase Remote Config, which is not served here. Its server side is the
 * properties file that the system property firebase.remoteconfig.file names.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public FirebaseRemoteConfigSettings getConfigSettings() {
        // Always the builder's defaults, unlike Firebase, where this reflects settings the app
        // applied.
        return settings;
    }
}
