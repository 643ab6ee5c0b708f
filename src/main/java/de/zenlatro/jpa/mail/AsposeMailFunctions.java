package de.zenlatro.jpa.mail;

import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.AsposeMailFunctionsCore;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.HtmlHelperCore;
import de.zenlatro.core.helper.KontaktHelper;
import de.zenlatro.core.helper.MailHtmlHelperCore;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.ZenlatroDesktopHelper;
import de.zenlatro.jpa.document.mail.XMailWrapper;

import org.jsoup.nodes.Entities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Mail functions of the viewers on top of the mail library (Aspose.Email's API; here its stand-in). */
public class AsposeMailFunctions {
	private static final Pattern DATA_IMAGE = Pattern.compile("(src\\s*=\\s*)([\"'])data:image/([\\w.+-]+);base64,([^\"']*)\\2");

	// ---------------------------------------------------------------------------- lesen, schreiben

	public static MailMessage ReadMessageFromEml(String path) {
		return MailMessage.load(path);
	}

	public static MailMessage ReadMessageFromEml(InputStream in) {
		return MailMessage.load(in);
	}

	public static MailMessage MailwrapperToMessage(XMailWrapper wrapper) {
		return MailMessage.load(new ByteArrayInputStream(wrapper.GetEml()));
	}

	/** Writes the mail as RFC 822 (.eml); a .mailzip as zip with the one entry "mail.eml" (XMailWrapper). */
	public static void SaveMessageToEml(MailMessage msg, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".mailzip")) {
				msg.save(out);
				return;
			}
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("mail.eml"));
			msg.save(zip);
			zip.finish();
		}
	}

	/** Sets the HTML body (with a text/plain alternative); data: images become cid-linked parts. */
	public static void SetHtmBrowserlContent(MailMessage msg, String html) {
		String body = LinkDataImages(msg, html);
		msg.setHtmlBody(body);
		msg.setBody(HtmlHelperCore.GetPlainText(body));
	}

	/** Sets the body as text/plain only, converted from the editor HTML. */
	public static void SetPlainBrowserContent(MailMessage msg, String html) {
		msg.setHtmlBody(null);
		msg.setBody(HtmlHelperCore.GetPlainText(html));
	}

	/** Local setting MAIL_PLAIN_TEXT=true: the editor saves plain-text mails. */
	public static boolean IsPlainTextSupport() {
		return "true".equalsIgnoreCase(LocalConfig.GetKey("MAIL_PLAIN_TEXT"));
	}

	private static String LinkDataImages(MailMessage msg, String html) {
		Map<String, String> cid_map = new HashMap<>();
		Matcher matcher = DATA_IMAGE.matcher(html);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			String cid = cid_map.computeIfAbsent(matcher.group(3) + matcher.group(4), key -> {
				byte[] image = Base64.getMimeDecoder().decode(matcher.group(4));
				Attachment resource = new Attachment(new ByteArrayInputStream(image), "bild." + matcher.group(3));
				resource.setContentId(UUID.randomUUID() + "@zenlatro");
				msg.getLinkedResources().addItem(resource);
				return resource.getContentId();
			});
			matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + "cid:" + cid + matcher.group(2)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	// ---------------------------------------------------------------------------- anzeigen

	/** Displayable HTML of any mail. */
	public static String GetHtmlBrowserContent(MailMessage msg) {
		if (msg.isBodyHtml())
			return AsposeMailFunctionsCore.GetHtmlBrowseContent(msg, true);
		return MailHtmlHelperCore.GetMailHtml(MailHtmlHelperCore.GetHtmlFromMailPlaintext(msg.getBody()));
	}

	/** Table with From, To, Cc, date and subject for printing; empty rows left out. */
	public static String GetHtmlHeader(MailMessage msg) {
		StringBuilder html = new StringBuilder("<table style=\"font-family:sans-serif;font-size:small;margin-bottom:12px\">");
		HeaderRow(html, "Von", msg.getFrom() == null ? "" : AddressText(msg.getFrom()));
		HeaderRow(html, "An", Join(msg.getTo()));
		HeaderRow(html, "Cc", Join(msg.getCC()));
		Date date = msg.getLocalDate();
		HeaderRow(html, "Datum", date == null ? "" : StringHelper.datum_ohne_zeit(date) + " " + StringHelper.zeit_ohne_datum(date) + " Uhr");
		HeaderRow(html, "Betreff", msg.getSubject());
		return html.append("</table>").toString();
	}

	private static String Join(Iterable<MailAddress> list) {
		StringBuilder text = new StringBuilder();
		for (MailAddress address : list)
			text.append(text.length() > 0 ? ", " : "").append(AddressText(address));
		return text.toString();
	}

	private static String AddressText(MailAddress address) {
		return address.getDisplayName().isBlank() ? address.getAddress() : address.getDisplayName() + " <" + address.getAddress() + ">";
	}

	private static void HeaderRow(StringBuilder html, String label, String value) {
		if (!value.isBlank())
			html.append("<tr><td style=\"font-weight:bold;padding-right:8px;vertical-align:top\">").append(label)
					.append(":</td><td>").append(Entities.escape(value)).append("</td></tr>");
	}

	// ---------------------------------------------------------------------------- Adressen

	/** From, else Sender, else an empty address. */
	public static MailAddress GetFromOrSender(MailMessage msg) {
		if (msg.getFrom() != null)
			return msg.getFrom();
		return msg.getSender() != null ? msg.getSender() : new MailAddress("", "");
	}

	/** Display name if there is one, else the address. */
	public static String GetMailAddressDisplayOrName(MailAddress address) {
		if (address == null)
			return "";
		return address.getDisplayName().isBlank() ? address.getAddress() : address.getDisplayName();
	}

	/** Lookup key "name <address>" (only "address" without display name), lower case. */
	public static String GetMailAddressDisplayAndName(MailAddress address) {
		String key = address.getDisplayName().isBlank() ? address.getAddress()
				: address.getDisplayName().trim() + " <" + address.getAddress() + ">";
		return key.toLowerCase(Locale.ROOT);
	}

	public static String GetAddress(MailAddress address) {
		return address == null ? "" : address.getAddress();
	}

	/** Same address ignoring case. */
	public static boolean Equals(MailAddress a, MailAddress b) {
		return GetAddress(a).equalsIgnoreCase(GetAddress(b));
	}

	public static boolean IsValidEmailAddress(String text) {
		return KontaktHelper.IsValidMailAddress(text);
	}

	/** Proposal for a malformed address: blanks and illegal characters out, ","/";" to ".", "(at)" to "@". */
	public static String FixEmailAddress(String text) {
		String address = text.trim();
		String display = "";
		int lt = address.lastIndexOf('<');
		int gt = address.lastIndexOf('>');
		if (lt >= 0 && gt > lt) {
			display = address.substring(0, lt).trim().replaceAll("^\"|\"$", "");
			address = address.substring(lt + 1, gt);
		}
		address = address.replaceAll("\\s+", "").replaceAll("(?i)\\(at\\)|\\[at\\]", "@").replaceAll("[,;]", ".")
				.replaceAll("[^\\p{L}\\p{N}.!#$%&'*+/=?^_`{|}~@-]", "").replaceAll("@+", "@").replaceAll("\\.{2,}", ".")
				.replace(".@", "@").replace("@.", "@").replaceAll("^\\.|\\.$", "");
		return new MailAddress(address, display).toString();
	}

	// ---------------------------------------------------------------------------- Anhänge

	/**
	 * Every attachment gets a unique Content-ID: missing or repeated ones become "anhang<n>@zenlatro" (n = position
	 * from 1, "-2", "-3"... added while taken), so the same mail always gets the same ids.
	 */
	public static void CreateUniqueCID_ForAttachments(MailMessage msg) {
		Set<String> used = new HashSet<>();
		for (Attachment resource : msg.getLinkedResources())
			used.add(resource.getContentId());
		int n = 0;
		for (Attachment attachment : msg.getAttachments()) {
			n++;
			String cid = attachment.getContentId();
			if (cid.isEmpty() || used.contains(cid)) {
				cid = "anhang" + n + "@zenlatro";
				for (int i = 2; used.contains(cid); i++)
					cid = "anhang" + n + "-" + i + "@zenlatro";
				attachment.setContentId(cid);
			}
			used.add(cid);
		}
	}

	public static Attachment AddAttachment(MailMessage msg, File file) {
		return AddAttachment(msg, file, file.getName());
	}

	/** Attaches the file (read at once) under name_in_mail, with a new unique Content-ID. */
	public static Attachment AddAttachment(MailMessage msg, File file, String name_in_mail) {
		try (InputStream in = new FileInputStream(file)) {
			Attachment attachment = new Attachment(in, name_in_mail);
			attachment.setContentId(UUID.randomUUID() + "@zenlatro");
			msg.getAttachments().addItem(attachment);
			return attachment;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void RemoveAttachment(MailMessage msg, Attachment attachment) {
		msg.getAttachments().removeItem(attachment);
	}

	/** Decoded content to the file (an attached mail as .eml). */
	public static void ExportAttachment(Attachment attachment, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			attachment.save(out);
		}
	}

	/** Exports to a temp file and opens it with the system application; errors are logged. */
	public static void OpenAttachment(Attachment attachment) {
		try {
			File file = new File(FileHelper.GetUniqueTempFile(FileHelper.GetAllowedFilename(GetAttachmentBezeichnung(attachment))));
			ExportAttachment(attachment, file);
			ZenlatroDesktopHelper.Open(file);
		} catch (Exception e) {
			LogHelper.Error("AsposeMailFunctions.OpenAttachment", e);
		}
	}

	public static boolean IsAttachedMailMessage(Attachment attachment) {
		return attachment.getContentType().getMediaType().equals("message/rfc822");
	}

	/** Label of the attachment: its name, else "Anhang". */
	public static String GetAttachmentBezeichnung(Attachment attachment) {
		return attachment.getName().isBlank() ? "Anhang" : attachment.getName();
	}
}
