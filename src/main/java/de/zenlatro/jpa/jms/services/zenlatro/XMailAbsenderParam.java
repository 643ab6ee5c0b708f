package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;

/** Fragt den Client nach der Absenderadresse für eine neue Mail aus einer gegebenen (Antwort, Weiterleitung) */
public class XMailAbsenderParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private String m_absender = "";
	private ZenlatroUID m_mail_uid = ZenlatroUID.NullID();

	public XMailAbsenderParam() {
	}

	public void SetAbsender(String address) {
		m_absender = address;
	}

	public String GetAbsender() {
		return m_absender;
	}

	public void SetMailUid(ZenlatroUID mail_uid) {
		m_mail_uid = mail_uid;
	}
}
