package de.zenlatro.core.helper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.lambda.ThrowingRunnable;

/**
 * The shared background pool. It grows as needed (tasks may block while waiting for the client), its threads are
 * daemons. AddTask starts the pool if Init was not called.
 */
public class ZenlatroThreadPoolHelper {
	private static final AtomicInteger THREAD_NR = new AtomicInteger();
	private static ExecutorService m_pool;

	public static synchronized void Init() {
		if (m_pool == null) {
			m_pool = Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "zenlatro-pool-" + THREAD_NR.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	public static synchronized void Exit() {
		if (m_pool != null)
			m_pool.shutdown();
	}

	/** Runs the task in the pool; an exception is logged. */
	public static synchronized void AddTask(Runnable task) {
		Init();
		m_pool.execute(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				LogHelper.Error(t);
			}
		});
	}

	/** Runs the task in the pool; an exception goes to on_error (in the pool thread). */
	public static void AddTask(ThrowingRunnable task, Consumer<Exception> on_error) {
		AddTask(() -> ExHelper.Execute(task, on_error));
	}

	/** Runs the task in the pool after delay_ms. */
	public static void AddDelayTask(Runnable task, int delay_ms) {
		CompletableFuture.delayedExecutor(delay_ms, TimeUnit.MILLISECONDS).execute(() -> AddTask(task));
	}
}
