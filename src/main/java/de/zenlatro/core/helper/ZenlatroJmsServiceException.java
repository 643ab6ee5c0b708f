package de.zenlatro.core.helper;

/** An error of the JMS layer; a thread interrupt arrives with the InterruptedException as cause. */
public class ZenlatroJmsServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZenlatroJmsServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
