/*
 * Wraps a TextArea so that SetText can be told apart from user edits: m_intern is true only while
 * SetText runs, and EditSignal reads it through the supplier.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.TextArea;

public class TextAreaControl {

	private final TextArea m_area;
	private boolean m_intern = false;

	public TextAreaControl(TextArea area) {
		m_area = area;
	}

	public void SetText(String text) {
		m_intern = true;
		// The finally block resets the flag even if setText throws, so later user edits still
		// reach the slot.
		try {
			m_area.setText(text == null ? "" : text);
		} finally {
			m_intern = false;
		}
	}

	public String GetTrimText() {
		String text = m_area.getText();
		return text == null ? "" : text.trim();
	}

	/** nur Benutzereingaben (nicht SetText) */
	public EditSignal ConnectTextEdited(Object receiver, String slot) {
		return new EditSignal(m_area, () -> m_intern, SlotHelper.GetSlot(receiver, slot));
	}
}
