/*
 * Parse unfolds and splits vCard or iCalendar text into an uppercased name, the raw parameters and
 * the raw value. Converters read these through Param, Text and Parts, and the package-visible
 * fields. Page renders the rows gathered per entry as one HTML page.
 */
package de.zenlatro.jpa.importexport;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Entities;

/**
 * Eine Inhaltszeile von vCard/iCalendar (RFC 6350/5545): NAME;PARAM=WERT:wert, sowie die HTML-Seite der Vorschau.
 */
final class ContentLine {

	final String m_name;
	final String m_params;
	final String m_value;

	private ContentLine(String name, String params, String value) {
		m_name = name;
		m_params = params;
		m_value = value;
	}

	/** Zeilen entfalten und zerlegen (Zeilen ohne ':' entfallen). */
	static List<ContentLine> Parse(String text) {
		List<ContentLine> lines = new ArrayList<>();
		// Folding is undone first: a line break followed by a space or tab is removed, so
		// "NOTE:ab\r\n c" becomes "NOTE:abc".
		for (String line : text.replaceAll("\\r?\\n[ \\t]", "").split("\\r?\\n")) {
			// A colon inside a double-quoted parameter value does not end the name part.
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '"') {
					quoted = !quoted;
				} else if (c == ':' && !quoted) {
					String head = line.substring(0, i);
					int semi = head.indexOf(';');
					lines.add(new ContentLine((semi < 0 ? head : head.substring(0, semi)).trim().toUpperCase(),
							semi < 0 ? "" : head.substring(semi + 1), line.substring(i + 1)));
					break;
				}
			}
		}
		return lines;
	}

	/** Wert eines Parameters (ohne Anführungszeichen), "" wenn nicht vorhanden. */
	String Param(String name) {
		// The name goes into the regex unquoted and matches case-insensitively. Example: with
		// params TYPE="work";PREF=1, Param("type") gives "work" and Param("PREF") gives "1".
		Matcher m = Pattern.compile("(?i)(?:^|;)" + name + "=(?:\"([^\"]*)\"|([^;]*))").matcher(m_params);
		return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : "";
	}

	/** Wert mit aufgelösten Escapes (\n, \, \; \\). */
	String Text() {
		return Unescape(m_value);
	}

	/** Strukturierter Wert: an nicht maskierten ';' getrennt, Teile aufgelöst. */
	String[] Parts() {
		// A semicolon after a backslash does not split. Limit −1 keeps trailing empty parts, so
		// ";;Hauptstr. 1;Berlin;;10115;DE" gives 7 parts with fixed positions.
		String[] parts = m_value.split("(?<!\\\\);", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = Unescape(parts[i]);
		}
		return parts;
	}

	private static String Unescape(String s) {
		// Backslash-n becomes a line break before the other escapes are removed, and the result is
		// trimmed.
		return s.replaceAll("\\\\[nN]", "\n").replaceAll("\\\\([,;\\\\])", "$1").trim();
	}

	/** HTML-Seite im Stil der Fehlerseiten von MailViewerAttachmentParam: Überschrift, je Eintrag eine Tabelle. */
	static String Page(String title, String heading, List<List<String[]>> entries) {
		StringBuilder html = new StringBuilder("<html><head><style>body { font-family: Arial, sans-serif; } "
				+ "td { padding: 2px 12px 2px 0; vertical-align: top; }</style><title>")
				.append(Entities.escape(title)).append("</title></head><body><h1>").append(heading).append("</h1>");
		for (List<String[]> rows : entries) {
			html.append("<table>");
			for (String[] row : rows) {
				// Rows with a blank value are left out, but every entry still gets its table.
				if (!row[1].isBlank()) {
					html.append("<tr><td><b>").append(Entities.escape(row[0])).append("</b></td><td>")
							.append(Entities.escape(row[1].strip()).replace("\n", "<br>")).append("</td></tr>");
				}
			}
			html.append("</table><br>");
		}
		return html.append("</body></html>").toString();
	}
}
