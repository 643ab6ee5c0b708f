/*
 * Checks that MailViewerManagerHelper.GetMailMessage reads the same multipart mail from a plain
 * EML file and from a ZIP archive holding it. For both, the resulting MailMessage must expose
 * decoded headers, the address lists, the HTML body with its cid image inlined, and exactly one
 * named attachment. The constant nests the text and HTML alternatives inside a mixed part, with
 * the image in a related part, so body, linked resource and attachment must be told apart.
 */
package de.zenlatro.services.jms.mailviewer;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;

import de.zenlatro.core.helper.AsposeMailFunctionsCore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MailViewerManagerHelperTest {
	/** mixed(alternative(Text, related(HTML, cid-Bild)), Textanhang mit Namen nach RFC 2231). */
	public static final String EML = String.join("\r\n",
			"From: =?UTF-8?Q?J=C3=BCrgen_Absender?= <juergen@example.org>",
			"To: Anna <anna@example.org>, bert@example.org",
			"Cc: \"Meier, Carla\" <carla@example.org>",
			"Subject: =?UTF-8?Q?Gr=C3=BC=C3=9Fe?=",
			"Date: Tue, 4 Mar 2025 10:15:00 +0100",
			"Message-ID: <1@example.org>",
			"MIME-Version: 1.0",
			"Content-Type: multipart/mixed; boundary=\"m\"",
			"",
			"--m",
			"Content-Type: multipart/alternative; boundary=\"a\"",
			"",
			"--a",
			"Content-Type: text/plain; charset=UTF-8",
			"",
			"Hallo Anna",
			"--a",
			"Content-Type: multipart/related; boundary=\"r\"",
			"",
			"--r",
			"Content-Type: text/html; charset=UTF-8",
			"",
			"<html><body><p>Hallo <b>Anna</b></p><img src=\"cid:logo@x\"></body></html>",
			"--r",
			"Content-Type: image/png",
			"Content-Transfer-Encoding: base64",
			"Content-ID: <logo@x>",
			"",
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==",
			"--r--",
			"--a--",
			"--m",
			"Content-Type: text/plain; charset=UTF-8",
			"Content-Disposition: attachment; filename*=UTF-8''Bericht%20%C3%A4.txt",
			"",
			"Inhalt",
			"--m--",
			"");

	@TempDir
	Path m_dir;

	@Test
	void ReadsEmlAndMailzip() throws Exception {
		// The upper-case extension checks that the file type is matched regardless of case;
		// US-ASCII suffices because the constant uses only encoded words and percent escapes.
		Path eml = Files.writeString(m_dir.resolve("mail.EML"), EML, StandardCharsets.US_ASCII);
		Path zip = m_dir.resolve("mail.mailzip");
		// The archive holds a single entry with the same bytes, so both paths must give identical
		// results.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("mail.eml"));
			out.write(EML.getBytes(StandardCharsets.US_ASCII));
		}
		for (Path path : List.of(eml, zip)) {
			MailMessage msg = MailViewerManagerHelper.GetMailMessage(path.toString());
			assertEquals("Grüße", msg.getSubject());
			assertEquals("Jürgen Absender", msg.getFrom().getDisplayName());
			List<String> to = new ArrayList<>();
			for (MailAddress address : msg.getTo())
				to.add(address.toString());
			// An address without a display name prints as the bare address, and header order is
			// kept.
			assertEquals(List.of("Anna <anna@example.org>", "bert@example.org"), to);
			// The comma inside the name forces the quoted form.
			assertEquals("\"Meier, Carla\" <carla@example.org>", msg.getCC().iterator().next().toString());
			assertTrue(msg.isBodyHtml());
			String html = AsposeMailFunctionsCore.GetHtmlBrowserContent(msg, false);
			// The returned HTML starts at the body content, and the cid: reference is replaced by
			// a data URI of the image part.
			assertTrue(html.startsWith("<p>Hallo <b>Anna</b></p><img src=\"data:image/png;base64,iVBOR"), html);
			List<Attachment> attachments = new ArrayList<>();
			msg.getAttachments().forEach(attachments::add);
			// The image is referenced by cid from the HTML, so it counts as a linked resource, not
			// as an attachment.
			assertEquals(1, attachments.size(), "cid image is no attachment");
			// The filename* parameter is decoded from UTF-8 percent escapes, giving the space and
			// the umlaut.
			assertEquals("Bericht ä.txt", attachments.get(0).getName());
			assertEquals("Inhalt", new String(attachments.get(0).getContentStream().readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
