package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lässt den Client aus einer Mail eine neue erstellen: eine Antwort (Standard), die Mail als neue, eine
 * Lesebestätigung oder eine Weiterleitung. Der Client antwortet mit demselben Objekt, bei Fehler mit SetError.
 */
public class XMailErstellenParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Art {
		Antwort, MailAlsNeu, Lesebestaetigung, Weiterleiten
	}

	private final ZenlatroUID m_mail_uid;
	private final String m_subject;
	private Art m_art = Art.Antwort;
	private final ArrayList<String> m_to_list = new ArrayList<>();
	private final ArrayList<String> m_cc_list = new ArrayList<>();
	private String m_from = "";
	private String m_anhang_info = "";
	private String m_ausschnitt = "";
	private boolean m_eml_anhang = false;
	private boolean m_no_attachments = false;
	private String m_error = null;

	public XMailErstellenParam(ZenlatroUID mail_uid, String subject) {
		m_mail_uid = mail_uid;
		m_subject = subject;
	}

	public ZenlatroUID GetMailUID() {
		return m_mail_uid;
	}

	public boolean IsLesebestaetigung() {
		return m_art == Art.Lesebestaetigung;
	}

	public void AddTo(String address) {
		m_to_list.add(address);
	}

	public void AddCC(String address) {
		m_cc_list.add(address);
	}

	public List<String> GetToList() {
		return m_to_list;
	}

	/** Entfernt address (ohne Groß-/Kleinschreibung) aus To und CC */
	public void RemoveToAndCC(String address) {
		m_to_list.removeIf(to -> to.equalsIgnoreCase(address));
		m_cc_list.removeIf(cc -> cc.equalsIgnoreCase(address));
	}

	public void SetFrom(String from) {
		m_from = from;
	}

	public String GetFrom() {
		return m_from;
	}

	/** HTML-Einleitung über dem Zitat ("Am ... schrieb ...") */
	public void SetAnhangInfo(String html_intro) {
		m_anhang_info = html_intro;
	}

	/** HTML des zitierten Teils */
	public void SetAusschnitt(String html_quote) {
		m_ausschnitt = html_quote;
	}

	/** Die Mail als .eml-Anhang weiterleiten */
	public void SetEmlAnhang() {
		m_eml_anhang = true;
	}

	public void SetNoAttachments() {
		m_no_attachments = true;
	}

	public void SetMailAlsNeu() {
		m_art = Art.MailAlsNeu;
	}

	public void SetMailLesebestaetigung() {
		m_art = Art.Lesebestaetigung;
	}

	public void SetMailWeiterleiten() {
		m_art = Art.Weiterleiten;
	}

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
