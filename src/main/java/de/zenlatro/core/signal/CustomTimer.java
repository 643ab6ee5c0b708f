package de.zenlatro.core.signal;

import de.zenlatro.config.local.LogHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One-shot timer: runs an action once after a delay, on a background thread.
 */
public class CustomTimer {

	private static final ScheduledExecutorService s_scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "CustomTimer");
		thread.setDaemon(true);
		return thread;
	});

	private ScheduledFuture<?> m_future = null;

	/** Runs action once after delay_ms; a pending start of this timer is cancelled. */
	public synchronized void Start(Runnable action, int delay_ms) {
		if (m_future != null) {
			m_future.cancel(false);
		}
		m_future = s_scheduler.schedule(() -> {
			try {
				action.run();
			} catch (Throwable e) {
				LogHelper.Error(e);
			}
		}, delay_ms, TimeUnit.MILLISECONDS);
	}
}
