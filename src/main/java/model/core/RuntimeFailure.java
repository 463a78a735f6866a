/*
 * Unchecked exception adding no members; only its type distinguishes it.
 */
package model.core;

public class RuntimeFailure extends RuntimeException {

}
