/*
 * Walks the parsed lines in order and collects rows for each BEGIN…END block. At END it puts a
 * Name row first and stores the card, and the page title is the first card's name when that name
 * is not blank. Properties outside a block are dropped because rows is then null. If no block is
 * closed, an IOException is thrown.
 */
package de.zenlatro.jpa.importexport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/** Kontakt-Anhang (vCard 2.1/3.0/4.0) als HTML-Seite für die Vorschau. */
public class VCardToHtmlConverter {

	public static String ConvertVCardToHtml(String vcardText) throws IOException {
		List<List<String[]>> cards = new ArrayList<>();
		List<String[]> rows = null;
		String name = "";
		String title = "Kontakt";
		for (ContentLine line : ContentLine.Parse(vcardText)) {
			String[] parts = line.Parts();
			switch (line.m_name) {
				case "BEGIN" -> {
					rows = new ArrayList<>();
					name = "";
				}
				case "END" -> {
					if (rows != null) {
						rows.add(0, new String[] { "Name", name });
						// Only the first card can set the title. Later cards keep the title
						// already chosen.
						title = cards.isEmpty() && !name.isBlank() ? name : title;
						cards.add(rows);
					}
					rows = null;
				}
				// FN (Anzeigename) vor N (Nachname;Vorname;weitere;Präfix;Suffix)
				case "FN" -> name = line.Text();
				// N is used only while no FN name is set, and a later FN overwrites it, so FN wins
				// in either order. Example: "N:Muster;Erika;;;" gives "Erika Muster".
				case "N" -> name = name.isBlank() && parts.length > 1 ? Join(" ", new String[] { parts[1], parts[0] }) : name;
				case "ORG" -> Add(rows, "Firma", Join(", ", parts));
				case "TITLE" -> Add(rows, "Position", line.Text());
				case "TEL" -> Add(rows, Label("Telefon", line), line.Text());
				case "EMAIL" -> Add(rows, Label("E-Mail", line), line.Text());
				// Postfach;erweitert;Strasse;Ort;Region;PLZ;Land
				case "ADR" -> Add(rows, Label("Adresse", line), parts.length < 7 ? Join(", ", parts)
						: Join("\n", new String[] { parts[0], parts[1], parts[2], Join(" ", new String[] { parts[5], parts[3] }), parts[4], parts[6] }));
				case "URL" -> Add(rows, "Internet", line.Text());
				case "BDAY" -> Add(rows, "Geburtstag", line.Text());
				case "NOTE" -> Add(rows, "Notiz", line.Text());
				default -> { }
			}
		}
		if (cards.isEmpty()) {
			throw new IOException("Keine vCard gefunden");
		}
		return ContentLine.Page(title, "Kontaktinformation", cards);
	}

	private static void Add(List<String[]> rows, String label, String value) {
		if (rows != null) {
			rows.add(new String[] { label, value });
		}
	}

	/** Bezeichnung mit den Typen (TYPE=work oder vCard 2.1: ;WORK;VOICE). */
	private static String Label(String label, ContentLine line) {
		StringJoiner types = new StringJoiner(", ", " (", ")").setEmptyValue("");
		for (String p : line.m_params.split(";")) {
			// Bare parameters in vCard 2.1 style such as WORK are kept. Of key=value parameters
			// only TYPE is kept. Example: "TYPE=work;PREF=1" gives "Telefon (work)".
			String type = p.contains("=") ? (p.toUpperCase().startsWith("TYPE=") ? p.substring(5) : "") : p;
			if (!type.isBlank()) {
				types.add(type.replace("\"", "").toLowerCase());
			}
		}
		return label + types;
	}

	private static String Join(String separator, String[] parts) {
		StringJoiner joiner = new StringJoiner(separator);
		for (String part : parts) {
			// Blank parts are skipped, so no separator is doubled or left dangling.
			if (!part.isBlank()) {
				joiner.add(part);
			}
		}
		return joiner.toString();
	}
}
