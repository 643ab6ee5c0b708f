package de.zenlatro.core.spell;

import java.util.regex.Pattern;

/** Korrigiert falsche Leerzeichen um Satzzeichen ("Hallo ,Welt" wird "Hallo, Welt") */
public class PlenkEntferner {
	// Leerraum vor einem Satzzeichen
	private static final Pattern VOR_ZEICHEN = Pattern.compile("\\s+([.,;:!?])");
	// Satzzeichen direkt vor einem Buchstaben
	private static final Pattern NACH_ZEICHEN = Pattern.compile("([.,;:!?])(?=\\p{L})");

	public static String entfernePlenks(String text) {
		String result = VOR_ZEICHEN.matcher(text).replaceAll("$1");
		return NACH_ZEICHEN.matcher(result).replaceAll("$1 ");
	}
}
