/*
 * Stand-in for the GCM client's upstream send, which no registry here serves.
 * It sends nothing: it keeps and logs each message it is handed.
 */
package com.google.android.gms.gcm;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleCloudMessaging {
    /** What send was handed, in order: "to", "msgId" and the "data" bundle. */
    public final List<Bundle> sent = new ArrayList<>();

    /**
     * Never throws, unlike GCM, whose send declares IOException.
     */
    public void send(String to, String msgId, Bundle data) {
        Bundle message = new Bundle();
        message.putString("to", to);
        message.putString("msgId", msgId);
        message.putBundle("data", data);
        sent.add(message);
        Log.i("GoogleCloudMessaging", "upstream " + message);
    }
}
