/*
 * Wraps a ProgressBar that shows either indeterminate activity or an empty bar;
 * SetIndeterminate(false) sets progress to 0 rather than restoring an earlier value.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;

public class ProgressbarControl {

	private final ProgressBar m_bar;

	public ProgressbarControl(ProgressBar bar) {
		m_bar = bar;
	}

	/** true: läuft ohne bekannten Fortschritt (unbestimmt) */
	public void SetIndeterminate(boolean running) {
		m_bar.setProgress(running ? ProgressIndicator.INDETERMINATE_PROGRESS : 0);
	}

	public void SetVisible(boolean visible) {
		m_bar.setVisible(visible);
	}
}
