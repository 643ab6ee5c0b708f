package de.zenlatro.core.spell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Rechtschreibung: Sprachen und Ergebnis einer Prüfung (falsche Wörter und falsche Groß-/Kleinschreibung) */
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

		/** Sprache zu einem Combo-Index; NONE bei unbekanntem Index */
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

	public static String Capitalize(String word) {
		if (word == null || word.isEmpty())
			return word;
		int first = word.codePointAt(0);
		return new String(Character.toChars(Character.toUpperCase(first))) + word.substring(Character.charCount(first));
	}

	/** Entfernt die angegebenen Wörter (vom Benutzer gemerkt oder ignoriert) aus beiden Fehlerlisten */
	public void RemoveAll(Collection<String> words) {
		m_no_caps_errors.removeAll(words);
		m_caps_errors.removeAll(words);
	}

	/** Falsch geschriebene Wörter */
	public List<String> GetNoCapsErrors() {
		return m_no_caps_errors;
	}

	/** Wörter, die nur in der Groß-/Kleinschreibung falsch sind */
	public List<String> GetCapsErrors() {
		return m_caps_errors;
	}
}
