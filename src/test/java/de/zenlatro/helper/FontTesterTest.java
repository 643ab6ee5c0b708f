package de.zenlatro.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.application.Platform;

/** The two font testers in a real WebView: an installed font is usable, a made-up one is not. */
class FontTesterTest {
	private static final String INSTALLED = "DejaVu Sans";
	private static final String MADE_UP = "Zenlatro Nonexistent Font";

	@BeforeAll
	static void StartFx() {
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
		Platform.setImplicitExit(false);
	}

	private static <T> T OnFx(Supplier<T> supplier) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> future.complete(supplier.get()));
		return future.get(10, TimeUnit.SECONDS);
	}

	@Test
	void WebViewFontTesterTellsInstalledFromMadeUp() throws Exception {
		WebViewFontTester tester = OnFx(WebViewFontTester::new);
		assertTrue(tester.doTestFont(INSTALLED));
		assertFalse(tester.doTestFont(MADE_UP));
	}

	@Test
	void FontBatchTesterKeepsOnlyInstalledFonts() throws Exception {
		List<String> usable = OnFx(FontBatchTester::new).testFonts(List.of(MADE_UP, INSTALLED)).get(20, TimeUnit.SECONDS);
		assertEquals(List.of(INSTALLED), usable);
	}
}
