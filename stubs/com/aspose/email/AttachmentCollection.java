package com.aspose.email;

import com.aspose.email.system.collections.generic.IGenericEnumerator;

import java.util.ArrayList;
import java.util.List;

/** Stand-in für AttachmentCollection aus Aspose.Email (kommerziell, nicht verfügbar): die Anhänge einer MailMessage, direkt geändert */
public class AttachmentCollection implements Iterable<Attachment> {
	final List<Attachment> m_list = new ArrayList<>();

	@Override
	public IGenericEnumerator<Attachment> iterator() {
		return IGenericEnumerator.Of(m_list.iterator());
	}

	public void addItem(Attachment attachment) {
		m_list.add(attachment);
	}

	/** Entfernt genau diesen Anhang (Identität) */
	public boolean removeItem(Attachment attachment) {
		return m_list.remove(attachment);
	}
}
