package de.zenlatro.fx.helper;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;

/**
 * Bildschirmgeometrie zum Platzieren von Fenstern
 */
public class WidgetHelper {

	public static boolean IsPositionOnScreen(double x, double y) {
		for (Screen screen : Screen.getScreens()) {
			if (screen.getVisualBounds().contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True, wenn rect auf einem Bildschirm liegt: es ragt je Seite höchstens tolerance_x / tolerance_y über dessen
	 * sichtbaren Bereich, und mindestens min_width x min_height davon (ein kleineres rect ganz) ist sichtbar.
	 */
	public static boolean IntersectsScreens(Rectangle2D rect, int tolerance_x, int tolerance_y, int min_width, int min_height) {
		for (Screen screen : Screen.getScreens()) {
			Rectangle2D bounds = screen.getVisualBounds();
			boolean inside = rect.getMinX() >= bounds.getMinX() - tolerance_x && rect.getMaxX() <= bounds.getMaxX() + tolerance_x
					&& rect.getMinY() >= bounds.getMinY() - tolerance_y && rect.getMaxY() <= bounds.getMaxY() + tolerance_y;
			Rectangle2D visible = Intersection(rect, bounds);
			if (inside && visible != null && visible.getWidth() >= Math.min(min_width, rect.getWidth())
					&& visible.getHeight() >= Math.min(min_height, rect.getHeight())) {
				return true;
			}
		}
		return false;
	}

	/** Bildschirm mit dem größten Teil von rect, null wenn keiner */
	public static Screen GetFxScreen(Rectangle2D rect) {
		Screen best = null;
		double best_area = 0;
		for (Screen screen : Screen.getScreens()) {
			Rectangle2D visible = Intersection(rect, screen.getBounds());
			double area = visible != null ? visible.getWidth() * visible.getHeight() : 0;
			if (area > best_area) {
				best_area = area;
				best = screen;
			}
		}
		return best;
	}

	private static Rectangle2D Intersection(Rectangle2D a, Rectangle2D b) {
		double min_x = Math.max(a.getMinX(), b.getMinX());
		double min_y = Math.max(a.getMinY(), b.getMinY());
		double max_x = Math.min(a.getMaxX(), b.getMaxX());
		double max_y = Math.min(a.getMaxY(), b.getMaxY());
		return max_x > min_x && max_y > min_y ? new Rectangle2D(min_x, min_y, max_x - min_x, max_y - min_y) : null;
	}
}
