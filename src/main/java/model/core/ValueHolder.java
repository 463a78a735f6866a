/*
 * Contract for objects exposing a value and whether it is initialized.
 */
package model.core;

public interface ValueHolder {

	public Object getValue();

	public boolean isInitialized();

}
