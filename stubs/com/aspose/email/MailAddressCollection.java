package com.aspose.email;

import com.aspose.email.system.collections.generic.IGenericEnumerator;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Aspose.Email's MailAddressCollection (commercial library, not available): one address header of a MailMessage, changed in place. */
public class MailAddressCollection implements Iterable<MailAddress> {
	final List<MailAddress> m_list = new ArrayList<>();

	@Override
	public IGenericEnumerator<MailAddress> iterator() {
		return IGenericEnumerator.Of(m_list.iterator());
	}

	public void addItem(MailAddress address) {
		m_list.add(address);
	}

	/** Removes the address (equal ignoring case); false if it isn't there. */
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
