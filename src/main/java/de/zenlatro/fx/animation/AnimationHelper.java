package de.zenlatro.fx.animation;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * Moves and fades a node (FX thread); Reset puts it back.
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

	/** Interpolator of the fading. */
	public AnimationHelper SetFadeInInterpolator(Interpolator interpolator) {
		m_fade.setInterpolator(interpolator);
		return this;
	}

	/** Moves the node by (dx, dy) from its place, starting after delay_ms and taking duration_ms. */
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

	/** Fades the node out over duration_ms (alongside a running move). */
	public AnimationHelper FadeOut(int duration_ms) {
		m_fade.stop();
		m_fade.setFromValue(1);
		m_fade.setToValue(0);
		m_fade.setDuration(Duration.millis(duration_ms));
		m_fade.playFromStart();
		return this;
	}

	/** Stops the animations and restores place and opacity. */
	public void Reset() {
		m_move.stop();
		m_fade.stop();
		m_node.setTranslateX(0);
		m_node.setTranslateY(0);
		m_node.setOpacity(1);
	}
}
