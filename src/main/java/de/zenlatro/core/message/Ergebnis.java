package de.zenlatro.core.message;

/** Der vom Benutzer gewählte Button in FxMessageDialog */
public enum Ergebnis {
	/**
	 * Names are positions, not meanings; what each button means depends on the dialog's texts.
	 */
	Button1, Button2, Button3
}
