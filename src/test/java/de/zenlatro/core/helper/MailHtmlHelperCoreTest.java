package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import de.zenlatro.jpa.helper.HtmlHelper;

class MailHtmlHelperCoreTest {

	@Test
	void CleanContentDropsScriptsKeepsBody() {
		String html = "<html><head><script>alert(1)</script><title>T</title></head>"
				+ "<body><p onclick=\"x()\">Hallo <b>Welt</b></p><script>evil()</script></body></html>";
		assertEquals("<p>Hallo <b>Welt</b></p>", MailHtmlHelperCore.GetCleanHtmlContent(html));
	}

	@Test
	void ImageModesOfTheReader() {
		String html = "<p>Text</p><img src=\"https://example.com/a.png\"><img src=\"data:image/png;base64,AAAA\">"
				+ "<style>p{color:red}</style>";

		String ohne = MailHtmlHelperCore.RemoveAllImgTags(html);
		assertFalse(ohne.contains("<img"));
		assertTrue(ohne.contains("<p>Text</p>"));

		String wolke = MailHtmlHelperCore.ReplaceExternalImgSrcWithWolke(html);
		assertTrue(wolke.contains("data-wolke=\"https://example.com/a.png\""));
		assertFalse(wolke.contains("src=\"https://"));
		assertTrue(wolke.contains("src=\"data:image/png;base64,AAAA\""));
		assertEquals(2, wolke.split("src=\"data:").length - 1);

		String einfach = MailHtmlHelperCore.GetEinfacheAnsicht("<p style=\"color:red\">Text</p><img src=\"data:image/png;base64,AAAA\"><style>p{}</style>");
		assertEquals("<p>Text</p>", einfach);
	}

	@Test
	void PlaintextBodyIsEscapedWithLineBreaks() {
		assertEquals("a &lt;b&gt; &amp; c<br>zwei<br>drei",
				MailHtmlHelperCore.GetHtmlFromMailPlaintext("a <b> & c\r\nzwei\ndrei"));
	}

	@Test
	void EditorMarksAreRemovedTextKept() {
		String html = "<p>Ein <span class=\"spell-error\" data-markjs=\"true\">Fehlr</span> und "
				+ "<span data-markjs=\"true\" class=\"caps-error\">klein</span>"
				+ "<span class=\"fr-marker\" data-id=\"0\" data-type=\"true\" style=\"display: none;\"></span> "
				+ "<span class=\"farbe\">bleibt</span></p>";
		String clean = MailHtmlHelperCore.RemoveCursorMarker(MailHtmlHelperCore.RemoveMarkjsSpans(html));
		assertEquals("<p>Ein Fehlr und klein <span class=\"farbe\">bleibt</span></p>", clean);
	}

	@Test
	void EmojiRoundTripThroughFroalaMarkup() {
		String html = "<p>Hallo 😀 und ❤️</p>";
		String froala = EmojiTransformer.UtfEmojiToFroalaEmoji(html);
		assertTrue(froala.contains("<span class=\"fr-emoticon fr-deletable\">😀</span>"));
		assertEquals(html, EmojiTransformer.FroalaEmojiToUtfEmoji(froala));
	}

	@Test
	void CopiedSelectionAsPlainText() {
		String plain = HtmlHelper.UnconvertHtmlTags(HtmlHelper.GetPlainText("<p>a &lt; b</p><p>c<br>d &amp;&nbsp;e</p>"));
		assertEquals("a < b\nc\nd & e", plain);
	}
}
