package com.aspose.email;

import com.aspose.email.system.collections.generic.IGenericEnumerator;

import java.util.ArrayList;
import java.util.List;

/** Stand-in für MailAddressCollection aus Aspose.Email (kommerziell, nicht verfügbar): ein Adress-Header einer MailMessage, direkt geändert */
public class MailAddressCollection implements Iterable<MailAddress> {
	final List<MailAddress> m_list = new ArrayList<>();

	@Override
	public IGenericEnumerator<MailAddress> iterator() {
		return IGenericEnumerator.Of(m_list.iterator());
	}

	public void addItem(MailAddress address) {
		m_list.add(address);
	}

	/** Entfernt die Adresse (gleich ohne Groß-/Kleinschreibung); false, wenn sie nicht vorhanden ist */
	public boolean removeItem(MailAddress address) {
		return m_list.remove(address);
	}

	public boolean containsItem(MailAddress address) {
		return m_list.contains(address);
	}

	public void clear() {
		m_list.clear();
	}
}
