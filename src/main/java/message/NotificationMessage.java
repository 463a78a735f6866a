/*
 * Parses a server's notification payload and shows it as an Android notification on one fixed
 * channel.
 */
package message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import util.MessageBundle;

/** A notification that the server sends: a title and a text. */
public final class NotificationMessage extends IncomingMessage {
    public static final String CHANNEL = "messages";
    public String title;
    public String text;

    public static NotificationMessage parse(MessageBundle data) {
        NotificationMessage message = new NotificationMessage();
        // A missing title or text becomes an empty string, not null.
        message.title = data.getString("title", "");
        message.text = data.getString("text", "");
        // getBoolean takes a real boolean or the string "true" or "false"; anything else counts as
        // false.
        message.ack = data.getBoolean("ack", false);
        return message;
    }

    /** Shows the message as an Android notification. */
    public void post(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before a notification is posted to it on that channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        // The id is the hash of the sender, and String.valueOf turns a null sender into "null".
        // Two messages from the same sender therefore share an id, and the newer one replaces the
        // older.
        manager.notify(String.valueOf(from).hashCode(), new Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .build());
    }
}
