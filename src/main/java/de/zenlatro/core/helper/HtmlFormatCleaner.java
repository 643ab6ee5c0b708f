package de.zenlatro.core.helper;

import java.util.Set;

import org.jsoup.nodes.Document;

/**
 * Entfernt die Absatzformatierung (Menü "Format Absatz"): Überschriften und Vorformatiertes werden
 * normale Absätze, Ausrichtung, Einzüge, Abstände und Zeilenhöhe fallen weg.
 */
public class HtmlFormatCleaner {

	private static final Set<String> ABSATZ = Set.of("text-align", "text-indent", "line-height",
			"margin", "margin-top", "margin-bottom", "margin-left", "margin-right",
			"padding", "padding-top", "padding-bottom", "padding-left", "padding-right");

	public static String Clean(String html) {
		Document doc = MailHtmlHelperCore.Parse(html);
		doc.body().select("h1, h2, h3, h4, h5, h6, pre").tagName("p");
		doc.body().select("[align]").removeAttr("align");
		HtmlStyleCleaner.RemoveStyleProperties(doc, ABSATZ);
		return MailHtmlHelperCore.RemoveUselessSpan(doc.body().html());
	}
}
