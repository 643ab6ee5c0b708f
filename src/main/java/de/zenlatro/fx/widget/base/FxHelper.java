/*
 * Sets a window's icon from the image cache, replacing the stage's whole icon list, and leaves the
 * icons unchanged when the lookup gives null.
 */
package de.zenlatro.fx.widget.base;

import de.zenlatro.fx.util.ImageCache;

import javafx.scene.image.Image;

public class FxHelper {

	/** Fenstericon aus /de/zenlatro/icons/png_name */
	public static void SetIcon(WindowBase window, String png_name) {
		Image image = ImageCache.GetPngImage(png_name);
		if (image != null) {
			window.GetFXWindow().GetStage().getIcons().setAll(image);
		}
	}
}
