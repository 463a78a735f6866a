/*
 * Builds a fresh RetryPolicy from fixed arguments 2, 0 and 10 per call.
 */
package model.core;

final class RetryDefaults {
	public static final RetryDefaults INSTANCE = new RetryDefaults();
	
	private RetryDefaults(){
	}

	public final static RetryPolicy createDefaultPolicy() {
		return new RetryPolicy(2, 0, 10);
	}
}
