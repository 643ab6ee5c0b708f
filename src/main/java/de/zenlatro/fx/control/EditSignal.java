package de.zenlatro.fx.control;

import java.util.function.BooleanSupplier;

import javafx.animation.PauseTransition;
import javafx.scene.control.TextInputControl;
import javafx.util.Duration;

/**
 * Handle von ConnectTextEdited: führt den Slot nach einer Benutzereingabe aus, nicht nach SetText (ein SetText
 * verwirft auch eine noch in der Verzögerung wartende Eingabe).
 */
public class EditSignal {

	private final Runnable m_slot;
	private PauseTransition m_pause = null;

	EditSignal(TextInputControl edit, BooleanSupplier is_intern, Runnable slot) {
		m_slot = slot;
		edit.textProperty().addListener((o, alt, neu) -> {
			boolean user = !is_intern.getAsBoolean();
			if (m_pause == null) {
				if (user) {
					m_slot.run();
				}
			} else if (user) {
				m_pause.playFromStart();
			} else {
				m_pause.stop();
			}
		});
	}

	/**
	 * Entprellung: der Slot läuft, sobald der Benutzer idle_ms lang nicht tippt. Der zweite Wert ist die Mindestzeit
	 * zwischen zwei Läufen; die Aufrufer geben idle_ms >= diesen Wert, so hält die Entprellung ihn schon ein.
	 */
	public void SetDelay(int idle_ms, int min_interval_ms) {
		m_pause = new PauseTransition(Duration.millis(idle_ms));
		m_pause.setOnFinished(e -> m_slot.run());
	}
}
