package de.zenlatro.jpa.jms;

import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.jpa.jms.services.spell.XSpellParam;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;

/**
 * StartService starts the spell service as its own process on a tcp broker; the child gets the broker address
 * through the system property zenlatro.jms.broker, which StartService sets from this process's address.
 */
class MessageServiceHelperTest {

	@Test
	void StartedSpellServiceAnswers() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		BrokerService broker = new BrokerService();
		broker.setBrokerName("start-service-test");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		try {
			LocalConfig.SetKey("JMS_BROKER_URL", "tcp://localhost:" + port);
			MessageServiceHelper.StartService("de.zenlatro.spell.SpellService", "test.spell.process");
			try (XSessionHelper session = XSessionHelper.GetQueueSession("test.spell.process")) {
				Object reply = session.SendObjectAndWaitForReturn(
						new XSpellParam(SpellCheck.Lang.de_DE, "Das Hauss"), 30000);
				assertEquals("[Hauss]", assertInstanceOf(SpellCheck.class, reply).GetNoCapsErrors().toString());
			}
		} finally {
			broker.stop();
		}
	}
}
