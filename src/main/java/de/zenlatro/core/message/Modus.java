package de.zenlatro.core.message;

/** The kind of a message dialog. */
public enum Modus {
	Frage, Hinweis, Warnung
}
