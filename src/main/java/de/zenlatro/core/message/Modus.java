package de.zenlatro.core.message;

/** Art eines Meldungsdialogs */
public enum Modus {
	/**
	 * Frage asks for a choice; Hinweis and Warnung only inform.
	 */
	Frage, Hinweis, Warnung
}
