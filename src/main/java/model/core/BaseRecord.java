/*
 * Abstract root type with no fields or methods of its own.
 */
package model.core;

public abstract class BaseRecord {
}
