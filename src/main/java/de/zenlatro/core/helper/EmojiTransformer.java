/*
 * Converts emojis in an HTML fragment between plain Unicode characters and editor spans with the
 * classes fr-emoticon and fr-deletable. Both directions parse the fragment with jsoup and return
 * the body's inner HTML.
 */
package de.zenlatro.core.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Emojis zwischen Unicode (Mail) und Froalas Emoticon-Markup (Editor, emoticonsUseImage aus):
 * &lt;span class="fr-emoticon fr-deletable"&gt;😀&lt;/span&gt;.
 */
public class EmojiTransformer {

	/**
	 * Matches one emoji: a base symbol from the pictograph or dingbat ranges, an optional
	 * variation selector U+FE0F and an optional skin-tone modifier.
	 */
	private static final String E = "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}]\\x{FE0F}?[\\x{1F3FB}-\\x{1F3FF}]?";
	// Flaggen (zwei Regional Indicators) oder Emoji mit Varianten, Hautton und ZWJ-Folgen
	private static final Pattern EMOJI = Pattern.compile("[\\x{1F1E6}-\\x{1F1FF}]{2}|" + E + "(?:\\x{200D}" + E + ")*");

	/** Unicode-Emojis im Text → Froala-Emoticons. */
	public static String UtfEmojiToFroalaEmoji(String html) {
		Document doc = MailHtmlHelperCore.Parse(html);
		// Text nodes are collected first and changed afterwards, so the DOM is not modified while
		// it is being walked; text already inside fr-emoticon spans is skipped, which prevents
		// wrapping it a second time.
		List<TextNode> texts = new ArrayList<>();
		for (Element e : doc.body().getAllElements()) {
			if (!e.hasClass("fr-emoticon")) {
				texts.addAll(e.textNodes());
			}
		}
		for (TextNode text : texts) {
			String s = text.getWholeText();
			Matcher m = EMOJI.matcher(s);
			int last = 0;
			List<Node> nodes = new ArrayList<>();
			while (m.find()) {
				nodes.add(new TextNode(s.substring(last, m.start())));
				nodes.add(new Element("span").addClass("fr-emoticon").addClass("fr-deletable").text(m.group()));
				last = m.end();
			}
			// Only text with a match is replaced. For example, "Hi 😀!" becomes "Hi ", a span
			// holding 😀, and "!", all inserted before the node, which is then removed.
			if (!nodes.isEmpty()) {
				nodes.add(new TextNode(s.substring(last)));
				nodes.forEach(text::before);
				text.remove();
			}
		}
		return doc.body().html();
	}

	/** Froala-Emoticons → Unicode. */
	public static String FroalaEmojiToUtfEmoji(String html) {
		Document doc = MailHtmlHelperCore.Parse(html);
		for (Element span : doc.body().select("span.fr-emoticon")) {
			span.replaceWith(new TextNode(span.text()));
		}
		return doc.body().html();
	}
}
