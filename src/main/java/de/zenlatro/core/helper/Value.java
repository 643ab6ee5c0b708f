package de.zenlatro.core.helper;

/** A mutable holder, e.g. to pass a result out of a lambda running on another thread. */
public class Value<T> {
	private volatile T m_value;

	public T Get() {
		return m_value;
	}

	public void Set(T value) {
		m_value = value;
	}
}
