/*
 * Unchecked exception whose only member passes a detail message upward.
 */
package model.core;

public final class InvalidStateException extends RuntimeException {
	public InvalidStateException(String detailMessage) {
		super(detailMessage);
	}
}
