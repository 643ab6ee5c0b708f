package de.zenlatro.core.helper;

import java.io.Serializable;

/** Wertepaar (wird in den Einstellungen gespeichert, daher Serializable) */
public class Tuple<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;

	public A m_first;
	public B m_second;

	public Tuple(A first, B second) {
		m_first = first;
		m_second = second;
	}
}
