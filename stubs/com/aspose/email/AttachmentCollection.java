package com.aspose.email;

import com.aspose.email.system.collections.generic.IGenericEnumerator;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Aspose.Email's AttachmentCollection (commercial library, not available): the attachments of a MailMessage, changed in place. */
public class AttachmentCollection implements Iterable<Attachment> {
	final List<Attachment> m_list = new ArrayList<>();

	@Override
	public IGenericEnumerator<Attachment> iterator() {
		return IGenericEnumerator.Of(m_list.iterator());
	}

	public void addItem(Attachment attachment) {
		m_list.add(attachment);
	}

	/** Removes that very attachment (identity). */
	public boolean removeItem(Attachment attachment) {
		return m_list.remove(attachment);
	}
}
