package de.zenlatro.core.helper;

import java.util.Set;
import java.util.StringJoiner;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Entfernt die Zeichenformatierung (Menü "Format Schrift"): Schriftart, -grösse, Farbe, Hintergrundfarbe.
 */
public class HtmlStyleCleaner {

	private static final Set<String> SCHRIFT = Set.of("font", "font-family", "font-size", "color", "background-color");

	public static String Clean(String html) {
		Document doc = MailHtmlHelperCore.Parse(html);
		doc.body().select("font").unwrap();
		RemoveStyleProperties(doc, SCHRIFT);
		return MailHtmlHelperCore.RemoveUselessSpan(doc.body().html());
	}

	/** Entfernt die genannten CSS-Eigenschaften aus allen style-Attributen (leere style-Attribute fallen weg). */
	static void RemoveStyleProperties(Document doc, Set<String> properties) {
		for (Element e : doc.body().select("[style]")) {
			StringJoiner rest = new StringJoiner("; ");
			// ';' innerhalb von url(...) trennt nicht
			for (String decl : e.attr("style").split(";(?![^(]*\\))")) {
				int colon = decl.indexOf(':');
				if (colon > 0 && !properties.contains(decl.substring(0, colon).trim().toLowerCase())) {
					rest.add(decl.trim());
				}
			}
			if (rest.length() == 0) {
				e.removeAttr("style");
			} else {
				e.attr("style", rest.toString());
			}
		}
	}
}
