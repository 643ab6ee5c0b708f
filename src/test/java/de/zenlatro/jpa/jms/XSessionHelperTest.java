package de.zenlatro.jpa.jms;

import static de.zenlatro.fx.widget.base.FxDialogDriver.Await;
import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.ZenlatroJmsServiceException;

import jakarta.jms.ObjectMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Request/response over an in-process broker, answered by an XDienstSessionHelper. */
class XSessionHelperTest {

	@BeforeAll
	static void StartEcho() throws Exception {
		LocalConfig.SetKey("JMS_BROKER_URL", "vm://localhost?broker.persistent=false&broker.useJmx=false");
		XDienstSessionHelper echo = new XDienstSessionHelper("test.echo");
		echo.StartQueueListener(message -> {
			try {
				echo.SetObjectResponse(message, "re: " + ((ObjectMessage) message).getObject());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void TwoQueueRequestGetsItsReply() throws Exception {
		try (XSessionHelper session = XSessionHelper.GetQueueSession("test.echo", "test.echo.response")) {
			assertEquals("re: eins", session.SendObjectAndWaitForReturn("eins", 5000));
			assertEquals("re: zwei", session.SendObjectAndWaitForReturn("zwei", 5000));
		}
	}

	@Test
	void SingleQueueRequestGetsItsReply() throws Exception {
		try (XSessionHelper session = XSessionHelper.GetQueueSession("test.echo")) {
			assertEquals("re: drei", session.SendObjectAndWaitForReturn("drei", 5000));
		}
	}

	@Test
	void UnansweredRequestGivesNullAfterTimeout() throws Exception {
		try (XSessionHelper session = XSessionHelper.GetQueueSession("test.nobody", "test.nobody.response")) {
			long start = System.nanoTime();
			assertNull(session.SendObjectAndWaitForReturn("hallo", 300));
			assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(300));
		}
	}

	/** KontaktNeuDialog cancels a running query with Future.cancel(true) and expects this exception. */
	@Test
	void InterruptBecomesZenlatroJmsServiceException() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		AtomicReference<Thread> worker = new AtomicReference<>();
		Future<Object> query = pool.submit(() -> {
			worker.set(Thread.currentThread());
			try (XSessionHelper session = XSessionHelper.GetQueueSession("test.nobody", "test.nobody.response")) {
				return session.SendObjectAndWaitForReturn("hallo", 20000);
			} catch (Exception e) {
				return e;
			}
		});
		Await(() -> worker.get() != null && Arrays.stream(worker.get().getStackTrace())
				.anyMatch(frame -> frame.getMethodName().equals("receive")), "query waiting for its reply");
		pool.shutdownNow();
		Object result;
		try {
			result = query.get(5, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			result = e.getCause();
		}
		ZenlatroJmsServiceException e = assertInstanceOf(ZenlatroJmsServiceException.class, result);
		assertInstanceOf(InterruptedException.class, e.getCause());
	}
}
