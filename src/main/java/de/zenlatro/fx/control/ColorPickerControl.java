/*
 * Converts between a ColorPicker value and CSS colour strings, and forwards every value change to
 * a slot.
 */
package de.zenlatro.fx.control;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.fx.helper.SlotHelper;

import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;

public class ColorPickerControl {

	private final ColorPicker m_picker;

	public ColorPickerControl(ColorPicker picker) {
		m_picker = picker;
	}

	/** "#rrggbb" */
	public String GetColorString() {
		Color color = m_picker.getValue();
		return color == null ? "" : ToWeb(color);
	}

	/**
	 * Scales each channel from 0..1 to 0..255 and prints it as two hex digits. For example, red
	 * 1.0, green 0.5 and blue 0 give #ff8000. Opacity is dropped. PopmenuControl also uses this
	 * for label backgrounds.
	 */
	static String ToWeb(Color color) {
		return String.format("#%02x%02x%02x", Math.round(color.getRed() * 255), Math.round(color.getGreen() * 255),
				Math.round(color.getBlue() * 255));
	}

	/** jede CSS-Farbe; ein leerer oder unlesbarer String lässt die Farbe unverändert */
	public void SetColorString(String color) {
		if (color == null || color.isBlank()) {
			return;
		}
		try {
			// Color.web throws IllegalArgumentException on text it cannot parse. That case is
			// logged, and the picker keeps its value.
			m_picker.setValue(Color.web(color.trim()));
		} catch (IllegalArgumentException e) {
			LogHelper.Log("ColorPickerControl: unreadable colour " + color);
		}
	}

	/** jede Änderung der Farbe */
	public void ConnectColorChanged(Object receiver, String slot) {
		Runnable call = SlotHelper.GetSlot(receiver, slot);
		m_picker.valueProperty().addListener((o, alt, neu) -> call.run());
	}

	public void setEnabled(boolean enabled) {
		m_picker.setDisable(!enabled);
	}
}
