package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.mail.MailAttachmentParam;

import java.io.Serializable;
import java.util.HashMap;

/** Fragt den Client, welche Anhänge einer Mail Dokumente der Akte sind (Content-ID zu Dokument) */
public class XMailAnhangAnfrageParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_mail_uid;
	private final boolean m_eingangs_mail;
	private final HashMap<String, MailAttachmentParam> m_cid_param_map = new HashMap<>();

	/** eingangs_mail: true für eine empfangene Mail (Reader), false für eine im Entstehen (Editor) */
	public XMailAnhangAnfrageParam(ZenlatroUID mail_uid, boolean eingangs_mail) {
		m_mail_uid = mail_uid;
		m_eingangs_mail = eingangs_mail;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public boolean IsEingangsMail() {
		return m_eingangs_mail;
	}

	public HashMap<String, MailAttachmentParam> GetCIDParamMap() {
		return m_cid_param_map;
	}
}
