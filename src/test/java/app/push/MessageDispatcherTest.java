/*
 * Robolectric tests of upstream sending, send-error handling, periodic flushing, message-type
 * lookup, incoming notifications and response listeners. The main looper is paused, so scheduled
 * work runs only when idleFor moves its clock forward. Each test checks the database rows, the
 * preferences and the bundles the GCM object recorded.
 */
package app.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import callback.Listener;

import com.pushpole.sdk.Constants;
import com.pushpole.sdk.task.TaskManager;
import com.pushpole.sdk.task.options.TaskOptions;
import com.pushpole.sdk.task.tasks.FlushDBTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;
import message.MessageType;
import messaging.ResponseInfo;
import messaging.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import storage.SharedPrefs;
import storage.UpstreamDatabase;
import upstream.ResponseType;
import util.MessageBundle;

@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built straight on the application context, which the other singletons below also use.
     */
    private final MessageDispatcher dispatcher = new MessageDispatcher(app);
    private final UpstreamDatabase db = UpstreamDatabase.getInstance(app);
    private final SharedPreferences prefs = SharedPrefs.getInstance(app).preferences;
    /**
     * The sender singleton is rebuilt when the application context changes, so each test's new
     * application starts with an empty list.
     */
    private final List<Bundle> sent = UpstreamSender.of(app).gcm.sent;

    /**
     * Moves the paused main looper's clock forward and runs every post that falls due, including
     * reposts made inside that span.
     */
    private static void idleFor(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    private static MessageBundle message(String key, Object value) {
        MessageBundle bundle = new MessageBundle();
        bundle.put(key, value);
        return bundle;
    }

    /**
     * Matches a warn-level log under the shared tag whose text contains the given piece, for
     * example the LogFields text "msgId=unknown".
     */
    private static boolean warned(String text) {
        return ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(log -> log.type == Log.WARN && log.msg.contains(text));
    }

    @Test
    public void sendUpstreamSendsTheMessageSixteenMinutesLater() {
        // The returned id has 15 characters, and a pending key is stored under it until the send.
        String id = MessageDispatcher.sendUpstream(app, message("data", "hello"));
        assertEquals(15, id.length());
        assertTrue(prefs.contains(SettingsHelper.keyFor(id)));

        // One millisecond before 16 minutes the row is not yet stored and nothing has gone out.
        idleFor(Duration.ofMinutes(16).minusMillis(1));
        assertNull(db.get(id));
        assertTrue(sent.isEmpty());

        // At exactly 16 minutes the scheduled send has stored the row, sent it under the same
        // msgId and cleared the pending key, matching UpstreamSendTask's steps.
        idleFor(Duration.ofMillis(1));
        assertEquals("hello", db.get(id).getString("data", null));
        assertEquals(id, sent.get(0).getString("msgId"));
        assertFalse(prefs.contains(SettingsHelper.keyFor(id)));
    }

    @Test
    public void sentConfirmationRemovesTheMessage() {
        // A sent confirmation deletes the row and adds 1 to the acked counter.
        db.insert("m1", message("data", "hello"));
        dispatcher.handleUpstreamSent("m1");
        assertNull(db.get("m1"));
        assertEquals(1, prefs.getInt("$stats_acked_messages", 0));

        // Confirming an id with no row only logs a warning that names it.
        dispatcher.handleUpstreamSent("unknown");
        assertTrue(warned("msgId=unknown"));
    }

    @Test
    public void sendErrorsResendTheMessageUnderANewIdOrDropIt() {
        // For each of these errors the message must end up resent under a fresh id within 16
        // minutes.
        for (String error : new String[]{"SERVICE_NOT_AVAILABLE", "TooManyMessages", "InvalidParameters"}) {
            db.insert("old", message("data", error));
            dispatcher.handleSendError("old", error);
            idleFor(Duration.ofMinutes(16));
            Map<String, MessageBundle> waiting = db.getAll();
            // The only waiting row is the id of the last bundle sent, so "old" was replaced and
            // not kept beside the new one.
            assertEquals(error, Set.of(sent.get(sent.size() - 1).getString("msgId")), waiting.keySet());
            assertFalse(waiting.containsKey("old"));
            // Deleting the new row leaves the table empty for the next error's round.
            db.delete(waiting.keySet().iterator().next());
        }

        // A too-big message is dropped with a "can not split" warning and is not resent.
        db.insert("big", message("data", "big"));
        dispatcher.handleSendError("big", "MessageTooBig");
        assertNull(db.get("big"));
        assertTrue(warned("can not split"));

        // An error for an id with no row sends nothing and stores nothing, even after 16 minutes.
        int sends = sent.size();
        dispatcher.handleSendError("unknown", "SERVICE_NOT_AVAILABLE");
        idleFor(Duration.ofMinutes(16));
        assertTrue(db.getAll().isEmpty());
        assertEquals(sends, sent.size());
    }

    @Test
    public void flushTaskSendsWaitingMessagesEachPeriodUntilCancelled() {
        // Two rows are waiting before the repeating flush is scheduled.
        db.insert("a", message("data", "a"));
        db.insert("b", message("data", "b"));
        TaskManager tasks = TaskManager.getInstance(app);
        tasks.scheduleTask(FlushDBTask.class, new TaskOptions.Builder().setPeriod(60000L).build());

        // With a 60 s period nothing goes out at 59 s, and at 60 s both rows are sent in insert
        // order.
        idleFor(Duration.ofSeconds(59));
        assertTrue(sent.isEmpty());
        idleFor(Duration.ofSeconds(1));
        assertEquals("a", sent.get(0).getString("msgId"));
        assertEquals("b", sent.get(1).getString("msgId"));
        // A second period sends both rows again, 2 rows × 2 runs = 4 sends, because flushing
        // deletes nothing.
        idleFor(Duration.ofSeconds(60));
        assertEquals(4, sent.size());

        // Cancelling by class stops the chain, so five more minutes add no sends.
        tasks.cancelTask(FlushDBTask.class);
        idleFor(Duration.ofMinutes(5));
        assertEquals(4, sent.size());
    }

    @Test
    public void onlyCodesOfMessageTypesAreKnown() {
        // Only the string form of a MessageType code is known; null and "999" are not.
        assertTrue(MessageDispatcher.isKnownType(String.valueOf(MessageType.NOTIFICATION.code)));
        assertFalse(MessageDispatcher.isKnownType(null));
        assertFalse(MessageDispatcher.isKnownType("999"));
    }

    @Test
    public void notificationMessageIsAcknowledgedAndShown() {
        // ack is given as the string "true", so this also checks the string form of getBoolean.
        MessageBundle data = message("title", "Hello");
        data.put("text", "World");
        data.put("ack", "true");
        dispatcher.handleMessage("msg-1", data, String.valueOf(MessageType.NOTIFICATION.code));

        // The ack sets the send-immediately flag for the ack type, sends an ack bundle whose
        // "data" holds the message id, and counts one received message.
        assertTrue(prefs.getBoolean("$send_immediate_" + Constants.a(""), false));
        assertEquals("msg-1", sent.get(0).getBundle("data").getString("data"));
        assertEquals(1, prefs.getInt("$stats_recv_messages", 0));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The notification is posted through the main looper, so none is shown until it idles.
        assertEquals(0, notifications.size());

        // After idling, the title and text reach the shown notification.
        idleFor(Duration.ZERO);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // An unknown type code shows nothing new and adds 1 to the bad-message counter.
        dispatcher.handleMessage("msg-2", data, "999");
        idleFor(Duration.ZERO);
        assertEquals(1, notifications.size());
        assertEquals(1, prefs.getInt("$stats_bad_recv_messages", 0));
    }

    @Test
    public void responsesReachTheListenerSetOnTheirType() {
        ResponseInfo response = new ResponseInfo();
        response.type = ResponseType.NOTIFICATION;
        // With no listener set, running the dispatch task must simply return.
        new ResponseDispatchTask(dispatcher, response).run(app);

        List<ResponseInfo> received = new ArrayList<>();
        Listener listener = new Listener() {
            @Override
            public void dispatch(ResponseInfo response) {
                received.add(response);
            }
        };
        // The enum's listener is static state that lasts across tests, so the finally block clears
        // it.
        ResponseType.NOTIFICATION.listener = listener;
        try {
            // asyncTask posts to the main looper, so the listener sees nothing until it idles; it
            // then gets the same response and is bound to the application context.
            TaskManager.getInstance(app).asyncTask(new ResponseDispatchTask(dispatcher, response));
            assertTrue(received.isEmpty());
            idleFor(Duration.ZERO);
            assertEquals(List.of(response), received);
            assertSame(app, listener.context);
        } finally {
            ResponseType.NOTIFICATION.listener = null;
        }
    }
}
