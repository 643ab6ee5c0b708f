package de.zenlatro.mailviewer.webkit;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.core.helper.MailHtmlHelperCore;
import de.zenlatro.fx.widget.base.FxDialogDriver;

import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import netscape.javascript.JSObject;

/** The edit frame in a WebView: advinit after the load, the content, and one spell-check round trip (page contract). */
public class FroalaMailHelperTest {

	/** What FroalaWebHelper.JavaBridge is to the page: here it only hands the check request to the test. */
	public static class Bridge {
		final BlockingQueue<int[]> m_requests = new ArrayBlockingQueue<>(10);

		public boolean isSpell() {
			return true;
		}

		public void checkSpelling(int spell_version, int dom_version) {
			m_requests.add(new int[] {spell_version, dom_version});
		}
	}

	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void EditFrameLoadsAndMarksSpellErrors() throws Exception {
		String content = "<p>Ein Tipfehler steht hier.</p>";
		String frame = FroalaMailHelper.GetEditMailHtmlFrame(content, "");
		Bridge bridge = new Bridge();
		BlockingQueue<String> alerts = new ArrayBlockingQueue<>(10);
		WebEngine engine = Fx(() -> {
			WebEngine e = new WebView().getEngine();
			e.setOnAlert(ev -> alerts.add(ev.getData() + (e.getLoadWorker().getState() == Worker.State.SUCCEEDED ? "" : " (early)")));
			e.getLoadWorker().stateProperty().addListener((o, old, state) -> {
				if (state == Worker.State.SUCCEEDED) {
					((JSObject) e.executeScript("window")).setMember("speller", bridge);
				}
			});
			e.loadContent(frame);
			return e;
		});
		assertEquals("advinit", alerts.poll(20, TimeUnit.SECONDS));
		String html = Fx(() -> (String) engine.executeScript("window.getEditorContent()"));
		assertEquals(content, MailHtmlHelperCore.RemoveOuterDivStyleTag(html));

		Fx(() -> engine.executeScript("notifyExternalChange()"));
		int[] versions = bridge.m_requests.poll(5, TimeUnit.SECONDS);
		String marked = Fx(() -> {
			engine.executeScript("onSpellcheckResult(" + versions[0] + "," + versions[1] + ",'[\"Tipfehler\"]','[]')");
			return (String) engine.executeScript("window.getEditorContent()");
		});
		assertTrue(marked.contains("<span data-markjs=\"true\" class=\"spell-error\">Tipfehler</span>"), marked);
		assertEquals(content, MailHtmlHelperCore.RemoveMarkjsSpans(MailHtmlHelperCore.RemoveOuterDivStyleTag(marked)));
		assertEquals(Boolean.FALSE, Fx(() -> engine.executeScript("window.isTextSelected()")));
	}
}
