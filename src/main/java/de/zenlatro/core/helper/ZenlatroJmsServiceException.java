package de.zenlatro.core.helper;

/** Fehler der JMS-Schicht; ein Thread-Interrupt kommt mit der InterruptedException als Ursache */
public class ZenlatroJmsServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Callers can test getCause() for InterruptedException and restore the thread's interrupt
	 * flag.
	 */
	public ZenlatroJmsServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
