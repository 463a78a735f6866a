/*
 * Immutable retry settings: a retry count and the bounds of the delay between tries.
 */
package model.core;

public final class RetryPolicy {
	public final int maxRetries;
	public final int initialDelay;
	public final int maxDelay;

	public RetryPolicy(int maxRetries, int initialDelay, int maxDelay) {
		this.maxRetries = maxRetries;
		this.initialDelay = initialDelay;
		this.maxDelay = maxDelay;
	}
}
