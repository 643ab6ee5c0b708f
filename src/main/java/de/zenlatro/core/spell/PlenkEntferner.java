package de.zenlatro.core.spell;

import java.util.regex.Pattern;

/** Mends wrong spacing around punctuation ("Hallo ,Welt" becomes "Hallo, Welt"). */
public class PlenkEntferner {
	// blanks before a punctuation mark
	private static final Pattern VOR_ZEICHEN = Pattern.compile("\\s+([.,;:!?])");
	// a punctuation mark directly followed by a letter
	private static final Pattern NACH_ZEICHEN = Pattern.compile("([.,;:!?])(?=\\p{L})");

	public static String entfernePlenks(String text) {
		String result = VOR_ZEICHEN.matcher(text).replaceAll("$1");
		return NACH_ZEICHEN.matcher(result).replaceAll("$1 ");
	}
}
