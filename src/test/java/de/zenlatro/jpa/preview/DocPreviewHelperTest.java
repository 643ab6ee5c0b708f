package de.zenlatro.jpa.preview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zenlatro.jpa.helper.ZipPageableHelper;

class DocPreviewHelperTest {

	@TempDir
	Path m_dir;

	@Test
	void PdfPreviewZipReadBackAsPages() throws Exception {
		File pdf = m_dir.resolve("doc.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 4; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
					content.addRect(100, 100, 200, 200);
					content.fill();
				}
			}
			doc.save(pdf);
		}
		File zip = m_dir.resolve("preview.zip").toFile();
		assertTrue(DocPreviewHelper.CanPreview("Doc.PDF"));
		assertTrue(new DocPreviewHelper().GetPreviewFile(pdf, zip, 3));
		try (ZipFile z = new ZipFile(zip)) {
			List<String> names = Collections.list(z.entries()).stream().map(ZipEntry::getName).toList();
			assertEquals(List.of("page_001.png", "page_002.png", "page_003.png"), names);
		}

		Pageable pageable = new ZipPageableHelper().GetPageable(zip);
		assertEquals(3, pageable.getNumberOfPages());
		PageFormat format = pageable.getPageFormat(0);
		assertEquals(PDRectangle.A4.getWidth(), format.getWidth(), 1.0);
		BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		assertEquals(Printable.PAGE_EXISTS, pageable.getPrintable(0).print(g, format, 0));
		g.dispose();
		assertEquals(0, image.getRGB(150, (int) format.getHeight() - 150) & 0xffffff, "black square drawn");
	}

	@Test
	void OtherTypesHaveNoPreview() throws Exception {
		File txt = m_dir.resolve("brief.docx").toFile();
		java.nio.file.Files.writeString(txt.toPath(), "x");
		assertFalse(DocPreviewHelper.CanPreview(txt.getName()));
		File zip = m_dir.resolve("none.zip").toFile();
		assertFalse(new DocPreviewHelper().GetPreviewFile(txt, zip, 3));
		assertFalse(zip.exists());
	}

	@Test
	void HtmlPagesGrowWithContent() {
		ZipPageableHelper helper = new ZipPageableHelper();
		assertEquals(0, helper.GetEmptyPageable().getNumberOfPages());
		assertEquals(1, helper.GetHtmlPageable("<html><body><h1>Kontakt</h1></body></html>").getNumberOfPages());
		String lang = "<html><body>" + "<p>Zeile</p>".repeat(200) + "</body></html>";
		assertTrue(helper.GetHtmlPageable(lang).getNumberOfPages() > 2);
	}
}
