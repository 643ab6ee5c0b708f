package de.zenlatro.core.helper;

/** A checked exception with a message for the user. */
public class ZenlatroException extends Exception {
	private static final long serialVersionUID = 1L;

	public ZenlatroException(String message) {
		super(message);
	}
}
