/*
 * Wraps a Label for setting its text and visibility and hands out the Label itself.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.Label;

public class LabelControl {

	private final Label m_label;

	public LabelControl(Label label) {
		m_label = label;
	}

	public Label GetComponent() {
		return m_label;
	}

	public void SetText(String text) {
		m_label.setText(text);
	}

	public void SetVisible(boolean visible) {
		m_label.setVisible(visible);
	}
}
