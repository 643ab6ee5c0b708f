/*
 * Both constructors produce a query keyed either by a sender address or by a mail UID. The address
 * constructor leaves the mail UID at NullID, and the UID constructor leaves the address empty.
 * Every flag starts false and both receipt statuses start null, so any value the client does not
 * set reads as "no" or "unknown".
 */
package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.helper.ReceiptParam;

import java.io.Serializable;

/**
 * Fragt den Client nach einer Absenderadresse oder einer Mail: Signaturkonfiguration und -status, Verschlüsselung,
 * externe Bilder und Lesebestätigungen. Der Client antwortet mit demselben Objekt, ausgefüllt.
 */
public class XMailInformationParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String m_absender_adresse;
	/**
	 * NullID stays in place for an address query unless SetMailUID is chained on afterwards.
	 */
	private ZenlatroUID m_mail_uid = ZenlatroUID.NullID();
	private boolean m_signature_configured = false;
	private boolean m_signieren = false;
	private boolean m_verschluesseln = false;
	private boolean m_signature_valid = false;
	private boolean m_external_images = false;
	private boolean m_ausgang_receipt_request = false;
	/**
	 * null until set, and no setter in this class assigns it, so callers of
	 * GetAusgangReceiptStatus must handle null.
	 */
	private ReceiptParam m_ausgang_receipt_status = null;
	private boolean m_eingang_receipt_request = false;
	/**
	 * null means no status reported; set only together with the request flag through
	 * SetEingangReceiptStatus.
	 */
	private ReceiptParam m_eingang_receipt_status = null;

	public XMailInformationParam(String absender_adresse) {
		m_absender_adresse = absender_adresse;
	}

	public XMailInformationParam(ZenlatroUID mail_uid) {
		// Empty rather than null, so a mail query never returns null from GetAbsenderAdresse.
		m_absender_adresse = "";
		m_mail_uid = mail_uid;
	}

	/**
	 * Returns this so it can be chained onto the address constructor to name both the address and
	 * the mail.
	 */
	public XMailInformationParam SetMailUID(ZenlatroUID mail_uid) {
		m_mail_uid = mail_uid;
		return this;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public String GetAbsenderAdresse() {
		return m_absender_adresse;
	}

	public boolean IsSignatureConfigured() {
		return m_signature_configured;
	}

	public void SetSignatureConfigured(boolean signature_configured) {
		m_signature_configured = signature_configured;
	}

	public boolean IsSignieren() {
		return m_signieren;
	}

	public void SetSignieren(boolean signieren) {
		m_signieren = signieren;
	}

	public boolean IsVerschluesseln() {
		return m_verschluesseln;
	}

	public void SetVerschluesseln(boolean verschluesseln) {
		m_verschluesseln = verschluesseln;
	}

	public boolean IsSignatureValid() {
		return m_signature_valid;
	}

	public void SetSignatureValid(boolean signature_valid) {
		m_signature_valid = signature_valid;
	}

	public boolean IsExternalImages() {
		return m_external_images;
	}

	public void SetExternalImages(boolean external_images) {
		m_external_images = external_images;
	}

	public boolean IsAusgangReceiptRequest() {
		return m_ausgang_receipt_request;
	}

	public ReceiptParam GetAusgangReceiptStatus() {
		return m_ausgang_receipt_status;
	}

	public void SetAusgangReceiptRequest(boolean request) {
		m_ausgang_receipt_request = request;
	}

	public boolean IsEingangReceiptRequest() {
		return m_eingang_receipt_request;
	}

	public ReceiptParam GetEingangReceiptStatus() {
		return m_eingang_receipt_status;
	}

	/** Der Absender bittet um eine Lesebestätigung; status: ihr Stand */
	public void SetEingangReceiptStatus(ReceiptParam status) {
		// Setting the status always raises the request flag, even for a null status, and no method
		// resets it to false.
		m_eingang_receipt_request = true;
		m_eingang_receipt_status = status;
	}
}
