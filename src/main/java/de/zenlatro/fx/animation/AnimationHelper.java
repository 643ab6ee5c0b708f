package de.zenlatro.fx.animation;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Bewegt einen Node und blendet ihn aus (FX-Thread); Reset stellt ihn zurück
 */
public class AnimationHelper {

	private final Node m_node;
	private final TranslateTransition m_move;
	private final FadeTransition m_fade;

	public AnimationHelper(Node node) {
		m_node = node;
		m_move = new TranslateTransition(Duration.ZERO, node);
		m_fade = new FadeTransition(Duration.ZERO, node);
	}

	public AnimationHelper SetMoveInterpolator(Interpolator interpolator) {
		m_move.setInterpolator(interpolator);
		return this;
	}

	/** Interpolator des Ausblendens */
	public AnimationHelper SetFadeInInterpolator(Interpolator interpolator) {
		m_fade.setInterpolator(interpolator);
		return this;
	}

	/** Verschiebt den Node um (dx, dy), Start nach delay_ms, Dauer duration_ms */
	public AnimationHelper MoveToOffset(double dx, double dy, int delay_ms, int duration_ms) {
		m_move.stop();
		m_move.setFromX(0);
		m_move.setFromY(0);
		m_move.setToX(dx);
		m_move.setToY(dy);
		m_move.setDelay(Duration.millis(delay_ms));
		m_move.setDuration(Duration.millis(duration_ms));
		m_move.playFromStart();
		return this;
	}

	/** Blendet den Node über duration_ms aus (neben einer laufenden Bewegung) */
	public AnimationHelper FadeOut(int duration_ms) {
		m_fade.stop();
		m_fade.setFromValue(1);
		m_fade.setToValue(0);
		m_fade.setDuration(Duration.millis(duration_ms));
		m_fade.playFromStart();
		return this;
	}

	/** Stoppt die Animationen und stellt Position und Deckkraft wieder her */
	public void Reset() {
		m_move.stop();
		m_fade.stop();
		m_node.setTranslateX(0);
		m_node.setTranslateY(0);
		m_node.setOpacity(1);
	}
}
