package de.zenlatro.jpa.jms.services.zenlatro;

import de.zenlatro.core.spell.SpellCheck;

import java.io.Serializable;

/**
 * Die Fragen, die ein Viewer beim Öffnen einer Mail an den Client stellt, in einer Nachricht: Anhänge, Kontakte und
 * (wenn die Mail einen Absender hat) Informationen. Der Client antwortet mit demselben Objekt, ausgefüllt, und der
 * Rechtschreibsprache der Mail.
 */
public class XMailStartParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final XMailAnhangAnfrageParam m_anhang_anfrage;
	private final XMailKontaktAnfrageParam m_kontakt_anfrage;
	private XMailInformationParam m_information;
	private SpellCheck.Lang m_lang = null;

	/** information darf null sein (kein Absender) */
	public XMailStartParam(XMailAnhangAnfrageParam anhang_anfrage, XMailKontaktAnfrageParam kontakt_anfrage,
			XMailInformationParam information) {
		m_anhang_anfrage = anhang_anfrage;
		m_kontakt_anfrage = kontakt_anfrage;
		m_information = information;
	}

	public XMailAnhangAnfrageParam get_anhang_anfrage() {
		return m_anhang_anfrage;
	}

	public XMailKontaktAnfrageParam get_kontakt_anfrage() {
		return m_kontakt_anfrage;
	}

	public XMailInformationParam get_information() {
		return m_information;
	}

	public void set_information(XMailInformationParam information) {
		m_information = information;
	}

	/** Von der Antwort des Clients gesetzt; in der Anfrage null */
	public SpellCheck.Lang get_lang() {
		return m_lang;
	}

	public void set_lang(SpellCheck.Lang lang) {
		m_lang = lang;
	}
}
