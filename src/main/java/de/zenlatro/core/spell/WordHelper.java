/*
 * Holds per-language sets of dotted abbreviations; getDotWordSet picks the German or English set.
 */
package de.zenlatro.core.spell;

import java.util.Set;

/** Wortlisten für die Rechtschreibprüfung */
public class WordHelper {
	/**
	 * Set.of makes the sets immutable, and lookups in them are exact and case-sensitive.
	 */
	private static final Set<String> DOT_WORDS_DE = Set.of(
			"z.B.", "d.h.", "u.a.", "o.ä.", "u.U.", "v.a.", "z.T.", "i.d.R.", "s.o.", "s.u.", "usw.", "bzw.", "ggf.",
			"evtl.", "etc.", "ca.", "Nr.", "Dr.", "Prof.", "Hr.", "Fr.", "Str.", "Tel.", "vgl.", "inkl.", "zzgl.", "gem.",
			"Abs.", "Art.", "S.", "Mio.", "Mrd.", "bzgl.", "u.v.m.", "i.A.", "i.V.", "geb.", "Jh.", "z.Hd.");
	private static final Set<String> DOT_WORDS_EN = Set.of(
			"e.g.", "i.e.", "etc.", "Mr.", "Mrs.", "Ms.", "Dr.", "Prof.", "St.", "No.", "vs.", "approx.", "a.m.", "p.m.",
			"Ltd.", "Inc.", "Co.", "Jr.", "Sr.", "Dept.", "Rd.", "Ave.", "cf.", "incl.");

	/** Abkürzungen mit Punkten, damit ein Punkt darin keinen Satz beendet */
	public static Set<String> getDotWordSet(SpellCheck.Lang lang) {
		// A null lang makes this switch throw a NullPointerException.
		switch (lang) {
			case de_DE:
				return DOT_WORDS_DE;
			case en_GB:
				return DOT_WORDS_EN;
			// NONE, the only other Lang constant, gets an immutable empty set, so callers need no
			// null check.
			default:
				return Set.of();
		}
	}
}
