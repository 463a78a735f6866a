package messaging;

import upstream.ResponseType;

/** A server's response to a message that this client sent. */
public final class ResponseInfo {
    public String messageId;
    public int status;
    /**
     * Picks the listener that the response goes to; see ResponseType.listener.
     */
    public ResponseType type;
}
