package de.zenlatro.core.helper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Mail-HTML und Froala-Editor-HTML.
 * Alle Methoden geben den Body-Inhalt (Fragment) zurück, ausser GetDecodedCleanContent und GetMailHtml.
 */
public class MailHtmlHelperCore {

	/** Platzhalter für gesperrte externe Bilder (Wolke); die Original-URL steht in data-wolke. */
	static final String WOLKE_SRC = "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString((
			"<svg xmlns='http://www.w3.org/2000/svg' width='48' height='32' viewBox='0 0 48 32'>"
			+ "<path d='M14 28h22a8 8 0 0 0 1-16a11 11 0 0 0-21-2a9 9 0 0 0-2 18z' fill='#e3e8ee' stroke='#9aa5b1' stroke-width='2'/>"
			+ "</svg>").getBytes(java.nio.charset.StandardCharsets.UTF_8));

	// ===========================================================================
	/** Dokument oder Fragment parsen, Ausgabe ohne Pretty-Print (UTF-8, Umlaute nicht als Entities). */
	static Document Parse(String html) {
		Document doc = Jsoup.parse(html == null ? "" : html);
		doc.outputSettings().prettyPrint(false);
		return doc;
	}

	// ===========================================================================
	/** Body-Inhalt ohne Skripte und Event-Handler. */
	public static String GetCleanHtmlContent(String html) {
		Document doc = Parse(html);
		doc.body().select("script, noscript").remove();
		for (Element e : doc.body().getAllElements()) {
			List<String> events = new ArrayList<>();
			for (Attribute a : e.attributes()) {
				if (a.getKey().toLowerCase().startsWith("on")) {
					events.add(a.getKey());
				}
			}
			events.forEach(e::removeAttr);
		}
		return doc.body().html();
	}

	/** Wohlgeformtes Fragment (geschlossene Tags) für editor.html.insert/set. */
	public static String ValidateAndWrapHtml(String html) {
		return Parse(html).body().html();
	}

	/** Für ein JavaScript-Literal in einfachen Hochkommas. */
	public static String EscapeForJavaScript(String s) {
		return StringEscapeUtils.escapeEcmaScript(s == null ? "" : s);
	}

	/** Eine äussere Layout-Tabelle mit genau einer Zelle um den ganzen Inhalt entfernen (auch verschachtelt). */
	public static String GetContentWithoutTableFrame(String html) {
		Document doc = Parse(html);
		Element body = doc.body();
		Element table;
		while ((table = GetOnlyChild(body, "table")) != null) {
			List<Element> rows = new ArrayList<>();
			for (Element child : table.children()) {
				if (child.nameIs("tr")) {
					rows.add(child);
				} else {
					child.children().forEach(r -> { if (r.nameIs("tr")) rows.add(r); });
				}
			}
			if (rows.size() != 1 || rows.get(0).children().size() != 1) {
				break;
			}
			Element cell = rows.get(0).child(0);
			body.empty();
			body.insertChildren(0, new ArrayList<>(cell.childNodes()));
		}
		return body.html();
	}

	/** Das einzige Kind von parent, wenn es ein Element namens tag ist (Leerraum zählt nicht). */
	private static Element GetOnlyChild(Element parent, String tag) {
		Element only = null;
		for (Node node : parent.childNodes()) {
			if (node instanceof TextNode t && t.isBlank()) {
				continue;
			}
			if (only != null || !(node instanceof Element e) || !e.nameIs(tag)) {
				return null;
			}
			only = e;
		}
		return only;
	}

	/** Klartext-Body als HTML: maskiert, Zeilenumbrüche als br. */
	public static String GetHtmlFromMailPlaintext(String text) {
		return HtmlHelperCore.ConvertHtmlTags(text).replace("\r\n", "\n").replace("\r", "\n").replace("\n", "<br>");
	}

	/** Bereinigtes Dokument (html, head, body), Entities (ausser &amp;, &lt;, &gt;, &nbsp;) als Zeichen. */
	public static String GetDecodedCleanContent(String html) {
		return Parse(GetCleanHtmlContent(html)).outerHtml();
	}

	/** Vollständiges HTML-Dokument um den Inhalt (Mail-Body, Druckseite). */
	public static String GetMailHtml(String content) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>" + content + "</body></html>";
	}

	/** Äusseres &lt;div style=...&gt; des Editorinhalts entfernen. */
	public static String RemoveOuterDivStyleTag(String html) {
		Document doc = Parse(html);
		Element div = GetOnlyChild(doc.body(), "div");
		if (div == null || !div.hasAttr("style")) {
			return html;
		}
		return div.html();
	}

	/** Froalas Cursor-/Auswahlmarker (span.fr-marker) entfernen. */
	public static String RemoveCursorMarker(String html) {
		Document doc = Parse(html);
		doc.body().select("span.fr-marker").remove();
		return doc.body().html();
	}

	/** Markierungen der Rechtschreibprüfung (mark.js-Spans) auspacken, Text bleibt. */
	public static String RemoveMarkjsSpans(String html) {
		Document doc = Parse(html);
		doc.body().select("span.spell-error, span.caps-error, span.plenk-error").unwrap();
		return doc.body().html();
	}

	/** Spans ohne (nicht leere) Attribute auspacken. */
	public static String RemoveUselessSpan(String html) {
		Document doc = Parse(html);
		for (Element span : doc.body().select("span")) {
			if (span.attributes().asList().stream().allMatch(a -> a.getValue().isBlank())) {
				span.unwrap();
			}
		}
		return doc.body().html();
	}

	/** Bild aus &lt;img src="data:image/...;base64,..."&gt;, null wenn nicht möglich. */
	public static BufferedImage GetImageFromBase64(String imgTag) {
		Element img = Parse(imgTag).body().selectFirst("img[src]");
		if (img == null) {
			return null;
		}
		String src = img.attr("src");
		int pos = src.indexOf("base64,");
		if (!src.startsWith("data:image/") || pos < 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(src.substring(pos + 7));
			return ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}
	}

	/** Einfache Ansicht: ohne Bilder und ohne Stilangaben. */
	public static String GetEinfacheAnsicht(String html) {
		Document doc = Parse(html);
		doc.body().select("img, style").remove();
		doc.body().select("font").unwrap();
		doc.body().getAllElements().removeAttr("style").removeAttr("class")
				.removeAttr("bgcolor").removeAttr("background").removeAttr("color").removeAttr("face");
		return doc.body().html();
	}

	/** Alle Bilder entfernen. */
	public static String RemoveAllImgTags(String html) {
		Document doc = Parse(html);
		doc.body().select("img").remove();
		return doc.body().html();
	}

	/** Externe Bilder (http, https, //) durch den Wolken-Platzhalter ersetzen; die URL bleibt in data-wolke. */
	public static String ReplaceExternalImgSrcWithWolke(String html) {
		Document doc = Parse(html);
		for (Element img : doc.body().select("img[src]")) {
			String src = img.attr("src").trim().toLowerCase();
			if (src.startsWith("http:") || src.startsWith("https:") || src.startsWith("//")) {
				img.attr("data-wolke", img.attr("src")).attr("src", WOLKE_SRC).removeAttr("srcset");
			}
		}
		return doc.body().html();
	}
}
