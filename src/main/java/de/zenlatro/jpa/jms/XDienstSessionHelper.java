package de.zenlatro.jpa.jms;

import jakarta.jms.DeliveryMode;
import jakarta.jms.Destination;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;

import java.io.Serializable;

/** Dienstseite von Anfrage/Antwort: hört auf eine Anfrage-Queue und antwortet an JMSReplyTo mit der Correlation-ID */
public class XDienstSessionHelper {
	/** Eine Antwort, die niemand abholt, verfällt nach dieser Zeit */
	private static final long REPLY_TIME_TO_LIVE_MS = 60000;

	private final String m_queue;
	private final Session m_listen_session;
	private final Session m_reply_session;
	private final MessageProducer m_reply_producer;

	public XDienstSessionHelper(String queue) throws Exception {
		m_queue = queue;
		m_listen_session = MessageServiceHelper.GetConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
		m_reply_session = MessageServiceHelper.GetConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
		m_reply_producer = m_reply_session.createProducer(null);
	}

	public String GetRequestQueue() {
		return m_queue;
	}

	/** Der Listener erhält die Anfragen nacheinander auf dem Thread der Session */
	public void StartQueueListener(MessageListener listener) throws Exception {
		m_listen_session.createConsumer(m_listen_session.createQueue(m_queue)).setMessageListener(listener);
	}

	/** Antwortet auf request (nichts, wenn keine Antwort erwartet wird); response darf null sein */
	public synchronized void SetObjectResponse(Message request, Serializable response) throws Exception {
		Destination reply_to = request.getJMSReplyTo();
		if (reply_to == null)
			return;
		ObjectMessage reply = m_reply_session.createObjectMessage(response);
		reply.setJMSCorrelationID(request.getJMSCorrelationID());
		m_reply_producer.send(reply_to, reply, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY,
				REPLY_TIME_TO_LIVE_MS);
	}
}
