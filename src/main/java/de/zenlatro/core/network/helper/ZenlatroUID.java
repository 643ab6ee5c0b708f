/*
 * Immutable wrapper around a long identifier with value equality: two instances with the same
 * number are equal and hash alike.
 */
package de.zenlatro.core.network.helper;

import java.io.Serializable;

/** Kennung von Dokumenten, Mails, Benutzern und Adressen. Die ID 0 ist die Null-ID */
public class ZenlatroUID implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ZenlatroUID NULL_ID = new ZenlatroUID(0);

	private final long m_id;

	public ZenlatroUID(long id) {
		m_id = id;
	}

	public static ZenlatroUID NullID() {
		return NULL_ID;
	}

	public boolean IsNull() {
		return m_id == 0;
	}

	public boolean IsValid() {
		// Negative ids are neither null nor valid, because IsNull tests only for 0 and IsValid
		// only for positive values.
		return m_id > 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZenlatroUID && ((ZenlatroUID) o).m_id == m_id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(m_id);
	}

	@Override
	public String toString() {
		return Long.toString(m_id);
	}
}
