package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.mail.MailAttachmentParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Anhänge zwischen Mail und Akte. Standardrichtung: die Dateien der Anhänge kommen in die Akte, der Client
 * antwortet mit GetCIDParamMap (Content-ID zu Dokument). SetDocFromAkteToMail: der Client exportiert die genannten
 * Dokumente und antwortet mit ihren Dateien. SetAttachmentInfoFromMailToAkte: nur die Zuordnung wird gemeldet.
 */
public class XMailAnhangAddParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Richtung {
		AnhangInAkte, DocFromAkteToMail, AttachmentInfoFromMailToAkte
	}

	private final ZenlatroUID m_mail_uid;
	private Richtung m_richtung = Richtung.AnhangInAkte;
	private final ArrayList<MailAttachmentParam> m_attachment_list = new ArrayList<>();
	private final HashMap<String, MailAttachmentParam> m_cid_param_map = new HashMap<>();

	public XMailAnhangAddParam(ZenlatroUID mail_uid) {
		m_mail_uid = mail_uid;
	}

	public void SetDocFromAkteToMail() {
		m_richtung = Richtung.DocFromAkteToMail;
	}

	public void SetAttachmentInfoFromMailToAkte() {
		m_richtung = Richtung.AttachmentInfoFromMailToAkte;
	}

	public Richtung GetRichtung() {
		return m_richtung;
	}

	public void AddAttachment(MailAttachmentParam attachment) {
		m_attachment_list.add(attachment);
	}

	public void AddAttachmentList(Collection<MailAttachmentParam> attachments) {
		m_attachment_list.addAll(attachments);
	}

	public List<MailAttachmentParam> GetAttachmentList() {
		return m_attachment_list;
	}

	/** Content-ID zu Anhang (mit seinem Dokument) */
	public HashMap<String, MailAttachmentParam> GetCIDParamMap() {
		return m_cid_param_map;
	}
}
