/*
 * Drives the mail viewer service through its queue tasks against real windows. It covers starting
 * and stopping the service process, opening readers and editors by uid or by file, and editing,
 * saving, exporting, closing, freeing and printing, plus the error replies. Status values are
 * compared as bit sets: 1 appears for closed or unknown documents, 2 while modified, and 8 for
 * readers and read-only editors.
 */
package de.zenlatro.services.jms.mailviewer;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Find;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static de.zenlatro.services.jms.mailviewer.MailViewerDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.core.config.PrintConfig;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.MessageServiceHelper;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.jpa.mail.service.MailViewerParam.Task;
import de.zenlatro.mailviewer.IMailViewer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Die Aufgaben des Clients durch MailViewerService.ComputeMessage, mit echten Fenstern. */
public class MailViewerServiceTest {

	@BeforeAll
	static void StartService() throws Exception {
		// The driver starts once for the whole class, so every test shares the same service and
		// uses its own uid and file.
		MailViewerDriver.Start();
	}

	/** Der Dienst, wie der Client ihn startet: ein eigener Prozess, der auf seiner Queue antwortet und mit STOP endet. */
	@Test
	void ServiceProcessAnswersAndStops() throws Exception {
		String queue = "test.mailviewer";
		// Child processes are recorded first, so the new service is the one child not in this
		// list; get() fails the test if none appeared.
		List<ProcessHandle> before = ProcessHandle.current().children().toList();
		MessageServiceHelper.StartService(MailViewerService.class.getName(), queue);
		ProcessHandle process = ProcessHandle.current().children().filter(p -> !before.contains(p)).findFirst().get();
		try (XSessionHelper session = XSessionHelper.GetQueueSession(queue)) {
			// Uid 99 was never started in this process, so its status is 1.
			assertEquals(1, session.SendObjectAndWaitForReturn(new MailViewerParam(Task.GetDocStatus, new ZenlatroUID(99)), 60000));
		}
		// STOP goes to the system queue derived from the service queue, not to the task queue.
		try (XSessionHelper session = XSessionHelper.GetQueueSession(XZenlatroBasicService.GetSystemQueue(queue))) {
			assertEquals("STOP", session.SendObjectAndWaitForReturn("STOP", 30000));
		}
		// Descendants are checked too, so any child processes of the service must also have ended.
		Await(() -> !process.isAlive() && process.descendants().noneMatch(ProcessHandle::isAlive), "service and spell service ended");
	}

	@Test
	void StartDocOpensReaderOnceShowsFreesAndTakesContactsOver() throws Exception {
		File file = Eml("reader", "bob@example.org", "Hallo Bob");
		assertEquals(JA, Start(11, file, ReaderTyp.MailReader, false));
		// Starting the same uid again is answered with a warning instead of JA.
		assertEquals("<WARNING>Dokument wird bereits verwaltet</WARNING>", Start(11, file, ReaderTyp.MailReader, false));
		IMailViewer reader = Viewer(11);
		Await(() -> Showing(reader), "reader shown");
		assertTrue(Texts(reader).contains("Betreff reader"));
		Await(() -> BodyShows(reader, "Hallo Bob"), "mail text shown");
		assertEquals(8, Status(11));

		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueMailViewer())) {
			// This message gets no reply, so the shown name is awaited below instead of checked at
			// once.
			session.SendObjectWithoutWait(new XMailKontaktUebernehmenParam(new ZenlatroUID(11), "bob@example.org", "Bob Baumeister"), 6000);
		}
		Await(() -> Texts(reader).contains("Bob Baumeister"), "contact name shown");

		assertEquals(JA, Send(new MailViewerParam(Task.ShowDoc, new ZenlatroUID(11))));

		// der Benutzer schließt das Fenster: das Dokument ist noch bekannt, aber geschlossen, bis FreeDoc es freigibt
		Fx(() -> ((WindowBase) reader).OnClose());
		// 1 | 8 = 9: the closed bit joins the reader's 8.
		assertEquals(1 | 8, Status(11));
		assertEquals(JA, Send(new MailViewerParam(Task.FreeDoc, new ZenlatroUID(11))));
		assertNull(Viewer(11));
		// After FreeDoc the uid is unknown, so ShowDoc answers with an error, whereas CloseDoc on
		// a closed editor below only warns.
		assertEquals("<ERROR>Das Dokument wird nicht mehr verwaltet</ERROR>", Send(new MailViewerParam(Task.ShowDoc, new ZenlatroUID(11))));
	}

	@ParameterizedTest
	@EnumSource(value = ReaderTyp.class, names = {"MailEditor", "MailOnlyEditor"})
	void EditorInsertsSavesExportsAndCloses(ReaderTyp typ) throws Exception {
		// Each enum constant has its own ordinal, so the two parameterised runs use different uids
		// and files.
		long uid = 20 + typ.ordinal();
		File file = Eml("editor" + uid, "bob@example.org", "Hallo Bob");
		IMailViewer editor = Open(uid, file, typ);
		assertEquals(0, Status(uid));

		assertEquals(JA, Send(new MailViewerParam(Task.InsertString, new ZenlatroUID(uid)).SetInsertString("Zusatz 4711")));
		// Inserting sets status 2; the update may arrive later, hence the wait.
		Await(() -> Status(uid).equals(2), "modified");

		assertEquals(JA, Send(new MailViewerParam(Task.SaveDoc, new ZenlatroUID(uid))));
		// Saving writes into the opened file itself, keeping the original text beside the inserted
		// one.
		Await(() -> Body(file).contains("Zusatz 4711"), "saved with the inserted text");
		assertTrue(Body(file).contains("Hallo Bob"));
		Await(() -> Status(uid).equals(0), "not modified after saving");

		File export = s_dir.resolve("export" + uid + ".eml").toFile();
		assertEquals(JA, Send(new MailViewerParam(Task.ExportDoc, new ZenlatroUID(uid)).SetFilePath(export.getPath())));
		Await(() -> export.exists() && Body(export).contains("Zusatz 4711"), "exported");

		assertEquals(JA, Send(new MailViewerParam(Task.CloseDoc, new ZenlatroUID(uid))));
		// CloseDoc sets status 1 at once, while the window disappears asynchronously.
		assertEquals(1, Status(uid));
		Await(() -> !Showing(editor), "window closed");
		assertEquals("<WARNING>Das Dokument wird nicht mehr verwaltet</WARNING>",
				Send(new MailViewerParam(Task.CloseDoc, new ZenlatroUID(uid))));
	}

	@Test
	void ReadOnlyEditorHasReadOnlyBit() throws Exception {
		// The last argument opens the editor read-only, so it reports 8 like a reader instead of
		// an editor's 0.
		assertEquals(JA, Start(30, Eml("readonly", "bob@example.org", "Nur lesen"), ReaderTyp.MailEditor, true));
		assertEquals(8, Status(30));
	}

	@Test
	void StartFileOpensReader() throws Exception {
		File file = Eml("datei", "bob@example.org", "Aus einer Datei");
		// StartFile carries no document uid and replies null; the viewer is registered by file in
		// the manager's map, not by uid.
		assertNull(Send(new MailViewerParam(Task.StartFile, ZenlatroUID.NullID()).SetFilePath(file.getPath())));
		Await(() -> MailViewerManager.GetManager().m_file_viewer_map.containsKey(file), "reader registered");
		IMailViewer reader = MailViewerManager.GetManager().m_file_viewer_map.get(file);
		Await(() -> Showing(reader), "reader shown");
		assertTrue(Texts(reader).contains("Betreff datei"));
		Await(() -> BodyShows(reader, "Aus einer Datei"), "mail text shown");
	}

	@Test
	void StartDocOfOtherFileAnswersError() throws Exception {
		File file = s_dir.resolve("brief.txt").toFile();
		Files.writeString(file.toPath(), "kein Mail");
		// A file that is not a mail is rejected with its file name in the error text, and the uid
		// is left with status 1.
		assertEquals("<ERROR>Unbekannte Maildatei: brief.txt</ERROR>", Start(40, file, ReaderTyp.MailReader, false));
		assertEquals(1, Status(40));
	}

	/** Scheitert eine Aufgabe im Dienst (StartFile ohne Pfad), bekommt der Client den Fehler als Antwort */
	@Test
	void FailingTaskAnswersError() throws Exception {
		Object reply = Send(new MailViewerParam(Task.StartFile, ZenlatroUID.NullID()).SetFilePath(null));
		// String.valueOf keeps a null reply from throwing, so the assertion fails with the reply
		// text.
		assertTrue(String.valueOf(reply).startsWith("<ERROR>"), String.valueOf(reply));
	}

	/** PrintDoc öffnet den Druckdialog mit dem zuletzt gespeicherten Drucker. */
	@Test
	void PrintDocOpensDialogWithStoredPrinter() throws Exception {
		PrintConfig config = new PrintConfig();
		config.SetKey("MAIL_PRINT_DRUCKER", "PDF");
		// The printer is saved before the document opens, so the print dialog can read it.
		config.SaveConfig();
		Open(50, Eml("druck", "bob@example.org", "Zum Drucken"), ReaderTyp.MailReader);
		assertEquals(JA, Send(new MailViewerParam(Task.PrintDoc, new ZenlatroUID(50))));
		// The lookup runs on the FX thread through Fx, and the wait covers the dialog opening
		// asynchronously.
		Await(() -> Fx(() -> Find("FxDruckerCombo") != null), "print dialog open");
		Fx(() -> {
			// The combo must preselect the stored printer; the dialog is then cancelled through
			// its cancel button.
			assertEquals("PDF", ((ComboBox<?>) Find("FxDruckerCombo")).getValue().toString());
			((Button) Find("FxAbbruchButton")).fire();
		});
	}
}
