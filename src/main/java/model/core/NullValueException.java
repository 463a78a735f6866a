/*
 * NullPointerException subtype, so existing NPE handlers also catch it.
 */
package model.core;

public class NullValueException extends NullPointerException {

	public NullValueException() {
		super();
	}

	public NullValueException(String s) {
		super(s);
	}
}
