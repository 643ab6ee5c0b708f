package de.zenlatro.fx.control;

import javafx.scene.Node;

/**
 * Ein Eintrag einer ComboBox/ChoiceBox, gekapselt von ComboControl, AbstractComboControl oder StringChoiceControl.
 * Die Daten liegen in den Items der Box, so sehen zwei Wrapper derselben Box dieselben Einträge; die Box zeigt
 * toString() (den Text), eine Cell-Factory ist nicht nötig.
 */
class ComboItem {

	private static final String INTERN = "zenlatro.combo.intern";

	final String m_text;
	final long m_flag;
	final Object m_object;

	ComboItem(String text, long flag, Object object) {
		m_text = text == null ? "" : text;
		m_flag = flag;
		m_object = object;
	}

	@Override
	public String toString() {
		return m_text;
	}

	/** Änderung der Box durch Code; die Nur-Benutzer-Signale aller Wrapper dieser Box ignorieren sie */
	static void Intern(Node box, Runnable change) {
		box.getProperties().put(INTERN, Boolean.TRUE);
		try {
			change.run();
		} finally {
			box.getProperties().remove(INTERN);
		}
	}

	static boolean IsIntern(Node box) {
		return box.getProperties().containsKey(INTERN);
	}
}
