package de.zenlatro.jpa.mail;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.email.Attachment;
import com.aspose.email.MailMessage;

import de.zenlatro.services.jms.mailviewer.MailViewerManagerHelperTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsposeMailFunctionsTest {
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@TempDir
	Path m_dir;

	@Test
	void ChangedMailSavedAndReadBack() throws Exception {
		MailMessage msg = AsposeMailFunctions.ReadMessageFromEml(
				new ByteArrayInputStream(MailViewerManagerHelperTest.EML.getBytes(StandardCharsets.US_ASCII)));
		AsposeMailFunctions.CreateUniqueCID_ForAttachments(msg);
		Attachment old = msg.getAttachments().iterator().next();
		assertEquals("anhang1@zenlatro", old.getContentId());
		Path pdf = Files.writeString(m_dir.resolve("temp123.pdf"), "%PDF-1.4 Vertrag");
		Attachment added = AsposeMailFunctions.AddAttachment(msg, pdf.toFile(), "Vertrag.pdf");
		AsposeMailFunctions.RemoveAttachment(msg, old);
		msg.setSubject("Neuer Betreff ü");
		msg.setMessageId("");
		File file = m_dir.resolve("out.eml").toFile();
		AsposeMailFunctions.SaveMessageToEml(msg, file);

		MailMessage back = AsposeMailFunctions.ReadMessageFromEml(file.getPath());
		assertEquals("Neuer Betreff ü", back.getSubject());
		assertTrue(back.getMessageId().matches("<.+@.+>") && !back.getMessageId().equals("<1@example.org>"));
		assertEquals("anna <anna@example.org>", AsposeMailFunctions.GetMailAddressDisplayAndName(back.getTo().iterator().next()));
		assertEquals(msg.getLocalDate(), back.getLocalDate());
		List<Attachment> attachments = new ArrayList<>();
		back.getAttachments().forEach(attachments::add);
		assertEquals(1, attachments.size());
		assertEquals("Vertrag.pdf", attachments.get(0).getName());
		assertEquals("application/pdf", attachments.get(0).getContentType().getMediaType());
		assertEquals(added.getContentId(), attachments.get(0).getContentId());
		assertEquals("%PDF-1.4 Vertrag", new String(attachments.get(0).getContentStream().readAllBytes(), StandardCharsets.US_ASCII));
		assertEquals("Hallo Anna", back.getBody().trim());
		assertTrue(back.getHtmlBody().contains("<img src=\"cid:logo@x\">"));
		assertEquals("logo@x", back.getLinkedResources().iterator().next().getContentId());
	}

	@Test
	void EditorDataImagesBecomeLinkedParts() throws Exception {
		MailMessage msg = new MailMessage();
		AsposeMailFunctions.SetHtmBrowserlContent(msg, "<p>Hallo</p><img src=\"data:image/png;base64," + PNG + "\">");
		File file = m_dir.resolve("neu.eml").toFile();
		AsposeMailFunctions.SaveMessageToEml(msg, file);
		assertFalse(Files.readString(file.toPath()).contains(PNG.substring(0, 40) + "\""), "no data: URL left");

		MailMessage back = AsposeMailFunctions.ReadMessageFromEml(file.getPath());
		Attachment image = back.getLinkedResources().iterator().next();
		assertEquals("image/png", image.getContentType().getMediaType());
		assertTrue(back.getHtmlBody().contains("<img src=\"cid:" + image.getContentId() + "\">"));
		assertEquals("Hallo", back.getBody().trim());
		assertFalse(back.getAttachments().iterator().hasNext());
	}
}
