/*
 * Drives the small dialogs through their controls, one dialog per test. Open runs a lambda that
 * shows a dialog, and its future completes with the value the lambda returns once the dialog has
 * ended. The test then finds controls by id inside Fx blocks, sets text, fires buttons and checks
 * the disabled state. Await polls for states that appear only after a delay. The last test also
 * replaces the answer hook of MailViewerDriver, so a search dialog gets slow, repeatable results.
 */
package de.zenlatro.mailviewer;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Find;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.widget.base.FxDialogDriver;
import de.zenlatro.fx.widget.base.IWindowInterface.ReturnCode;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktQueryParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.param.FontAuswahlParam;
import de.zenlatro.services.jms.mailviewer.MailViewerDriver;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

/** Die kleinen Dialoge, über ihre Bedienelemente. */
class MailDialogTest {

	/**
	 * The folder is static, so it is already injected when StartFx hands it to the driver in
	 * BeforeAll, before any test runs.
	 */
	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void LinkEditNeedsALink() throws Throwable {
		// The future yields the link tuple only when the dialog ends with ok; any other return
		// code yields null.
		CompletableFuture<Tuple<String, String>> result = Open(() -> {
			LinkEdit dialog = new LinkEdit();
			return dialog.Exec() == ReturnCode.ok ? dialog.GetLink() : null;
		});
		Fx(() -> {
			Button ok = Find("FxOkButton");
			// OK stays disabled until the link field has text; filling in the description alone is
			// not enough.
			assertTrue(ok.isDisabled());
			((TextField) Find("FxBezeichnungEdit")).setText("Beispiel");
			assertTrue(ok.isDisabled());
			((TextField) Find("FxLinkEdit")).setText(" https://example.org ");
			assertFalse(ok.isDisabled());
			ok.fire();
		});
		// get waits up to ten seconds for the dialog to close; if it takes longer, the test fails
		// with a TimeoutException.
		Tuple<String, String> link = result.get(10, TimeUnit.SECONDS);
		assertEquals("https://example.org", link.m_first);
		assertEquals("Beispiel", link.m_second);
	}

	@Test
	void AdresseKorrigierenAcceptsOnlyValidAddress() throws Throwable {
		// The dialog starts with an address containing two at signs, so the check should reject
		// it.
		CompletableFuture<ReturnCode> result = Open(() -> new AdresseKorrigierenDialog("max@@example.org", "").Exec());
		// die Prüfung läuft nach einer Tipppause; der Button ist anfangs aktiv
		Fx(() -> ((TextField) Find("FxAdresseKorrektur")).setText("max@@example.org"));
		// Await polls instead of asserting at once, because the disabled state appears only after
		// the typing pause has passed.
		Await(() -> Fx(() -> ((Button) Find("FxApplyButton")).isDisabled()), "OK disabled");
		Fx(() -> ((TextField) Find("FxAdresseKorrektur")).setText("max@example.org"));
		Await(() -> Fx(() -> !((Button) Find("FxApplyButton")).isDisabled()), "OK enabled");
		// Cancel ends the dialog, so the return code is cancel even though the address in the
		// field is now valid.
		Fx(() -> ((Button) Find("FxCancelButton")).fire());
		assertEquals(ReturnCode.cancel, result.get(10, TimeUnit.SECONDS));
	}

	@Test
	void FontVerwaltenSavesCheckedFonts() throws Throwable {
		// FontVerwalten returns nothing, so the lambda returns an empty string only to give the
		// future a value to complete with.
		CompletableFuture<Object> result = Open(() -> {
			FxHtmlEditorHelper.FontVerwalten();
			return "";
		});
		// Vorgabe: von der Standardauswahl sind SansSerif und Serif installiert
		Fx(() -> {
			Click("SansSerif");
			Click("Serif");
			// After both default fonts are clicked, OK is disabled and the hint label shows a
			// message; checking a third font enables OK again.
			assertTrue(((Button) Find("FxOkButton")).isDisabled());
			assertFalse(((Label) Find("FxHinweisLabel")).getText().isEmpty());
			Click("Monospaced");
			assertFalse(((Button) Find("FxOkButton")).isDisabled());
			((Button) Find("FxOkButton")).fire();
		});
		result.get(10, TimeUnit.SECONDS);
		// The stored selection holds only the font checked last, so neither of the two clicked
		// defaults remains in it.
		assertEquals(List.of("Monospaced"), FontAuswahlParam.GetAuswahl().GetFontList());
	}

	@Test
	void KontaktNeuShowsListAfterSlowSameResult() throws Throwable {
		MailViewerDriver.Start();
		FxDialogDriver.Start(s_dir);
		// der Client sucht länger als eine halbe Sekunde und findet jedes Mal denselben Kontakt
		MailViewerDriver.s_answer = r -> {
			if (r instanceof XMailKontaktQueryParam query) {
				LockSupport.parkNanos(1_000_000_000L);
				query.GetResultList().add(new XMailKontaktUebernehmenParam(ZenlatroUID.NullID(), "max@example.org", "Max"));
			}
			return r;
		};
		CompletableFuture<ReturnCode> result = Open(() -> new KontaktNeuDialog(KontaktNeuDialog.FLAG_TO).Exec());
		// For each typed text, the progress pane must appear and then give way to the address
		// list; the second pass covers a result identical to the first one.
		for (String text : List.of("max", "maxi")) {
			Fx(() -> ((TextField) Find("FxAddressEdit")).setText(text));
			Await(() -> Fx(() -> Find("FxProgressPane").isVisible()), "search shown");
			Await(() -> Fx(() -> !Find("FxProgressPane").isVisible() && Find("FxMailAddressList").isVisible()), "list shown");
		}
		// The echo answer is restored before cancelling, so requests made after this test pass
		// through unchanged.
		MailViewerDriver.s_answer = r -> r;
		Fx(() -> ((Button) Find("FxCancelButton")).fire());
		assertEquals(ReturnCode.cancel, result.get(10, TimeUnit.SECONDS));
	}

	/** Klickt die Checkbox in der Zeile der Schrift (ins Bild gescrollt) */
	private static void Click(String font) {
		TableView<?> table = Find("FxFontList");
		// scrollTo followed by layout makes the table build cells for the font's row, because a
		// virtualised table creates cells only for visible rows.
		table.scrollTo(table.getItems().indexOf(font));
		table.layout();
		for (Node node : table.lookupAll(".check-box")) {
			// Cells are matched by the item of their row, not by position, because cell nodes are
			// reused for different rows while scrolling.
			if (node.getParent() instanceof TableCell<?, ?> cell && cell.getTableRow() != null
					&& font.equals(cell.getTableRow().getItem())) {
				((CheckBox) node).fire();
				return;
			}
		}
		// Reached when no visible check box belongs to the font's row, for example when the font
		// is not in the list.
		throw new AssertionError("no row " + font);
	}
}
