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
 * Client side of request/response over a request queue. The reply goes to the response queue of a two-queue
 * session, or to a temporary queue of a single-queue session, and is matched by correlation id. One thread per session.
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
	 * Sends obj and waits for the reply's object (which may be an Exception sent by the other side); null when no
	 * reply came within timeout_ms. A thread interrupt ends in ZenlatroJmsServiceException with the
	 * InterruptedException as cause.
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

	/** Sends obj without a reply; it expires after timeout_ms when nobody takes it. */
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

	/** Closes with the interrupt flag cleared for the time (the broker round trip would fail), then restores it. */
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
