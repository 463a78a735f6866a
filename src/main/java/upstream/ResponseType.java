package upstream;

import callback.Listener;

import message.MessageType;

/** The message type that a response answers. */
public enum ResponseType {
    /**
     * Takes the code of the NOTIFICATION message type, so one code maps to a member of both enums.
     */
    NOTIFICATION(MessageType.NOTIFICATION.code);

    public final int code;
    /** Set by the library's caller to receive responses of this type. */
    public Listener listener;

    ResponseType(int code) {
        this.code = code;
    }

    /**
     * Gives null for an unknown code.
     */
    public static ResponseType fromCode(int code) {
        for (ResponseType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
