/*
 * Checks that PairFactory.of keeps both objects by identity, and that RetryDefaults gives 2
 * retries, an initial delay of 0 and a max delay of 10.
 */
package model.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ModelCoreTest {
	@Test
	public void factoriesFillWhatTheyCreate() {
		Object a = new Object();
		Object b = new Object();
		Pair pair = PairFactory.of(a, b);
		assertSame(a, pair.first);
		assertSame(b, pair.second);

		RetryPolicy policy = RetryDefaults.createDefaultPolicy();
		assertEquals(2, policy.maxRetries);
		assertEquals(0, policy.initialDelay);
		assertEquals(10, policy.maxDelay);
	}
}
