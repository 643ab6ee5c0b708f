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
 * Starts services as their own Java processes and holds the one JMS connection of this process.
 * Broker address: the system property zenlatro.jms.broker (StartService hands the own address on to the child),
 * else the local setting JMS_BROKER_URL, else tcp://localhost:61616.
 */
public class MessageServiceHelper {
	static final String BROKER_PROPERTY = "zenlatro.jms.broker";

	/** Packages whose classes may arrive in an ObjectMessage. */
	private static final List<String> TRUSTED_PACKAGES = List.of("de.zenlatro", "com.aspose.email", "java.util",
			"java.lang", "java.io", "java.time");

	private static Connection m_connection = null;

	/** Starts service_main_class with the queue as argument, on the same class path and broker; it ends with this process. */
	public static void StartService(String service_main_class, String queue) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		for (String name : System.getProperties().stringPropertyNames()) {
			if (name.startsWith("zenlatro.") && !name.equals(BROKER_PROPERTY))
				command.add("-D" + name + "=" + System.getProperty(name));
		}
		command.add("-D" + BROKER_PROPERTY + "=" + GetBrokerUrl());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(service_main_class);
		command.add(queue);
		Process process = new ProcessBuilder(command).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		LogHelper.Log("service started: " + service_main_class + " '" + queue + "' (pid " + process.pid() + ")");
	}

	/** The broker address of this process. */
	public static String GetBrokerUrl() {
		String url = System.getProperty(BROKER_PROPERTY);
		if (url == null || url.isBlank())
			url = LocalConfig.GetKey("JMS_BROKER_URL");
		return url == null || url.isBlank() ? "tcp://localhost:61616" : url.trim();
	}

	/** The shared, started connection; a broken one is replaced. */
	static synchronized Connection GetConnection() throws JMSException {
		if (m_connection == null) {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(GetBrokerUrl());
			factory.setTrustedPackages(new ArrayList<>(TRUSTED_PACKAGES));
			Connection connection = factory.createConnection();
			connection.setExceptionListener(e -> DropConnection(connection));
			connection.start();
			m_connection = connection;
		}
		return m_connection;
	}

	private static synchronized void DropConnection(Connection connection) {
		if (m_connection == connection)
			m_connection = null;
	}
}
