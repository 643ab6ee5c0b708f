/*
 * Exercises the mail editor windows end to end, with the test acting as the client.
 * MailViewerDriver opens a mail file in an editor, answers each service request through the
 * replaceable s_answer hook and keeps the received requests in s_received. Tests click, type and
 * fire menu entries, then read back the saved file or inspect the logged requests. Mouse and key
 * input are synthesised as JavaFX events on the WebView, and JavaScript run in the page locates
 * text and measures positions. Helpers that may open or end a modal dialog fire through
 * Platform.runLater, so the test thread does not wait on that dialog.
 */
package de.zenlatro.mailviewer.webkit;

import static de.zenlatro.core.config.MailTextBausteinConfig.Textpos.*;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static de.zenlatro.services.jms.mailviewer.MailViewerDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;

import de.zenlatro.core.config.MailTextBausteinConfig.MailTextPaste;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.document.mail.XMailWrapper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSaveParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSendenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailStartParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailTextPasteParam;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.jpa.mail.service.MailViewerParam.Task;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.services.jms.mailviewer.MailViewerDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Die Jobs der Editor-Fenster, durch ihre Bedienelemente und Tastendrücke; der Test ist der Client. */
class MailEditorTest {
	/**
	 * Selects the URL input of the editor popup that is currently active, which is the link popup
	 * opened from the toolbar.
	 */
	static final String HREF = ".fr-popup.fr-active input[name=href]";

	@BeforeAll
	static void StartService() throws Exception {
		MailViewerDriver.Start();
	}

	// offene Meldungen und Popups schließen
	@AfterEach
	void Reset() throws Exception {
		// Restoring the echo answer keeps one test's special hook from affecting the next test.
		s_answer = r -> r;
		// The window list is copied first, because hiding a window removes it from the live list
		// being streamed. Only context menus and modal stages are hidden; the non-modal editor
		// stages stay.
		Fx(() -> new ArrayList<>(Window.getWindows()).stream()
				.filter(w -> w instanceof ContextMenu || w instanceof Stage s && s.getModality() != Modality.NONE).forEach(Window::hide));
	}

	@Test
	void AddressAddedAndRemovedSendNeedsRecipient() throws Exception {
		File file = Eml("adressen", "bob@example.org", "Hallo");
		IMailViewer editor = Open(200, file, ReaderTyp.MailEditor);
		// Firing the recipient's link opens its context menu, and Popup then picks the entry from
		// that menu.
		Fx(() -> Link(editor, "bob@").fire());
		Popup("Kontakt hinzufügen");
		Eingabe("carl@example.org");
		// The new link appears only after the dialog's value has been applied, so the test polls
		// for it.
		Await(() -> Fx(() -> Link(editor, "carl@") != null), "carl added");
		Fx(() -> Link(editor, "bob@").fire());
		Popup("Kontakt entfernen");
		Speichern(editor);
		String eml = Files.readString(file.toPath());
		// The raw file text is searched, so the saved mail must contain the added address and must
		// no longer contain the removed one.
		assertTrue(eml.contains("carl@example.org") && !eml.contains("bob@example.org"), eml);

		// ohne Empfänger kein Senden
		Fx(() -> Link(editor, "carl@").fire());
		Popup("Kontakt entfernen");
		// With the last recipient removed, both the send button and the send entry in the menu
		// must be disabled.
		assertTrue(Fx(() -> Node(editor, "FxSendenButton").isDisabled() && Menu(editor, "FxSendenMenu").isDisable()));
	}

	/** Getippter Text und ein Link über das Toolbar-Popup auf dem gewählten Wort landen in der Mail. */
	@Test
	void TypedTextAndLinkOnSelectionSaved() throws Exception {
		File file = Eml("tippen", "bob@example.org", "Hallo Welt");
		IMailViewer editor = Open(201, file, ReaderTyp.MailEditor);
		// Clicks the word, jumps to the end of the line and types there, so the new text ends up
		// after the word on its line.
		Tippen(editor, "Welt", " heute");
		// A double click on the word's range selects the word, so the link command applies to it.
		Klick(editor, Wort("Welt"), 2);
		Klick(editor, "button[data-cmd=insertLink]", 1);
		// The popup is built by the page after the click, so the test waits until the active
		// popup's href input exists before clicking into it.
		Await(() -> Boolean.TRUE.equals(Js(editor, "!!document.querySelector('" + HREF + "')")), "link popup");
		Klick(editor, HREF, 1);
		// With a null word nothing is clicked, so the typing goes into the href input that the
		// previous click focused.
		Tippen(editor, null, "https://example.org/welt");
		Klick(editor, ".fr-popup.fr-active button[data-cmd=linkInsert]", 1);
		Speichern(editor);
		// The (?s) flag lets .* span line breaks, and [^>]* allows extra attributes on the anchor
		// the editor writes.
		assertTrue(Body(file).matches("(?s).*Hallo <a href=\"https://example.org/welt\"[^>]*>Welt</a> heute.*"), Body(file));
	}

	/** Ein Klick auf einen Link verlässt die bearbeitbare Seite nicht. */
	@Test
	void LinkClickStaysInEditor() throws Exception {
		File file = s_dir.resolve("link.eml").toFile();
		Files.writeString(file.toPath(), "From: anna@example.org\r\nTo: bob@example.org\r\nSubject: Link\r\n"
				+ "Content-Type: text/html; charset=UTF-8\r\n\r\n<p>Siehe <a href=\"https://example.org/\">Beispiel</a></p>\r\n");
		IMailViewer editor = Open(202, file, ReaderTyp.MailEditor);
		// Clicks the anchor inside the editable area; the text typed next must then land in the
		// mail body.
		Klick(editor, ".fr-element a", 1);
		Tippen(editor, null, "Zusatz");
		// The engine's location stays empty, so clicking the link did not navigate the WebView
		// away from the editor page.
		assertEquals("", Fx(() -> Web(editor).getEngine().getLocation()));
		assertTrue(BodyShows(editor, "Zusatz"));
	}

	/** Anhänge per Drop hinzugefügt, umbenannt und entfernt, in beiden Editoren. */
	@ParameterizedTest
	@EnumSource(value = ReaderTyp.class, names = {"MailEditor", "MailOnlyEditor"})
	void AttachmentAddedRenamedRemoved(ReaderTyp typ) throws Exception {
		File file = Eml("anhang" + typ, "bob@example.org", "Mit Anhang");
		List<File> files = List.of(s_dir.resolve("a.txt").toFile(), s_dir.resolve("b.txt").toFile());
		for (File anhang : files)
			Files.writeString(anhang.toPath(), "Inhalt " + anhang.getName());
		// Each editor type adds its ordinal to the uid, so the two parameterised runs open
		// different documents.
		IMailViewer editor = Open(210 + typ.ordinal(), file, typ);
		// der Benutzer zieht zwei Dateien auf die Anhangsleiste
		Fx(() -> {
			// OnDropAnhangFilelist is called on whichever of the two concrete editor classes the
			// viewer is.
			if (editor instanceof MailEditor mail_editor)
				mail_editor.OnDropAnhangFilelist(files);
			else
				((MailEditorOnly) editor).OnDropAnhangFilelist(files);
		});
		Await(() -> Fx(() -> Link(editor, "b.txt") != null), "attachments added");
		Fx(() -> Link(editor, "b.txt").fire());
		Popup("Anhang entfernen");
		Fx(() -> Link(editor, "a.txt").fire());
		// After b.txt is removed, a.txt is renamed, so the saved mail must hold exactly one
		// attachment whose name changed but whose content did not.
		Popup("Name bearbeiten");
		Eingabe("neu.txt");
		Await(() -> Fx(() -> Link(editor, "neu.txt") != null), "attachment renamed");
		Speichern(editor);
		List<String> saved = new ArrayList<>();
		for (Attachment attachment : AsposeMailFunctions.ReadMessageFromEml(file.getPath()).getAttachments()) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			attachment.save(content);
			// Each entry joins name and content as name:content, so one list comparison checks
			// both the rename and the unchanged bytes.
			saved.add(attachment.getName() + ":" + content);
		}
		assertEquals(List.of("neu.txt:Inhalt a.txt"), saved);
	}

	@Test
	void MisspeltWordMarkedAndReplaced() throws Exception {
		File file = Eml("rechtschreibung", "bob@example.org", "Das ist ein Fehlr im Text.");
		IMailViewer editor = Open(203, file, ReaderTyp.MailEditor);
		// The spell check wraps a misspelt word in a .spell-error element. The fallback to an
		// empty object makes the expression yield undefined, not throw, while nothing is marked
		// yet.
		Await(() -> "Fehlr".equals(Js(editor, "(editor.el.querySelector('.spell-error') || {}).textContent")), "word marked");
		Klick(editor, ".fr-element .spell-error", 1);
		// The first popup entry whose text starts with the suggestion replaces the word in the
		// body.
		Popup("Fehler");
		Await(() -> BodyShows(editor, "ein Fehler im"), "word replaced");
		Speichern(editor);
		assertTrue(Body(file).contains("ein Fehler im") && !Body(file).contains("Fehlr"));
	}

	/** Nur-Editor: ein Tippfehler, ersetzt über das Kontextmenü; die gewählte Sprache wird mit gespeichert. */
	@Test
	void EditorOnlySpellingFromContextMenu() throws Exception {
		File file = Eml("rechtschreibung_nur", "bob@example.org", "Das ist ein Fehlr im Text.");
		IMailViewer editor = Open(215, file, ReaderTyp.MailOnlyEditor);
		Await(() -> "Fehlr".equals(Js(editor, "(editor.el.querySelector('.spell-error') || {}).textContent")), "word marked");
		// A right click on the marked word, so the suggestions are read from the Rechtschreibung
		// submenu of the context menu below.
		Klick(editor, ".fr-element .spell-error", 1, MouseButton.SECONDARY);
		Await(() -> Fx(() -> Eintrag("Rechtschreibung") != null), "spelling menu");
		// Fires the submenu item whose text equals the suggestion exactly; get() fails the test if
		// that item is missing.
		Fx(() -> ((Menu) Eintrag("Rechtschreibung")).getItems().stream().filter(item -> "Fehler".equals(item.getText())).findFirst().get().fire());
		Await(() -> BodyShows(editor, "ein Fehler im"), "word replaced");
		// Switches the language to the English menu entry before saving, so the save request must
		// carry en_GB.
		Fx(() -> Menu(editor, "FxSprachEN").fire());
		Speichern(editor);
		// The language is checked on the logged save request for this mail's uid, not in the file.
		Await(() -> s_received.stream().anyMatch(r -> r instanceof XMailSaveParam save && save.GetMailUID().equals(new ZenlatroUID(215))
				&& save.GetSpellCheckLanguage() == SpellCheck.Lang.en_GB), "language stored");
		assertTrue(Body(file).contains("ein Fehler im"));
	}

	/** Senden speichert zuerst und übergibt dem Client die gespeicherte Mail. */
	@Test
	void SendSavesFirst() throws Exception {
		File file = Eml("senden", "bob@example.org", "Ein Entwurf");
		IMailViewer editor = Open(204, file, ReaderTyp.MailEditor);
		Tippen(editor, "Entwurf", " fertig");
		// Send is fired with unsaved edits; the editor has to save before it hands anything to the
		// client.
		Fx(() -> ((Button) Node(editor, "FxSendenButton")).fire());
		Await(() -> !Gesendet(204).isEmpty(), "sent");
		XMailSendenParam senden = Gesendet(204).get(0);
		assertTrue(Body(file).contains("Ein Entwurf fertig"));
		// The checksum the client received equals the checksum of the file on disk, which ties the
		// send to the saved version.
		assertEquals(FileHelper.GetCheckSum(file), senden.GetCheckSum());
		Await(() -> !Showing(editor), "editor closed after sending");
	}

	/** Textbausteine des Clients am Anfang, am Cursor und am Ende. */
	@Test
	void TextbausteinAtStartCursorEnd() throws Exception {
		// This hook fills every text block request with three blocks, one for the start, one for
		// the cursor and one for the end.
		s_answer = MailEditorTest::Textbausteine;
		File file = Eml("textbausteine", "bob@example.org", "Alpha\r\nBeta");
		IMailViewer editor = Open(205, file, ReaderTyp.MailEditor);
		// The submenu fills only once the client has answered, so the test waits until all three
		// entries are there.
		Await(() -> Fx(() -> ((Menu) Menu(editor, "FxSubmenuTextbaustein")).getItems().size() == 3), "text blocks");
		// der Cursor steht am Ende der ersten Zeile
		Tippen(editor, "Alpha", "");
		// The entries fire in the order cursor, start, end; the assertion below still expects the
		// blocks in their document order.
		for (String name : List.of("Mitte", "Anfang", "Ende"))
			Fx(() -> ((Menu) Menu(editor, "FxSubmenuTextbaustein")).getItems().stream()
					.filter(item -> item.getText().equals(name)).findFirst().get().fire());
		Speichern(editor);
		// Each \W* allows markup and line breaks between the words; the five texts must appear in
		// this order before the DOCTYPE.
		assertTrue(Body(file).matches("(?s)\\W*Kopfzeile\\W*Alpha\\W*Einschub\\W*Beta\\W*Schlusszeile\\W*<!DOCTYPE.*"), Body(file));
	}

	/** Das Textbaustein-Popup der Toolbar bietet die Bausteine des Clients an, eingefügt an ihrer Stelle, in beiden Editoren. */
	@ParameterizedTest
	@EnumSource(value = ReaderTyp.class, names = {"MailEditor", "MailOnlyEditor"})
	void ToolbarTextbausteinFromClient(ReaderTyp typ) throws Exception {
		s_answer = MailEditorTest::Textbausteine;
		// The uid is offset by the ordinal, as in the attachment test, so the two runs open
		// separate documents.
		IMailViewer editor = Open(220 + typ.ordinal(), Eml("toolbar" + typ, "bob@example.org", "Alpha"), typ);
		Tippen(editor, "Alpha", "");
		// The toolbar button with data-cmd zmTextBau opens the popup listing the client's text
		// blocks.
		Klick(editor, "button[data-cmd=zmTextBau]", 1);
		Popup("Anfang");
		// Only the page's innerText is checked here; this test saves nothing.
		Await(() -> String.valueOf(Js(editor, "editor.el.innerText")).matches("(?s)\\W*Kopfzeile\\W*Alpha\\W*"), "text block at start");
	}

	/** Der Client nennt zwei eigene Konten: die Absenderwahl erscheint, der gewählte Absender wird gespeichert. */
	@Test
	void SenderChosenFromOwnAccounts() throws Exception {
		s_answer = r -> {
			if (r instanceof XMailStartParam start) {
				// The senders list is read before the new address is added, and its last element
				// is then taken as the added address and marked as the user's own.
				List<XMailKontaktAnfrageParam.XMailAddress> senders = start.get_kontakt_anfrage().GetSenderMailAddressList();
				start.get_kontakt_anfrage().AddMailSenderAddress(new MailAddress("bea@example.org", "Bea"));
				senders.get(senders.size() - 1).SetEigene(true);
			}
			return r;
		};
		File file = Eml("absender", "bob@example.org", "Von Bea");
		IMailViewer editor = Open(207, file, ReaderTyp.MailEditor);
		Fx(() -> ((Hyperlink) Node(editor, "FxAbsenderLink")).fire());
		// The popup entry for the other sender starts with an arrow before the address.
		Popup("-> bea@example.org");
		Speichern(editor);
		// The From address of the saved file shows that the chosen sender was stored.
		assertEquals("bea@example.org", AsposeMailFunctions.ReadMessageFromEml(file.getPath()).getFrom().getAddress());
	}

	/** Der Client meldet Signatur und Verschlüsselung, der Empfänger hat einen Public Key: die Mail wird so gespeichert. */
	@Test
	void EncryptionFromClientSaved() throws Exception {
		s_answer = r -> {
			// The hook handles both the start request and any later contact request, and marks
			// every recipient as having a public key.
			XMailKontaktAnfrageParam kontakte = r instanceof XMailKontaktAnfrageParam k ? k : null;
			if (r instanceof XMailStartParam start) {
				start.get_information().SetSignatureConfigured(true);
				start.get_information().SetVerschluesseln(true);
				kontakte = start.get_kontakt_anfrage();
			}
			if (kontakte != null)
				kontakte.GetEmpfängerMailAddressList().forEach(address -> address.SetPublicKeyPresent(true));
			return r;
		};
		IMailViewer editor = Open(216, Eml("sicher", "bob@example.org", "Geheim"), ReaderTyp.MailEditor);
		Tippen(editor, "Geheim", " bleibt");
		Speichern(editor);
		Await(() -> s_received.stream().anyMatch(r -> r instanceof XMailSaveParam save && save.GetMailUID().equals(new ZenlatroUID(216))
				&& save.IsEncrypted() && save.IsSigned()), "saved encrypted and signed");
		// ohne Public Key hätte "Verschlüsselung nicht möglich" gemeldet
		assertTrue(Fx(() -> Window.getWindows().stream().noneMatch(w -> w instanceof Stage st && st.getModality() != Modality.NONE)));
	}

	/** Nur-Editor: tippen, einfügen aus der Zwischenablage, Strg+S speichert. */
	@Test
	void EditorOnlyEditPasteCtrlS() throws Exception {
		File file = Eml("vorlage", "bob@example.org", "Vorlage Text");
		IMailViewer editor = Open(208, file, ReaderTyp.MailOnlyEditor);
		Tippen(editor, "Vorlage", " Muster");
		// The system clipboard is filled on the FX thread, where JavaFX requires clipboard access.
		Fx(() -> Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.PLAIN_TEXT, " Eingefügt")));
		Fx(() -> Menu(editor, "FxEinfuegenPlainMenu").fire());
		Await(() -> BodyShows(editor, "Eingefügt"), "pasted");
		// Ctrl+S is sent as a single KEY_PRESSED event with the control flag set.
		Taste(editor, KeyCode.S, true);
		// The file is polled until both the typed text and the pasted text are in it.
		Await(() -> Body(file).contains("Muster") && Body(file).contains("Eingefügt"), "saved by Ctrl+S");
	}

	/** Eine .mailzip bleibt beim Speichern ein Zip und öffnet wieder. */
	@Test
	void MailzipSavedOpensAgain() throws Exception {
		File zip = s_dir.resolve("akte.mailzip").toFile();
		// The archive holds one entry, mail.eml, with the bytes of an ordinary mail file;
		// try-with-resources finishes the zip before the editor reads it.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("mail.eml"));
			out.write(Files.readAllBytes(Eml("zip", "bob@example.org", "Gezippter Text").toPath()));
		}
		IMailViewer editor = Open(209, zip, ReaderTyp.MailEditor);
		Tippen(editor, "Text", " neu");
		Speichern(editor);
		// LoadMailFromZip reads the saved file back as an archive, so it must still be a zip after
		// saving.
		byte[] eml = XMailWrapper.LoadMailFromZip(zip.getPath()).GetEml();
		assertTrue(AsposeMailFunctions.ReadMessageFromEml(new ByteArrayInputStream(eml)).getHtmlBody().contains("Gezippter Text neu"));
		// Closing and then freeing the document through the service must both answer JA before the
		// same uid is opened again.
		for (Task task : List.of(Task.CloseDoc, Task.FreeDoc))
			assertEquals(JA, Send(new MailViewerParam(task, new ZenlatroUID(209))));
		// Opening uid 209 again loads the saved zip, which must show the edited text.
		Await(() -> BodyShows(Open(209, zip, ReaderTyp.MailEditor), "Gezippter Text neu"), "opened again");
	}

	/** Schließen mit "Sichern", das Speichern scheitert (die Datei ist ein Ordner): das Fenster bleibt offen, in beiden Editoren. */
	@ParameterizedTest
	@EnumSource(value = ReaderTyp.class, names = {"MailEditor", "MailOnlyEditor"})
	void CloseStaysOpenWhenSaveFails(ReaderTyp typ) throws Exception {
		IMailViewer editor = Open(230 + typ.ordinal(), Eml("schliessen" + typ, "bob@example.org", "Ein Entwurf"), typ);
		Tippen(editor, "Entwurf", " fertig");
		// The path now names the temporary folder, so saving fails while the typed edits stay in
		// the window.
		editor.SetFilePath(s_dir.toString());
		// runLater does not wait, because the close entry opens a modal question that the test
		// thread has to answer below.
		Platform.runLater(() -> Menu(editor, "FxSchliessenMenu").fire());
		// First the close question is answered with Sichern, then the error message is confirmed
		// with OK.
		Drücken("Sichern");
		Drücken("OK");
		Await(() -> Fx(() -> Knopf("OK") == null), "error closed");
		// After the failed save the editor window must still be showing.
		assertTrue(Showing(editor));
	}

	/** Senden, dessen Speichern scheitert, sendet nicht; das nächste Senden schickt den gespeicherten Text. */
	@Test
	void SendStopsWhenSaveFails() throws Exception {
		File file = Eml("senden_fehler", "bob@example.org", "Ein Entwurf");
		IMailViewer editor = Open(236, file, ReaderTyp.MailEditor);
		Tippen(editor, "Entwurf", " fertig");
		editor.SetFilePath(s_dir.toString());
		// Fired without waiting, because the failed save shows a modal error that Drücken confirms
		// next.
		Platform.runLater(() -> ((Button) Node(editor, "FxSendenButton")).fire());
		Drücken("OK");
		Await(() -> Fx(() -> Knopf("OK") == null), "error closed");
		// Pointing back at the real file lets the second send save and go through.
		editor.SetFilePath(file.getPath());
		Fx(() -> ((Button) Node(editor, "FxSendenButton")).fire());
		Await(() -> !Showing(editor), "editor closed after sending");
		assertTrue(Body(file).contains("Ein Entwurf fertig"));
		// Exactly one send request, carrying the checksum of the saved file, shows that the failed
		// attempt sent nothing.
		assertEquals(List.of(FileHelper.GetCheckSum(file)), Gesendet(236).stream().map(XMailSendenParam::GetCheckSum).toList());
	}

	/** Nur-Editor: Drucken lässt den Betreff der Mail stehen, er wird mit gespeichert. */
	@Test
	void EditorOnlyPrintKeepsSubject() throws Exception {
		File file = Eml("druck_nur", "bob@example.org", "Zum Drucken");
		IMailViewer editor = Open(237, file, ReaderTyp.MailOnlyEditor);
		// The print request opens a dialog, which is cancelled; the subject must still be saved
		// unchanged afterwards.
		Send(new MailViewerParam(Task.PrintDoc, new ZenlatroUID(237)));
		Drücken("Abbrechen");
		Tippen(editor, "Drucken", " neu");
		Speichern(editor);
		assertEquals("Betreff druck_nur", AsposeMailFunctions.ReadMessageFromEml(file.getPath()).getSubject());
	}

	/** Ein Neuladen richtet die Brücke einmal ein: die erste Rechtschreibprüfung kommt einmal, nicht je früherem Laden. */
	@Test
	void ReloadChecksSpellingOnce() throws Exception {
		IMailViewer editor = Open(238, Eml("neu_laden", "bob@example.org", "Hallo Welt"), ReaderTyp.MailEditor);
		// Wraps notifyExternalChange in a counter kept on window; the script ends with 1 so
		// executeScript returns a plain number, not the function object.
		String zaehler = "window.gerufen = 0; var f = notifyExternalChange; notifyExternalChange = function () { gerufen++; f(); }; 1";
		Js(editor, zaehler);
		// Only the first load's check is counted, and it must arrive exactly once.
		Await(() -> Integer.valueOf(1).equals(Js(editor, "window.gerufen")), "first check of the first load");
		Fx(editor::ReloadContent);
		// The counter property disappears once the reload has put a new page in place, and the
		// body text shows the content is back.
		Await(() -> Boolean.TRUE.equals(Js(editor, "!('gerufen' in window)")) && BodyShows(editor, "Hallo Welt"), "reloaded");
		Js(editor, zaehler);
		// After the counter is installed again, the test waits for the first check; a further
		// second must bring no more calls.
		Await(() -> Boolean.TRUE.equals(Js(editor, "window.gerufen > 0")), "first check after reloading");
		Thread.sleep(1000);
		assertEquals(1, Js(editor, "window.gerufen"));
	}

	/** was der Editor dieser Mail dem Client zum Senden gab, der Reihe nach */
	static List<XMailSendenParam> Gesendet(long uid) {
		// Requests are matched by comparing the mail uid as a ZenlatroUID, and s_received keeps
		// its order.
		return s_received.stream().filter(r -> r instanceof XMailSendenParam senden && senden.GetMailUID().equals(new ZenlatroUID(uid)))
				.map(r -> (XMailSendenParam) r).toList();
	}

	/** drückt den Button mit diesem Text, sobald ein Fenster ihn zeigt (ohne zu warten: er kann einen Dialog beenden) */
	static void Drücken(String text) throws Exception {
		// Polls until some modal window shows a button with exactly this text.
		Await(() -> Fx(() -> Knopf(text) != null), "button " + text);
		Platform.runLater(() -> Knopf(text).fire());
	}

	/** der Button mit diesem Text in den offenen modalen Dialogen, sonst null */
	static Button Knopf(String text) {
		// Only modal stages are searched; reduce keeps the last match, so the most recently listed
		// window wins when several show the button.
		return Window.getWindows().stream().filter(w -> w instanceof Stage s && s.getModality() != Modality.NONE)
				.flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
				.filter(b -> b instanceof Button button && text.equals(button.getText())).map(b -> (Button) b).reduce((a, b) -> b).orElse(null);
	}

	/**
	 * Answers text block requests with three blocks, whose menu names are the texts the tests pick
	 * and whose second texts end up in the body; all other requests come back unchanged.
	 */
	static Serializable Textbausteine(Serializable request) {
		if (request instanceof XMailTextPasteParam paste)
			paste.getBausteinList().addAll(List.of(new MailTextPaste("", "Anfang", "Kopfzeile", STARTPOS, true),
					new MailTextPaste("", "Mitte", "Einschub", CURSORPOS, true), new MailTextPaste("", "Ende", "Schlusszeile", ENDPOS, true)));
		return request;
	}

	static void Speichern(IMailViewer viewer) throws Exception {
		// Saving always goes through the save entry of the menu bar, fired on the FX thread.
		Fx(() -> Menu(viewer, "FxSpeichernMenu").fire());
	}

	static Scene Scene(IMailViewer viewer) {
		// The viewer is cast to WindowBase to reach its stage; every lookup helper below searches
		// this scene.
		return ((WindowBase) viewer).GetFXWindow().GetStage().getScene();
	}

	static Node Node(IMailViewer viewer, String id) {
		return Scene(viewer).lookup("#" + id);
	}

	static WebView Web(IMailViewer viewer) {
		// The first node with the style class web-view is the page that holds the mail editor.
		return (WebView) Scene(viewer).lookup(".web-view");
	}

	/** der Link (Adresse, Anhang) des Fensters, dessen Text so beginnt */
	static Hyperlink Link(IMailViewer viewer, String text) {
		// Only the start of the text is compared, so a short prefix finds an address or attachment
		// link whatever follows it.
		return (Hyperlink) Scene(viewer).getRoot().lookupAll(".hyperlink").stream()
				.filter(link -> ((Hyperlink) link).getText().startsWith(text)).findFirst().orElse(null);
	}

	/** der Menüeintrag mit dieser fx:id in der Menüleiste des Fensters */
	static MenuItem Menu(IMailViewer viewer, String id) {
		// The list grows while it is walked, because each submenu's items are appended to it, so
		// nested entries are reached breadth first without recursion.
		List<MenuItem> items = new ArrayList<>(((MenuBar) Node(viewer, "FxMenubar")).getMenus());
		for (int i = 0; i < items.size(); i++) {
			if (id.equals(items.get(i).getId()))
				return items.get(i);
			if (items.get(i) instanceof Menu menu)
				items.addAll(menu.getItems());
		}
		// An id found nowhere in the menu bar fails the test, with the id as the message.
		throw new AssertionError(id);
	}

	/** wählt im offenen Popup-Menü den Eintrag, der so beginnt (ohne zu warten: er kann einen Dialog öffnen) */
	static void Popup(String text) throws Exception {
		Await(() -> Fx(() -> Eintrag(text) != null), "popup item " + text);
		Platform.runLater(() -> {
			MenuItem item = Eintrag(text);
			// The popup is hidden before firing, so the context menu is gone even when the item
			// opens a dialog.
			item.getParentPopup().hide();
			item.fire();
		});
	}

	static MenuItem Eintrag(String text) {
		// Only context menus that are showing are searched; the first item whose text starts with
		// the given text wins, and items without text are skipped.
		for (Window window : Window.getWindows())
			if (window instanceof ContextMenu menu && menu.isShowing())
				for (MenuItem item : menu.getItems())
					if (item.getText() != null && item.getText().startsWith(text))
						return item;
		return null;
	}

	/** füllt das erste Textfeld des neuesten modalen Dialogs und bestätigt mit dessen Standard-Button, sobald er geht */
	static void Eingabe(String text) throws Exception {
		// Waits until a modal stage containing a text field exists.
		Await(() -> Fx(() -> Dialog() != null), "input dialog");
		Fx(() -> ((TextInputControl) Dialog().lookup(".text-field")).setText(text));
		// Polls the OK button, because validation may enable it only after a delay.
		Await(() -> Fx(() -> !Ok().isDisabled()), "OK enabled");
		Fx(() -> Ok().fire());
	}

	static Scene Dialog() {
		// Takes the last modal stage with a text field, which is the newest one in window list
		// order.
		return Window.getWindows().stream().filter(w -> w instanceof Stage s && s.getModality() != Modality.NONE
				&& w.getScene().lookup(".text-field") != null).map(Window::getScene).reduce((a, b) -> b).orElse(null);
	}

	static Button Ok() {
		// The dialog's default button serves as OK; get() fails if there is none.
		return (Button) Dialog().getRoot().lookupAll(".button").stream().filter(b -> ((Button) b).isDefaultButton()).findFirst().get();
	}

	/** das Textstück wort im Mailtext, als Range */
	static String Wort(String wort) {
		// The built JavaScript walks the editor's text nodes (filter 4 shows text nodes only) and
		// returns a Range over the first match. For Welt found at index i, the range ends at i+4.
		// The word is inserted unescaped, so it must not contain a quote.
		return "(function(){var t=document.createTreeWalker(editor.el,4),n,r=document.createRange();while((n=t.nextNode())){"
				+ "var i=n.nodeValue.indexOf('" + wort + "');if(i>=0){r.setStart(n,i);r.setEnd(n,i+" + wort.length() + ");return r;}}})()";
	}

	/** klickt mit der Maus (clicks mal) mitten auf das Element des CSS-Selektors oder die Range aus Wort */
	static void Klick(IMailViewer viewer, String ziel, int clicks) throws Exception {
		Klick(viewer, ziel, clicks, MouseButton.PRIMARY);
	}

	static void Klick(IMailViewer viewer, String ziel, int clicks, MouseButton button) throws Exception {
		// A target starting with a parenthesis is taken as an expression such as Wort builds; any
		// other target is a CSS selector passed to querySelector.
		String ausdruck = ziel.startsWith("(") ? ziel : "document.querySelector('" + ziel + "')";
		Fx(() -> {
			WebView web = Web(viewer);
			// The script returns the centre of the target's bounding rectangle in page pixels, as
			// the string x,y.
			String[] xy = ((String) web.getEngine().executeScript("(function(r){return (r.left+r.width/2)+','+(r.top+r.height/2);})("
					+ ausdruck + ".getBoundingClientRect())")).split(",");
			// The centre is treated as a point local to the WebView and converted to scene and
			// then screen coordinates for the event.
			Point2D scene = web.localToScene(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), screen = web.localToScreen(scene);
			// Press and release both carry the click count. The primary and secondary down flags
			// are set only on the press for the matching button, stillSincePress is true and
			// popupTrigger stays false.
			for (EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED))
				web.fireEvent(new MouseEvent(type, scene.getX(), scene.getY(), screen.getX(), screen.getY(), button,
						clicks, false, false, false, false, button == MouseButton.PRIMARY && type == MouseEvent.MOUSE_PRESSED, false,
						button == MouseButton.SECONDARY && type == MouseEvent.MOUSE_PRESSED, false, false, true, null));
		});
	}

	static void Taste(IMailViewer viewer, KeyCode code, boolean ctrl) throws Exception {
		// Sends a single KEY_PRESSED event with the control flag as given; no typed or released
		// event follows.
		Fx(() -> Web(viewer).fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, ctrl, false, false)));
	}

	/** klickt auf wort (null: nicht), springt ans Zeilenende und tippt text als Tastendrücke in die WebView */
	static void Tippen(IMailViewer viewer, String wort, String text) throws Exception {
		if (wort != null) {
			Klick(viewer, Wort(wort), 1);
			// End moves the cursor from the click point to the end of the line before any typing.
			Taste(viewer, KeyCode.END, false);
		}
		Fx(() -> {
			// Focus is requested first, so the WebView handles the key events fired at it.
			Web(viewer).requestFocus();
			// Each character is sent as press, typed and release, and only KEY_TYPED carries the
			// character. Empty text sends nothing, which lets Tippen only place the cursor.
			for (char c : text.toCharArray())
				for (EventType<KeyEvent> type : List.of(KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED))
					Web(viewer).fireEvent(new KeyEvent(type, type == KeyEvent.KEY_TYPED ? String.valueOf(c) : "", "", KeyCode.UNDEFINED,
							false, false, false, false));
		});
	}
}
