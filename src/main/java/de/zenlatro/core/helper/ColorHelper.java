/*
 * Converts a trimmed web color string to an AWT Color using Color.decode.
 */
package de.zenlatro.core.helper;

import java.awt.Color;

public class ColorHelper {

	/** Webfarbe "#rrggbb" als AWT-Farbe */
	public static Color HtmlStringToColor(String html_color) {
		return Color.decode(html_color.trim());
	}
}
