package de.zenlatro.fx.control;

import javafx.scene.Node;

/**
 * One entry of a ComboBox/ChoiceBox wrapped by ComboControl, AbstractComboControl or StringChoiceControl.
 * The data lives in the box's items, so two wrappers of the same box see the same entries; the box shows
 * toString() (the text), no cell factory is needed.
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

	/** Runs a programmatic change of the box; user-only signals of every wrapper of this box ignore it. */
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
