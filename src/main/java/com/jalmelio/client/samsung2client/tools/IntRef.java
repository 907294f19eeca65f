package com.jalmelio.client.samsung2client.tools;

/**
 * IntRef is a mutable primitive int wrapper that provides a convenient integer
 * reference parameter for method calls.
 * 
 * <P>
 * The IntRef object can also be used anywhere another int array is not suitable,
 * for example in collections. However, clients of this class have to accept the
 * added costs of a new level of indirection and the allocation of a new object
 * instead of using an anonymous int array.
 * 
 */
public class IntRef {
	/**
	 * Holds one int that a callee can overwrite, so a method can return an extra int through its
	 * argument. Starts at 0 by default.
	 */
	private int m_int;

	public IntRef(int i) {
		set(i);
	}

	public IntRef() {
		set(0);
	}

	public int get() {
		return m_int;
	}

	public void set(int i) {
		m_int = i;
	}
}
