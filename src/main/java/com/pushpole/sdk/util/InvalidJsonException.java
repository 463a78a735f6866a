/*
 * Unchecked wrapper that MessageBundle.parse throws when its JSON text cannot be parsed.
 */
package com.pushpole.sdk.util;

public final class InvalidJsonException extends RuntimeException {
    public InvalidJsonException(Throwable cause) {
        super(cause);
    }
}
