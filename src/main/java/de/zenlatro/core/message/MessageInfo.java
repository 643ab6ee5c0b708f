/*
 * Describes a message dialog whose fields are fixed at construction, except the parent window,
 * which chained SetParent can set afterwards. The shorter constructors delegate to the full one
 * and fill the unused buttons with null. So the getters for an absent second or third button
 * return null.
 */
package de.zenlatro.core.message;

import de.zenlatro.fx.widget.base.FXWindow;

/** Beschreibt einen Dialog für FxMessageDialog.Do: Titel, Text (mit Markup), bis zu drei Buttons, Art und Parent */
public class MessageInfo {
	private final String m_titel;
	private final String m_text;
	private final String m_button1;
	private final String m_button2;
	private final String m_button3;
	private final Modus m_modus;
	/**
	 * This is the only non-final field, and it stays null until SetParent is called.
	 */
	private FXWindow m_parent;

	public MessageInfo(String titel, String text, String button1, Modus modus) {
		this(titel, text, button1, null, null, modus);
	}

	public MessageInfo(String titel, String text, String button1, String button2, Modus modus) {
		this(titel, text, button1, button2, null, modus);
	}

	public MessageInfo(String titel, String text, String button1, String button2, String button3, Modus modus) {
		m_titel = titel;
		m_text = text;
		m_button1 = button1;
		m_button2 = button2;
		m_button3 = button3;
		m_modus = modus;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public MessageInfo SetParent(FXWindow parent) {
		m_parent = parent;
		return this;
	}

	public String GetTitel() { return m_titel; }
	public String GetText() { return m_text; }
	public String GetButton1() { return m_button1; }
	public String GetButton2() { return m_button2; }
	public String GetButton3() { return m_button3; }
	public Modus GetModus() { return m_modus; }
	public FXWindow GetParent() { return m_parent; }
}
