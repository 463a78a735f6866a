package model.core;

public abstract class PairFactory {

	public final static Pair of(Object o0, Object o1) {
		return new Pair(o0, o1);
	}

}
