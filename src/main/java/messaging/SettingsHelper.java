package messaging;

public final class SettingsHelper {
    /** The SharedPrefs key of an upstream message waiting to be sent. */
    public static String keyFor(String id) {
        // For example, id "ab" gives "upstream_pending_ab", stored in the same preferences file as
        // the stats.
        return "upstream_pending_" + id;
    }
}
