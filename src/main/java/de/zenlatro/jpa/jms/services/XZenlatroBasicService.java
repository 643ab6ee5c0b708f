package de.zenlatro.jpa.jms.services;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.selftest.SelfTestParam;

import jakarta.jms.Message;
import jakarta.jms.ObjectMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Basis eines JMS-Dienstprozesses. Die Kommandozeile nennt die Anfrage-Queue (args[0]); die System-Queue
 * (Anfrage-Queue + ".system") nimmt die String-Objekte "STOP" (beendet WaitUntilStopped) und "SELFTEST" (Antwort
 * GetSelfTest()); jede andere Systemnachricht wird mit den gesammelten Fehlertexten beantwortet.
 */
public abstract class XZenlatroBasicService {

	private static String m_queue_param = null;

	private final CountDownLatch m_stopped = new CountDownLatch(1);
	private final List<String> m_error_list = new ArrayList<>();
	private XDienstSessionHelper m_system_session = null;

	/** Die Queue von der Kommandozeile, sonst queue */
	protected static String GetSession(String queue) {
		return m_queue_param != null ? m_queue_param : queue;
	}

	protected static void CheckParams(String[] args) {
		if (args.length > 0 && !args[0].isBlank())
			m_queue_param = args[0].trim();
	}

	/** Die System-(Steuer-)Queue zur Anfrage-Queue eines Dienstes */
	public static String GetSystemQueue(String queue) {
		return queue + ".system";
	}

	public void StartSystemMessageListener() throws Exception {
		m_system_session = new XDienstSessionHelper(GetSystemQueue(GetQueue()));
		m_system_session.StartQueueListener(message -> OnSystemMessage(message));
	}

	private void OnSystemMessage(Message message) {
		try {
			Object command = message instanceof ObjectMessage object_message ? object_message.getObject() : null;
			LogHelper.Log("system message: " + command);
			Serializable response;
			if ("SELFTEST".equals(command)) {
				response = GetSelfTest();
			} else if ("STOP".equals(command)) {
				response = "STOP";
			} else {
				synchronized (m_error_list) {
					response = new ArrayList<>(m_error_list);
				}
			}
			m_system_session.SetObjectResponse(message, response);
			if ("STOP".equals(command))
				m_stopped.countDown();
		} catch (Exception e) {
			LogHelper.Error(e);
		}
	}

	/** Blockiert, bis der Dienst gestoppt wird (oder Exit gerufen wird) */
	public void WaitUntilStopped() throws Exception {
		m_stopped.await();
	}

	/** Hook für die Unterklasse */
	public void Init() throws Exception {
	}

	public void Exit() {
		m_stopped.countDown();
	}

	public void AddErrorList(String text) {
		synchronized (m_error_list) {
			m_error_list.add(text);
		}
	}

	/** Die Anfrage-Queue des Dienstes */
	protected abstract String GetQueue();

	protected abstract SelfTestParam GetSelfTest();
}
