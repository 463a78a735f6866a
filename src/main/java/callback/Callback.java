/*
 * Handles one parsed incoming message; MessageType gets one per context from its CallbackFactory.
 */
package callback;

import message.IncomingMessage;

public interface Callback {
    void handle(IncomingMessage message);
}
