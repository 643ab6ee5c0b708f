package de.zenlatro.jpa.preview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import de.zenlatro.core.helper.FileHelper;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Vorschau von Anhängen als Zip (gelesen von ZipPageableHelper.GetPageable):
 * <ul>
 * <li>ein PNG je Seite, Einträge in Seitenfolge benannt: page_001.png, page_002.png, ...</li>
 * <li>höchstens die angeforderte Seitenzahl; PDF über PDFBox mit {@value #DPI} dpi, Bilder (ImageIO) als eine Seite</li>
 * </ul>
 * Andere Dateitypen haben keine Vorschau: CanPreview liefert false, GetPreviewFile false ohne Zip.
 */
public class DocPreviewHelper {

	/** Auflösung der PDF-Seiten; ZipPageableHelper rechnet damit die Seitengrösse zurück. */
	public static final int DPI = 96;

	public DocPreviewHelper() {
	}

	public static boolean CanPreview(String filename) {
		String suffix = GetSuffix(filename);
		return suffix.equals("pdf") || Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(suffix);
	}

	/** Schreibt die Vorschau der ersten pages Seiten von source nach target_zip; false ohne Vorschau. */
	public boolean GetPreviewFile(File source, File target_zip, int pages) throws IOException {
		if (!CanPreview(source.getName())) {
			return false;
		}
		List<BufferedImage> images = new ArrayList<>();
		if (GetSuffix(source.getName()).equals("pdf")) {
			try (PDDocument doc = Loader.loadPDF(source)) {
				PDFRenderer renderer = new PDFRenderer(doc);
				for (int i = 0; i < Math.min(pages, doc.getNumberOfPages()); i++) {
					images.add(renderer.renderImageWithDPI(i, DPI));
				}
			}
		} else {
			BufferedImage image = ImageIO.read(source);
			if (image != null && pages > 0) {
				images.add(image);
			}
		}
		if (images.isEmpty()) {
			return false;
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target_zip))) {
			for (int i = 0; i < images.size(); i++) {
				zip.putNextEntry(new ZipEntry(String.format("page_%03d.png", i + 1)));
				ImageIO.write(images.get(i), "png", zip);
				zip.closeEntry();
			}
		}
		return true;
	}

	private static String GetSuffix(String filename) {
		return FileHelper.GetSuffix(filename).toLowerCase(Locale.ROOT);
	}
}
