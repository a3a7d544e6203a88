/*
 * Stand-in for Firebase Remote Config, which is not served here. Its server side is the
 * properties file that the system property firebase.remoteconfig.file names.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
    private Properties fetched;
    private Properties active = new Properties();
    private long fetchedMillis;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        info.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    /**
     * Reads the properties file, or reuses the last good fetch while it is younger than the cache
     * expiration. The task fails when the file cannot be read.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchedMillis < cacheExpirationSeconds * 1000)
            return Tasks.forResult(null);
        Properties properties = new Properties();
        try (Reader in = new FileReader(System.getProperty("firebase.remoteconfig.file", ""))) {
            properties.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        fetched = properties;
        fetchedMillis = now;
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values the ones that getString reads.
     */
    public boolean activateFetched() {
        if (fetched == null)
            return false;
        // Gives true again on repeat; Firebase gives false once the fetched values are already
        // active.
        active = fetched;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
