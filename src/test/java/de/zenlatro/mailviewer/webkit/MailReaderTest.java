/*
 * Tests the mail reader as the service opens it, with the test acting as the client through the
 * MailViewerDriver answer hook and request log, both reset before and after each test. Rich writes
 * a multipart mail with an HTML body, an inline cid image, an external image from a local server
 * that waits four seconds and answers 404, and PDF, vCard and calendar attachments. Reader opens a
 * file and waits for the rendered body text. Tests fire menus, links and preview buttons and check
 * the requests the reader sends, reading private fields by reflection where no getter exists.
 */
package de.zenlatro.mailviewer.webkit;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Find;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Open;
import static de.zenlatro.mailviewer.webkit.MailEditorTest.Eingabe;
import static de.zenlatro.mailviewer.webkit.MailEditorTest.Eintrag;
import static de.zenlatro.mailviewer.webkit.MailEditorTest.Link;
import static de.zenlatro.services.jms.mailviewer.MailViewerDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.aspose.email.MailMessage;
import com.sun.net.httpserver.HttpServer;

import de.zenlatro.core.helper.ExHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.CheckMenuItemControl;
import de.zenlatro.jpa.helper.ReceiptParam;
import de.zenlatro.jpa.helper.ZipPageableHelper;
import de.zenlatro.jpa.jms.services.zenlatro.*;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam.XMailAddress;
import de.zenlatro.jpa.mail.MailAttachmentParam;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.jpa.mail.service.MailViewerParam.Task;
import de.zenlatro.mailviewer.MailViewerAttachmentParam;
import de.zenlatro.services.jms.mailviewer.MailViewerDriver;

import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import javafx.scene.control.*;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Der Mail-Reader, wie der Dienst ihn öffnet; der Test ist der Client. */
class MailReaderTest {

	/**
	 * Holds the bytes of the PDF that Rich wrote last, compared with the file the reader hands to
	 * the client.
	 */
	static byte[] s_pdf;
	/**
	 * Counts requests to the slow image server, so a test can tell whether a page fetched the
	 * external image.
	 */
	static final AtomicInteger s_bild_anfragen = new AtomicInteger();
	static String s_bild_url;

	@BeforeAll
	static void StartService() throws Exception {
		MailViewerDriver.Start();
		// ein externes Bild, das 4 s auf sich warten lässt
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			s_bild_anfragen.incrementAndGet();
			// Each request sleeps four seconds, then replies 404 with no body (length -1), so the
			// external image keeps loading for that long.
			ExHelper.Execute(() -> Thread.sleep(4000));
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		s_bild_url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bild.png";
	}

	/**
	 * Running both before and after each test gives every test an empty request log and echo
	 * answers.
	 */
	@BeforeEach
	@AfterEach
	void Zuruecksetzen() {
		s_received.clear();
		s_answer = r -> r;
	}

	@Test
	void ShowsHeaderBodyInlineImageAndAttachments() throws Exception {
		MailReader reader = Reader(100, Rich("kopf"));
		List<String> texts = Texts(reader);
		// Every one of these texts must appear in the window; the vCard and calendar attachments
		// are shown as carla and Termin, not under their file names.
		for (String text : List.of("Betreff kopf", "Anna Absender", "Bob Baumeister", "carl@example.org", "plan.pdf", "carla", "Termin"))
			assertTrue(texts.contains(text), text + " in " + texts);
		assertTrue(texts.stream().anyMatch(t -> t.startsWith("04.03.2025")), "Datum");
		// das Inline-Bild (cid) ist geladen, 7 Punkte breit
		Await(() -> Integer.valueOf(7).equals(Js(reader, "Array.from(document.images).map(i => i.naturalWidth).find(w => w == 7)")), "Inline-Bild");
	}

	@Test
	void AttachmentPreviewAndCaseFile() throws Exception {
		MailReader reader = Reader(101, Rich("anhang"));
		List<String> html = new ArrayList<>();
		// A subclass that records each HTML content passed for a preview and then delegates, so
		// the vCard and calendar previews can be checked.
		reader.m_pageable_helper = new ZipPageableHelper() {
			@Override
			public Pageable GetHtmlPageable(String content) {
				html.add(content);
				return super.GetHtmlPageable(content);
			}
		};
		// The preview area's content is a FlowPane that gets one child per rendered page.
		FlowPane seiten = (FlowPane) ((ScrollPane) reader.m_ui.m_ScrollPane.GetComponent()).getContent();
		Vorschau(reader, "plan.pdf");
		// The two-page PDF must produce exactly two page nodes.
		Await(() -> Fx(() -> seiten.getChildren().size() == 2), "zwei PDF-Seiten");
		Vorschau(reader, "carla");
		Await(() -> html.size() == 1 && html.get(0).contains("Carla Kontakt"), "vCard");
		Vorschau(reader, "Termin");
		// The calendar preview is the second HTML content recorded, after the vCard's.
		Await(() -> html.size() == 2 && html.get(1).contains("Baubesprechung"), "Termin");

		// in die Akte: der Client erhält die Datei, gespeichert gleich dem Original, und ordnet ihr ein Dokument zu
		s_answer = r -> {
			// Like a client, the hook assigns document uid 777 to each attachment and registers it
			// in the CID map under its CID.
			if (r instanceof XMailAnhangAddParam add)
				for (MailAttachmentParam a : add.GetAttachmentList()) {
					a.SetDocUID(new ZenlatroUID(777));
					add.GetCIDParamMap().put(a.GetCID(), a);
				}
			return r;
		};
		LinkMenu(reader, "plan.pdf", "Anhang in Akte übernehmen");
		MailAttachmentParam akte = Received(XMailAnhangAddParam.class).GetAttachmentList().get(0);
		assertEquals("plan.pdf", akte.GetName());
		// The temporary file handed over must match the PDF bytes exactly.
		assertArrayEquals(s_pdf, Files.readAllBytes(akte.GetTempFile().toPath()));
		// The reader's own attachment entry takes on the document uid from the answer.
		Await(() -> Anhang(reader, "plan.pdf").GetDocUID().equals(new ZenlatroUID(777)), "Dokument zugeordnet");
		// die Mail in der Akte zeigen: der Client erkennt die Bitte
		Fx(() -> reader.m_ui.m_MenuAnzeigenAkte.GetComponent().fire());
		assertTrue(Received(XMailAnhangShowParam.class).GetAnhang().IsShowInZenlatro());
	}

	@Test
	void ReplyReplyAllAndForwardSendTheirParams() throws Exception {
		// Bob ist das eigene Konto
		s_answer = r -> {
			if (r instanceof XMailStartParam start) {
				// No sender is an own account, and only the To recipient is, so the reply goes out
				// from that account.
				start.get_kontakt_anfrage().GetSenderMailAddressList().forEach(a -> a.SetEigene(false));
				for (XMailAddress a : start.get_kontakt_anfrage().GetEmpfängerMailAddressList())
					a.SetEigene(a.GetMailAddress().equals("bob@example.org"));
			}
			return r;
		};
		MailReader reader = Reader(102, Rich("antwort"));
		Fx(() -> reader.m_ui.m_MenuAntwort.GetComponent().fire());
		XMailErstellenParam antwort = Received(XMailErstellenParam.class);
		// The reply goes to the original sender, from the own account, with Re: before the
		// subject.
		assertEquals(List.of("Re: Betreff antwort", List.of("anna@example.org"), "bob@example.org"),
				List.of(Feld(antwort, "m_subject"), antwort.GetToList(), antwort.GetFrom()));
		// The attachment info holds the quoting header line, and the excerpt holds the original
		// text.
		assertTrue(Feld(antwort, "m_anhang_info").toString().contains("schrieb Anna Absender"));
		assertTrue(Feld(antwort, "m_ausschnitt").toString().contains("Hallo Bob"));

		s_received.clear();
		Fx(() -> reader.m_ui.m_MenuAntwortAlleOhne.GetComponent().fire());
		XMailErstellenParam alle = Received(XMailErstellenParam.class);
		// For this reply the To list keeps the sender, the cc keeps the other recipient, and the
		// excerpt is empty.
		assertEquals(List.of(List.of("anna@example.org"), List.of("carl@example.org"), ""),
				List.of(alle.GetToList(), Feld(alle, "m_cc_list"), Feld(alle, "m_ausschnitt")));

		// als EML ohne Anhänge weiterleiten, an die im Dialog eingegebene Adresse
		s_received.clear();
		// Open runs the forward without blocking the test, because it shows an address dialog that
		// Eingabe fills and confirms.
		Open(() -> {
			reader.m_ui.m_MenuWeiterrleitenEmlOhne.GetComponent().fire();
			return null;
		});
		Eingabe("dora@example.org");
		XMailErstellenParam weiter = Received(XMailErstellenParam.class);
		// The forward gets Fwd: before the subject, the entered address, the kind Weiterleiten,
		// and both flags set to true.
		assertEquals(List.of("Fwd: Betreff antwort", List.of("dora@example.org"), XMailErstellenParam.Art.Weiterleiten, true, true),
				List.of(Feld(weiter, "m_subject"), weiter.GetToList(), Feld(weiter, "m_art"), Feld(weiter, "m_eml_anhang"), Feld(weiter, "m_no_attachments")));
	}

	/** Der Client meldet eine angeforderte Lesebestätigung; Senden und Ignorieren gehen an ihn */
	@Test
	void ReadReceiptSendAndIgnore() throws Exception {
		s_answer = r -> {
			if (r instanceof XMailStartParam start)
				start.get_information().SetEingangReceiptStatus(new ReceiptParam(ReceiptParam.ReceiptStatus.REQUESTED));
			return r;
		};
		// Each button gets its own uid and mail file, so the two runs never share a reader.
		for (String knopf : List.of("Senden", "Ignorieren")) {
			s_received.clear();
			boolean senden = knopf.equals("Senden");
			MailReader reader = Reader(senden ? 103 : 104, Eml(knopf, "bob@example.org", "Bitte bestätigen"));
			// The button becomes visible only after the start answer reports the receipt as
			// requested.
			Await(() -> Fx(() -> Find("FxLesebestaetigung" + knopf).isVisible()), "Lesebestätigung angefordert");
			Fx(() -> ((Button) Find("FxLesebestaetigung" + knopf)).fire());
			XMailErstellenParam param = Received(XMailErstellenParam.class);
			assertTrue(param.IsLesebestaetigung());
			assertEquals((senden ? "Lesebestätigung: " : "Gelesen: ") + "Betreff " + knopf, Feld(param, "m_subject"));
			// Sending the receipt addresses the original sender, while ignoring it leaves the To
			// list empty.
			assertEquals(senden ? List.of("anna@example.org") : List.of(), param.GetToList());
			Await(() -> Texts(reader).contains(senden ? "Lesebestätigung gesendet" : "Lesebestätigung ignoriert"), "Status gezeigt");
		}
	}

	@Test
	void ContactAdoptedAndPersonOpened() throws Exception {
		// Carl ist ein bekannter Kontakt; Person öffnen gelingt
		s_answer = r -> {
			if (r instanceof XMailStartParam start)
				for (XMailAddress a : start.get_kontakt_anfrage().GetEmpfängerMailAddressList())
					if (a.GetMailAddress().equals("carl@example.org"))
						a.SetAddressUID(new ZenlatroUID(4711));
			// Requests to open a person are answered with a new param for the same uid whose
			// second argument is true, so opening succeeds.
			return r instanceof XMailKontaktOeffnenParam open ? new XMailKontaktOeffnenParam(open.GetAddressUID(), true) : r;
		};
		MailReader reader = Reader(105, Rich("kontakt"));
		LinkMenu(reader, "Bob Baumeister", "Kontakt übernehmen");
		XMailKontaktUebernehmenParam kontakt = Received(XMailKontaktUebernehmenParam.class);
		// The adopted contact carries the address, the display name and the uid of the mail it
		// came from.
		assertEquals(List.of("bob@example.org", "Bob Baumeister", new ZenlatroUID(105)),
				List.of(kontakt.GetAddress(), kontakt.GetDisplayName(), kontakt.GetMailUID()));

		// The person menu is enabled because one recipient received an address uid in the start
		// answer.
		assertFalse(reader.m_ui.m_MenuAnzeigenPersonMenu.GetComponent().isDisable());
		LinkMenu(reader, "carl@example.org", "Person öffnen");
		assertEquals(new ZenlatroUID(4711), Received(XMailKontaktOeffnenParam.class).GetAddressUID());
	}

	@Test
	void ExternalImagesAndSimpleView() throws Exception {
		MailReader reader = Reader(106, Rich("extern"));
		// Counts the images whose src attribute is exactly the external URL.
		String extern = "Array.from(document.images).filter(i => i.getAttribute('src') == '" + s_bild_url + "').length";
		assertEquals(0, Js(reader, extern));
		// At first no image points at the external URL; one image carries a data-wolke attribute
		// in its place.
		assertEquals(1, Js(reader, "document.querySelectorAll('img[data-wolke]').length"));

		// Umschalten flips the check state and fires the entry, and the reader then records the
		// choice in a save request.
		Fx(() -> Umschalten(reader.m_ui.m_MenuExtBilder));
		XMailSaveParam save = Received(XMailSaveParam.class);
		assertEquals(new ZenlatroUID(106), save.GetMailUID());
		assertTrue(save.IsExternalImages());
		Await(() -> Integer.valueOf(1).equals(Js(reader, extern)), "externes Bild");

		Fx(() -> Umschalten(reader.m_ui.m_MenuEinfachAnsicht));
		// The simple view shows no images at all, but still shows the body text.
		Await(() -> Integer.valueOf(0).equals(Js(reader, "document.images.length")) && BodyShows(reader, "Hallo Bob"), "einfache Ansicht");
	}

	/** Der Druckauftrag bleibt, während seine Seite (mit dem langsamen Bild) lädt, auch über System.gc() */
	@Test
	void PrintJobSurvivesGarbageCollection() throws Exception {
		MailReader reader = Reader(107, Rich("druck"));
		// Output is looked for in a folder named PDF in the user's home; start lies one second in
		// the past, so a file stamped slightly early still counts.
		File out = new File(System.getProperty("user.home"), "PDF");
		long start = System.currentTimeMillis() - 1000;
		int anfragen = s_bild_anfragen.get();
		Open(() -> {
			reader.m_ui.m_Print.GetComponent().fire();
			return null;
		});
		Await(() -> Fx(() -> Find("FxDruckerCombo") != null), "Druckdialog");
		Fx(() -> {
			ComboBox<?> drucker = Find("FxDruckerCombo");
			drucker.getSelectionModel().select(drucker.getItems().stream().map(Object::toString).toList().indexOf("PDF"));
			((Button) Find("FxDruckenButton")).fire();
		});
		// Every poll calls System.gc(), so the print job has to survive collections while its page
		// waits for the slow image.
		Await(() -> {
			System.gc();
			File[] files = out.listFiles(f -> f.getName().startsWith("Druckauftrag") && f.lastModified() >= start);
			return files != null && files.length > 0;
		}, "gedrucktes PDF in " + out);
		// A rise in image requests shows that the print page itself fetched the external image.
		assertTrue(s_bild_anfragen.get() > anfragen, "die Druckseite hat ihr Bild geladen");
	}

	/** Der Druck einer Textmail hat den Kopf vor der ersten Zeile */
	@Test
	void PrintOfTextMailHasHeaderFirst() throws Exception {
		MailReader reader = Reader(108, Eml("textdruck", "bob@example.org", "Hallo Anna,\r\nzweite Zeile"));
		// GetPrintContent is private, so it is reached by reflection and invoked on the FX thread.
		Method method = MailReader.class.getDeclaredMethod("GetPrintContent");
		method.setAccessible(true);
		String druck = (String) Fx(() -> method.invoke(reader));
		int kopf = druck.indexOf("Betreff textdruck");
		// The subject must appear inside the body and before the first line of the mail text.
		assertTrue(kopf > druck.indexOf("<body") && kopf < druck.indexOf("Hallo Anna"), druck);
	}

	/** ExportDoc schreibt die Mail als EML; eine Adresse ohne Anzeigenamen bleibt nach der Kontaktantwort unverändert */
	@Test
	void ExportDocWritesTheMail() throws Exception {
		s_answer = r -> {
			if (r instanceof XMailStartParam start)
				for (XMailAddress a : start.get_kontakt_anfrage().GetEmpfängerMailAddressList())
					if (a.GetMailAddress().equals("carl@example.org"))
						a.SetAddressUID(new ZenlatroUID(4711));
			return r;
		};
		MailReader reader = Reader(109, Rich("export"));
		// The contact answer has arrived once the person menu is enabled.
		Await(() -> Fx(() -> !reader.m_ui.m_MenuAnzeigenPersonMenu.GetComponent().isDisable()), "Kontaktantwort");
		// The entry shows the bare address, because that recipient has no display name and the
		// answer leaves it unchanged.
		assertEquals("carl@example.org", Fx(() -> reader.m_ui.m_MenuAnzeigenPersonMenu.GetComponent().getItems().get(0).getText()));
		File export = s_dir.resolve("export109.eml").toFile();
		// ExportDoc with a target path must answer JA; the file is then polled, since it is
		// complete only later.
		assertEquals(JA, Send(new MailViewerParam(Task.ExportDoc, new ZenlatroUID(109)).SetFilePath(export.getPath())));
		Await(() -> export.exists() && Body(export).contains("Hallo Bob"), "exportiert");
		String eml = Files.readString(export.toPath());
		// The raw file must keep the subject, the PDF attachment, the vCard text and the Cc header
		// line as its own line.
		assertTrue(eml.contains("Subject: Betreff export") && eml.contains("plan.pdf") && eml.contains("FN:Carla Kontakt")
				&& eml.contains("\r\nCc: carl@example.org\r\n"), eml);
	}

	/** Eine Mail ohne From und Sender öffnet; Antworten meldet "Kein Absender" und erstellt nichts */
	@Test
	void ReplyWithoutSenderSaysNoSender() throws Exception {
		File file = Eml("ohne", "bob@example.org", "Ohne Absender");
		// Removes the From header up to its line break, so the mail has neither From nor Sender.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replaceFirst("From: [^\r]*\r\n", ""));
		MailReader reader = Reader(110, file);
		assertTrue(Texts(reader).contains("Betreff ohne"));
		// Open keeps the test thread free, because replying shows a modal message.
		Open(() -> {
			reader.m_ui.m_MenuAntwort.GetComponent().fire();
			return null;
		});
		Await(() -> Fx(() -> KeinAbsender() != null), "Meldung");
		// The message's first button closes it.
		Fx(() -> ((Button) KeinAbsender().getScene().lookup(".button")).fire());
		Await(() -> Fx(() -> KeinAbsender() == null), "Meldung geschlossen");
		// No create request may have reached the client.
		assertTrue(s_received.stream().noneMatch(XMailErstellenParam.class::isInstance));
	}

	/** Ein Reader aus dem Stage-Konstruktor zeigt die Mail und die Vorschau eines Anhangs */
	@Test
	void StageReaderShowsMailAndPreview() throws Exception {
		MailMessage message = MailMessage.load(Rich("stage").getPath());
		// The reader is built on the FX thread from a fresh stage; uid, message and StartDoc are
		// then set up directly, not through the service.
		MailReader reader = Fx(() -> new MailReader(new Stage()));
		reader.SetMailUid(new ZenlatroUID(111));
		reader.ReadMailMessage(message);
		reader.StartDoc();
		Await(() -> BodyShows(reader, "Hallo Bob"), "Mailtext");
		FlowPane seiten = (FlowPane) ((ScrollPane) reader.m_ui.m_ScrollPane.GetComponent()).getContent();
		Vorschau(reader, "plan.pdf");
		Await(() -> Fx(() -> seiten.getChildren().size() == 2), "zwei PDF-Seiten");
	}

	/** Öffnet die Mail im Reader und wartet auf ihren Text */
	static MailReader Reader(long uid, File file) throws Exception {
		MailReader reader = (MailReader) MailViewerDriver.Open(uid, file, ReaderTyp.MailReader);
		// A non-blank innerText means the page has rendered the mail.
		Await(() -> !String.valueOf(Js(reader, "document.body ? document.body.innerText : ''")).isBlank(), "Mailtext");
		return reader;
	}

	/** Die Testmail: HTML mit Inline-Bild (cid) und langsamem externem Bild; Anhänge PDF (zwei Seiten), vCard, Termin */
	static File Rich(String name) throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			// Two empty pages give a PDF whose preview yields exactly two page nodes.
			document.addPage(new PDPage());
			document.addPage(new PDPage());
			document.save(pdf);
		}
		s_pdf = pdf.toByteArray();
		// The MIME encoder splits the base64 text into lines, as mail bodies expect.
		Base64.Encoder base64 = Base64.getMimeEncoder();
		// The mixed part wraps a related part, the HTML plus the cid image, followed by three
		// attachments; the vCard and calendar parts are plain text with no transfer encoding.
		String eml = String.join("\r\n", "From: Anna Absender <anna@example.org>", "To: Bob Baumeister <bob@example.org>",
				"Cc: carl@example.org", "Subject: Betreff " + name, "Date: Tue, 4 Mar 2025 10:15:00 +0100", "MIME-Version: 1.0",
				"Content-Type: multipart/mixed; boundary=m", "", "--m", "Content-Type: multipart/related; boundary=r", "",
				"--r", "Content-Type: text/html; charset=UTF-8", "",
				"<html><body><p>Hallo Bob, der Plan:</p><img src=\"cid:bild@test\"><img src=\"" + s_bild_url + "\"></body></html>",
				"--r", "Content-Type: image/png", "Content-ID: <bild@test>", "Content-Disposition: inline; filename=bild.png",
				"Content-Transfer-Encoding: base64", "", base64.encodeToString(Png()), "--r--",
				"--m", "Content-Type: application/pdf", "Content-Disposition: attachment; filename=plan.pdf",
				"Content-Transfer-Encoding: base64", "", base64.encodeToString(s_pdf),
				"--m", "Content-Type: text/vcard", "Content-Disposition: attachment; filename=carla.vcf", "",
				"BEGIN:VCARD", "VERSION:3.0", "FN:Carla Kontakt", "END:VCARD",
				"--m", "Content-Type: text/calendar", "Content-Disposition: attachment; filename=termin.ics", "",
				"BEGIN:VCALENDAR", "BEGIN:VEVENT", "DTSTART:20250310T090000Z", "SUMMARY:Baubesprechung", "END:VEVENT", "END:VCALENDAR",
				"--m--", "");
		File file = s_dir.resolve(name + ".eml").toFile();
		Files.writeString(file.toPath(), eml);
		return file;
	}

	/** Ein PNG von 7 x 5 Punkten */
	static byte[] Png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			// A blank RGB image; only its size of seven by five matters to the tests.
			ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		} catch (Exception e) {
			// Wraps the checked exception, so Png can be called directly while the mail text is
			// being built.
			throw new RuntimeException(e);
		}
		return png.toByteArray();
	}

	static MailViewerAttachmentParam Anhang(MailReader reader, String text) {
		// Finds an attachment by the exact text of its link; get() fails the test if there is
		// none.
		return reader.m_attachment_param_list.stream().filter(a -> a.GetHyperlinkControl().GetComponent().getText().equals(text)).findFirst().get();
	}

	/**
	 * Klickt den Link und wählt im Popup, das er öffnet, den Eintrag; gleich, denn das Popup schließt, sobald ohne
	 * Fenstermanager ein anderes Fenster kurz den Fokus erhält.
	 */
	static void LinkMenu(MailReader reader, String link, String eintrag) throws Exception {
		Fx(() -> {
			Link(reader, link).fire();
			MenuItem item = Eintrag(eintrag);
			// A disabled entry fails the test here, before it would be fired.
			assertFalse(item.isDisable(), eintrag);
			item.getParentPopup().hide();
			item.fire();
		});
	}

	/** Klickt das Vorschau-Symbol des Anhangs, sobald es frei ist */
	static void Vorschau(MailReader reader, String text) throws Exception {
		// The preview button is the first child of the attachment's HBox.
		Button button = (Button) ((HBox) Anhang(reader, text).GetNode()).getChildren().get(0);
		Await(() -> Fx(() -> !button.isDisabled()), "Vorschau von " + text);
		Fx(() -> button.fire());
	}

	/** Schaltet den Menüeintrag um wie ein Klick (auf dem FX-Thread) */
	static void Umschalten(CheckMenuItemControl item) {
		// The state is flipped before firing, so the handler sees the new state just as after a
		// click.
		item.SetChecked(!item.IsChecked());
		item.GetComponent().fire();
	}

	static Stage KeinAbsender() {
		// Finds the message window by its title; it returns null once that window has closed.
		return (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage s && "Kein Absender".equals(s.getTitle())).findFirst().orElse(null);
	}

	/** Ein Feld der Nachricht, die keinen Getter dafür hat */
	static Object Feld(Object object, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there, not inherited.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
