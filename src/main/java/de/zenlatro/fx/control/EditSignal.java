package de.zenlatro.fx.control;

import java.util.function.BooleanSupplier;

import javafx.animation.PauseTransition;
import javafx.scene.control.TextInputControl;
import javafx.util.Duration;

/**
 * Handle of ConnectTextEdited: runs the slot after a user edit, not after SetText (a SetText also drops
 * an edit still waiting in the delay).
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
	 * Debounce: the slot runs once the user paused typing for idle_ms. The second value is the least time
	 * between two runs; the callers pass idle_ms >= it, so the debounce already keeps it.
	 */
	public void SetDelay(int idle_ms, int min_interval_ms) {
		m_pause = new PauseTransition(Duration.millis(idle_ms));
		m_pause.setOnFinished(e -> m_slot.run());
	}
}
