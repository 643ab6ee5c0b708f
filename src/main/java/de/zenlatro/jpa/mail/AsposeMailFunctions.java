/*
 * Static helpers around the mail library's MailMessage cover loading and saving mails as .eml or
 * zipped .mailzip, setting and rendering bodies, and building a print header table. They also
 * normalise addresses and manage attachments and their Content-IDs. The only shared state is one
 * compiled pattern, and every method works on the message or attachment passed in. In
 * SetHtmlBrowserContent, LinkDataImages turns inline base64 images into linked resources.
 * CreateUniqueCID_ForAttachments reserves those resources' IDs first, so no attachment reuses an
 * ID an image already holds.
 */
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

/** Mailfunktionen der Viewer auf der Mail-Bibliothek (API von Aspose.Email; hier sein Stand-in) */
public class AsposeMailFunctions {
	/**
	 * Group 1 is the "src =" prefix and group 2 the quote, which \2 forces the closing quote to
	 * match. Group 3 is the image subtype and group 4 the base64 data up to that quote.
	 */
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

	/** Schreibt die Mail als RFC 822 (.eml); eine .mailzip als Zip mit dem einen Eintrag "mail.eml" (XMailWrapper) */
	public static void SaveMessageToEml(MailMessage msg, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// The name is lower-cased with Locale.ROOT, so ".MAILZIP" also gets the zip form. Any
			// other name is written as plain RFC 822.
			if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".mailzip")) {
				msg.save(out);
				return;
			}
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("mail.eml"));
			msg.save(zip);
			// finish writes the zip directory. Without it, the stream closed by try-with-resources
			// would leave an incomplete archive.
			zip.finish();
		}
	}

	/** Setzt den HTML-Body (mit text/plain-Alternative); data:-Bilder werden cid-verknüpfte Teile */
	public static void SetHtmlBrowserContent(MailMessage msg, String html) {
		// LinkDataImages adds resources to msg as a side effect. The plain-text alternative is
		// then derived from the rewritten body, not from the original HTML.
		String body = LinkDataImages(msg, html);
		msg.setHtmlBody(body);
		msg.setBody(HtmlHelperCore.GetPlainText(body));
	}

	/** Setzt den Body nur als text/plain, aus dem Editor-HTML umgewandelt */
	public static void SetPlainBrowserContent(MailMessage msg, String html) {
		// Clearing the HTML body leaves only the text part. This method does not touch linked
		// resources already on msg.
		msg.setHtmlBody(null);
		msg.setBody(HtmlHelperCore.GetPlainText(html));
	}

	/** Lokale Einstellung MAIL_PLAIN_TEXT=true: der Editor speichert Klartext-Mails */
	public static boolean IsPlainTextSupport() {
		// The comparison ignores case, so "TRUE" also enables it. Any other value, or null, gives
		// false.
		return "true".equalsIgnoreCase(LocalConfig.GetKey("MAIL_PLAIN_TEXT"));
	}

	private static String LinkDataImages(MailMessage msg, String html) {
		// Keyed by subtype plus data, so an image repeated in the HTML becomes a single linked
		// resource that several cid: links point to.
		Map<String, String> cid_map = new HashMap<>();
		Matcher matcher = DATA_IMAGE.matcher(html);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			// Example: two img tags with the same data:image/png payload create one resource named
			// "bild.png". Both src values become "cid:<uuid>@zenlatro".
			String cid = cid_map.computeIfAbsent(matcher.group(3) + matcher.group(4), key -> {
				// The MIME decoder ignores line breaks and other characters outside the base64
				// alphabet, so wrapped data still decodes.
				byte[] image = Base64.getMimeDecoder().decode(matcher.group(4));
				Attachment resource = new Attachment(new ByteArrayInputStream(image), "bild." + matcher.group(3));
				resource.setContentId(UUID.randomUUID() + "@zenlatro");
				msg.getLinkedResources().addItem(resource);
				return resource.getContentId();
			});
			// quoteReplacement stops "$" or "\" in the text from being read as group references.
			// The original quote character is put back around the cid.
			matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group(1) + matcher.group(2) + "cid:" + cid + matcher.group(2)));
		}
		// appendTail copies the rest after the last match, so HTML with no data image comes back
		// unchanged.
		matcher.appendTail(result);
		return result.toString();
	}

	// ---------------------------------------------------------------------------- anzeigen

	/** Anzeigbares HTML jeder Mail */
	public static String GetHtmlBrowserContent(MailMessage msg) {
		if (msg.isBodyHtml())
			return AsposeMailFunctionsCore.GetHtmlBrowserContent(msg, true);
		return MailHtmlHelperCore.GetMailHtml(MailHtmlHelperCore.GetHtmlFromMailPlaintext(msg.getBody()));
	}

	/** Tabelle mit From, To, Cc, Datum und Betreff für den Druck; leere Zeilen fehlen */
	public static String GetHtmlHeader(MailMessage msg) {
		StringBuilder html = new StringBuilder("<table style=\"font-family:sans-serif;font-size:small;margin-bottom:12px\">");
		// A null From gives an empty value, and HeaderRow drops blank values, so a mail without Cc
		// gets no Cc row.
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
		// The separator is added only once text already holds an address, so the list never starts
		// with a comma.
		for (MailAddress address : list)
			text.append(text.length() > 0 ? ", " : "").append(AddressText(address));
		return text.toString();
	}

	private static String AddressText(MailAddress address) {
		return address.getDisplayName().isBlank() ? address.getAddress() : address.getDisplayName() + " <" + address.getAddress() + ">";
	}

	private static void HeaderRow(StringBuilder html, String label, String value) {
		// The value is escaped with jsoup, so the angle brackets around an address show as text
		// instead of becoming tags.
		if (!value.isBlank())
			html.append("<tr><td style=\"font-weight:bold;padding-right:8px;vertical-align:top\">").append(label)
					.append(":</td><td>").append(Entities.escape(value)).append("</td></tr>");
	}

	// ---------------------------------------------------------------------------- Adressen

	/** From, sonst Sender, sonst null */
	public static MailAddress GetFromOrSender(MailMessage msg) {
		if (msg.getFrom() != null)
			return msg.getFrom();
		return msg.getSender();
	}

	/** Anzeigename, wenn vorhanden, sonst die Adresse */
	public static String GetMailAddressDisplayOrName(MailAddress address) {
		if (address == null)
			return "";
		// A display name made only of spaces counts as absent and falls back to the address.
		return address.getDisplayName().isBlank() ? address.getAddress() : address.getDisplayName();
	}

	/** Suchschlüssel "name <address>" (ohne Anzeigename nur "address"), kleingeschrieben */
	public static String GetMailAddressDisplayAndName(MailAddress address) {
		String key = address.getDisplayName().isBlank() ? address.getAddress()
				: address.getDisplayName().trim() + " <" + address.getAddress() + ">";
		return key.toLowerCase(Locale.ROOT);
	}

	public static String GetAddress(MailAddress address) {
		return address == null ? "" : address.getAddress();
	}

	/** Gleiche Adresse ohne Groß-/Kleinschreibung */
	public static boolean Equals(MailAddress a, MailAddress b) {
		// A null on either side counts as an empty address, so two nulls are equal and null never
		// equals a non-empty address.
		return GetAddress(a).equalsIgnoreCase(GetAddress(b));
	}

	public static boolean IsValidEmailAddress(String text) {
		return KontaktHelper.IsValidMailAddress(text);
	}

	/** Vorschlag für eine fehlerhafte Adresse: ohne Leer- und unzulässige Zeichen, ","/";" zu ".", "(at)" zu "@" */
	public static String FixEmailAddress(String text) {
		String address = text.trim();
		String display = "";
		// The text before the last "<" becomes the display name, with surrounding quotes removed.
		// The text between that "<" and the last ">" becomes the address.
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
	 * Jeder Anhang erhält eine eindeutige Content-ID: fehlende oder doppelte werden "anhang<n>@zenlatro" (n = Position
	 * ab 1, "-2", "-3"... angehängt, solange vergeben), so erhält dieselbe Mail immer dieselben IDs.
	 */
	public static void CreateUniqueCID_ForAttachments(MailMessage msg) {
		Set<String> used = new HashSet<>();
		// Linked-resource IDs are reserved first, so no attachment ends up with the ID of an
		// inline image.
		for (Attachment resource : msg.getLinkedResources())
			used.add(resource.getContentId());
		// n counts every attachment, kept or renamed, so it is always the attachment's 1-based
		// position.
		int n = 0;
		for (Attachment attachment : msg.getAttachments()) {
			n++;
			String cid = attachment.getContentId();
			// Example: three attachments with IDs "", "x" and "x" end up as anhang1@zenlatro, x
			// and anhang3@zenlatro. Had anhang3@zenlatro been taken, the third would get
			// anhang3-2@zenlatro.
			if (cid.isEmpty() || used.contains(cid)) {
				cid = "anhang" + n + "@zenlatro";
				for (int i = 2; used.contains(cid); i++)
					cid = "anhang" + n + "-" + i + "@zenlatro";
				attachment.setContentId(cid);
			}
			// Kept IDs are recorded too, so a later duplicate is the one renamed and the first
			// keeps its ID.
			used.add(cid);
		}
	}

	public static Attachment AddAttachment(MailMessage msg, File file) {
		return AddAttachment(msg, file, file.getName());
	}

	/** Hängt die Datei (sofort gelesen) unter name_in_mail an, mit einer neuen eindeutigen Content-ID */
	public static Attachment AddAttachment(MailMessage msg, File file, String name_in_mail) {
		// Any IOException, such as a missing file, is rethrown unchecked. A UUID-based Content-ID
		// cannot collide with the positional "anhang<n>" form.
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

	/** Dekodierter Inhalt in die Datei (eine angehängte Mail als .eml) */
	public static void ExportAttachment(Attachment attachment, File file) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			attachment.save(out);
		}
	}

	/** Exportiert in eine Temp-Datei und öffnet sie mit dem Systemprogramm; Fehler werden geloggt */
	public static void OpenAttachment(Attachment attachment) {
		// Any exception, from export or from opening, is only logged, so callers get no signal
		// that opening failed.
		try {
			File file = new File(FileHelper.GetUniqueTempFile(FileHelper.GetAllowedFilename(GetAttachmentBezeichnung(attachment))));
			ExportAttachment(attachment, file);
			ZenlatroDesktopHelper.Open(file);
		} catch (Exception e) {
			LogHelper.Error("AsposeMailFunctions.OpenAttachment", e);
		}
	}

	public static boolean IsAttachedMailMessage(Attachment attachment) {
		// The media type is compared exactly, so only the lower-case form "message/rfc822" counts
		// as an attached mail.
		return attachment.getContentType().getMediaType().equals("message/rfc822");
	}

	/** Bezeichnung des Anhangs: sein Name, sonst "Anhang" */
	public static String GetAttachmentBezeichnung(Attachment attachment) {
		// Whitespace-only names also fall back to "Anhang", which OpenAttachment then uses as the
		// base of its temp file name.
		return attachment.getName().isBlank() ? "Anhang" : attachment.getName();
	}
}
