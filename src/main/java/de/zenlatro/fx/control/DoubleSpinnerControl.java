/*
 * Wraps a Double spinner. A range is applied by replacing the value factory, with the current
 * value kept as the starting value.
 */
package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

public class DoubleSpinnerControl {

	private final Spinner<Double> m_spinner;

	@SuppressWarnings("unchecked")
	public DoubleSpinnerControl(Spinner<?> spinner) {
		m_spinner = (Spinner<Double>) spinner;
	}

	public void setRange(double min, double max, double step) {
		// The current value, or 0 when there is none, becomes the initial value of the new
		// factory.
		m_spinner.setValueFactory(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, getCurrentValue(), step));
	}

	public double getCurrentValue() {
		Double value = m_spinner.getValue();
		return value == null ? 0 : value;
	}

	/** auf den Bereich begrenzt */
	public void setCurrentValue(double value) {
		// Uses the value factory that setRange installs, so setRange should come first.
		m_spinner.getValueFactory().setValue(value);
	}

	public void setEnabled(boolean enabled) {
		m_spinner.setDisable(!enabled);
	}

	/** jede Änderung des Werts */
	public void ConnectChanged(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_spinner.valueProperty().addListener((o, alt, neu) -> call.run());
	}
}
