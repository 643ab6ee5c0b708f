package de.zenlatro.core.lambda;

/** Runnable, das werfen darf */
@FunctionalInterface
public interface ThrowingRunnable {
	/**
	 * Unlike Runnable.run, this may throw checked exceptions; the caller decides how to handle
	 * them.
	 */
	void run() throws Exception;
}
