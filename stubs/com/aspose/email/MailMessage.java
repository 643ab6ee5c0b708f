package com.aspose.email;

import jakarta.mail.BodyPart;
import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.Session;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in für MailMessage aus Aspose.Email (kommerziell, nicht verfügbar): eine E-Mail, mit Jakarta Mail aus
 * echtem EML/MIME gelesen und geschrieben. Beim Laden wird sie zerlegt in Header-Felder, text/plain- und text/html-Body,
 * cid-verknüpfte Ressourcen (Teile, auf die das HTML mit "cid:" verweist) und Anhänge (alle anderen Blatt-Teile);
 * save() baut den MIME-Baum wieder auf: mixed(alternative(text, related(html, linked...)), attachments...), ohne
 * nicht nötige Ebenen. Andere Header (Received, References, X-...) werden wie gelesen zurückgeschrieben.
 * Die Collections sind live und behalten ihre Identität. Nichts wirft geprüfte Exceptions (wie Aspose).
 * Neben den von den Viewern gerufenen Membern hat sie die wenigen Aspose-Namen, die das eigene AsposeMailFunctions
 * braucht (getFrom/getSender, getHtmlBody/setHtmlBody/setBody, load(InputStream), save(OutputStream));
 * getLinkedResources() liefert die verknüpften Ressourcen als Attachment-Objekte (Aspose: LinkedResourceCollection).
 */
public class MailMessage {
	private static final Session SESSION = Session.getInstance(new Properties());
	private static final Set<String> OWN_HEADERS =
			Set.of("from", "sender", "to", "cc", "bcc", "reply-to", "subject", "date", "message-id", "mime-version");

	private final List<Header> m_headers = new ArrayList<>();
	private final MailAddressCollection m_to = new MailAddressCollection();
	private final MailAddressCollection m_cc = new MailAddressCollection();
	private final MailAddressCollection m_bcc = new MailAddressCollection();
	private final MailAddressCollection m_reply_to = new MailAddressCollection();
	private final AttachmentCollection m_attachments = new AttachmentCollection();
	private final AttachmentCollection m_linked = new AttachmentCollection();
	private MailAddress m_from;
	private MailAddress m_sender;
	private String m_subject = "";
	private Date m_date = new Date();
	private String m_message_id = "";
	private String m_text;	// null: kein text/plain
	private String m_html;	// null: kein text/html
	private Charset m_subject_charset = StandardCharsets.UTF_8;
	private Charset m_body_charset = StandardCharsets.UTF_8;

	/** Leere Nachricht mit aktuellem Datum */
	public MailMessage() {
	}

	/** Parst eine .eml-Datei */
	public static MailMessage load(String path) {
		try (InputStream in = new FileInputStream(path)) {
			return load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Parst eine RFC-822-Nachricht */
	public static MailMessage load(InputStream in) {
		try {
			MimeMessage mime = new MimeMessage(SESSION, in);
			MailMessage msg = new MailMessage();
			for (Enumeration<Header> e = mime.getAllHeaders(); e.hasMoreElements();) {
				Header header = e.nextElement();
				String name = header.getName().toLowerCase(Locale.ROOT);
				if (!OWN_HEADERS.contains(name) && !name.startsWith("content-"))
					msg.m_headers.add(header);
			}
			msg.m_subject = mime.getSubject() == null ? "" : mime.getSubject();
			List<MailAddress> from = Addresses(mime, "From");
			List<MailAddress> sender = Addresses(mime, "Sender");
			msg.m_from = from.isEmpty() ? null : from.get(0);
			msg.m_sender = sender.isEmpty() ? null : sender.get(0);
			msg.m_to.m_list.addAll(Addresses(mime, "To"));
			msg.m_cc.m_list.addAll(Addresses(mime, "Cc"));
			msg.m_bcc.m_list.addAll(Addresses(mime, "Bcc"));
			msg.m_reply_to.m_list.addAll(Addresses(mime, "Reply-To"));
			msg.m_date = mime.getSentDate();
			String id = mime.getHeader("Message-ID", null);
			msg.m_message_id = id == null ? "" : id.trim();
			List<Attachment> parts = new ArrayList<>();
			msg.ReadPart(mime, parts);
			for (Attachment part : parts)
				(msg.IsLinked(part) ? msg.m_linked : msg.m_attachments).addItem(part);
			return msg;
		} catch (MessagingException | IOException e) {
			throw new IllegalArgumentException("Mail nicht lesbar: " + e.getMessage(), e);
		}
	}

	private static List<MailAddress> Addresses(MimeMessage mime, String name) throws MessagingException {
		List<MailAddress> list = new ArrayList<>();
		String header = mime.getHeader(name, ",");
		if (header == null)
			return list;
		try {
			for (InternetAddress address : InternetAddress.parseHeader(MimeUtility.unfold(header), false)) {
				if (!address.isGroup())
					list.add(MailAddress.Of(address));
				else
					for (InternetAddress member : address.getGroup(false))
						list.add(MailAddress.Of(member));
			}
		} catch (AddressException e) {
			for (String text : MimeUtility.unfold(header).split(","))
				if (!text.isBlank())
					list.add(new MailAddress(text.trim(), ""));
		}
		return list;
	}

	/** Erste text/html- und text/plain-Blätter ohne Dateinamen sind der Body, alle anderen Blätter kommen in parts */
	private void ReadPart(Part part, List<Attachment> parts) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*") && part.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) part.getContent();
			for (int i = 0; i < multi.getCount(); i++)
				ReadPart(multi.getBodyPart(i), parts);
			return;
		}
		boolean body = !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) && part.getFileName() == null;
		if (body && m_html == null && part.isMimeType("text/html"))
			m_html = Text(part);
		else if (body && m_text == null && part.isMimeType("text/plain"))
			m_text = Text(part);
		else
			parts.add(new Attachment(part));
	}

	private static String Text(Part part) throws MessagingException, IOException {
		try {
			Object content = part.getContent();
			if (content instanceof String)
				return (String) content;
		} catch (UnsupportedEncodingException e) {
			// unbekannter Zeichensatz: UTF-8
		}
		try (InputStream in = part.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private boolean IsLinked(Attachment part) {
		return m_html != null && !part.getContentId().isEmpty() && m_html.contains("cid:" + part.getContentId());
	}

	/** Schreibt die Nachricht als RFC 822; eine leere Message-ID erhält eine neue */
	public void save(OutputStream out) {
		try {
			MimeMessage mime = new MimeMessage(SESSION) {
				@Override
				protected void updateMessageID() throws MessagingException {
					if (m_message_id.isEmpty())
						super.updateMessageID();
					else
						setHeader("Message-ID", m_message_id);
				}
			};
			for (Header header : m_headers)
				mime.addHeader(header.getName(), header.getValue());
			mime.setSubject(m_subject.isEmpty() ? null : m_subject, m_subject_charset.name());
			if (m_from != null)
				mime.setFrom(m_from.ToInternetAddress());
			if (m_sender != null)
				mime.setSender(m_sender.ToInternetAddress());
			SetAddresses(mime, "To", m_to);
			SetAddresses(mime, "Cc", m_cc);
			SetAddresses(mime, "Bcc", m_bcc);
			SetAddresses(mime, "Reply-To", m_reply_to);
			if (m_date != null)
				mime.setSentDate(m_date);

			MimeBodyPart body;
			if (m_html == null) {
				body = TextPart(getBody(), "plain");
			} else {
				body = TextPart(m_html, "html");
				List<BodyPart> related = new ArrayList<>(List.of(body));
				for (Attachment linked : m_linked)
					if (IsLinked(linked))
						related.add(linked.ToPart(true));
				if (related.size() > 1)
					body = Multi("related", related);
				if (m_text != null)
					body = Multi("alternative", List.of(TextPart(m_text, "plain"), body));
			}
			if (!m_attachments.m_list.isEmpty()) {
				List<BodyPart> mixed = new ArrayList<>(List.of(body));
				for (Attachment attachment : m_attachments)
					mixed.add(attachment.ToPart(false));
				body = Multi("mixed", mixed);
			}
			mime.setDataHandler(body.getDataHandler());
			mime.saveChanges();
			mime.writeTo(out);
			out.flush();
		} catch (MessagingException | IOException e) {
			throw new IllegalStateException("Mail nicht schreibbar: " + e.getMessage(), e);
		}
	}

	private static void SetAddresses(MimeMessage mime, String name, MailAddressCollection list) throws MessagingException {
		if (list.m_list.isEmpty())
			return;
		InternetAddress[] addresses = list.m_list.stream().map(MailAddress::ToInternetAddress).toArray(InternetAddress[]::new);
		mime.setHeader(name, InternetAddress.toString(addresses, name.length() + 2));
	}

	private MimeBodyPart TextPart(String text, String subtype) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(text, m_body_charset.name(), subtype);
		return part;
	}

	private static MimeBodyPart Multi(String subtype, List<BodyPart> parts) throws MessagingException {
		MimeMultipart multi = new MimeMultipart(subtype);
		for (BodyPart part : parts)
			multi.addBodyPart(part);
		MimeBodyPart part = new MimeBodyPart();
		part.setContent(multi);
		return part;
	}

	public AttachmentCollection getAttachments() {
		return m_attachments;
	}

	/** cid-verknüpfte Ressourcen des HTML-Body (Aspose: getLinkedResources() vom Typ LinkedResourceCollection) */
	public AttachmentCollection getLinkedResources() {
		return m_linked;
	}

	public MailAddressCollection getTo() {
		return m_to;
	}

	public MailAddressCollection getCC() {
		return m_cc;
	}

	public MailAddressCollection getBcc() {
		return m_bcc;
	}

	public MailAddressCollection getReplyToList() {
		return m_reply_to;
	}

	/** From, null wenn nicht vorhanden */
	public MailAddress getFrom() {
		return m_from;
	}

	public void setFrom(MailAddress from) {
		m_from = from;
	}

	/** Sender, null wenn nicht vorhanden */
	public MailAddress getSender() {
		return m_sender;
	}

	public void setSender(MailAddress sender) {
		m_sender = sender;
	}

	/** Dekodiertes Subject, "" wenn nicht vorhanden */
	public String getSubject() {
		return m_subject;
	}

	public void setSubject(String subject) {
		m_subject = subject == null ? "" : subject;
	}

	public void setSubjectEncoding(Charset charset) {
		m_subject_charset = charset;
	}

	public void setBodyEncoding(Charset charset) {
		m_body_charset = charset;
	}

	public boolean isBodyHtml() {
		return m_html != null;
	}

	/** text/plain-Body, "" wenn keiner */
	public String getBody() {
		return m_text == null ? "" : m_text;
	}

	/** Setzt den text/plain-Body (null: keiner) */
	public void setBody(String text) {
		m_text = text;
	}

	/** text/html-Body, "" wenn keiner */
	public String getHtmlBody() {
		return m_html == null ? "" : m_html;
	}

	/** Setzt den text/html-Body (null: keiner) */
	public void setHtmlBody(String html) {
		m_html = html;
	}

	/** Date-Header, null wenn die Mail keinen hat */
	public Date getLocalDate() {
		return m_date;
	}

	/** Message-ID wie geschrieben (mit spitzen Klammern), "" wenn nicht vorhanden */
	public String getMessageId() {
		return m_message_id;
	}

	public void setMessageId(String message_id) {
		m_message_id = message_id == null ? "" : message_id;
	}
}
