package de.zenlatro.core.helper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Kleine HTML-Helfer ohne Dokumentbezug: Escapen, Klartext, Links.
 */
public class HtmlHelperCore {

	/** Maskiert &amp;, &lt; und &gt;, damit Klartext als HTML eingefügt werden kann. */
	public static String ConvertHtmlTags(String plain) {
		if (plain == null) {
			return "";
		}
		return plain.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** HTML als Text: Zeilenumbruch nach Blöcken und bei br, Entities aufgelöst. */
	public static String GetPlainText(String html) {
		StringBuilder text = new StringBuilder();
		NodeTraversor.traverse(new NodeVisitor() {
			@Override
			public void head(Node node, int depth) {
				if (node instanceof TextNode t) {
					text.append(t.text());
				} else if (node instanceof Element e) {
					if (e.nameIs("br")) {
						text.append('\n');
					} else if (e.isBlock()) {
						NewLine(text);
					}
				}
			}

			@Override
			public void tail(Node node, int depth) {
				if (node instanceof Element e && e.isBlock() && !e.nameIs("br")) {
					NewLine(text);
				}
			}
		}, Jsoup.parseBodyFragment(html == null ? "" : html).body());
		return text.toString().replaceAll("[ \\t]+\\n", "\n").strip();
	}

	private static void NewLine(StringBuilder text) {
		if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
			text.append('\n');
		}
	}

	/** URL-dekodierter Link für den Tooltip ('+' bleibt erhalten). */
	public static String DecodeLink(String link) {
		try {
			return URLDecoder.decode(link.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return link;
		}
	}
}
