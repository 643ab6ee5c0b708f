package de.zenlatro.jpa.jms.services.spell;

import de.zenlatro.core.spell.SpellCheck;

import java.io.Serializable;

/**
 * A request to the spell service. Check (max 0): the service answers with a SpellCheck of the text's misspelt words
 * and words wrong only in capitalisation. Suggest (max > 0): it answers with an ArrayList of up to max words.
 */
public class XSpellParam implements Serializable {
	private static final long serialVersionUID = 1L;

	private final SpellCheck.Lang m_lang;
	private final String m_text;
	private final int m_max;

	/** Check text. */
	public XSpellParam(SpellCheck.Lang lang, String text) {
		this(lang, text, 0);
	}

	/** Suggest up to max words for word. */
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
