/*
 * SQLite table of upstream messages keyed by id, with each message stored as JSON text. insert
 * replaces any row that has the same id. get, getAll and delete let senders and tasks look up,
 * resend or drop the waiting rows. One helper is kept per application context.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import util.MessageBundle;

/** Upstream messages waiting for their sent confirmation. */
public final class UpstreamDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "upstream_messages";
    private static UpstreamDatabase instance;
    public final Context context;

    private UpstreamDatabase(Context context) {
        // Version 1 of the "upstream.db" file.
        super(context, "upstream.db", null, 1);
        this.context = context;
    }

    public static synchronized UpstreamDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UpstreamDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the primary key, so a table holds at most one row per id.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String id, MessageBundle message) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("data", message.toJson().toString());
        // CONFLICT_REPLACE lets inserting "old" twice leave one row holding the latest data,
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public MessageBundle get(String id) {
        Map<String, MessageBundle> found = read("id = ?", new String[]{id});
        // Gives null for an unknown id, because the map found is then empty.
        return found.get(id);
    }

    public Map<String, MessageBundle> getAll() {
        // Null selection and arguments read every row.
        return read(null, null);
    }

    /** Removes the message and gives the number of rows removed. */
    public int delete(String id) {
        // Gives 1 when the row existed and 0 on a repeat, so callers can tell whether anything was
        // removed.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    private Map<String, MessageBundle> read(String selection, String[] args) {
        Map<String, MessageBundle> messages = new LinkedHashMap<>();
        // try-with-resources closes the cursor even if parsing throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"}, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                // Rows are written by insert through toJson, so they parse back. LinkedHashMap
                // keeps the query's row order.
                messages.put(cursor.getString(0), MessageBundle.parse(cursor.getString(1)));
            }
        }
        return messages;
    }
}
