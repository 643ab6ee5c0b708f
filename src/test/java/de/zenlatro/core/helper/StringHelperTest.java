package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringHelperTest {

	@Test
	void GetTagReadsWhatSetTagWrote() {
		String answer = "x" + StringHelper.SetTag("Fehler <b>1</b>", "ERROR") + StringHelper.SetTag("JA", "reply");
		assertEquals("Fehler <b>1</b>", StringHelper.GetTag(answer, "ERROR"));
		assertEquals("JA", StringHelper.GetTag(answer, "reply"));
		assertEquals("", StringHelper.GetTag(answer, "WARNING"));
	}

	@Test
	void GetTagSkipsAttributesOfTheOpeningTag() {
		String html = "<html lang=\"de\"><head></head><body style=\"margin:0\">\n<p>Hallo</p></body></html>";
		assertEquals("\n<p>Hallo</p>", StringHelper.GetTag(html, "body"));
		assertEquals("<head></head><body style=\"margin:0\">\n<p>Hallo</p></body>", StringHelper.GetTag(html, "html"));
	}
}
