/*
 * Checks the static string helpers of FxHtmlEditorHelper against exact expected output.
 * GetEditHtml and GetNoEditHtml set the body's contenteditable attribute to true or false: they
 * insert a body when the input has none and overwrite an existing value. GetHtmlContentOhneBody
 * strips the html and body wrappers, and returns input without them unchanged.
 */
package de.zenlatro.mailviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FxHtmlEditorHelperTest {

	@Test
	void EditableSwitchesTheBody() {
		assertEquals("<html><body contenteditable=\"true\"><p>a</p></body></html>",
				FxHtmlEditorHelper.GetEditHtml("<html><p>a</p></html>"));
		// When a bare body tag already exists, the attribute is followed by a space, so these
		// expected strings differ in spacing from the case above where the body was inserted.
		assertEquals("<html><body contenteditable=\"false\" ><p>a</p></body></html>",
				FxHtmlEditorHelper.GetNoEditHtml("<html><body><p>a</p></body></html>"));
		// ein Text, der mit <body beginnt
		assertEquals("<body contenteditable=\"true\" ><p>a</p></body>", FxHtmlEditorHelper.GetEditHtml("<body><p>a</p></body>"));
		assertEquals("<body contenteditable=\"false\" ><p>a</p></body>", FxHtmlEditorHelper.GetNoEditHtml("<body><p>a</p></body>"));
		assertEquals("<html><body contenteditable=\"true\"></body></html>",
				FxHtmlEditorHelper.GetEditHtml("<html><body contenteditable=\"false\"></body></html>"));
	}

	@Test
	void ContentOhneBody() {
		assertEquals("<p>a</p>", FxHtmlEditorHelper.GetHtmlContentOhneBody("<html><body><p>a</p></body></html>"));
		assertEquals("<p>b</p>", FxHtmlEditorHelper.GetHtmlContentOhneBody("<p>b</p>"));
	}
}
