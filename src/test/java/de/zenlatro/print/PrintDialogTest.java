/*
 * Drives the print dialog through FxDialogDriver. Open runs a lambda that builds and executes a
 * dialog and yields a future of its result. Fx blocks then find controls by id, change them and
 * fire buttons. The test reads the future with a 30 second limit. The first test checks the
 * printer, format and tray lists, changes format and top margin, confirms, and checks that the
 * choice reaches PrintSettings and PrintConfig and survives reopening. The second test prints HTML
 * to a PDF printer and polls for a non-blank output file.
 */
package de.zenlatro.print;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Find;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.zenlatro.core.config.PrintConfig;
import de.zenlatro.fx.widget.base.FxDialogDriver;
import de.zenlatro.fx.widget.base.IWindowInterface.ReturnCode;
import de.zenlatro.mailviewer.LinkEdit;
import de.zenlatro.mailviewer.PrintJobHelper;
import de.zenlatro.mailviewer.PrintSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.print.Paper;
import javafx.print.Printer;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;

/** Druckdialog und Druckauftrag; der Auftrag braucht einen CUPS-PDF-Drucker namens PDF (cups + printer-driver-cups-pdf + cups-bsd). */
class PrintDialogTest {

	@TempDir
	static Path s_dir;

	@BeforeAll
	static void StartFx() {
		FxDialogDriver.Start(s_dir);
	}

	@Test
	void DialogOffersPrintersAndKeepsTheChoice() throws Throwable {
		CompletableFuture<PrintSettings> result = Open(() -> {
			PrintDialog dialog = new PrintDialog();
			// The future completes with the settings only when the dialog ends with ok, and with
			// null otherwise.
			return dialog.Exec() == ReturnCode.ok ? dialog.GetPrintSettings() : null;
		});
		Fx(() -> {
			// The printer combo must list exactly as many entries as the platform reports
			// printers.
			assertEquals(Printer.getAllPrinters().size(), ((ComboBox<?>) Find("FxDruckerCombo")).getItems().size());
			ComboBox<?> format = Find("FxFormatCombo");
			// With a fresh working directory the format combo offers seven formats and starts on
			// DIN A4.
			assertEquals(7, format.getItems().size());
			assertEquals("DIN A4", format.getValue().toString());
			Printer printer = Printer.getDefaultPrinter();
			// There may be no default printer on a machine without printers, and then the tray
			// count is not checked.
			if (printer != null) {
				assertEquals(printer.getPrinterAttributes().getSupportedPaperSources().size(),
						((ComboBox<?>) Find("FxSchachtCombo")).getItems().size());
			}
			format.getSelectionModel().select(5); // DIN A5
			((Spinner<?>) Find("FxInt_TopSpin")).increment(10); // 10 -> 20
			((Button) Find("FxDruckenButton")).fire();
		});
		// Blocks until the dialog closes, failing with a TimeoutException after 30 seconds.
		PrintSettings settings = result.get(30, TimeUnit.SECONDS);
		assertEquals(Paper.A5, settings.getPaperSize());
		assertEquals(20, settings.getPageMargins().getTop());
		// A new PrintConfig is read here, so this checks that the format was persisted under
		// MAIL_PRINT_FORMAT and not just kept in the dialog.
		assertEquals("DIN A5", new PrintConfig().GetKeyText("MAIL_PRINT_FORMAT"));

		// wieder geöffnet beginnt er mit der gespeicherten Wahl; Abbrechen gibt kein ok
		CompletableFuture<ReturnCode> again = Open(() -> new PrintDialog().Exec());
		Fx(() -> {
			assertEquals("DIN A5", ((ComboBox<?>) Find("FxFormatCombo")).getValue().toString());
			assertEquals(20, ((Spinner<?>) Find("FxInt_TopSpin")).getValue());
			((Button) Find("FxAbbruchButton")).fire();
		});
		// The Abbruch button must end Exec with cancel instead of ok.
		assertEquals(ReturnCode.cancel, again.get(30, TimeUnit.SECONDS));
	}

	@Test
	void JobPrintsHtmlToPdfPrinter() throws Throwable {
		// Without a printer named PDF the test is skipped, not failed.
		assumeTrue(Printer.getAllPrinters().stream().anyMatch(p -> p.getName().equals("PDF")), "no CUPS-PDF printer");
		File out = new File(System.getProperty("user.home"), "PDF");
		// Files modified up to one second before the test began still count as output of this run.
		long start = System.currentTimeMillis() - 1000;

		Open(() -> {
			// PrintJobHelper opens the dialog itself. Open needs a value, so the lambda returns
			// null.
			new PrintJobHelper("<html><body><h1>Zenlatro Testdruck</h1></body></html>", new LinkEdit()).StartPrintDialog();
			return null;
		});
		Fx(() -> {
			ComboBox<?> printer = Find("FxDruckerCombo");
			// The printer is chosen by its display text. The assumption above ensures "PDF" is
			// among the items.
			printer.getSelectionModel().select(printer.getItems().stream().map(Object::toString).toList().indexOf("PDF"));
			((Button) Find("FxDruckenButton")).fire();
		});
		Await(() -> {
			// CUPS-PDF benennt die Datei nach dem Auftragsnamen von PrintJobHelper ("Druckauftrag <Datum>")
			File[] files = out.listFiles(f -> f.getName().startsWith("Druckauftrag") && f.lastModified() >= start);
			// listFiles returns null while the folder does not exist, so polling continues. A file
			// only counts once its first page renders with a dark pixel.
			return files != null && Arrays.stream(files).anyMatch(PrintDialogTest::HasInk);
		}, "printed PDF in " + out);
	}

	/** Die erste Seite zeigt etwas (der Text wird als Grafik gedruckt). */
	private static boolean HasInk(File pdf) {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			// renderImage(0) renders page one at PDFBox's default scale, so the pixel loop stays
			// small.
			BufferedImage page = new PDFRenderer(document).renderImage(0);
			for (int y = 0; y < page.getHeight(); y++) {
				for (int x = 0; x < page.getWidth(); x++) {
					// Masking with 0xff keeps the blue channel. A white page gives 255 everywhere,
					// and any value below 128 is treated as printed content.
					if ((page.getRGB(x, y) & 0xff) < 128) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false; // wird noch geschrieben
		}
	}
}
