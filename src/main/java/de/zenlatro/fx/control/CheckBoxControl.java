/*
 * Thin wrapper for a CheckBox's selected state and its enabled flag, where enabled is the inverse
 * of the JavaFX disable property.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.CheckBox;

public class CheckBoxControl {

	private final CheckBox m_check;

	public CheckBoxControl(CheckBox check) {
		m_check = check;
	}

	public boolean IsChecked() {
		return m_check.isSelected();
	}

	public void SetChecked(boolean checked) {
		m_check.setSelected(checked);
	}

	public void SetEnabled(boolean enabled) {
		m_check.setDisable(!enabled);
	}
}
