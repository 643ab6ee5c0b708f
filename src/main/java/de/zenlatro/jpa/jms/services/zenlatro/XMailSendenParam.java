/*
 * Carries a mail UID and its checksum, and also serves as the reply: the error text starts null,
 * so a fresh object counts as successful until SetError is called.
 */
package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;

/** Lässt den Client die gespeicherte Mail senden; die Prüfsumme (FileHelper.GetCheckSum) nennt den Dateistand */
public class XMailSendenParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_mail_uid;
	private final String m_checksum;
	private String m_error = null;

	public XMailSendenParam(ZenlatroUID mail_uid, String checksum) {
		m_mail_uid = mail_uid;
		m_checksum = checksum;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public String GetCheckSum() {
		return m_checksum;
	}

	/**
	 * SetError(null) still marks failure by storing an empty text, so IsSuccess turns false and
	 * GetErrorText returns "".
	 */
	public void SetError(String error) {
		m_error = error == null ? "" : error;
	}

	public String GetErrorText() {
		return m_error == null ? "" : m_error;
	}

	public boolean IsSuccess() {
		return m_error == null;
	}
}
