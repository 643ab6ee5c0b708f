/*
 * Keeps a button's graphic in step with its state by swapping the image in one shared ImageView
 * whenever hover, pressed or disabled changes. The listeners react only to state changes, so after
 * setting the image fields a caller must call Update itself.
 */
package de.zenlatro.fx.control;

import javafx.scene.control.ButtonBase;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/** Grafik eines Buttons/Links, die seinem Zustand folgt: disabled, pressed, hover, normales Bild */
class StateGraphic {

	private final ButtonBase m_button;
	private final ImageView m_view = new ImageView();

	Image m_image, m_hoover, m_pressed, m_disabled;

	StateGraphic(ButtonBase button) {
		m_button = button;
		m_view.setPreserveRatio(true);
		m_view.setSmooth(true);
		button.hoverProperty().addListener(o -> Update());
		button.pressedProperty().addListener(o -> Update());
		button.disabledProperty().addListener(o -> Update());
	}

	void SetSize(int width, int height) {
		m_view.setFitWidth(width);
		m_view.setFitHeight(height);
	}

	void Update() {
		Image image = m_image;
		if (m_button.isDisabled()) {
			// Disabled outranks pressed and hover, and without a disabled image the normal one is
			// shown.
			image = m_disabled != null ? m_disabled : m_image;
		} else if (m_button.isPressed() && m_pressed != null) {
			image = m_pressed;
		} else if (m_button.isHover() && m_hoover != null) {
			image = m_hoover;
		}
		m_view.setImage(image);
		// If no image fits the state, the graphic is removed rather than left as an empty view.
		m_button.setGraphic(image == null ? null : m_view);
	}
}
