package com.aspose.email;

import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.ParseException;
import jakarta.mail.util.ByteArrayDataSource;
import jakarta.activation.DataHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in für Attachment aus Aspose.Email (kommerziell, nicht verfügbar): ein MIME-Blatt-Teil (Anhang,
 * angehängte Mail oder cid-verknüpfte Ressource) im Speicher mit dekodiertem Inhalt, Name, Content-ID, Typ und
 * Disposition; MailMessage schreibt ihn als MimeBodyPart zurück.
 */
public class Attachment {
	private final byte[] m_content;
	private final String m_name;
	private final String m_type;	// Content-Type ohne name-Parameter
	private final boolean m_inline;
	private String m_content_id;

	/** Neuer Anhang-Teil: Content-Type aus der Endung des Namens, Disposition "attachment" */
	public Attachment(InputStream stream, String name) {
		try {
			m_content = stream.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String type = null;
		try {
			type = Files.probeContentType(Path.of(name));
		} catch (IOException | RuntimeException e) {
			// unbekannter Typ
		}
		m_type = type == null ? "application/octet-stream" : type;
		m_name = name;
		m_inline = false;
		m_content_id = "";
	}

	/** Blatt-Teil einer geparsten Mail */
	Attachment(Part part) throws MessagingException, IOException {
		try (InputStream in = part.getInputStream()) {
			m_content = in.readAllBytes();
		}
		jakarta.mail.internet.ContentType type;
		try {
			type = new jakarta.mail.internet.ContentType(part.getContentType());
		} catch (ParseException e) {
			type = new jakarta.mail.internet.ContentType("application/octet-stream");
		}
		if (type.getParameterList() != null)
			type.getParameterList().remove("name");
		m_type = type.toString();
		String name = part.getFileName();
		if (name != null && name.contains("=?"))
			name = MimeUtility.decodeText(name);
		if ((name == null || name.isEmpty()) && part.isMimeType("message/rfc822")) {
			String subject = new InternetHeaders(new ByteArrayInputStream(m_content)).getHeader("Subject", null);
			name = (subject == null ? "" : MimeUtility.decodeText(MimeUtility.unfold(subject)).trim()) + ".eml";
		}
		m_name = name == null ? "" : name;
		m_inline = Part.INLINE.equalsIgnoreCase(part.getDisposition());
		String[] cid = part.getHeader("Content-ID");
		m_content_id = cid == null ? "" : cid[0].trim().replaceAll("^<|>$", "");
	}

	/** Der zu schreibende Teil; verknüpfte Ressourcen sind immer inline */
	MimeBodyPart ToPart(boolean linked) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(m_content, m_type)));
		part.setHeader("Content-Type", m_type);
		part.setDisposition(m_inline || linked ? Part.INLINE : Part.ATTACHMENT);
		if (!m_name.isEmpty())
			part.setFileName(m_name);
		if (!m_content_id.isEmpty())
			part.setContentID("<" + m_content_id + ">");
		return part;
	}

	/** Dateiname, "" wenn keiner (angehängte Mails ohne Namen: inneres Subject + ".eml") */
	public String getName() {
		return m_name;
	}

	/** Content-ID ohne spitze Klammern, "" wenn keine */
	public String getContentId() {
		return m_content_id;
	}

	public void setContentId(String content_id) {
		m_content_id = content_id == null ? "" : content_id;
	}

	public ContentType getContentType() {
		String charset = null;
		try {
			charset = new jakarta.mail.internet.ContentType(m_type).getParameter("charset");
		} catch (ParseException e) {
			// ohne charset
		}
		return new ContentType(m_type.replaceAll(";.*", "").trim(), charset);
	}

	public ContentDisposition getContentDisposition() {
		return new ContentDisposition(m_inline, m_name);
	}

	/** Dekodierter Inhalt (eine angehängte Mail: ihre RFC-822-Bytes) */
	public InputStream getContentStream() {
		return new ByteArrayInputStream(m_content);
	}

	/** Schreibt den dekodierten Inhalt und flusht; der Stream bleibt offen */
	public void save(OutputStream out) {
		try {
			out.write(m_content);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
