package de.zenlatro.core.helper;

/** Veränderbarer Halter, z. B. um ein Ergebnis aus einem Lambda auf einem anderen Thread zu holen */
public class Value<T> {
	private volatile T m_value;

	public T Get() {
		return m_value;
	}

	public void Set(T value) {
		m_value = value;
	}
}
