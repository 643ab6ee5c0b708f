/*
 * Convert first checks CanConvert, using the lowercased suffixes of the source and target names.
 * Image suffixes then go to ConvertImage, which uses PDFBox to write one A4 page. The accepted
 * office and text suffixes go to ConvertOffice, which runs soffice with its own profile and output
 * folder inside this instance's temp work directory, then moves the result onto target. Only
 * ConvertOffice uses the work directory. The directory exists from construction until close()
 * deletes it, so convert before closing, for example in try-with-resources.
 */
package de.zenlatro.jpa.document;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import de.zenlatro.core.helper.FileHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Wandelt Anhänge in PDF: Bilder (ImageIO-Formate) mit PDFBox auf eine A4-Seite, Office- und Textdokumente
 * mit LibreOffice (soffice --headless --convert-to pdf), wenn soffice im PATH liegt.
 * Arbeitsordner (LibreOffice-Profil, Ausgabe) bis close().
 */
public class DocConvertHelper implements AutoCloseable {

	private static final Set<String> OFFICE = Set.of("doc", "docx", "odt", "rtf", "txt", "xls", "xlsx", "ods",
			"ppt", "pptx", "odp");
	/**
	 * Margin in PDF points on each side. On A4 (about 595 x 842 pt) it leaves a drawing area of
	 * about 523 x 770 pt.
	 */
	private static final float A4_RAND = 36;

	private final Path m_work_dir;

	public DocConvertHelper() throws IOException {
		// Each instance gets its own temp directory, so the LibreOffice profile, output folder and
		// log of different instances never mix.
		m_work_dir = Files.createTempDirectory("zenlatro_convert");
	}

	/** Nach Endungen: Ziel PDF, Quelle ein Bild oder (mit soffice im PATH) ein Office-/Textdokument. */
	public static boolean CanConvert(String source_name, String target_name) {
		// Suffixes are compared lowercased, so "Scan.PDF" counts as a PDF target.
		if (!GetSuffix(target_name).equals("pdf")) {
			return false;
		}
		String suffix = GetSuffix(source_name);
		// The PATH scan for soffice runs only for office suffixes. Image conversion needs no
		// external program.
		return IsImage(suffix) || (OFFICE.contains(suffix) && GetSoffice() != null);
	}

	public void Convert(File source, File target) throws Exception {
		String suffix = GetSuffix(source.getName());
		// This repeats the check so that an unsupported pair, or an office file without soffice,
		// gives a readable IOException instead of a failure inside the converters.
		if (!CanConvert(source.getName(), target.getName())) {
			throw new IOException("Keine Umwandlung nach PDF möglich: " + source.getName());
		}
		if (IsImage(suffix)) {
			ConvertImage(source, target);
		} else {
			ConvertOffice(source, target);
		}
	}

	private static void ConvertImage(File source, File target) throws IOException {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			BufferedImage img = ImageIO.read(source);
			if (img == null) {
				throw new IOException("Bild nicht lesbar: " + source.getName());
			}
			String suffix = GetSuffix(source.getName());
			// JPEG sources are embedded with JPEGFactory. Every other image format is embedded
			// losslessly.
			PDImageXObject image = suffix.equals("jpg") || suffix.equals("jpeg")
					? JPEGFactory.createFromImage(doc, img) : LosslessFactory.createFromImage(doc, img);
			float max_w = PDRectangle.A4.getWidth() - 2 * A4_RAND, max_h = PDRectangle.A4.getHeight() - 2 * A4_RAND;
			// The scale is capped at 1, so images are only shrunk, never enlarged. Example: 2000 x
			// 1000 px gives min(523/2000, 770/1000) ≈ 0.26, drawn at about 523 x 262 pt. A 100 x
			// 50 image stays 100 x 50 pt.
			float scale = Math.min(1f, Math.min(max_w / image.getWidth(), max_h / image.getHeight()));
			float w = image.getWidth() * scale, h = image.getHeight() * scale;
			try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
				// PDF coordinates start at the bottom left, so y = page height − margin − h puts
				// the image in the top-left corner inside the margins.
				content.drawImage(image, A4_RAND, PDRectangle.A4.getHeight() - A4_RAND - h, w, h);
			}
			doc.save(target);
		}
	}

	private void ConvertOffice(File source, File target) throws Exception {
		// The out folder is created on the first office conversion and reused by later ones.
		Path out = Files.createDirectories(m_work_dir.resolve("out"));
		// -env:UserInstallation gives LibreOffice a user profile inside the work directory instead
		// of the user's default profile. stdout and stderr both go to soffice.log.
		Process process = new ProcessBuilder(GetSoffice(),
				"-env:UserInstallation=" + m_work_dir.resolve("profile").toUri(),
				"--headless", "--convert-to", "pdf", "--outdir", out.toString(), source.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(m_work_dir.resolve("soffice.log").toFile()).start();
		// After 120 seconds the process is killed and the conversion fails.
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new IOException("LibreOffice antwortet nicht: " + source.getName());
		}
		String name = source.getName();
		// LibreOffice names the output after the source without its last suffix, e.g.
		// "Brief.v2.docx" becomes "Brief.v2.pdf".
		Path pdf = out.resolve((name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".pdf");
		// The exit code is not read. Success means only that the expected PDF exists. Otherwise
		// the log text is put into the message.
		if (!Files.exists(pdf)) {
			throw new IOException("LibreOffice konnte " + name + " nicht umwandeln: "
					+ Files.readString(m_work_dir.resolve("soffice.log")).strip());
		}
		// An existing target file is overwritten.
		Files.move(pdf, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Override
	public void close() throws IOException {
		// Sorting in reverse order puts deeper paths before their parent directories, so every
		// directory is already empty when it is deleted.
		try (Stream<Path> paths = Files.walk(m_work_dir)) {
			for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) {
				Files.deleteIfExists(p);
			}
		}
	}

	private static boolean IsImage(String suffix) {
		// This depends on the ImageIO readers registered at runtime. The suffix is already
		// lowercased, e.g. "png".
		return Arrays.asList(ImageIO.getReaderFileSuffixes()).contains(suffix);
	}

	/** Pfad von soffice aus dem PATH, null wenn nicht installiert. */
	private static String GetSoffice() {
		// The first PATH entry that holds an executable file named exactly soffice wins. With no
		// PATH the result is null.
		for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
			File soffice = new File(dir, "soffice");
			if (soffice.canExecute()) {
				return soffice.getAbsolutePath();
			}
		}
		return null;
	}

	private static String GetSuffix(String name) {
		// Locale.ROOT keeps the lowercasing independent of the default locale.
		return FileHelper.GetSuffix(name).toLowerCase(Locale.ROOT);
	}
}
