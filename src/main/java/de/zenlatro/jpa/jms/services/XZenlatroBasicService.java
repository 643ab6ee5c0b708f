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
 * Base of a JMS service process. The command line names the request queue (args[0]); the system queue
 * (request queue + ".system") takes the String objects "STOP" (ends WaitUntilStopped) and "SELFTEST" (answered
 * with GetSelfTest()); any other system message is answered with the collected error texts.
 */
public abstract class XZenlatroBasicService {

	private static String m_queue_param = null;

	private final CountDownLatch m_stopped = new CountDownLatch(1);
	private final List<String> m_error_list = new ArrayList<>();
	private XDienstSessionHelper m_system_session = null;

	/** The queue given on the command line, else queue. */
	protected static String GetSession(String queue) {
		return m_queue_param != null ? m_queue_param : queue;
	}

	protected static void CheckParams(String[] args) {
		if (args.length > 0 && !args[0].isBlank())
			m_queue_param = args[0].trim();
	}

	/** The system (control) queue of a service's request queue. */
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

	/** Blocks until the service is told to stop (or Exit is called). */
	public void WaitUntilStopped() throws Exception {
		m_stopped.await();
	}

	/** Hook for the subclass. */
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

	/** The service's request queue. */
	protected abstract String GetQueue();

	protected abstract SelfTestParam GetSelfTest();
}
