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
 * Gemeinsamer Hintergrund-Pool. Er wächst nach Bedarf (Aufgaben können auf den Client warten), seine Threads
 * sind Daemons. AddTask startet den Pool, wenn Init nicht gerufen wurde.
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

	/** Führt die Aufgabe im Pool aus; eine Exception wird geloggt */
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

	/** Führt die Aufgabe im Pool aus; eine Exception geht an on_error (im Pool-Thread) */
	public static void AddTask(ThrowingRunnable task, Consumer<Exception> on_error) {
		AddTask(() -> ExHelper.Execute(task, on_error));
	}

	/** Führt die Aufgabe nach delay_ms im Pool aus */
	public static void AddDelayTask(Runnable task, int delay_ms) {
		CompletableFuture.delayedExecutor(delay_ms, TimeUnit.MILLISECONDS).execute(() -> AddTask(task));
	}
}
