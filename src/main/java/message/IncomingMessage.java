/*
 * Base of parsed incoming messages: the sender and the parsed ack flag.
 */
package message;

public class IncomingMessage {
    public String from;
    public boolean ack;
}
