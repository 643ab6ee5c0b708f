package de.zenlatro.client;

import de.zenlatro.config.local.Config;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.config.MailViewerConfig;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.jpa.helper.ReceiptParam;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.MessageServiceHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.jms.services.zenlatro.*;
import de.zenlatro.jpa.mail.AsposeMailFunctions;
import de.zenlatro.jpa.mail.MailAttachmentParam;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.mail.service.MailViewerParam.ReaderTyp;
import de.zenlatro.jpa.mail.service.MailViewerParam.Task;
import de.zenlatro.services.jms.mailviewer.MailViewerManagerHelper;

import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;
import jakarta.mail.internet.InternetHeaders;

import com.aspose.email.MailAddress;
import com.google.gson.Gson;

import org.apache.activemq.broker.BrokerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in für den Zenlatro-Client (das Desktop-Hostprogramm, nicht Teil dieses Repositorys). Er startet
 * den ActiveMQ-Broker auf der eingestellten Adresse (lokale Einstellung JMS_BROKER_URL, Vorgabe tcp://localhost:61616),
 * startet MailViewerService wie der Client über MessageServiceHelper.StartService, gibt jede Nachricht der
 * Client-Queue aus und beantwortet sie schlicht aus dem Empfangenen: die Dokumente der Akte sind die Dateien des
 * als erstes Argument übergebenen Ordners (in die Akte übernommene Anhänge werden dorthin kopiert), gespeicherte
 * und gesendete Mails werden als &lt;doc&gt;-gespeichert.&lt;endung&gt; / &lt;doc&gt;-gesendet.&lt;endung&gt; in den zweiten Ordner
 * kopiert (Vorgabe: &lt;akte&gt;/ausgang), Kontakte sind die mit dem Befehl "contact" angegebenen, eigene Konten
 * die Absender der in einem Editor gestarteten Mails, die Einstellungen einer Mail die zuletzt vom Viewer für sie
 * gespeicherten; ihre Lesebestätigung ist angefordert, wenn sie den Kopf Disposition-Notification-To hat, und
 * gesendet oder ignoriert durch die Bestätigungsmail des Viewers. Befehle auf stdin senden MailViewerParam-Aufgaben
 * an den Dienst und geben die Antwort aus ("help" eingeben).
 * Start: java -cp &lt;class path&gt; de.zenlatro.client.ZenlatroClientStandIn &lt;akte-folder&gt; [&lt;out-folder&gt;]
 */
public class ZenlatroClientStandIn {
	private static final String MAILVIEWER_SERVICE = "de.zenlatro.services.jms.mailviewer.MailViewerService";
	private static final ZenlatroUID USER = new ZenlatroUID(1);
	private static final Map<String, Task> DOC_TASKS = Map.of("show", Task.ShowDoc, "status", Task.GetDocStatus,
			"save", Task.SaveDoc, "print", Task.PrintDoc, "close", Task.CloseDoc, "free", Task.FreeDoc);
	private static final Map<String, ReaderTyp> READER_TYPES = Map.of("reader", ReaderTyp.MailReader,
			"editor", ReaderTyp.MailEditor, "editoronly", ReaderTyp.MailOnlyEditor);
	private static final String HELP = "commands: start reader|editor|editoronly <file> [readonly] | "
			+ "show|status|save|print|close|free <n> | export <n> <file> | insert <n> <text> | file <path> | "
			+ "contact <mailuid> <address> <name> [tel:<number>|mobil:<number> ...] | stop";

	private static File m_akte_dir;
	private static File m_out_dir;
	private static final AtomicLong m_next_uid = new AtomicLong(2);
	/** Dokumente (gestartete Mails und Dateien der Akte) nach UID und umgekehrt */
	private static final Map<ZenlatroUID, File> m_doc_files = new ConcurrentHashMap<>();
	private static final Map<File, ZenlatroUID> m_file_docs = new ConcurrentHashMap<>();
	private static final List<XMailKontaktUebernehmenParam> m_contacts = new CopyOnWriteArrayList<>();
	private static final Set<String> m_own_accounts = ConcurrentHashMap.newKeySet();
	/** Telefonnummern (Nummer zu true für Mobil) nach Adress-UID der Kontakte */
	private static final Map<ZenlatroUID, Map<String, Boolean>> m_phones = new ConcurrentHashMap<>();
	/** Zuletzt vom Viewer gespeicherte Einstellungen je Mail und Stand der gesendeten oder ignorierten Lesebestätigungen */
	private static final Map<ZenlatroUID, XMailSaveParam> m_saved = new ConcurrentHashMap<>();
	private static final Map<ZenlatroUID, ReceiptParam.ReceiptStatus> m_receipts = new ConcurrentHashMap<>();
	private static MailTextBausteinConfig m_textbausteine = MailTextBausteinConfig.GetNewConfig();

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: ZenlatroClientStandIn <akte-folder> [<out-folder>]");
			return;
		}
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
		m_akte_dir = new File(args[0]).getAbsoluteFile();
		m_out_dir = args.length > 1 ? new File(args[1]).getAbsoluteFile() : new File(m_akte_dir, "ausgang");
		m_out_dir.mkdirs();
		LocalConfig.LoadConfig();

		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(MessageServiceHelper.GetBrokerUrl());
		broker.start();
		System.out.println("client: broker at " + MessageServiceHelper.GetBrokerUrl() + ", akte " + m_akte_dir
				+ ", out " + m_out_dir);

		XDienstSessionHelper client = new XDienstSessionHelper(MessageParam.QueueZenlatroClient());
		client.StartQueueListener(message -> OnClientMessage(client, message));
		MessageServiceHelper.StartService(MAILVIEWER_SERVICE, MessageParam.QueueMailViewer());
		System.out.println(HELP);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			try {
				if (!line.isBlank())
					OnCommand(line.trim().split("\\s+"), line.trim());
			} catch (Exception e) {
				System.out.println("client: " + e);
			}
		}
		System.out.println("client: stop -> " + Describe(Request(
				XZenlatroBasicService.GetSystemQueue(MessageParam.QueueMailViewer()), "STOP", 10000)));
		Thread.sleep(1000); // der Dienst schließt seine Verbindung
		broker.stop();
		System.exit(0);
	}

	private static void OnCommand(String[] w, String line) throws Exception {
		if (w[0].equals("start") && w.length >= 3 && READER_TYPES.containsKey(w[1])) {
			File file = new File(w[2]).getAbsoluteFile();
			if (!w[1].equals("reader"))
				m_own_accounts.add(AsposeMailFunctions.GetAddress(
						AsposeMailFunctions.GetFromOrSender(MailViewerManagerHelper.GetMailMessage(file.getPath())))
						.toLowerCase());
			ZenlatroUID uid = GetDocUID(file);
			System.out.println("client: document " + uid + " = " + file);
			SendTask(new MailViewerParam(Task.StartDoc, uid).SetFilePath(file.getPath())
					.SetReadOnly(w.length > 3 && w[3].equals("readonly")).SetReaderTyp(READER_TYPES.get(w[1])));
		} else if (DOC_TASKS.containsKey(w[0]) && w.length == 2) {
			SendTask(new MailViewerParam(DOC_TASKS.get(w[0]), Uid(w[1])));
		} else if (w[0].equals("export") && w.length == 3) {
			SendTask(new MailViewerParam(Task.ExportDoc, Uid(w[1])).SetFilePath(new File(w[2]).getAbsolutePath()));
		} else if (w[0].equals("insert") && w.length >= 3) {
			SendTask(new MailViewerParam(Task.InsertString, Uid(w[1]))
					.SetInsertString(line.split("\\s+", 3)[2]));
		} else if (w[0].equals("file") && w.length == 2) {
			SendTask(new MailViewerParam(Task.StartFile, ZenlatroUID.NullID())
					.SetFilePath(new File(w[1]).getAbsolutePath()));
		} else if (w[0].equals("contact") && w.length >= 4) {
			String name = line.split("\\s+", 4)[3].replaceAll("\\s*(tel|mobil):\\S+", "").trim();
			XMailKontaktUebernehmenParam contact = new XMailKontaktUebernehmenParam(Uid(w[1]),
					w[2].toLowerCase(), name);
			contact.SetAddressUID(new ZenlatroUID(m_next_uid.getAndIncrement()));
			contact.SetRealName(name);
			Map<String, Boolean> phones = new LinkedHashMap<>();
			for (String word : w)
				if (word.matches("(tel|mobil):\\S+"))
					phones.put(word.substring(word.indexOf(':') + 1), word.startsWith("mobil:"));
			m_phones.put(contact.GetAddressUID(), phones);
			m_contacts.add(contact);
			try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueMailViewer())) {
				session.SendObjectWithoutWait(contact, 6000);
			}
			System.out.println("client: sent " + Describe(contact));
		} else {
			System.out.println(HELP);
		}
	}

	private static void SendTask(MailViewerParam param) throws Exception {
		System.out.println("client: reply " + Describe(Request(MessageParam.QueueMailViewer(), param, 60000)));
	}

	private static Object Request(String queue, Serializable request, int timeout_ms) throws Exception {
		try (XSessionHelper session = XSessionHelper.GetQueueSession(queue)) {
			return session.SendObjectAndWaitForReturn(request, timeout_ms);
		}
	}

	private static void OnClientMessage(XDienstSessionHelper client, Message message) {
		try {
			Object request = ((ObjectMessage) message).getObject();
			System.out.println("client: got " + Describe(request));
			Serializable reply = Answer(request);
			if (message.getJMSReplyTo() != null) {
				client.SetObjectResponse(message, reply);
				System.out.println("client: answered " + Describe(reply));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Antwort auf eine Nachricht der Client-Queue: meist die Anfrage, ausgefüllt */
	private static Serializable Answer(Object request) throws Exception {
		if (request instanceof XMailStartParam start) {
			ZenlatroUID mail_uid = start.get_anhang_anfrage().GetMailUID();
			if (!start.get_anhang_anfrage().IsEingangsMail())
				AddOwnAccounts(start.get_kontakt_anfrage());
			AnswerKontakte(start.get_kontakt_anfrage());
			if (start.get_information() == null)
				start.set_information(new XMailInformationParam(mail_uid));
			AnswerInformation(start.get_information());
			XMailSaveParam saved = m_saved.get(mail_uid);
			start.set_lang(saved != null && saved.GetSpellCheckLanguage() != null ? saved.GetSpellCheckLanguage()
					: GetDefaultSpellLang());
		} else if (request instanceof XMailInformationParam information) {
			AnswerInformation(information);
		} else if (request instanceof XMailErstellenParam erstellen && erstellen.IsLesebestaetigung()) {
			m_receipts.put(erstellen.GetMailUID(), erstellen.GetToList().isEmpty() ? ReceiptParam.ReceiptStatus.IGNORED
					: ReceiptParam.ReceiptStatus.SENT);
		} else if (request instanceof XMailKontaktAnfrageParam kontakte) {
			AnswerKontakte(kontakte);
		} else if (request instanceof XMailKontaktQueryParam query) {
			for (XMailKontaktUebernehmenParam contact : m_contacts) {
				if (Contains(contact.GetAddress(), query.GetAddress()) || Contains(contact.GetRealName(), query.GetRealName()))
					query.GetResultList().add(contact);
			}
		} else if (request instanceof XMailKontaktOeffnenParam oeffnen) {
			return new XMailKontaktOeffnenParam(oeffnen.GetAddressUID(),
					m_contacts.stream().anyMatch(contact -> contact.GetAddressUID().equals(oeffnen.GetAddressUID())));
		} else if (request instanceof XMailAnhangAuswahlParam auswahl) {
			for (File file : Files.list(m_akte_dir.toPath()).map(path -> path.toFile()).filter(File::isFile).toList()) {
				ZenlatroUID uid = GetDocUID(file);
				auswahl.GetUidAnhangMap().put(uid, new XMailAnhangAuswahlParam.AuswahlDokument(uid,
						FileHelper.GetPureFileName(file.getName()), FileHelper.GetSuffix(file.getName()),
						new Date(file.lastModified())));
			}
		} else if (request instanceof XMailAnhangAddParam add) {
			for (MailAttachmentParam anhang : add.GetAttachmentList()) {
				if (add.GetRichtung() == XMailAnhangAddParam.Richtung.DocFromAkteToMail) {
					anhang.SetTempFile(m_doc_files.get(anhang.GetDocUID()));
				} else if (anhang.GetTempFile() != null) {
					File target = FileHelper.GetUniqueFile(m_akte_dir.getPath(), anhang.GetName());
					Files.copy(anhang.GetTempFile().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					anhang.SetDocUID(GetDocUID(target));
				}
				add.GetCIDParamMap().put(anhang.GetCID(), anhang);
			}
		} else if (request instanceof XMailSaveParam save) {
			m_saved.put(save.GetMailUID(), save);
			CopyMail(save.GetMailUID(), "gespeichert");
		} else if (request instanceof XMailSendenParam senden) {
			File mail = m_doc_files.get(senden.GetMailUID());
			if (mail == null || !FileHelper.GetCheckSum(mail).equals(senden.GetCheckSum()))
				senden.SetError("Die Mail " + senden.GetMailUID() + " ist nicht in diesem Stand gespeichert.");
			else
				CopyMail(senden.GetMailUID(), "gesendet");
		} else if (request instanceof XMailTextPasteParam paste) {
			for (MailTextBausteinConfig.MailTextBaustein baustein : m_textbausteine.GetBausteinList())
				paste.getBausteinList().add(new MailTextBausteinConfig.MailTextPaste(baustein.getTextbaustein_kategorie(),
						baustein.getTextbaustein_name(), baustein.getTextbaustein_script(), baustein.getTextpos(), true));
		} else if (request instanceof XMailTextbausteinParam textbausteine) {
			if (textbausteine.IsSave()) {
				m_textbausteine = textbausteine.GetTextbaustein();
			} else {
				textbausteine.SetTextbaustein(m_textbausteine).SetUser(USER, true);
				textbausteine.GetUserNameMap().put(USER, System.getProperty("user.name"));
				textbausteine.GetUserWebColorMap().put(USER, "#395e83");
			}
		}
		// XMailErstellenParam, XMailAbsenderParam, ...: wie empfangen
		return (Serializable) request;
	}

	/** Fügt die eigenen Konten hinzu, die noch nicht unter den Absendern sind */
	private static void AddOwnAccounts(XMailKontaktAnfrageParam kontakte) {
		for (String own : m_own_accounts) {
			if (kontakte.GetSenderMailAddressList().stream().noneMatch(a -> a.GetMailAddress().equalsIgnoreCase(own)))
				kontakte.AddMailSenderAddress(new MailAddress(own, ""));
		}
	}

	/** Externe Bilder und Anforderung der Lesebestätigung wie zuletzt gespeichert; eingehende nach dem Kopf der Mail */
	private static void AnswerInformation(XMailInformationParam information) throws Exception {
		XMailSaveParam saved = m_saved.get(information.GetMailUID());
		information.SetExternalImages(saved != null && saved.IsExternalImages());
		information.SetAusgangReceiptRequest(saved != null && saved.IsAusgangReceiptRequest());
		File mail = m_doc_files.get(information.GetMailUID());
		if (mail == null)
			return;
		try (InputStream in = new FileInputStream(mail)) {
			if (new InternetHeaders(in).getHeader("Disposition-Notification-To", null) != null)
				information.SetEingangReceiptStatus(new ReceiptParam(
						m_receipts.getOrDefault(information.GetMailUID(), ReceiptParam.ReceiptStatus.REQUESTED)));
		}
	}

	/** Vorgabesprache der Rechtschreibung, wie sie jetzt in der Einstellungsdatei steht (der Dienst kann sie geändert haben) */
	private static SpellCheck.Lang GetDefaultSpellLang() throws Exception {
		File file = new File(Config.GetWorkDir(), "mailviewer_config.json");
		return file.exists() ? new Gson().fromJson(Files.readString(file.toPath()), MailViewerConfig.class)
				.GetDefaultSpellLang() : MailViewerConfig.GetConfig().GetDefaultSpellLang();
	}

	private static void AnswerKontakte(XMailKontaktAnfrageParam kontakte) {
		List<XMailKontaktAnfrageParam.XMailAddress> addresses = new ArrayList<>(kontakte.GetSenderMailAddressList());
		addresses.addAll(kontakte.GetEmpfängerMailAddressList());
		for (XMailKontaktAnfrageParam.XMailAddress address : addresses) {
			address.SetEigene(m_own_accounts.contains(address.GetMailAddress().toLowerCase()));
			for (XMailKontaktUebernehmenParam contact : m_contacts) {
				if (contact.GetAddress().equalsIgnoreCase(address.GetMailAddress())) {
					address.SetAddressUID(contact.GetAddressUID());
					address.SetRealName(contact.GetRealName());
					m_phones.get(contact.GetAddressUID()).forEach(address::AddPhone);
				}
			}
		}
	}

	private static void CopyMail(ZenlatroUID mail_uid, String art) throws Exception {
		File mail = m_doc_files.get(mail_uid);
		if (mail != null) {
			File target = new File(m_out_dir, mail_uid + "-" + art + "." + FileHelper.GetSuffix(mail.getName()));
			Files.copy(mail.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("client: " + art + " -> " + target);
		}
	}

	private static boolean Contains(String text, String part) {
		return !part.isBlank() && text.toLowerCase().contains(part.toLowerCase());
	}

	private static ZenlatroUID Uid(String number) {
		return new ZenlatroUID(Long.parseLong(number));
	}

	private static synchronized ZenlatroUID GetDocUID(File file) {
		ZenlatroUID uid = m_file_docs.computeIfAbsent(file, f -> new ZenlatroUID(m_next_uid.getAndIncrement()));
		m_doc_files.put(uid, file);
		return uid;
	}

	/** Das Objekt mit seinen Feldern, auch verschachtelten, Listen und Maps (Objekte ohne eigenes toString) */
	private static String Describe(Object object) throws Exception {
		if (object instanceof Collection<?> list) {
			StringBuilder text = new StringBuilder("[");
			for (Object element : list)
				text.append(text.length() > 1 ? ", " : "").append(Describe(element));
			return text.append("]").toString();
		}
		if (object instanceof Map<?, ?> map) {
			StringBuilder text = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : map.entrySet())
				text.append(text.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(Describe(entry.getValue()));
			return text.append("}").toString();
		}
		if (object == null || object.getClass().getMethod("toString").getDeclaringClass() != Object.class)
			return String.valueOf(object);
		StringBuilder text = new StringBuilder(object.getClass().getSimpleName()).append(" {");
		for (Field field : object.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			text.append(' ').append(field.getName()).append('=').append(Describe(field.get(object)));
		}
		return text.append(" }").toString();
	}
}
