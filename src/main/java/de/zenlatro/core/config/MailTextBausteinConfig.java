/*
 * Holds the text snippets a user can insert into a mail as one serializable collection.
 * MailTextBaustein is an editable definition with name, script, description, category, condition
 * script and insertion position. MailTextPaste is the immutable, already evaluated form used for
 * one menu entry, and MailTextPasteComparator orders those entries. GetNewConfig seeds a fresh
 * collection with two standard snippets. GetBausteinList hands out the live list, so edits made
 * through it change this config directly.
 */
package de.zenlatro.core.config;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Sammlung von Textbausteinen; vom Client gespeichert und über JMS ausgetauscht */
public class MailTextBausteinConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Einfügeposition eines Textbausteins: am Anfang, am Cursor oder am Ende der Mail */
	public enum Textpos {
		STARTPOS, CURSORPOS, ENDPOS
	}

	/** Bearbeitbare Definition eines Textbausteins. Benutzer NullID() steht für alle Benutzer */
	public static class MailTextBaustein implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Starts as the null ID, which the class comment defines as all users; the string fields
		 * start as "" rather than null.
		 */
		private ZenlatroUID user = ZenlatroUID.NullID();
		private String textbaustein_name = "";
		private String textbaustein_script = "";
		private String textbaustein_description = "";
		private String textbaustein_kategorie = "";
		private String bedingung_script = "";
		private Textpos textpos = Textpos.CURSORPOS;

		/**
		 * Copies field by field; the user ID reference is shared rather than duplicated, so both
		 * instances point to the same ZenlatroUID object.
		 */
		public MailTextBaustein Copy() {
			MailTextBaustein b = new MailTextBaustein();
			b.user = user;
			b.textbaustein_name = textbaustein_name;
			b.textbaustein_script = textbaustein_script;
			b.textbaustein_description = textbaustein_description;
			b.textbaustein_kategorie = textbaustein_kategorie;
			b.bedingung_script = bedingung_script;
			b.textpos = textpos;
			return b;
		}

		public ZenlatroUID getUser() { return user; }
		public void setUser(ZenlatroUID user) { this.user = user; }
		public String getTextbaustein_name() { return textbaustein_name; }
		public void setTextbaustein_name(String name) { textbaustein_name = name; }
		public String getTextbaustein_script() { return textbaustein_script; }
		public void setTextbaustein_script(String script) { textbaustein_script = script; }
		public String getTextbaustein_description() { return textbaustein_description; }
		public void setTextbaustein_description(String description) { textbaustein_description = description; }
		public String getTextbaustein_kategorie() { return textbaustein_kategorie; }
		public void setTextbaustein_kategorie(String kategorie) { textbaustein_kategorie = kategorie; }
		public String getBedingung_script() { return bedingung_script; }
		public void setBedingung_script(String script) { bedingung_script = script; }
		public Textpos getTextpos() { return textpos; }
		public void setTextpos(Textpos textpos) { this.textpos = textpos; }
	}

	/** Für eine Mail ausgewerteter Textbaustein, wie ihn der Client für das Editor-Menü sendet */
	public static class MailTextPaste implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String paste_kategorie;
		private final String paste_name;
		private final String paste_text;
		private final Textpos paste_textpos;
		private final boolean active;

		public MailTextPaste(String kategorie, String name, String html_text, Textpos textpos, boolean active) {
			// A null category is stored as "", so getPaste_kategorie never returns null; name,
			// text and position are kept exactly as given, including nulls.
			this.paste_kategorie = kategorie == null ? "" : kategorie;
			this.paste_name = name;
			this.paste_text = html_text;
			this.paste_textpos = textpos;
			this.active = active;
		}

		/** Kategorie, "" wenn keine */
		public String getPaste_kategorie() { return paste_kategorie; }
		public String getPaste_name() { return paste_name; }
		public String getPaste_text() { return paste_text; }
		public Textpos getPaste_textpos() { return paste_textpos; }
		public boolean isActive() { return active; }
	}

	/** Sortiert Menüeinträge nach Namen, ohne Groß-/Kleinschreibung */
	public static class MailTextPasteComparator implements Comparator<MailTextPaste> {
		@Override
		public int compare(MailTextPaste a, MailTextPaste b) {
			// Names must be non-null; "anrede" and "Anrede" compare as equal, so a stable sort
			// keeps them in their insertion order.
			return String.CASE_INSENSITIVE_ORDER.compare(a.getPaste_name(), b.getPaste_name());
		}
	}

	/**
	 * Replaced as a whole by SetBausteinList and returned unchanged by GetBausteinList.
	 */
	private ArrayList<MailTextBaustein> m_baustein_list = new ArrayList<>();

	/** Konfiguration mit den Standard-Textbausteinen (System) für alle Benutzer */
	public static MailTextBausteinConfig GetNewConfig() {
		MailTextBausteinConfig config = new MailTextBausteinConfig();
		// STARTPOS puts the salutation first and ENDPOS puts the closing last; both get the
		// category "Standard" and the all-users null ID from the field default.
		config.m_baustein_list.add(NewBaustein("Anrede", "Sehr geehrte Damen und Herren,",
				"Förmliche Anrede", Textpos.STARTPOS));
		config.m_baustein_list.add(NewBaustein("Grußformel", "Mit freundlichen Grüßen",
				"Förmlicher Gruß am Ende", Textpos.ENDPOS));
		return config;
	}

	private static MailTextBaustein NewBaustein(String name, String text, String description, Textpos pos) {
		MailTextBaustein b = new MailTextBaustein();
		b.setTextbaustein_name(name);
		b.setTextbaustein_script(text);
		b.setTextbaustein_description(description);
		b.setTextbaustein_kategorie("Standard");
		b.setTextpos(pos);
		return b;
	}

	public List<MailTextBaustein> GetBausteinList() {
		// Returns the internal list itself, not a copy.
		return m_baustein_list;
	}

	public void SetBausteinList(List<MailTextBaustein> list) {
		// Copies into a new ArrayList, so later changes to the caller's list do not reach this
		// config; the elements themselves are shared.
		m_baustein_list = new ArrayList<>(list);
	}
}
