/*
 * Exposes an ImageView and sets its image; passing null clears it.
 */
package de.zenlatro.fx.control;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageControl {

	private final ImageView m_view;

	public ImageControl(ImageView view) {
		m_view = view;
	}

	public ImageView GetComponent() {
		return m_view;
	}

	public void SetImage(Image image) {
		m_view.setImage(image);
	}
}
