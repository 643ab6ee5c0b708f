package de.zenlatro.jpa.mail;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.File;
import java.io.Serializable;

/** Ein Anhang einer Mail zwischen Viewer und Client: Mail, Content-ID, Zenlatro-Dokument, Name und Datei */
public class MailAttachmentParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_mail_uid;
	private final String m_cid;
	/**
	 * Starts as NullID rather than null, so GetDocUID has a value to compare before SetDocUID is
	 * called.
	 */
	private ZenlatroUID m_doc_uid = ZenlatroUID.NullID();
	private String m_name = "";
	/**
	 * Stays null until SetTempFile is called.
	 */
	private File m_temp_file;
	private boolean m_show_in_zenlatro;

	/** content_id "" für ein Dokument der Akte oder die Mail selbst */
	public MailAttachmentParam(ZenlatroUID mail_uid, String content_id) {
		m_mail_uid = mail_uid;
		// A null content id is kept as "", so GetCID never returns null.
		m_cid = content_id == null ? "" : content_id;
	}

	public String GetCID() {
		return m_cid;
	}

	public ZenlatroUID GetDocUID() {
		return m_doc_uid;
	}

	public void SetDocUID(ZenlatroUID doc_uid) {
		m_doc_uid = doc_uid;
	}

	public String GetName() {
		return m_name;
	}

	public void SetName(String name) {
		m_name = name;
	}

	/** Exportierte Datei (Viewer an Client) oder anzuhängende Datei (Client an Viewer) */
	public File GetTempFile() {
		return m_temp_file;
	}

	public void SetTempFile(File temp_file) {
		m_temp_file = temp_file;
	}

	/** Dokument in Zenlatro anzeigen */
	public void SetShowInZenlatro() {
		// There is no way to clear this flag again once it is set.
		m_show_in_zenlatro = true;
	}

	public boolean IsShowInZenlatro() {
		return m_show_in_zenlatro;
	}
}
