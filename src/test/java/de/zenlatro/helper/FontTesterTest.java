/*
 * Starts the FX toolkit once with a temporary work directory and checks in a real WebView that
 * both font testers accept an installed font and reject a made-up one. The two single-font tests
 * differ only in which thread calls doTestFont.
 */
package de.zenlatro.helper;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.fx.widget.base.FxDialogDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Die beiden Schrifttester in einer echten WebView: eine installierte Schrift ist nutzbar, eine erfundene nicht. */
class FontTesterTest {
	private static final String INSTALLED = "DejaVu Sans";
	private static final String MADE_UP = "Zenlatro Nonexistent Font";

	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void WebViewFontTesterTellsInstalledFromMadeUp() throws Exception {
		WebViewFontTester tester = Fx(WebViewFontTester::new);
		assertTrue(tester.doTestFont(INSTALLED));
		assertFalse(tester.doTestFont(MADE_UP));
	}

	@Test
	void WebViewFontTesterWorksOnFxThread() throws Exception {
		WebViewFontTester tester = Fx(WebViewFontTester::new);
		// Here doTestFont itself runs inside Fx, on the FX thread, whereas the test above calls it
		// from the JUnit thread.
		assertTrue(Fx(() -> tester.doTestFont(INSTALLED)));
	}

	@Test
	void FontBatchTesterKeepsOnlyInstalledFonts() throws Exception {
		// testFonts returns a future that the test waits on for at most 20 s. The made-up font is
		// passed first, and the result must hold only the installed one.
		List<String> usable = Fx(FontBatchTester::new).testFonts(List.of(MADE_UP, INSTALLED)).get(20, TimeUnit.SECONDS);
		assertEquals(List.of(INSTALLED), usable);
	}
}
