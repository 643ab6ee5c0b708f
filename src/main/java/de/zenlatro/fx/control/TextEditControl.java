/*
 * Wraps a TextField with null-free getters, a SetText hidden from edit listeners by the m_intern
 * flag that EditSignal reads, and helpers for focus, enabling and selection.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.application.Platform;
import javafx.scene.control.TextField;

public class TextEditControl {

	private final TextField m_edit;
	private boolean m_intern = false;

	public TextEditControl(TextField edit) {
		m_edit = edit;
	}

	public String GetText() {
		String text = m_edit.getText();
		return text == null ? "" : text;
	}

	public String GetTrimText() {
		return GetText().trim();
	}

	public void SetText(String text) {
		m_intern = true;
		try {
			// Null is stored as an empty string, so GetText and GetTrimText never see null from
			// SetText.
			m_edit.setText(text == null ? "" : text);
		} finally {
			m_intern = false;
		}
	}

	/** Fokus, sobald das Fenster gezeigt wird */
	public void SetFocus() {
		// runLater defers the request until the FX thread has finished its current work, such as
		// showing the window.
		Platform.runLater(m_edit::requestFocus);
	}

	public void SetEnabled(boolean enabled) {
		m_edit.setDisable(!enabled);
	}

	public void Deselect() {
		m_edit.deselect();
	}

	/** nur Benutzereingaben (nicht SetText) */
	public EditSignal ConnectTextEdited(Object receiver, String slot) {
		return new EditSignal(m_edit, () -> m_intern, SlotHelper.GetSlot(receiver, slot));
	}
}
