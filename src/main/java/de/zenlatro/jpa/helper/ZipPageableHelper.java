/*
 * Builds java.awt.print Pageables for printing or preview. GetPageable turns each decodable image
 * in a preview zip into one page with no margin, sized from its pixels. GetHtmlPageable lays out
 * the HTML once in a JEditorPane at A4 printable width, then cuts it into page-high bands through
 * one Printable registered for all the pages. If the zip cannot be read, the error is logged and
 * the pages built so far are returned.
 */
package de.zenlatro.jpa.helper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jpa.preview.DocPreviewHelper;

/**
 * Seiten für PreviewControl: aus einem Vorschau-Zip (DocPreviewHelper) oder aus HTML (Swing-HTML-Darstellung).
 */
public class ZipPageableHelper {

	/**
	 * Points per pixel at the preview's DPI. For example, at 150 DPI an image 1240 px wide is
	 * 595.2 pt wide.
	 */
	private static final double PT_PRO_PIXEL = 72.0 / DocPreviewHelper.DPI;
	/**
	 * A4 in whole points, with a 36 pt margin.
	 */
	private static final double A4_BREITE = 595, A4_HOEHE = 842, RAND = 36;

	public ZipPageableHelper() {
	}

	public Pageable GetEmptyPageable() {
		return new Book();
	}

	/** Eine Seite je PNG des Zips, in Namensfolge; leer, wenn das Zip nicht lesbar ist. */
	public Pageable GetPageable(File preview_zip) {
		Book book = new Book();
		try (ZipFile zip = new ZipFile(preview_zip)) {
			List<ZipEntry> entries = new ArrayList<>(Collections.list(zip.entries()));
			// Pages follow lexical name order, so "10.png" comes before "2.png" unless the names
			// are zero-padded.
			entries.sort((a, b) -> a.getName().compareTo(b.getName()));
			for (ZipEntry entry : entries) {
				// ImageIO.read returns null for entries that are not images, and those entries are
				// skipped.
				BufferedImage image = ImageIO.read(zip.getInputStream(entry));
				if (image == null) {
					continue;
				}
				double w = image.getWidth() * PT_PRO_PIXEL, h = image.getHeight() * PT_PRO_PIXEL;
				// The image is stretched to the printable area, which is the whole paper because
				// the margin is 0.
				book.append((g, format, index) -> {
					((Graphics2D) g).drawImage(image, (int) format.getImageableX(), (int) format.getImageableY(),
							(int) format.getImageableWidth(), (int) format.getImageableHeight(), null);
					return Printable.PAGE_EXISTS;
				}, GetPageFormat(w, h, 0));
			}
		} catch (IOException e) {
			LogHelper.Error("ZipPageableHelper.GetPageable: ", e);
		}
		return book;
	}

	/** HTML (Kontakt, Termin) als A4-Seiten, gesetzt mit JEditorPane. */
	public Pageable GetHtmlPageable(String html) {
		JEditorPane pane = new JEditorPane("text/html", "");
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.setText(html);
		PageFormat format = GetPageFormat(A4_BREITE, A4_HOEHE, RAND);
		// With a 36 pt margin this gives 523 x 770 pt.
		int width = (int) format.getImageableWidth(), page_height = (int) format.getImageableHeight();
		// A very tall temporary height lets the preferred height reflect the text wrapped at the
		// page width.
		pane.setSize(width, Short.MAX_VALUE);
		int height = pane.getPreferredSize().height;
		pane.setSize(width, height);
		// This is ceiling division with a minimum of 1. Example: height 1600 gives (1600 + 769) /
		// 770 = 3 pages, and empty HTML still gives one page.
		int pages = Math.max(1, (height + page_height - 1) / page_height);

		Book book = new Book();
		book.append((g, pf, index) -> {
			if (index >= pages) {
				return Printable.NO_SUCH_PAGE;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(pf.getImageableX(), pf.getImageableY());
			g2.clipRect(0, 0, width, page_height);
			// The clip is set first, then the pane is shifted up by index × page_height, so only
			// that page's band is drawn.
			g2.translate(0, -index * page_height);
			pane.print(g2);
			g2.dispose();
			return Printable.PAGE_EXISTS;
		}, format, pages);
		return book;
	}

	private static PageFormat GetPageFormat(double width, double height, double rand) {
		Paper paper = new Paper();
		paper.setSize(width, height);
		paper.setImageableArea(rand, rand, width - 2 * rand, height - 2 * rand);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		return format;
	}
}
