/*
 * Loads icon images from class-path resources once and keeps them in a shared static map. PNGs are
 * keyed by file name. SVG icons are keyed by their layer paths plus target size, so the same
 * layers at another size are rendered again. Rendering draws each SVG layer onto one transparent
 * AWT image and converts it to a JavaFX Image.
 */
package de.zenlatro.fx.util;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.attributes.ViewBox;
import com.github.weisj.jsvg.parser.SVGLoader;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

/**
 * Bilder aus dem Class-Path unter /de/zenlatro/icons/, einmal geladen: PNGs nach Dateiname, SVG-Icons in ihrer
 * Darstellungsgröße gerendert (Ebenen übereinander).
 */
public class ImageCache {

	private static final String ICON_ROOT = "/de/zenlatro/icons/";

	/**
	 * ConcurrentHashMap lets any thread call the getters, and computeIfAbsent runs the loader at
	 * most once per key while that key is absent.
	 */
	private static final Map<String, Image> s_cache = new ConcurrentHashMap<>();

	/** PNG /de/zenlatro/icons/name, null wenn es fehlt */
	public static Image GetPngImage(String name) {
		// A null result is not stored, so a missing PNG is looked up and logged again on every
		// call.
		return s_cache.computeIfAbsent(name, key -> {
			try (InputStream stream = ImageCache.class.getResourceAsStream(ICON_ROOT + key)) {
				if (stream == null) {
					LogHelper.LogError("ImageCache: missing image " + key);
					return null;
				}
				return new Image(stream);
			} catch (Exception e) {
				LogHelper.Error(e);
				return null;
			}
		});
	}

	/** SVG-Icon, in seiner Darstellungsgröße gerendert */
	public static Image GetImage(ZenlatroIcon icon) {
		// Example: layers "a.svg" and "b.svg" at 16x16 give the key "a.svg+b.svg@16x16".
		String key = String.join("+", icon.GetPathList()) + "@" + icon.GetWidth() + "x" + icon.GetHeight();
		return s_cache.computeIfAbsent(key, k -> RenderSvg(icon));
	}

	private static Image RenderSvg(ZenlatroIcon icon) {
		// ARGB keeps transparency, so areas that no layer covers stay clear.
		BufferedImage image = new BufferedImage(icon.GetWidth(), icon.GetHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		SVGLoader loader = new SVGLoader();
		for (String path : icon.GetPathList()) {
			URL url = ImageCache.class.getResource(ICON_ROOT + path);
			SVGDocument document = url != null ? loader.load(url) : null;
			if (document == null) {
				LogHelper.LogError("ImageCache: missing icon " + path);
				continue;
			}
			// Each layer is fitted into the full icon box at the origin in list order, so later
			// paths paint over earlier ones; missing layers are skipped and the rest still render.
			document.render((java.awt.Component) null, g, new ViewBox(0, 0, icon.GetWidth(), icon.GetHeight()));
		}
		g.dispose();
		return SwingFXUtils.toFXImage(image, null);
	}
}
