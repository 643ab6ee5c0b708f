package de.zenlatro.core.helper;

/** Geprüfte Exception mit einer Meldung für den Benutzer */
public class ZenlatroException extends Exception {
	/**
	 * Fixed, so serialized instances stay readable after changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	public ZenlatroException(String message) {
		super(message);
	}
}
