package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ZenlatroThreadPoolHelperTest {

	@Test
	void ThreadPoolRunsTasksWithoutInitAndAfterExit() throws Exception {
		CountDownLatch done = new CountDownLatch(2);
		ZenlatroThreadPoolHelper.AddTask(done::countDown);
		ZenlatroThreadPoolHelper.Exit();
		ZenlatroThreadPoolHelper.Exit();
		ZenlatroThreadPoolHelper.AddDelayTask(done::countDown, 50);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
