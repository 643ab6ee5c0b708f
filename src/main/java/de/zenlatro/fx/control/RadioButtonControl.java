/*
 * Joins the given radio buttons into one ToggleGroup so that at most one is selected, and reports
 * selection changes to a slot method named on a receiver.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

/** Fasst die Buttons zu einer Toggle-Gruppe zusammen */
public class RadioButtonControl {

	private final ToggleGroup m_group = new ToggleGroup();

	public RadioButtonControl(RadioButton[] buttons) {
		for (RadioButton button : buttons) {
			button.setToggleGroup(m_group);
		}
	}

	public void ConnectRadioChanged(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		// Fires on every change of the selected toggle, including SelectButton and a change to no
		// selection.
		m_group.selectedToggleProperty().addListener((o, alt, neu) -> call.run());
	}

	public RadioButton GetSelectedRadio() {
		// Returns null when nothing is selected.
		return (RadioButton) m_group.getSelectedToggle();
	}

	public void SelectButton(RadioButton button) {
		m_group.selectToggle(button);
	}
}
