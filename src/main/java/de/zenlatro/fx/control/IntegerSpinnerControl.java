/*
 * Wraps an integer Spinner. SetRange installs a new IntegerSpinnerValueFactory, GetCurrentValue
 * reads the value and gives 0 when the spinner has none, and ConnectChanged forwards every value
 * change to a named slot.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

public class IntegerSpinnerControl {

	private final Spinner<Integer> m_spinner;

	@SuppressWarnings("unchecked")
	public IntegerSpinnerControl(Spinner<?> spinner) {
		m_spinner = (Spinner<Integer>) spinner;
	}

	public void SetRange(int min, int max) {
		// The new factory starts at GetCurrentValue(), so changing the range keeps the shown
		// value; SetCurrentValue needs a factory set this way before it is called.
		m_spinner.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, GetCurrentValue()));
	}

	public int GetCurrentValue() {
		Integer value = m_spinner.getValue();
		return value == null ? 0 : value;
	}

	/** auf den Bereich begrenzt */
	public void SetCurrentValue(int value) {
		m_spinner.getValueFactory().setValue(value);
	}

	public void SetEnabled(boolean enabled) {
		m_spinner.setDisable(!enabled);
	}

	/** jede Änderung des Werts */
	public void ConnectChanged(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_spinner.valueProperty().addListener((o, alt, neu) -> call.run());
	}
}
