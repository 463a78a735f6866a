package app.push;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pushpole.sdk.Constants;

import org.json.JSONObject;

import storage.SharedPrefs;
import storage.UpstreamDatabase;
import util.MessageBundle;

/** Sends upstream messages; each stays in UpstreamDatabase until it is confirmed sent or fails. */
public final class UpstreamSender {
    /** Where upstream messages go: the app's sender id at the GCM upstream host. */
    public static final String SENDER = "SENDER_ID@gcm.googleapis.com";
    private static UpstreamSender instance;
    public final Context context;
    public final GoogleCloudMessaging gcm = new GoogleCloudMessaging();

    private UpstreamSender(Context context) {
        this.context = context;
    }

    /**
     * One sender per application context; a call with a different application context replaces the
     * shared instance.
     */
    public static synchronized UpstreamSender of(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UpstreamSender(app);
        }
        return instance;
    }

    /** Keeps the message, and sends it at once where the last message of this type asked for that. */
    public void enqueue(MessageBundle message, String type) {
        String id = message.getString(Constants.a(""), null);
        // Stored before any send, so FlushDBTask can send it again from the database if this send
        // never completes.
        UpstreamDatabase.getInstance(context).insert(id, message);
        // The flag defaults to false, so a type that was never flagged only waits in the database.
        if (SharedPrefs.getInstance(context).preferences.getBoolean("$send_immediate_" + type, false)) {
            send(id, message);
        }
    }

    public void send(String id, MessageBundle message) {
        Bundle data = new Bundle();
        JSONObject json = message.toJson();
        // Every value is put as a string, so the receiver must parse numbers and booleans back.
        for (String key : message.keySet()) {
            data.putString(key, String.valueOf(json.opt(key)));
        }
        // The id goes as the message id, which later sent or error reports carry back to find the
        // row.
        gcm.send(SENDER, id, data);
    }
}
