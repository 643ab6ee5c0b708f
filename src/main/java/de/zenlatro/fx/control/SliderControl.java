package de.zenlatro.fx.control;

import de.zenlatro.fx.helper.SlotHelper;

import java.util.function.Consumer;

import javafx.animation.Animation;
import javafx.animation.PauseTransition;
import javafx.scene.control.Slider;
import javafx.util.Duration;

public class SliderControl {

	private final Slider m_slider;

	public SliderControl(Slider slider) {
		m_slider = slider;
	}

	public void SetRange(int min, int max) {
		m_slider.setMin(min);
		m_slider.setMax(max);
	}

	public void SetValue(double value) {
		m_slider.setValue(value);
	}

	public double GetValue() {
		return m_slider.getValue();
	}

	/**
	 * Der Slot erhält den Wert (Number), gerundet auf ein Vielfaches von step. Beim Ziehen läuft er höchstens
	 * alle interval_ms; der letzte Wert kommt immer an.
	 */
	public void ConnectSliderChanged(Object receiver, String slot, int step, int interval_ms) {
		Consumer<Number> call = SlotHelper.GetSlot(receiver, slot, Number.class);
		PauseTransition pause = new PauseTransition(Duration.millis(interval_ms));
		pause.setOnFinished(e -> call.accept((double) Math.round(GetValue() / step) * step));
		m_slider.valueProperty().addListener((o, alt, neu) -> {
			if (pause.getStatus() != Animation.Status.RUNNING) {
				pause.playFromStart();
			}
		});
	}
}
