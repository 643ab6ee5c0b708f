package de.zenlatro.fx.components;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Einrichtung der Textdarstellung für die Item-Ansichten
 */
public class ItemNode {

	/**
	 * Setzt einmal einen Text in den verwendeten Schriften (FX-Thread, beim Start): das erste Layout lädt Rasterizer
	 * und Glyph-Caches, so zahlt das erste Fenster nicht dafür.
	 */
	public static void InitTextRendering() {
		for (String family : new String[] { Font.getDefault().getFamily(), "Source Sans Pro", "Nunito" }) {
			Text text = new Text("Ag Ölü 0123");
			text.setFont(Font.font(family, 13));
			text.getLayoutBounds();
		}
	}
}
