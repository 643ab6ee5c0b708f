/*
 * Scales images bicubically and encodes them as Base64 text in a chosen image format. Both methods
 * draw into a new BufferedImage through Graphics2D and dispose the graphics context afterwards.
 * The encoder redraws only when a JPEG target meets an image with alpha.
 */
package de.zenlatro.core.helper;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class ImageHelper {

	/** Skaliert das Bild mit dem Faktor scale (bikubisch). */
	public static BufferedImage ScaleImage(BufferedImage img, float scale) {
		// Rounds the scaled size and raises it to at least 1 pixel, because BufferedImage rejects
		// zero sizes; for example, 3 px at scale 0.1 rounds to 0 and becomes 1.
		int width = Math.max(1, Math.round(img.getWidth() * scale));
		int height = Math.max(1, Math.round(img.getHeight() * scale));
		int type = img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		BufferedImage scaled = new BufferedImage(width, height, type);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(img, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}

	/** Bild im Format format ("png", "jpg", ...) als Base64, ohne "data:"-Präfix. */
	public static String ImgToBase64String(BufferedImage img, String format) throws IOException {
		BufferedImage out = img;
		if (img.getColorModel().hasAlpha() && (format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg"))) {
			// JPEG kennt keinen Alphakanal
			out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(img, 0, 0, java.awt.Color.WHITE, null);
			g.dispose();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer exists for the format, so that case becomes
		// an IOException instead of an empty result.
		if (!ImageIO.write(out, format, bytes)) {
			throw new IOException("Bildformat wird nicht unterstützt: " + format);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
