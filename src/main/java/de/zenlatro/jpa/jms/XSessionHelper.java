package de.zenlatro.jpa.jms;

import de.zenlatro.core.helper.ZenlatroJmsServiceException;

import jakarta.jms.DeliveryMode;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TemporaryQueue;

import java.io.Serializable;
import java.util.UUID;

/**
 * Clientseite von Anfrage/Antwort über eine Anfrage-Queue. Die Antwort geht an die Antwort-Queue einer Session mit
 * zwei Queues oder an eine temporäre Queue einer Session mit einer Queue und wird über die Correlation-ID zugeordnet.
 * Ein Thread je Session.
 */
public class XSessionHelper implements AutoCloseable {

	private final Session m_session;
	private final MessageProducer m_producer;
	private Queue m_response_queue;

	private XSessionHelper(String request_queue, String response_queue) throws Exception {
		m_session = MessageServiceHelper.GetConnection().createSession(false, Session.AUTO_ACKNOWLEDGE);
		m_producer = m_session.createProducer(m_session.createQueue(request_queue));
		m_producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		if (response_queue != null)
			m_response_queue = m_session.createQueue(response_queue);
	}

	public static XSessionHelper GetQueueSession(String request_queue, String response_queue) throws Exception {
		return new XSessionHelper(request_queue, response_queue);
	}

	public static XSessionHelper GetQueueSession(String queue) throws Exception {
		return new XSessionHelper(queue, null);
	}

	/**
	 * Sendet obj und wartet auf das Objekt der Antwort (auch eine von der Gegenseite gesendete Exception); null, wenn
	 * innerhalb von timeout_ms keine Antwort kam. Ein Thread-Interrupt endet in ZenlatroJmsServiceException mit der
	 * InterruptedException als Ursache.
	 */
	public Object SendObjectAndWaitForReturn(Serializable obj, int timeout_ms) throws Exception {
		try {
			if (m_response_queue == null)
				m_response_queue = m_session.createTemporaryQueue();
			String correlation_id = UUID.randomUUID().toString();
			ObjectMessage message = m_session.createObjectMessage(obj);
			message.setJMSReplyTo(m_response_queue);
			message.setJMSCorrelationID(correlation_id);
			MessageConsumer consumer = m_session.createConsumer(m_response_queue,
					"JMSCorrelationID = '" + correlation_id + "'");
			try {
				m_producer.send(message, DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY, timeout_ms);
				Message reply = consumer.receive(timeout_ms);
				return reply instanceof ObjectMessage object_reply ? object_reply.getObject() : null;
			} finally {
				CloseUninterrupted(consumer);
			}
		} catch (Exception e) {
			InterruptedException interrupt = GetInterrupt(e);
			if (interrupt == null && Thread.currentThread().isInterrupted())
				interrupt = new InterruptedException();
			if (interrupt != null)
				throw new ZenlatroJmsServiceException("JMS request interrupted", interrupt);
			throw e;
		}
	}

	/** Sendet obj ohne Antwort; verfällt nach timeout_ms, wenn niemand es abholt */
	public void SendObjectWithoutWait(Serializable obj, int timeout_ms) throws Exception {
		m_producer.send(m_session.createObjectMessage(obj), DeliveryMode.NON_PERSISTENT, Message.DEFAULT_PRIORITY,
				timeout_ms);
	}

	@Override
	public void close() throws Exception {
		CloseUninterrupted(() -> {
			if (m_response_queue instanceof TemporaryQueue temporary)
				temporary.delete();
			m_session.close();
		});
	}

	private static InterruptedException GetInterrupt(Throwable e) {
		for (Throwable cause = e; cause != null; cause = cause.getCause()) {
			if (cause instanceof InterruptedException interrupt)
				return interrupt;
		}
		return null;
	}

	/** Schließt mit zeitweise gelöschtem Interrupt-Flag (sonst scheitert der Broker-Roundtrip) und setzt es wieder */
	private static void CloseUninterrupted(AutoCloseable closeable) throws Exception {
		boolean interrupted = Thread.interrupted();
		try {
			closeable.close();
		} finally {
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}
}
