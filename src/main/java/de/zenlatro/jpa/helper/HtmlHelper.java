package de.zenlatro.jpa.helper;

import org.jsoup.parser.Parser;

import de.zenlatro.core.helper.HtmlHelperCore;

public class HtmlHelper {

	/** HTML als Text, mit &amp;, &lt;, &gt; maskiert (UnconvertHtmlTags macht daraus den reinen Text). */
	public static String GetPlainText(String html) {
		return HtmlHelperCore.ConvertHtmlTags(HtmlHelperCore.GetPlainText(html));
	}

	/** Umkehrung von HtmlHelperCore.ConvertHtmlTags: Entities auflösen. */
	public static String UnconvertHtmlTags(String text) {
		return Parser.unescapeEntities(text, false);
	}
}
