package de.zenlatro.core.lambda;

/** A Runnable that may throw. */
@FunctionalInterface
public interface ThrowingRunnable {
	void run() throws Exception;
}
