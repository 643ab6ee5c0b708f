/*
 * Collects the settings of a mail that the viewer reports after saving the mail file: encryption,
 * signature, outgoing receipt request, spell-check language, document attachments and, for
 * received mails, external images. Only the mail UID is fixed at construction. Every other value
 * starts false or null and is filled in by its setter before the object is sent.
 */
package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.SpellCheck;

import java.io.Serializable;

/** Meldet dem Client, dass der Viewer die Maildatei gespeichert hat, mit den zu speichernden Einstellungen der Mail */
public class XMailSaveParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_mail_uid;
	private boolean m_encrypted = false;
	private boolean m_signed = false;
	private boolean m_ausgang_receipt_request = false;
	/**
	 * null means no language has been chosen, so readers of GetSpellCheckLanguage must allow for
	 * it.
	 */
	private SpellCheck.Lang m_spell_check_language = null;
	/**
	 * Stays null unless SetAnhangAddParam is called, so callers must check for null before reading
	 * its attachment list.
	 */
	private XMailAnhangAddParam m_anhang_add_param = null;
	private boolean m_eingangs_mail = false;
	private boolean m_external_images = false;

	public XMailSaveParam(ZenlatroUID mail_uid) {
		m_mail_uid = mail_uid;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public void SetEncrypted(boolean encrypted) {
		m_encrypted = encrypted;
	}

	public boolean IsEncrypted() {
		return m_encrypted;
	}

	public void SetSigned(boolean signed) {
		m_signed = signed;
	}

	public boolean IsSigned() {
		return m_signed;
	}

	public void SetAusgangReceiptRequest(boolean request) {
		m_ausgang_receipt_request = request;
	}

	public boolean IsAusgangReceiptRequest() {
		return m_ausgang_receipt_request;
	}

	public void SetSpellCheckLanguage(SpellCheck.Lang lang) {
		m_spell_check_language = lang;
	}

	public SpellCheck.Lang GetSpellCheckLanguage() {
		return m_spell_check_language;
	}

	/** Die Anhänge, die Dokumente der Akte sind */
	public void SetAnhangAddParam(XMailAnhangAddParam param) {
		m_anhang_add_param = param;
	}

	public XMailAnhangAddParam GetAnhangAddParam() {
		return m_anhang_add_param;
	}

	/**
	 * Returns this so it can be chained onto the constructor.
	 */
	public XMailSaveParam SetEingangsMail(boolean eingangs_mail) {
		m_eingangs_mail = eingangs_mail;
		return this;
	}

	public boolean IsEingangsMail() {
		return m_eingangs_mail;
	}

	/** Der Benutzer erlaubt externe Bilder für diese (empfangene) Mail */
	public void SetExternalImages(boolean external_images) {
		m_external_images = external_images;
	}

	public boolean IsExternalImages() {
		return m_external_images;
	}
}
