/*
 * Runs the mail viewer as a JMS service process. main sets up screen, configuration, logging, the
 * Aspose libraries, the Froala editor temp directory, JavaFX, fonts and the preview helper, and
 * starts the spell service. It then creates the service, starts the system listener, launches the
 * JavaFX MailViewerManager, and only then listens on the mail viewer queue. Each MailViewerParam
 * request is dispatched by task to the manager, and the result is sent back as the reply. On stop,
 * open viewers and print jobs are closed, the view configuration is saved, and the JVM exits.
 */
package de.zenlatro.services.jms.mailviewer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.AnsichtConfig;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.AsposeHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.helper.JavaFXFontHelper;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.MessageServiceHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.jpa.selftest.SelfTestParam;
import de.zenlatro.mailviewer.MailViewerAttachmentParam;
import de.zenlatro.mailviewer.PrintJobHelper;
import de.zenlatro.mailviewer.webkit.FroalaMailHelper;

import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;

import java.io.File;
import java.io.Serializable;

public class MailViewerService extends XZenlatroBasicService {

	/**
	 * Assigned only by StartMailviewerManager. The request handlers and StartMailMessage use it
	 * without a null check, so the manager must be launched before requests arrive; Exit does
	 * check for null.
	 */
	MailViewerManager m_mailviewer_manager = null;

	XDienstSessionHelper m_request_session = null;

	// service directories are configured when the class is loaded
	static {
		LocalConfig.ConfigMailViewerServiceDirs();
	}

	/**
	 * The session is bound to the mail viewer queue; GetQueue later reports this session's request
	 * queue.
	 */
	public MailViewerService() throws Exception {
		m_request_session = new XDienstSessionHelper
				(GetSession(MessageParam.QueueMailViewer()));
	}

	public static void main(String[] args) throws Exception {
			FxBasic.InitPlatformScreenParam();
			AnsichtConfig.SetAnsichtConfigFile
			("mailansicht_config.xml");
			LocalConfig.LoadConfig();
		LogHelper.Log("start mailviewer service");
		LogHelper.Log("local queue: '" +
				GetSession(MessageParam.QueueMailViewer()) + "'");
		LogHelper.Init();
		AsposeHelper.InitAll();
		FroalaMailHelper.CleanFroalaTempdir();
		FroalaMailHelper.Init();
		FxBasic.Init();
		RegisterNunito();
		
		MailViewerAttachmentParam.InitPreviewHelper();

		MessageServiceHelper.StartService("de.zenlatro.spell.SpellService",
				MessageParam.QueueSpell());
		CheckParams(args);
		
		ZenlatroThreadPoolHelper.Init();
		AsposeHelper.InitEmailLib();
		
		MailViewerService receiver = null;
		try {
			receiver = new MailViewerService();
		
			receiver.StartSystemMessageListener();
			receiver.StartMailviewerManager();
			
			// The queue listener starts last, after the manager exists, so no request is handled
			// while m_mailviewer_manager is still null.
			receiver.StartMailViewerMessageListener();
			
			LogHelper.LogDebug("MailViewerService.main: 82");
			// Blocks until the service is stopped; the finally block then runs Exit.
			receiver.WaitUntilStopped();
		} catch (Throwable e) {
			LogHelper.Log("cancel: " + e.getLocalizedMessage());
			LogHelper.Error(e);
		} finally {
			// receiver stays null if the constructor threw, and then there is nothing to shut
			// down.
			if (receiver != null) {
				receiver.Exit();
			}
		}

		ZenlatroThreadPoolHelper.Exit();

		AnsichtConfig.SaveAnsichtConfig();
		
		LogHelper.Log("end mailviewer service");

		// Ends the JVM even if non-daemon threads, such as the JavaFX thread, are still alive.
		System.exit(0);
	}

	private static void RegisterNunito() {
		JavaFXFontHelper.RegisterFonts();
	}

	@Override
	public void Init() throws Exception {
		super.Init();
	}

	@Override
	public void Exit() {

		// Null when the manager was never launched or its launch failed.
		if (m_mailviewer_manager != null) {
			m_mailviewer_manager.CloseAll();
		}

		PrintJobHelper.ExitAll();
		super.Exit();
		LogHelper.Out("exit mailviewer service.");
	}

	private void StartMailViewerMessageListener() throws Exception {

		// Every message on the request queue goes through ComputeMessage.
		m_request_session.StartQueueListener((message) -> {
			MailViewerService.this.ComputeMessage(message);
		});
	}

	/**
	 * Catches anything thrown by ComputeMessageEx, logs it, and adds the current date and message
	 * to the error list, so no exception escapes the listener callback.
	 */
	public void ComputeMessage(Message message) {
		try {
			ComputeMessageEx(message);
		} catch (Exception e) {
			LogHelper.Error(e);
			AddErrorList(MyCalendar.currentDateTime().GetDatum()
					+ " Message Error: " + e.getLocalizedMessage());
		}
	}

	protected void ComputeMessageEx(Message message) throws Exception {
		try {
			// Messages that are not ObjectMessages, and payloads of other types, are ignored and
			// get no reply.
			if (message instanceof ObjectMessage) {
				ObjectMessage object_message = (ObjectMessage) message;
				Object object = object_message.getObject();

				if (object instanceof MailViewerParam) {
					MailViewerParam param = (MailViewerParam) object;
					Serializable response_param = ComputeMailViewerParam(param);
					m_request_session.SetObjectResponse(message,
							response_param);
				} else if (object instanceof XMailKontaktUebernehmenParam) {
					XMailKontaktUebernehmenParam param = (XMailKontaktUebernehmenParam) object;
					// Contact takeover requests are handled without sending a reply.
					ComputeKontaktUebernehmenParam(param);
				}
			}
		} catch (Exception e) {
			// der Client wartet auf eine Antwort; protokolliert wird in ComputeMessage
			m_request_session.SetObjectResponse(message, StringHelper.SetTag(e.getLocalizedMessage(), "ERROR"));
			// Rethrown after the error reply so that ComputeMessage records it.
			throw e;
		}
	}

	private void ComputeKontaktUebernehmenParam(
			XMailKontaktUebernehmenParam param) {
		m_mailviewer_manager.KontaktUebernehmen(param);
	}

	/**
	 * Each task becomes one manager call keyed by the document UID, and its return value is the
	 * reply. StartFile replies with null, and any task not listed replies with an empty string.
	 */
	private Serializable ComputeMailViewerParam(MailViewerParam param) {
		switch (param.GetTask()) {
		case FreeDoc: {
			return m_mailviewer_manager.FreeDoc(param.GetDocUID());
		}
		case CloseDoc: {
			return m_mailviewer_manager.CloseDoc(param.GetDocUID());
		}
		case StartDoc: {
			return m_mailviewer_manager.StartDoc(param.GetDocUID(),
					param.GetFilePath(), param.GetReadOnly(),
					param.GetReaderType());
		}
		case ShowDoc: {
			return m_mailviewer_manager.ShowDoc(param.GetDocUID());
		}
		case ExportDoc: {
			return m_mailviewer_manager.ExportDoc(param.GetDocUID(),
					param.GetFilePath());
		}
		case GetDocStatus: {
			return m_mailviewer_manager.GetStatus(param.GetDocUID());
		}
		case SaveDoc: {
			return m_mailviewer_manager.SaveDoc(param.GetDocUID());
		}
		case InsertString: {
			return m_mailviewer_manager.InsertString(param.GetDocUID(),
					param.GetInsertString());
		}
		case PrintDoc: {
			return m_mailviewer_manager.PrintDoc(param.GetDocUID());
		}
		case StartFile: {
			m_mailviewer_manager.StartFile(new File(param.GetFilePath()));
			return null;
		}
		default:
			return "";
		}
	}
	
	public void StartMailviewerManager() throws Exception {

		m_mailviewer_manager = MailViewerManager.LaunchFx();
		LogHelper.LogDebug("MailViewerService.main: 191");
		// A null result from LaunchFx counts as a failed launch; the exception reaches main, which
		// logs it and calls Exit.
		if (m_mailviewer_manager == null) {
			throw new ZenlatroException(
					"MailViewerService.StartMailviewerManager: Fehler beim Launchen des MailViewerManager");
		}
	}

	/**
	 * Only valid once StartMailviewerManager has succeeded.
	 */
	public void StartMailMessage(File mailfile) {
		m_mailviewer_manager.StartFile(mailfile);
	}

	public String GetServiceName() {
		return "Zenlatro Mailviewer Service";
	}

	public String GetService() {
		return "SERVICE_MAIL_VIEWER";
	}

	@Override
	protected String GetQueue() {
		return m_request_session.GetRequestQueue();
	}

	@Override
	protected SelfTestParam GetSelfTest() {
		return null;
	}

}
