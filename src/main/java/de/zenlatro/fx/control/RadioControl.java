/*
 * Wraps a single RadioButton and gives access to the button and its selection state.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.RadioButton;

public class RadioControl {

	private final RadioButton m_radio;

	public RadioControl(RadioButton radio) {
		m_radio = radio;
	}

	public RadioButton GetComponent() {
		return m_radio;
	}

	public boolean IsSelected() {
		return m_radio.isSelected();
	}
}
