/*
 * Static helper wrapping two objects of any type in a new Pair.
 */
package model.core;

public abstract class PairFactory {

	public final static Pair of(Object first, Object second) {
		return new Pair(first, second);
	}

}
