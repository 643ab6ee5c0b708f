/*
 * Renders each page of a Pageable into an image and lays the images out in a FlowPane that sits
 * inside a ScrollPane. The constructor installs the FlowPane as the scroll content. SetPageable
 * clears the pane and refills it by calling RenderPage for successive indexes, and SetRatio
 * rescales the ImageViews already shown. m_width is shared between the two, so pages added later
 * get the last width set by SetRatio. Pages are rendered once at RENDER_WIDTH pixels and only
 * scaled for display, so a width change needs no re-render.
 */
package de.zenlatro.fx.control;

import de.zenlatro.config.local.LogHelper;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;

/** Seitenvorschau: jede Seite eines Pageable als Bild in einer FlowPane in der ScrollPane */
public class PreviewControl {

	/** Breite in px, in der eine Seite gerendert wird (größte Seitenbreite des Vorschau-Sliders) */
	private static final double RENDER_WIDTH = 1000;

	private final FlowPane m_pages = new FlowPane(12, 12);
	private double m_width = 500;

	public PreviewControl(ScrollPane scroll) {
		m_pages.setAlignment(Pos.TOP_CENTER);
		m_pages.setPadding(new Insets(12));
		scroll.setFitToWidth(true);
		scroll.setContent(m_pages);
	}

	public void SetPageable(Pageable pageable) {
		// Old pages are removed first, so a null pageable leaves an empty preview.
		m_pages.getChildren().clear();
		if (pageable == null) {
			return;
		}
		int count = pageable.getNumberOfPages();
		try {
			// With an unknown page count the loop only ends when RenderPage returns null or the
			// Pageable throws IndexOutOfBoundsException.
			for (int i = 0; count == Pageable.UNKNOWN_NUMBER_OF_PAGES || i < count; i++) {
				Image page = RenderPage(pageable, i);
				if (page == null) {
					break;
				}
				ImageView view = new ImageView(page);
				view.setPreserveRatio(true);
				view.setSmooth(true);
				view.setFitWidth(m_width);
				view.setEffect(new DropShadow(6, Color.gray(0, 0.4)));
				m_pages.getChildren().add(view);
			}
		} catch (IndexOutOfBoundsException e) {
			// Ende eines Pageable mit unbekannter Seitenzahl
		} catch (PrinterException e) {
			// A printing error stops the loop, and pages rendered before it stay in the preview.
			LogHelper.Error("PreviewControl.SetPageable", e);
		}
	}

	/** Seitenbreite in px */
	public void SetRatio(double width) {
		m_width = width;
		for (Node page : m_pages.getChildren()) {
			((ImageView) page).setFitWidth(width);
		}
	}

	/** null, wenn die Seite nicht existiert */
	private static Image RenderPage(Pageable pageable, int index) throws PrinterException {
		PageFormat format = pageable.getPageFormat(index);
		// Example: a 595-point-wide format gives a scale of 1000/595, so an 842-point height
		// becomes ceil(1415.1) = 1416 pixels.
		double scale = RENDER_WIDTH / format.getWidth();
		BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * scale),
				(int) Math.ceil(format.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setColor(java.awt.Color.WHITE);
			// TYPE_INT_RGB starts black and has no alpha, so the page is filled white before
			// anything is drawn.
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Scaling after the fill lets the Printable draw in page points while landing on image
			// pixels.
			g.scale(scale, scale);
			// Any result other than PAGE_EXISTS marks the index as past the end, and the finally
			// block still disposes the graphics.
			if (pageable.getPrintable(index).print(g, format, index) != Printable.PAGE_EXISTS) {
				return null;
			}
		} finally {
			g.dispose();
		}
		return SwingFXUtils.toFXImage(image, null);
	}
}
