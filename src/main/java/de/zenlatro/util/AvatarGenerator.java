/*
 * Draws a filled circle in the background colour with up to two centred initials on a transparent
 * square, then converts it to a JavaFX image. The setters return the same instance, so they can be
 * chained before getAvatarFx, which reads the current font and colours on each call.
 */
package de.zenlatro.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

/**
 * Runder Avatar mit den Initialen eines Namens (mit java.awt gezeichnet)
 */
public class AvatarGenerator {

	private final int m_size;
	private Font m_font;
	private Color m_text_color = Color.WHITE;
	private Color m_background = Color.GRAY;

	public AvatarGenerator(int size) {
		m_size = size;
		// The default font size is half the image size, so a size of 64 gives a 32-point bold
		// font.
		m_font = new Font(Font.SANS_SERIF, Font.BOLD, size / 2);
	}

	public AvatarGenerator SetFont(Font font) {
		m_font = font;
		return this;
	}

	public AvatarGenerator SetTextColor(Color color) {
		m_text_color = color;
		return this;
	}

	public AvatarGenerator SetBackgroundColor(Color color) {
		m_background = color;
		return this;
	}

	/** Avatar-Bild für einen Benutzernamen: bis zu zwei Initialen (erstes und letztes Wort) */
	public Image getAvatarFx(String name) {
		// ARGB keeps the corners outside the circle transparent.
		BufferedImage image = new BufferedImage(m_size, m_size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(m_background);
		g.fillOval(0, 0, m_size, m_size);
		String initials = GetInitials(name);
		g.setFont(m_font);
		g.setColor(m_text_color);
		FontMetrics metrics = g.getFontMetrics();
		int x = (m_size - metrics.stringWidth(initials)) / 2;
		// The ascent moves y from the top of the vertically centred text box down to the baseline
		// that drawString expects.
		int y = (m_size - metrics.getHeight()) / 2 + metrics.getAscent();
		g.drawString(initials, x, y);
		g.dispose();
		return SwingFXUtils.toFXImage(image, null);
	}

	static String GetInitials(String name) {
		// For a blank name, split returns one empty word; the filter drops it, so blank and null
		// names both give "?".
		String[] words = Arrays.stream(name == null ? new String[0] : name.trim().split("\\s+"))
				.filter(word -> !word.isEmpty()).toArray(String[]::new);
		if (words.length == 0) {
			return "?";
		}
		String first = words[0].substring(0, 1);
		// For " anna maria berg " the words are anna, maria and berg, giving "AB"; a single word
		// gives one letter.
		String last = words.length > 1 ? words[words.length - 1].substring(0, 1) : "";
		return (first + last).toUpperCase();
	}
}
