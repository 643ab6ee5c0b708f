package de.zenlatro.jpa.jms.services.spell;

import de.zenlatro.core.spell.SpellCheck;

import java.io.Serializable;

/**
 * Anfrage an den Rechtschreibdienst. Prüfen (max 0): Antwort ist ein SpellCheck mit den falschen Wörtern
 * des Texts und denen mit falscher Groß-/Kleinschreibung. Vorschlagen (max > 0): Antwort ist eine ArrayList
 * mit bis zu max Wörtern.
 */
public class XSpellParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final SpellCheck.Lang m_lang;
	private final String m_text;
	private final int m_max;

	/** Text prüfen */
	public XSpellParam(SpellCheck.Lang lang, String text) {
		this(lang, text, 0);
	}

	/** Bis zu max Wörter für word vorschlagen */
	public XSpellParam(SpellCheck.Lang lang, String word, int max) {
		m_lang = lang;
		m_text = word;
		m_max = max;
	}

	public SpellCheck.Lang GetLang() {
		return m_lang;
	}

	public String GetText() {
		return m_text;
	}

	public int GetMax() {
		return m_max;
	}

	public boolean IsSuggest() {
		return m_max > 0;
	}
}
