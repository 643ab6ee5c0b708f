/*
 * Loads each bundled font resource into JavaFX at size 12 so its family can then be used by name,
 * and logs success or failure for each file.
 */
package de.zenlatro.fx.helper;

import de.zenlatro.config.local.LogHelper;

import java.io.InputStream;

import javafx.scene.text.Font;

public class JavaFXFontHelper {

	private static final String[] FONTS = { "/font/Nunito-Regular.ttf", "/font/SourceSansPro-Regular.ttf", "/font/SourceSansPro-Bold.ttf",
			"/font/SourceSansPro-Italic.ttf", "/font/SourceSansPro-BoldItalic.ttf" };

	/** Registriert die mitgelieferten Schriften bei JavaFX (Class-Path-Ressourcen) */
	public static void RegisterFonts() {
		for (String resource : FONTS) {
			try (InputStream stream = JavaFXFontHelper.class.getResourceAsStream(resource)) {
				// A missing resource and an unreadable font both end up as null and are logged,
				// and no single failure stops the remaining fonts.
				Font font = stream != null ? Font.loadFont(stream, 12) : null;
				if (font == null) {
					LogHelper.LogError("font not registered: " + resource);
				} else {
					LogHelper.LogDebug("font registered: " + font.getFamily());
				}
			} catch (Exception e) {
				LogHelper.Error(resource, e);
			}
		}
	}
}
