package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.mail.MailAttachmentParam;

import java.io.Serializable;

/** Lässt den Client das Dokument eines Anhangs (oder die Mail selbst) in Zenlatro anzeigen */
public class XMailAnhangShowParam implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields travel serialized, so their types must stay Serializable and within the broker's
	 * trusted packages.
	 */
	private final ZenlatroUID m_mail_uid;
	private final MailAttachmentParam m_anhang;

	public XMailAnhangShowParam(ZenlatroUID mail_uid, MailAttachmentParam anhang) {
		m_mail_uid = mail_uid;
		m_anhang = anhang;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public MailAttachmentParam GetAnhang() {
		return m_anhang;
	}
}
