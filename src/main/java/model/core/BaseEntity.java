/*
 * Abstract base that adds nothing beyond BaseRecord; subclasses supply all fields.
 */
package model.core;

public abstract class BaseEntity extends BaseRecord {
}
