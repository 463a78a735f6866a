/*
 * Counters kept as ints in the shared preferences file, under their own names.
 */
package logging;

import android.content.Context;
import android.content.SharedPreferences;

import storage.SharedPrefs;

/** Counters kept in SharedPrefs under their names. */
public final class StatsCounter {
    public static synchronized void increment(Context context, String name) {
        SharedPreferences preferences = SharedPrefs.getInstance(context).preferences;
        // The class lock keeps each read, add and write from interleaving between threads, so two
        // calls give 2.
        preferences.edit().putInt(name, preferences.getInt(name, 0) + 1).apply();
    }
}
