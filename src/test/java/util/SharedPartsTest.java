/*
 * Robolectric tests of the shared helpers: JSON round trips through MessageBundle, typed reads
 * with their defaults, UpstreamDatabase lookups and delete counts, and StatsCounter increments.
 * Each test reads its results back through the same public methods that the rest of the code uses.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pushpole.sdk.util.InvalidJsonException;

import java.util.List;

import logging.StatsCounter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.SharedPrefs;
import storage.UpstreamDatabase;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void jsonBecomesNestedBundlesAndListsAndBack() throws Exception {
        // Nested objects become bundles and arrays become lists, so "a" reads as a bundle and "c"
        // as a list.
        MessageBundle bundle = MessageBundle.parse("{\"a\":{\"b\":1},\"c\":[2,{\"d\":true}]}");
        assertEquals(1, bundle.getBundle("a").getInt("b", 0));
        List<?> list = (List<?>) bundle.get("c");
        // JSON integers stay Integer, so the first list entry equals 2.
        assertEquals(2, list.get(0));
        assertTrue(((MessageBundle) list.get(1)).getBoolean("d", false));

        // toJson turns the nested bundle and list back into JSONObject and JSONArray values.
        JSONObject json = bundle.toJson();
        assertEquals(1, json.getJSONObject("a").getInt("b"));
        assertTrue(json.getJSONArray("c").getJSONObject(1).getBoolean("d"));

        // Malformed text surfaces as the unchecked InvalidJsonException, not as JSONException.
        assertThrows(InvalidJsonException.class, () -> MessageBundle.parse("{not json"));
    }

    @Test
    public void typedReadsTakeStringsAndFallBackToTheDefault() {
        MessageBundle bundle = new MessageBundle();
        bundle.put("number", 5);
        bundle.put("numeric", "7");
        bundle.put("word", "seven");
        bundle.put("yes", true);
        bundle.put("no", "false");
        // getInt uses a Number directly, parses "7", and falls back to -1 for "seven" or a missing
        // key because parseInt throws.
        assertEquals(5, bundle.getInt("number", -1));
        assertEquals(7, bundle.getInt("numeric", -1));
        assertEquals(-1, bundle.getInt("word", -1));
        assertEquals(-1, bundle.getInt("missing", -1));
        // getBoolean takes a real boolean or the string "false". "seven" is neither "true" nor
        // "false", so the default true is returned.
        assertTrue(bundle.getBoolean("yes", false));
        assertFalse(bundle.getBoolean("no", true));
        assertTrue(bundle.getBoolean("word", true));
    }

    @Test
    public void upstreamDatabaseGivesNullForUnknownIdsAndCountsDeletes() {
        UpstreamDatabase db = UpstreamDatabase.getInstance(app);
        // An unknown id reads as null rather than throwing.
        assertNull(db.get("unknown"));
        MessageBundle message = new MessageBundle();
        message.put("data", "hello");
        db.insert("m1", message);
        // The read-back bundle equals the inserted one because it round-trips through JSON and
        // HashMap equality compares entries.
        assertEquals(message, db.get("m1"));
        // The first delete removes one row and the second finds none, giving 1 and then 0.
        assertEquals(1, db.delete("m1"));
        assertEquals(0, db.delete("m1"));
    }

    @Test
    public void statsCounterAddsOneEachTime() {
        StatsCounter.increment(app, "$stats_test");
        StatsCounter.increment(app, "$stats_test");
        // Two increments from an absent counter, which reads as 0, leave 2.
        assertEquals(2, SharedPrefs.getInstance(app).preferences.getInt("$stats_test", 0));
    }
}
