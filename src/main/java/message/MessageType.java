/*
 * Maps a numeric type code to its parser and to the callback that acts on the parsed message.
 */
package message;

import callback.CallbackFactory;

public enum MessageType {
    /**
     * The callback casts to NotificationMessage, so this handler must produce that subtype.
     */
    NOTIFICATION(1, NotificationMessage::parse, context -> message -> ((NotificationMessage) message).post(context));

    public final int code;
    public final MessageHandler handler;
    public final CallbackFactory callbackFactory;

    MessageType(int code, MessageHandler handler, CallbackFactory callbackFactory) {
        this.code = code;
        this.handler = handler;
        this.callbackFactory = callbackFactory;
    }

    public static MessageType fromCode(int code) {
        for (MessageType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Unknown codes give null, so callers must check before using the type.
        return null;
    }
}
