package de.zenlatro.fx.components;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Text rendering set-up for the item views.
 */
public class ItemNode {

	/**
	 * Lays out a text once in the fonts used (FX thread, at start): the first layout loads the rasteriser and
	 * glyph caches, so the first window does not pay for it.
	 */
	public static void InitTextRendering() {
		for (String family : new String[] { Font.getDefault().getFamily(), "Source Sans Pro", "Nunito" }) {
			Text text = new Text("Ag Ölü 0123");
			text.setFont(Font.font(family, 13));
			text.getLayoutBounds();
		}
	}
}
