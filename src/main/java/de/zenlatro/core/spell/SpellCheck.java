package de.zenlatro.core.spell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Spelling support: the languages, and the result of one check (misspelt words and words wrong only in capitalisation). */
public class SpellCheck implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum Lang {
		NONE, de_DE, en_GB;

		public int GetIndex() {
			return ordinal();
		}

		public static int GetLangIndex(Lang lang) {
			return lang.GetIndex();
		}

		/** The language of a combo index; NONE for an unknown index. */
		public static Lang GetLangByIndex(int index) {
			Lang[] all = values();
			return index >= 0 && index < all.length ? all[index] : NONE;
		}
	}

	private final ArrayList<String> m_no_caps_errors;
	private final ArrayList<String> m_caps_errors;

	public SpellCheck(List<String> no_caps_errors, List<String> caps_errors) {
		m_no_caps_errors = new ArrayList<>(no_caps_errors);
		m_caps_errors = new ArrayList<>(caps_errors);
	}

	/** The word with its first letter in upper case. */
	public static String Capitalize(String word) {
		if (word == null || word.isEmpty())
			return word;
		int first = word.codePointAt(0);
		return new String(Character.toChars(Character.toUpperCase(first))) + word.substring(Character.charCount(first));
	}

	/** Drops the given words (remembered or ignored by the user) from both error lists. */
	public void RemoveAll(Collection<String> words) {
		m_no_caps_errors.removeAll(words);
		m_caps_errors.removeAll(words);
	}

	/** Misspelt words. */
	public List<String> GetNoCapsErrors() {
		return m_no_caps_errors;
	}

	/** Words that are wrong only in their capitalisation. */
	public List<String> GetCapsErrors() {
		return m_caps_errors;
	}
}
