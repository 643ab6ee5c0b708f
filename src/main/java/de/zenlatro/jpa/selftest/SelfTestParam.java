package de.zenlatro.jpa.selftest;

import java.io.Serializable;

/** Ergebnis des Selbsttests eines Dienstes; der Mailviewer liefert keinen (null). */
public class SelfTestParam implements Serializable {
	private static final long serialVersionUID = 1L;
}
