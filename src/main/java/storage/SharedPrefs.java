/*
 * Gives one holder per application context of a private SharedPreferences file. Counters, flags
 * and pending-message keys all share that file. getInstance rebuilds the holder whenever the
 * application context differs from the cached one.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import util.MessageBundle;

public final class SharedPrefs {
    private static SharedPrefs instance;
    public final Context context;
    public final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        this.preferences = context.getSharedPreferences("push_messaging", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity, so any other application context object replaces the cached
        // holder.
        if (instance == null || instance.context != app) {
            instance = new SharedPrefs(app);
        }
        return instance;
    }

    /** Keeps the bundle as JSON under key. */
    public void store(MessageBundle bundle, String key) {
        // apply writes to disk in the background but updates memory at once, so a read straight
        // after sees the value.
        preferences.edit().putString(key, bundle.toJson().toString()).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }
}
