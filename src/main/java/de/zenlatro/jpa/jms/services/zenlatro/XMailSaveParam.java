package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.SpellCheck;

import java.io.Serializable;

/** Tells the client that the viewer saved the mail's file, with the mail's settings to store. */
public class XMailSaveParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ZenlatroUID m_mail_uid;
	private boolean m_encrypted = false;
	private boolean m_signed = false;
	private boolean m_ausgang_receipt_request = false;
	private SpellCheck.Lang m_spell_check_language = null;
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

	public void SetSigned(boolean signed) {
		m_signed = signed;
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

	/** The attachments that are documents of the case file. */
	public void SetAnhangAddParam(XMailAnhangAddParam param) {
		m_anhang_add_param = param;
	}

	public XMailSaveParam SetEingangsMail(boolean eingangs_mail) {
		m_eingangs_mail = eingangs_mail;
		return this;
	}

	/** The user allows external images for this (received) mail. */
	public void SetExternalImages(boolean external_images) {
		m_external_images = external_images;
	}

	public boolean IsExternalImages() {
		return m_external_images;
	}
}
