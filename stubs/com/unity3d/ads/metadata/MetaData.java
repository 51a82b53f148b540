/*
 * Stand-in for the Unity Ads SDK 3.x, an ad service that is not served. Only the members the
 * adapters call; placement states stand for the ad server's answer and are set by tests and
 * the example.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Values for the SDK: set, then committed for it to read. */
public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> entries = new HashMap<>();

    /**
     * The context is ignored here, whereas the Unity Ads MetaData keeps it for commit.
     */
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }

    /** The committed value of the key. */
    public Object get(String key) {
        synchronized (committed) {
            return committed.get(key);
        }
    }
}
