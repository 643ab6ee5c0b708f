package de.zenlatro.core.message;

/** The button the user chose in FxMessageDialog. */
public enum Ergebnis {
	Button1, Button2, Button3
}
