package de.zenlatro.core.helper;

import java.awt.Color;

/** Colour conversions. */
public class ColorHelper {

	/** A web colour "#rrggbb" as AWT colour. */
	public static Color HtmlStringToColor(String html_color) {
		return Color.decode(html_color.trim());
	}
}
