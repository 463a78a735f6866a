package model.core;

final class RetryDefaults {
	public static final RetryDefaults INSTANCE = new RetryDefaults();
	
	private RetryDefaults(){
	}

	public final static RetryPolicy createDefaultPolicy() {
		RetryPolicy policy = new RetryPolicy(2, 0, 10);
		return policy;
	}
}
