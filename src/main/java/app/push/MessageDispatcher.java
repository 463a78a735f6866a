/*
 * Routes push payloads arriving from GCM and the outcomes of upstream sends. onMessageReceived
 * turns the raw map into a MessageBundle and applies any send-schedule command. It then splits out
 * per-type sub-bundles by MESSAGE_KEYS. Server responses go to ResponseDispatchTask. Everything
 * else goes through handleMessage, which parses, acknowledges, updates collection schedules and
 * forwards to app callbacks via ForwardTask. handleSendError and handleUpstreamSent reschedule,
 * split or delete UpstreamDatabase rows. sendUpstream is the shared path that stores a bundle in
 * SharedPrefs and schedules an UpstreamSendTask for it.
 */
package app.push;

import util.IdGenerator;
import util.JsonConverter;
import util.MessageBundle;

import android.content.Context;

import callback.Callback;

import collection.CollectionPeriod;

import logging.LogFields;
import logging.Logger;
import logging.StatsCounter;

import com.pushpole.sdk.Constants;
import com.pushpole.sdk.task.TaskManager;
import com.pushpole.sdk.task.options.TaskOptions;
import com.pushpole.sdk.task.tasks.FlushDBTask;
import com.pushpole.sdk.task.tasks.UpstreamSendTask;
import com.pushpole.sdk.util.InvalidJsonException;

import messaging.ResponseInfo;
import messaging.SettingsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import message.IncomingMessage;
import message.MessageHandler;
import message.MessageType;

import storage.SharedPrefs;
import storage.UpstreamDatabase;

import upstream.ResponseType;
import upstream.UpstreamMessage;

public final class MessageDispatcher {
    /**
     * Whitelist of per-type payload keys, scanned in order by onMessageReceived, which parses the
     * text after each key's first character as a numeric type code; handleSendError only splits
     * bundles on keys found here.
     */
    public static final String[] MESSAGE_KEYS = new String[]{Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), ""};
    /**
     * Application context handed to the SharedPrefs, TaskManager, StatsCounter and database
     * singletons; ResponseDispatchTask also binds response listeners to it.
     */
    public final Context context;


    public MessageDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Gives the bundle a freshly generated id, modifying it in place, and marks it as upstream. It
     * persists the bundle in SharedPrefs under the key derived from that id and schedules an
     * UpstreamSendTask with it. The new id is returned so callers can log the replacement.
     */
    public static String sendUpstream(Context context, MessageBundle bundle) {
        String id = IdGenerator.generate(15);
        bundle.put(Constants.a(""), id);
        if (id == null) {
            Logger.warning("Storing message without id");
        }
        bundle.put(Constants.a(""), "UPSTREAM");
        bundle.put(Constants.a(""), id);

        // The send waits 960000 ms (16 minutes) and may run within a 60000 ms (1 minute) window
        // after that.
        long delay = 960000L;
        long window = 60000L;
        SharedPrefs.getInstance(context).store(bundle, SettingsHelper.keyFor(id));
        TaskManager.getInstance(context).scheduleTask(UpstreamSendTask.class, bundle, new TaskOptions.Builder().setDelay(delay).setWindow(window).build());

        return id;
    }

    /**
     * Returns true when the string equals one of three fixed constants or parses to the
     * NOTIFICATION code; null gives false, and a non-numeric string leaves code at -1, so only the
     * string comparisons can match.
     */
    public static boolean isKnownType(String type) {
        if (type == null) return false;

        boolean val = false;
        int code = -1;
        try {
            code = Integer.parseInt(type.replace("", ""));
        } catch (Exception ex) {
        }
        if (Constants.a("").equals(type) || Constants.a("").equals(type) || Constants.a("").equals(type) || code == MessageType.NOTIFICATION.code) {
            val = true;
        }
        return val;
    }

    /**
     * Processes one type's payload. It resolves the MessageType handler and caches certain
     * known-type payloads in SharedPrefs, then parses the payload and records the acknowledgement
     * flag. It sends an ack when the parsed message asks for one and applies any collection-period
     * command. Finally it forwards the message to the type's callback on a background task.
     */
    public final void handleMessage(String messageId, MessageBundle data, String messageType) {
        boolean isKnownType = MessageDispatcher.isKnownType(messageType);
        MessageHandler handler = null;
        MessageType type = null;
        try {
            // A non-numeric type or an unknown code leaves type null, which is rejected just below
            // and counted as a bad message.
            type = MessageType.fromCode(Integer.parseInt(messageType.replace("", "")));
        } catch (Exception ignored) {
        }
        if (type == null) {
            Logger.error("Unsupported Message Received from GCM.", new LogFields("msg", data.toString(), "Message Type", messageType));
            StatsCounter.increment(context, "$stats_bad_recv_messages");
            return;
        } else {
            handler = type.handler;
        }
        // Whether the message was stored for later delivery
        boolean cached = false;

        // For known types, a payload whose marker field equals a fixed constant is stamped with
        // the receive time and type code, stored, and flagged cached, which makes forwarding at
        // the end depend on the stored timestamp.
        if (isKnownType) {
            String msg = data.getString(Constants.a(""), "");
            if (!msg.isEmpty() && msg.equals(Constants.a(""))) {
                data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
                data.put(Constants.a(""), messageType.replace("", ""));
                SharedPrefs.getInstance(context).store(data, Constants.a(""));
                cached = true;
            }
        }

        // A non-empty value in one field removes a stored preference entry; otherwise a positive
        // number in another field stores the stamped payload without setting cached.
        if (isKnownType) {
            String pids = data.getString(Constants.a(""), "");
            if (!pids.isEmpty()) {
                SharedPrefs.getInstance(context).preferences.edit().remove(Constants.a("")).apply();
            } else if (data.getInt(Constants.a(""), -1) > 0) {
                data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
                data.put(Constants.a(""), messageType.replace("", ""));
                SharedPrefs.getInstance(context).store(data, Constants.a(""));
            }
        }

        IncomingMessage parsedMessage = handler.parse(data);
        // The caller's id (the action string from onMessageReceived) becomes the sender field,
        // which the ack below echoes back as its data.
        parsedMessage.from = messageId;

        // When the payload lacks the flag, known types default it to true and other types to
        // false.
        boolean sendAcknowledgement = isKnownType ? data.getBoolean(Constants.a(""), true) : data.getBoolean(Constants.a(""), false);
        String ackType = data.getString(Constants.a(""), "");

        // All known types share one flag key, while any other type gets its own key suffixed with
        // the raw type string.
        if (isKnownType) {
            SharedPrefs.getInstance(UpstreamSender.of(context).context).putBoolean(String.format("$send_immediate_%s", Constants.a("")), sendAcknowledgement);
        } else {
            SharedPrefs.getInstance(UpstreamSender.of(context).context).putBoolean(String.format("$send_immediate_%s", messageType), sendAcknowledgement);
        }


        // The ack gets a new id and is queued through UpstreamSender rather than sent directly.
        if (parsedMessage.ack) {
            // Send an acknowledgement back to Server
            UpstreamMessage ackMessage = new UpstreamMessage();
            ackMessage.id = IdGenerator.generate(15);
            ackMessage.data = parsedMessage.from;
            UpstreamSender.of(context).enqueue(ackMessage.toBundle(), Constants.a(""));
        }

        CollectionPeriod period = null;


        // Linear scan for the collection period whose key equals the raw type string; no match
        // leaves period null, which skips both the collection handling and the early return below.
        for (CollectionPeriod p : CollectionPeriod.values()) {
            if (p.key.equals(messageType)) {
                period = p;
                break;
            }
        }

        String collectPeriod = Constants.a("");
        long timer = 0;
        // The period value is read and applied only when the payload's ack-type field equals the
        // collection-period key.
        if (period != null && collectPeriod.equals(ackType)) {
            try {
                // A String is parsed as a long. Casting a boxed Integer to long throws
                // ClassCastException, so integer values reach the catch and are read with getInt,
                // defaulting to 0.
                Object number = data.get(collectPeriod);
                if (number == null) {
                    timer = 0;
                } else if (number instanceof String) {
                    timer = Long.parseLong((String) number);
                } else {
                    timer = (long) number;
                }
            } catch (Exception e) {
                timer = data.getInt(collectPeriod, 0);
            }

            SharedPrefs prefs = SharedPrefs.getInstance(context);
            // The key uses the enum constant's string form, so each period keeps its own stored
            // value.
            String periodKey = "collection_period_" + period;
            synchronized (prefs) {
                prefs.preferences.edit().putLong(periodKey, timer).apply();
            }

            // Values of at least 60000 ms start a periodic task, exactly -1 cancels it, and
            // anything else is only stored. Example: 3600000 schedules an hourly run, while 30000
            // is saved but schedules nothing.
            if (timer >= 60000L) {
                TaskOptions options = new TaskOptions.Builder().setPeriod(timer).build();
                TaskManager.getInstance(context).scheduleTask(period.taskClass, options);
            } else if (timer == -1) {
                TaskManager.getInstance(context).cancelTask(period.taskClass);
            }
        }
        // Collection-type messages stop here unless the ack-type equals one specific constant, so
        // they are neither counted nor forwarded.
        if (period != null && !Constants.a("").equals(ackType)) {
            return;
        }
        StatsCounter.increment(context, "$stats_recv_messages");

        long lastPauseTimestamp = SharedPrefs.getInstance(context).getLong(Constants.a(""), -1);
        // Evaluates as (timestamp stored and at most 60000 ms old) or not cached, so uncached
        // messages are always forwarded. Cached ones are forwarded only soon after the stored
        // time. Example: a timestamp 30000 ms old forwards, while one 90000 ms old does not.
        if (lastPauseTimestamp != -1 && (new Date().getTime() - lastPauseTimestamp) <= 60000L || cached == false) {
            Callback callback = type.callbackFactory.create(context);
            TaskManager.getInstance(context).asyncTask(new ForwardTask(callback, parsedMessage));
        }
    }

    /**
     * Reacts to a failed upstream send by id. Service-unavailable and rate-limit errors reschedule
     * the stored message under a new id. MessageTooBig splits it in two by whitelisted keys. Any
     * error without MessageTooBig also runs the final else branch. A missing row ends the method
     * early.
     */
    public final void handleSendError(String id, String error) {
        StatsCounter.increment(context, "$stats_sent_errors");
        if (error.contains("SERVICE_NOT_AVAILABLE") || error.contains("TooManyMessages")) {
            MessageBundle message = UpstreamDatabase.getInstance(context).get(id);
            if (message == null) {
                return;
            }
            // Rescheduling runs before the old row is deleted, so the payload is already persisted
            // under its new id when the old one goes.
            String newMsgId = sendUpstream(context, message);
            UpstreamDatabase.getInstance(context).delete(id);

            Logger.info("Failed upstream message dropped from DB and message rescheduled to be sent in 15 mins",
                    new LogFields(
                            "Failed Message ID= ", id,
                            "New Message ID= ", newMsgId,
                            "Message Data=", message.toJson().toString()
                    ));
        }
        if (error.contains("MessageTooBig")) {
            MessageBundle message = UpstreamDatabase.getInstance(context).get(id);
            if (message == null) {
                return;
            }
            // The oversized row is deleted before splitting; with fewer than two whitelisted keys
            // the message is only logged and not resent.
            UpstreamDatabase.getInstance(context).delete(id);
            // message caused an error, lets do the splitting


            Object[] bundleKeys = message.keySet().toArray();
            String largestKey = "";
            int largestLength = 0;
            ArrayList<String> keys = new ArrayList<>();
            // Only keys from MESSAGE_KEYS are eligible; any other top-level fields are left out of
            // both resent halves.
            ArrayList<String> keyWhiteList = new ArrayList<>(Arrays.asList(MESSAGE_KEYS));
            for (Object key : bundleKeys) {
                if (keyWhiteList.contains(key)) {
                    keys.add((String) key);
                }
            }
            if (keys.size() < 2) {
                Logger.warn("MessageTooBig contains only one key and can not split it.",
                        new LogFields(
                                "type", keys.size() > 0 ? keys.get(0) : "is empty"
                        ));
            } else {
                // find the largest key
                for (String key : keys) {
                    MessageBundle instanceMessage = message.getBundle(key);
                    String jsonString = instanceMessage.toJson().toString();
                    // Size is the JSON text length of each sub-bundle, and the strict comparison
                    // keeps the first key on ties. Example: lengths 120, 80 and 120 pick the first
                    // key.
                    if (jsonString.length() > largestLength) {
                        largestLength = jsonString.length();
                        largestKey = key;
                    }
                }

                // The largest sub-bundle is resent alone and the remaining ones together, each
                // through sendUpstream with its own new id.
                MessageBundle largestMessage = new MessageBundle();
                largestMessage.put(largestKey, message.getBundle(largestKey));
                sendUpstream(context, largestMessage);

                MessageBundle smallerMessage = new MessageBundle();
                for (String key : keys) {
                    if (!key.equals(largestKey) && keyWhiteList.contains(key)) {
                        smallerMessage.put(key, message.getBundle(key));
                    }
                }
                sendUpstream(context, smallerMessage);
            }
        } else {
            MessageBundle message = UpstreamDatabase.getInstance(context).get(id);
            if (message == null) {
                return;
            }
            String newMsgId = sendUpstream(context, message);
            UpstreamDatabase.getInstance(context).delete(id);

            Logger.warn("Failed upstream message dropped from DB and message rescheduled to be sent in 15 mins",
                    new LogFields(
                            "Failed Message ID= ", id,
                            "New Message ID= ", newMsgId,
                            "Message Data=", message.toJson().toString()
                    ));
        }
    }

    /**
     * Entry point for a raw push payload map. Each value is stringified. Text wrapped in braces
     * becomes a nested MessageBundle and text wrapped in brackets a converted JSON array. Anything
     * else, or anything that fails to parse, stays a plain string.
     */
    public final void onMessageReceived(Map data) {
        MessageBundle redirectData = new MessageBundle();

        for (Object k : data.keySet()) {
            String key = (String) k;
            String value = String.valueOf(data.get(key));
            Object realValue = null;
            try {
                if (value.trim().startsWith("{") && value.trim().endsWith("}")) {
                    realValue = MessageBundle.parse(value);
                } else if (value.trim().startsWith("[") && value.trim().endsWith("]")) {
                    try {
                        realValue = JsonConverter.convert(new JSONArray(value));
                    } catch (JSONException | NullPointerException ex) {
                        // Wrapping array failures in InvalidJsonException routes them to the same
                        // plain-string fallback as object failures.
                        throw new InvalidJsonException(ex);
                    }
                } else {
                    redirectData.put(key, value);
                    continue;
                }
            } catch (InvalidJsonException ex) {
                redirectData.put(key, value);
                continue;
            }
            redirectData.put(key, realValue);
        }

        Logger.info("Message Received from GCM.", new LogFields("Message", redirectData.toJson().toString()));
        long timer = 0;

        // Check for send schedule command
        MessageBundle sendSchedule = redirectData.getBundle(null, Constants.a(""));
        // A send-schedule sub-bundle either flushes the database right away or sets the flush
        // period, with the flush flag taking precedence. Periods under 60000 ms are ignored.
        // Example: "120000" schedules FlushDBTask every two minutes.
        if (sendSchedule != null) {
            Logger.debug("Send schedule command received dict:" + sendSchedule);
            boolean clearDB = sendSchedule.getBoolean(Constants.a(""), false);
            if (clearDB) {
                new FlushDBTask().runTask(context, null);
            } else {
                try {
                    // Same String, Long, then getInt fallback as the collection-period read in
                    // handleMessage.
                    Object number = sendSchedule.get(Constants.a(""));
                    if (number == null) {
                        timer = 0;
                    } else if (number instanceof String) {
                        timer = Long.parseLong((String) number);
                    } else {
                        timer = (long) number;
                    }
                } catch (Exception e) {
                    timer = sendSchedule.getInt(Constants.a(""), 0);
                }
                if (timer >= 60000L) {
                    TaskManager.getInstance(context).scheduleTask(FlushDBTask.class, new TaskOptions.Builder().setPeriod(timer).build());
                }
            }
        }

        // Check for message for action
        String action = redirectData.getString(Constants.a(""), null);

        // Stays true unless one specific key holds a non-empty sub-bundle; while true, the
        // leftover top-level fields are also handled afterwards as a message of their own.
        boolean legacyMessage = true;

        MessageBundle bundle;
        // Each whitelisted key found as a sub-bundle is tagged with the action and its numeric
        // code. It is treated as a server response if it carries a response id field, and as a
        // normal message otherwise.
        for (int i = 0; i < MESSAGE_KEYS.length; i++) {
            bundle = redirectData.getBundle(null, MESSAGE_KEYS[i]);
            // The characters after the key's first one must form an integer, which becomes the
            // type code written into the sub-bundle.
            int code = Integer.parseInt(MESSAGE_KEYS[i].substring(1));
            if (bundle != null) {
                if (MESSAGE_KEYS[i].equals(Constants.a("")) && !bundle.isEmpty()) {
                    legacyMessage = false;
                }
                // Removing the key leaves only the remaining top-level fields for the legacy path
                // below.
                redirectData.remove(MESSAGE_KEYS[i]);
                bundle.put(Constants.a(""), action);
                bundle.put(Constants.a(""), String.valueOf(code));
                if (bundle.getString(Constants.a(""), null) != null) {
                    ResponseInfo response = new ResponseInfo();
                    response.messageId = bundle.getString(Constants.a(""), null);
                    String status = bundle.getString(Constants.a(""), null);
                    // A missing status becomes -1 and an unparsable one -2. A missing or
                    // non-numeric type, or a code ResponseType does not know, drops the response,
                    // though it is still counted in the stats.
                    if (status == null) {
                        response.status = -1;
                        Logger.severe(null, "Missing status in response", new LogFields("Message ID", response.messageId));
                        status = String.valueOf(response.status);
                    }
                    try {
                        response.status = Integer.parseInt(status);
                    } catch (NumberFormatException ex) {
                        Logger.severe(null, "Invalid status in response", new LogFields("Status", status, "Message ID", response.messageId));
                        response.status = -2;
                    }
                    ResponseType responseType = null;
                    try {
                        responseType = ResponseType.fromCode(Integer.parseInt(bundle.getString(Constants.a(""), null)));
                    } catch (NumberFormatException ex) {
                        Logger.warning(null, "Invalid Message Type for Response message: %s", bundle.getString(Constants.a(""), null));
                        response = null;
                    }
                    if (response != null) {
                        if (responseType != null) {
                            response.type = responseType;
                        } else {
                            Logger.warning(null, "Response received for invalid message type", new LogFields("Message Type", bundle.getString(Constants.a(""), null)));
                            response = null;
                        }
                    }
                    if (response != null) {
                        // response.type is non-null here because responses with a null type were
                        // dropped above.
                        TaskManager.getInstance(context).asyncTask(new ResponseDispatchTask(this, response));
                        Logger.trace("Message Response Received", new LogFields("Data", bundle.toString(), "Message Type", response.type.toString()));
                    }
                    StatsCounter.increment(context, "$stats_recv_response");
                } else {
                    handleMessage(action, bundle, MESSAGE_KEYS[i]);
                }
            }
        }
        // The legacy path needs a type field at the top level; without it the payload counts as
        // bad and is dropped.
        if (legacyMessage) {
            String type = redirectData.getString(Constants.a(""), null);
            if (type == null) {
                StatsCounter.increment(context, "$stats_bad_recv_messages");
                return;
            }
            handleMessage(action, redirectData, type);
        }

    }

    /**
     * Called once an upstream message is delivered. It deletes the row and warns when the delete
     * touched anything other than exactly one row, but counts the message as acknowledged either
     * way.
     */
    public final void handleUpstreamSent(String messageId) {
        Logger.trace("Upstream Message Sent",
                new LogFields(
                        "Message ID", messageId
                ));
        int count = UpstreamDatabase.getInstance(context).delete(messageId);
        if (count != 1) {
            Logger.warning(String.format("Removing sent upstream message with msgId=%s from DB affected %d row instead of expected 1 row.", messageId, count));
        }
        StatsCounter.increment(context, "$stats_acked_messages");
    }
}
