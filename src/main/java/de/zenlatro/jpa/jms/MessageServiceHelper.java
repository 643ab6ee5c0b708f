package de.zenlatro.jpa.jms;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Startet Dienste als eigene Java-Prozesse und hält die eine JMS-Verbindung dieses Prozesses.
 * Broker-Adresse: Systemeigenschaft zenlatro.jms.broker (StartService gibt die eigene Adresse an das Kind weiter),
 * sonst die lokale Einstellung JMS_BROKER_URL, sonst tcp://localhost:61616.
 */
public class MessageServiceHelper {
	static final String BROKER_PROPERTY = "zenlatro.jms.broker";

	/** Pakete, deren Klassen in einer ObjectMessage ankommen dürfen */
	private static final List<String> TRUSTED_PACKAGES = List.of("de.zenlatro", "com.aspose.email", "java.util",
			"java.lang", "java.io", "java.time");

	/**
	 * Guarded by the class lock. null means the next GetConnection builds a new connection.
	 */
	private static Connection m_connection = null;

	/** Startet service_main_class mit der Queue als Argument, gleichem Class-Path und Broker; endet mit diesem Prozess */
	public static void StartService(String service_main_class, String queue) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		for (String name : System.getProperties().stringPropertyNames()) {
			// Forwards this process's own zenlatro.* properties. The broker property is skipped
			// here and added once below with the resolved value, so the child uses the same broker
			// even when it came from the local config or the default.
			if (name.startsWith("zenlatro.") && !name.equals(BROKER_PROPERTY))
				command.add("-D" + name + "=" + System.getProperty(name));
		}
		command.add("-D" + BROKER_PROPERTY + "=" + GetBrokerUrl());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(service_main_class);
		command.add(queue);
		// inheritIO sends the child's output to this process's console.
		Process process = new ProcessBuilder(command).inheritIO().start();
		// Destroys the child on a normal JVM exit; a hard kill of this process leaves the child
		// running.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		LogHelper.Log("service started: " + service_main_class + " '" + queue + "' (pid " + process.pid() + ")");
	}

	/** Broker-Adresse dieses Prozesses */
	public static String GetBrokerUrl() {
		String url = System.getProperty(BROKER_PROPERTY);
		if (url == null || url.isBlank())
			url = LocalConfig.GetKey(LocalConfig.JMS_BROKER_URL);
		// Lookup order is the system property, then the local config, then the default; the value
		// found is trimmed.
		return url == null || url.isBlank() ? "tcp://localhost:61616" : url.trim();
	}

	/** Die gemeinsame, gestartete Verbindung; eine kaputte wird geschlossen und ersetzt */
	static synchronized Connection GetConnection() throws JMSException {
		if (m_connection == null) {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(GetBrokerUrl());
			// ActiveMQ refuses to deserialize ObjectMessage classes outside these packages. A
			// payload type in any other package fails on receive.
			factory.setTrustedPackages(new ArrayList<>(TRUSTED_PACKAGES));
			Connection connection = factory.createConnection();
			// The listener drops only this connection; the next GetConnection reconnects.
			connection.setExceptionListener(e -> DropConnection(connection));
			try {
				// A connection that fails to start is closed and never stored, so the next call
				// retries.
				connection.start();
			} catch (JMSException e) {
				connection.close();
				throw e;
			}
			m_connection = connection;
		}
		return m_connection;
	}

	private static synchronized void DropConnection(Connection connection) {
		// Identity check: a late listener for an already replaced connection must not clear the
		// new one.
		if (m_connection == connection)
			m_connection = null;
		try {
			connection.close();
		} catch (JMSException e) {
			// schließt trotzdem, meldet nur den Fehler der Verbindung
		}
	}
}
