package de.zenlatro.core.helper;

import java.io.Serializable;

/** A pair of values (stored in the settings, so Serializable). */
public class Tuple<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;

	public A m_first;
	public B m_second;

	public Tuple(A first, B second) {
		m_first = first;
		m_second = second;
	}
}
