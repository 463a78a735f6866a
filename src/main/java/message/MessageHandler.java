/*
 * Parses a received bundle into one MessageType's IncomingMessage subtype.
 */
package message;

import util.MessageBundle;

public interface MessageHandler {
    IncomingMessage parse(MessageBundle data);
}
