/*
 * Runs the mail viewer service inside the test JVM and acts as its client. Start, called once
 * under a lock, brings up an in-process ActiveMQ broker on a free port and points configuration at
 * a temporary working directory. It then initialises the libraries in a fixed order, starts the
 * spell service and listens on the client queue. Every request from a window is recorded in
 * s_received and answered through s_answer. Tests send MailViewerParam tasks with Send, Start or
 * Open. They build .eml files with Eml and inspect the open window on the FX thread with Texts,
 * Showing, Js and BodyShows.
 */
package de.zenlatro.services.jms.mailviewer;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static de.zenlatro.fx.widget.base.FxDialogDriver.Fx;

import com.aspose.email.MailMessage;

import de.zenlatro.core.config.AnsichtConfig;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.AsposeHelper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.helper.JavaFXFontHelper;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.MessageServiceHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailInformationParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktAnfrageParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailStartParam;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.jpa.mail.service.MailViewerParam.Task;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.mailviewer.MailViewerAttachmentParam;
import de.zenlatro.mailviewer.webkit.FroalaMailHelper;

import jakarta.jms.ObjectMessage;

import java.io.File;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.activemq.broker.BrokerService;

/**
 * Testtreiber: startet den Dienst einmal je Testlauf mit den Schritten von MailViewerService.main (Rechtschreibdienst
 * als eigener Prozess, an einem tcp-Broker dieses Prozesses) und ist der Client auf der Client-Queue.
 */
public class MailViewerDriver {
	/**
	 * The reply a successful StartDoc is expected to return. Open fails on anything else.
	 */
	public static final String JA = "<reply>JA</reply>";
	public static Path s_dir;
	public static MailViewerService s_service;
	/** Was die Fenster dem Client geschickt haben, der Reihe nach */
	public static final List<Serializable> s_received = new CopyOnWriteArrayList<>();
	/** Die Antwort des Clients; sonst die Anfrage selbst (Absender als eigene Konten, Sprache de_DE) */
	public static volatile Function<Serializable, Serializable> s_answer = request -> request;

	/**
	 * The null check under synchronized makes repeated calls return at once. s_service is assigned
	 * only after the broker, the init steps and the client listener are up, so a start that throws
	 * partway is attempted again in full by the next call.
	 */
	public static synchronized void Start() throws Exception {
		if (s_service != null)
			return;
		s_dir = Files.createTempDirectory("mailviewer");
		int port;
		// Port 0 lets the operating system pick a free port. The socket is closed again before the
		// broker binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		BrokerService broker = new BrokerService();
		// A non-persistent broker without JMX keeps message state only in memory for this run.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		// Both properties are set before any of the init and service calls below.
		System.setProperty("zenlatro.jms.broker", "tcp://localhost:" + port);
		System.setProperty("zenlatro.workdir", s_dir.toString());
		FxBasic.InitPlatformScreenParam();
		AnsichtConfig.SetAnsichtConfigFile("mailansicht_config.xml");
		LocalConfig.LoadConfig();
		AsposeHelper.InitAll();
		FroalaMailHelper.Init();
		FxBasic.Init();
		JavaFXFontHelper.RegisterFonts();
		MailViewerAttachmentParam.InitPreviewHelper();
		MessageServiceHelper.StartService("de.zenlatro.spell.SpellService", MessageParam.QueueSpell());
		ZenlatroThreadPoolHelper.Init();
		AsposeHelper.InitEmailLib();
		XDienstSessionHelper client = new XDienstSessionHelper(MessageParam.QueueZenlatroClient());
		client.StartQueueListener(message -> {
			try {
				// Every message on the client queue is treated as an ObjectMessage.
				Serializable request = ((ObjectMessage) message).getObject();
				s_received.add(request);
				// Start requests are completed before answering: all sender addresses are marked
				// as own, a missing information part becomes an empty one, and the language is
				// de_DE. The default s_answer then sends this modified request back.
				if (request instanceof XMailStartParam start) {
					for (XMailKontaktAnfrageParam.XMailAddress address : start.get_kontakt_anfrage().GetSenderMailAddressList())
						address.SetEigene(true);
					if (start.get_information() == null)
						start.set_information(new XMailInformationParam(""));
					start.set_lang(SpellCheck.Lang.de_DE);
				}
				// Checked JMS exceptions are rethrown unchecked because the listener lambda cannot
				// declare them.
				client.SetObjectResponse(message, s_answer.apply(request));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		s_service = new MailViewerService();
		s_service.StartMailviewerManager();
		// StartMailViewerMessageListener ist privat: derselbe Listener auf der Queue des Dienstes
		new XDienstSessionHelper(MessageParam.QueueMailViewer()).StartQueueListener(s_service::ComputeMessage);
	}

	/** Die letzte Nachricht dieser Klasse an den Client, sobald sie da ist */
	@SuppressWarnings("unchecked")
	public static <T> T Received(Class<T> type) throws Exception {
		// Waits until at least one message of the type has arrived. The reduce below then keeps
		// the last of them.
		Await(() -> s_received.stream().anyMatch(type::isInstance), type.getSimpleName() + " received");
		return (T) s_received.stream().filter(type::isInstance).reduce((a, b) -> b).get();
	}

	public static Object Send(Serializable param) throws Exception {
		// The session is closed once the reply has arrived or the 60000 ms wait has ended.
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueMailViewer())) {
			return session.SendObjectAndWaitForReturn(param, 60000);
		}
	}

	public static Object Start(long uid, File file, ReaderTyp typ, boolean read_only) throws Exception {
		// Builds a StartDoc request for the given uid with file path, reader type and read-only
		// flag.
		return Send(new MailViewerParam(Task.StartDoc, new ZenlatroUID(uid)).SetFilePath(file.getPath())
				.SetReaderTyp(typ).SetReadOnly(read_only));
	}

	/** Startet das Dokument und wartet auf sein Fenster (im Editor auch auf Froala) */
	public static IMailViewer Open(long uid, File file, ReaderTyp typ) throws Exception {
		Object reply = Start(uid, file, typ, false);
		// The unexpected reply becomes the assertion message.
		if (!JA.equals(reply))
			throw new AssertionError(reply);
		IMailViewer viewer = Viewer(uid);
		Await(() -> Showing(viewer), "window shown");
		// Every reader type except MailReader opens the Froala editor, so those windows also wait
		// for it.
		if (typ != ReaderTyp.MailReader)
			AwaitEditor(viewer);
		return viewer;
	}

	public static Object Status(long uid) throws Exception {
		return Send(new MailViewerParam(Task.GetDocStatus, new ZenlatroUID(uid)));
	}

	/** Eine Textmail im Testordner; headers sind Zeilen "Name: Wert" vor dem Text */
	public static File Eml(String name, String to, String body, String... headers) throws Exception {
		// Sender and date are fixed, so only recipient, subject, body and the extra headers vary
		// between test mails.
		List<String> lines = new ArrayList<>(List.of("From: Anna Absender <anna@example.org>", "To: " + to,
				"Subject: Betreff " + name, "Date: Tue, 4 Mar 2025 10:15:00 +0100", "MIME-Version: 1.0"));
		// Extra headers go after MIME-Version and before Content-Type.
		lines.addAll(List.of(headers));
		// The empty string becomes the blank line that separates headers from body when lines are
		// joined with CRLF.
		lines.addAll(List.of("Content-Type: text/plain; charset=UTF-8", "", body, ""));
		File file = s_dir.resolve(name + ".eml").toFile();
		Files.writeString(file.toPath(), String.join("\r\n", lines), StandardCharsets.UTF_8);
		return file;
	}

	public static IMailViewer Viewer(long uid) {
		// Returns null when the manager holds no viewer for this uid.
		return MailViewerManager.GetManager().m_uid_viewer_map.get(new ZenlatroUID(uid));
	}

	/** Die Texte der Labels, Links und Felder des Fensters */
	public static List<String> Texts(IMailViewer viewer) throws Exception {
		return Fx(() -> {
			List<String> texts = new ArrayList<>();
			Collect(((WindowBase) viewer).GetFXWindow().GetStage().getScene().getRoot(), texts);
			return texts;
		});
	}

	/**
	 * Walks the scene graph depth first, adding the text of every Labeled and every
	 * TextInputControl in tree order.
	 */
	static void Collect(Node node, List<String> texts) {
		if (node instanceof Labeled labeled)
			texts.add(labeled.getText());
		if (node instanceof TextInputControl field)
			texts.add(field.getText());
		if (node instanceof Parent parent)
			parent.getChildrenUnmodifiable().forEach(child -> Collect(child, texts));
	}

	public static boolean Showing(IMailViewer viewer) throws Exception {
		Stage stage = ((WindowBase) viewer).GetFXWindow().GetStage();
		// The stage is looked up on the calling thread. Only isShowing is read on the FX thread.
		return Fx(stage::isShowing);
	}

	/** Führt ein Skript in der Seite der Mailansicht aus (null, solange es keine gibt) */
	public static Object Js(IMailViewer viewer, String script) throws Exception {
		return Fx(() -> {
			// lookup finds a node by the style class web-view. Before the page exists it returns
			// null, and the script is not run.
			Node web = ((WindowBase) viewer).GetFXWindow().GetStage().getScene().lookup(".web-view");
			return web == null ? null : ((WebView) web).getEngine().executeScript(script);
		});
	}

	public static boolean BodyShows(IMailViewer viewer, String text) throws Exception {
		// String.valueOf turns a missing web view into "null". Any other script result is compared
		// as text.
		return String.valueOf(Js(viewer, "document.body ? document.body.innerText : ''")).contains(text);
	}

	/** Wartet, bis der Froala-Editor des Fensters läuft (und sein Änderungs-Hash 500 ms später genommen ist) */
	public static void AwaitEditor(IMailViewer viewer) throws Exception {
		Await(() -> Boolean.TRUE.equals(Js(viewer, "!!(window.editor && window.editor.html)")), "editor loaded");
		// Sleeps 1500 ms after the editor appears, longer than the 500 ms the editor needs for its
		// change hash.
		Thread.sleep(1500);
	}

	public static String Body(File file) {
		MailMessage mail = AsposeMailFunctions.ReadMessageFromEml(file.getPath());
		// Plain and HTML bodies are joined, so a contains check finds text in either part.
		return mail.getBody() + mail.getHtmlBody();
	}
}
