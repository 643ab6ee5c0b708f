package de.zenlatro.services.jms.mailviewer;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;
import static org.junit.jupiter.api.Assertions.*;

import com.aspose.email.MailMessage;

import de.zenlatro.core.config.AnsichtConfig;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.AsposeHelper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailInformationParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailStartParam;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.jpa.mail.service.MailViewerParam.Task;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.mailviewer.webkit.FroalaMailHelper;

import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The client's tasks through MailViewerService.ComputeMessage, over an in-process broker, with real windows. */
public class MailViewerServiceTest {
	static final String JA = "<reply>JA</reply>";
	@TempDir
	static Path s_dir;
	static MailViewerService s_service;

	@BeforeAll
	static void StartService() throws Exception {
		System.setProperty("zenlatro.workdir", s_dir.toString());
		// the steps of MailViewerService.main, without the spell service process
		FxBasic.InitPlatformScreenParam();
		AnsichtConfig.SetAnsichtConfigFile("mailansicht_config.xml");
		LocalConfig.LoadConfig();
		LocalConfig.SetKey("JMS_BROKER_URL", "vm://localhost?broker.persistent=false&broker.useJmx=false");
		AsposeHelper.InitAll();
		FroalaMailHelper.Init();
		FxBasic.Init();
		ZenlatroThreadPoolHelper.Init();
		AsposeHelper.InitEmailLib();
		XDienstSessionHelper client = new XDienstSessionHelper(MessageParam.QueueZenlatroClient());
		client.StartQueueListener(message -> Answer(client, message));
		s_service = new MailViewerService();
		s_service.StartMailviewerManager();
		// StartMailViewerMessageListener is private: the same listener, on the service's queue
		new XDienstSessionHelper(MessageParam.QueueMailViewer()).StartQueueListener(s_service::ComputeMessage);
	}

	/** The service's exit closes every window still open (also one the user closed already). */
	@AfterAll
	static void ExitService() throws Exception {
		List<IMailViewer> open = new ArrayList<>(MailViewerManager.GetManager().m_uid_viewer_map.values());
		open.addAll(MailViewerManager.GetManager().m_file_viewer_map.values());
		assertFalse(open.isEmpty());
		s_service.Exit();
		for (IMailViewer viewer : open)
			Await(() -> !Showing(viewer), "window closed");
	}

	/** Tiny client: answers the windows' questions with what they sent; senders are own accounts. */
	static void Answer(XDienstSessionHelper client, Message message) {
		try {
			Object request = ((ObjectMessage) message).getObject();
			if (request instanceof XMailStartParam start) {
				for (XMailKontaktAnfrageParam.XMailAddress address : start.get_kontakt_anfrage().GetSenderMailAddressList())
					address.SetEigene(true);
				if (start.get_information() == null)
					start.set_information(new XMailInformationParam(""));
				start.set_lang(SpellCheck.Lang.de_DE);
			}
			client.SetObjectResponse(message, (Serializable) request);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object Send(MailViewerParam param) throws Exception {
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueMailViewer())) {
			return session.SendObjectAndWaitForReturn(param, 60000);
		}
	}

	static Object Start(long uid, File file, ReaderTyp typ, boolean read_only) throws Exception {
		return Send(new MailViewerParam(Task.StartDoc, new ZenlatroUID(uid)).SetFilePath(file.getPath())
				.SetReaderTyp(typ).SetReadOnly(read_only));
	}

	static Object Status(long uid) throws Exception {
		return Send(new MailViewerParam(Task.GetDocStatus, new ZenlatroUID(uid)));
	}

	static File Eml(String name, String to, String body) throws Exception {
		File file = s_dir.resolve(name + ".eml").toFile();
		Files.writeString(file.toPath(), String.join("\r\n", "From: Anna Absender <anna@example.org>", "To: " + to,
				"Subject: Betreff " + name, "Date: Tue, 4 Mar 2025 10:15:00 +0100", "MIME-Version: 1.0",
				"Content-Type: text/plain; charset=UTF-8", "", body, ""), StandardCharsets.UTF_8);
		return file;
	}

	static IMailViewer Viewer(long uid) {
		return MailViewerManager.GetManager().m_uid_viewer_map.get(new ZenlatroUID(uid));
	}

	/** The texts of the labels, links and fields of the viewer's window. */
	static List<String> Texts(IMailViewer viewer) throws Exception {
		return Fx(() -> {
			List<String> texts = new ArrayList<>();
			Collect(((WindowBase) viewer).GetFXWindow().GetStage().getScene().getRoot(), texts);
			return texts;
		});
	}

	static void Collect(Node node, List<String> texts) {
		if (node instanceof Labeled labeled)
			texts.add(labeled.getText());
		if (node instanceof TextInputControl field)
			texts.add(field.getText());
		if (node instanceof Parent parent)
			parent.getChildrenUnmodifiable().forEach(child -> Collect(child, texts));
	}

	static boolean Showing(IMailViewer viewer) throws Exception {
		Stage stage = ((WindowBase) viewer).GetFXWindow().GetStage();
		return Fx(stage::isShowing);
	}

	/** Runs a script in the page of the viewer's mail view (null while there is none). */
	static Object Js(IMailViewer viewer, String script) throws Exception {
		return Fx(() -> {
			Node web = ((WindowBase) viewer).GetFXWindow().GetStage().getScene().lookup(".web-view");
			return web == null ? null : ((WebView) web).getEngine().executeScript(script);
		});
	}

	static boolean BodyShows(IMailViewer viewer, String text) throws Exception {
		return String.valueOf(Js(viewer, "document.body ? document.body.innerText : ''")).contains(text);
	}

	/** Waits until the Froala editor of the window has started (and its modified hash is taken, 500 ms later). */
	static void AwaitEditor(IMailViewer viewer) throws Exception {
		Await(() -> Boolean.TRUE.equals(Js(viewer, "!!(window.editor && window.editor.html)")), "editor loaded");
		Thread.sleep(1500);
	}

	static String Body(File file) {
		MailMessage mail = AsposeMailFunctions.ReadMessageFromEml(file.getPath());
		return mail.getBody() + mail.getHtmlBody();
	}

	@Test
	void StartDocOpensReaderOnceAndTakesContactsOver() throws Exception {
		File file = Eml("reader", "bob@example.org", "Hallo Bob");
		assertEquals(JA, Start(11, file, ReaderTyp.MailReader, false));
		assertEquals("<WARNING>Dokument wird bereits verwaltet</WARNING>", Start(11, file, ReaderTyp.MailReader, false));
		IMailViewer reader = Viewer(11);
		Await(() -> Showing(reader), "reader shown");
		assertTrue(Texts(reader).contains("Betreff reader"));
		Await(() -> BodyShows(reader, "Hallo Bob"), "mail text shown");
		assertEquals(8, Status(11));

		XMailKontaktUebernehmenParam kontakt = new XMailKontaktUebernehmenParam(new ZenlatroUID(11),
				"bob@example.org", "Bob Baumeister");
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueMailViewer())) {
			session.SendObjectWithoutWait(kontakt, 6000);
		}
		Await(() -> Texts(reader).contains("Bob Baumeister"), "contact name shown");

		// the user closes the window: the document is still known, but closed
		Fx(() -> ((WindowBase) reader).OnClose());
		assertEquals(1 | 8, Status(11));
	}

	@ParameterizedTest
	@EnumSource(value = ReaderTyp.class, names = {"MailEditor", "MailOnlyEditor"})
	void EditorInsertsSavesExportsAndCloses(ReaderTyp typ) throws Exception {
		long uid = 20 + typ.ordinal();
		File file = Eml("editor" + uid, "bob@example.org", "Hallo Bob");
		assertEquals(JA, Start(uid, file, typ, false));
		IMailViewer editor = Viewer(uid);
		AwaitEditor(editor);
		assertEquals(0, Status(uid));

		assertEquals(JA, Send(new MailViewerParam(Task.InsertString, new ZenlatroUID(uid)).SetInsertString("Zusatz 4711")));
		Await(() -> Status(uid).equals(2), "modified");

		assertEquals(JA, Send(new MailViewerParam(Task.SaveDoc, new ZenlatroUID(uid))));
		Await(() -> Body(file).contains("Zusatz 4711"), "saved with the inserted text");
		assertTrue(Body(file).contains("Hallo Bob"));
		Await(() -> Status(uid).equals(0), "not modified after saving");

		File export = s_dir.resolve("export" + uid + ".eml").toFile();
		assertEquals(JA, Send(new MailViewerParam(Task.ExportDoc, new ZenlatroUID(uid)).SetFilePath(export.getPath())));
		Await(() -> export.exists() && Body(export).contains("Zusatz 4711"), "exported");

		assertEquals(JA, Send(new MailViewerParam(Task.CloseDoc, new ZenlatroUID(uid))));
		assertEquals(1, Status(uid));
		Await(() -> !Showing(editor), "window closed");
		assertEquals("<WARNING>Das Dokument wird nicht mehr verwaltet</WARNING>",
				Send(new MailViewerParam(Task.CloseDoc, new ZenlatroUID(uid))));
	}

	@Test
	void ReadOnlyEditorHasReadOnlyBit() throws Exception {
		assertEquals(JA, Start(30, Eml("readonly", "bob@example.org", "Nur lesen"), ReaderTyp.MailEditor, true));
		assertEquals(8, Status(30));
	}

	@Test
	void StartFileOpensReader() throws Exception {
		File file = Eml("datei", "bob@example.org", "Aus einer Datei");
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
		assertEquals("<ERROR>Unbekannte Maildatei: brief.txt</ERROR>", Start(40, file, ReaderTyp.MailReader, false));
		assertEquals(1, Status(40));
	}
}
