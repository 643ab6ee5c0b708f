package de.zenlatro.core.helper;

import com.aspose.email.Attachment;
import com.aspose.email.MailMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Mailinhalt für die Anzeige */
public class AsposeMailFunctionsCore {

	/**
	 * HTML-Body für die WebView mit den cid-verknüpften Bildern als data:-URLs; full_document: das ganze Dokument
	 * (Reader/Editor bereinigen es danach), sonst nur der Body-Inhalt (MailEditorOnly).
	 */
	public static String GetHtmlBrowserContent(MailMessage msg, boolean full_document) {
		Document doc = Jsoup.parse(msg.getHtmlBody());
		// Pretty printing is off so the body's own whitespace and line breaks reach the WebView
		// unchanged.
		doc.outputSettings().prettyPrint(false);
		for (Element element : doc.select("[src^=cid:]")) {
			// The selector guarantees the "cid:" prefix, so substring(4) leaves just the
			// Content-ID.
			String cid = element.attr("src").substring(4);
			for (Attachment resource : msg.getLinkedResources()) {
				if (resource.getContentId().equals(cid)) {
					element.attr("src", "data:" + resource.getContentType().getMediaType() + ";base64,"
							+ Base64.getEncoder().encodeToString(ExHelper.Execute(() -> resource.getContentStream().readAllBytes(), new byte[0])));
					// The first resource with the same Content-ID wins. An image without a match
					// keeps its cid: source.
					break;
				}
			}
		}
		return full_document ? doc.outerHtml() : doc.body().html();
	}

	/** Inhalt als Text (Zeichensatz des Teils, sonst UTF-8); default_value, wenn größer als max_bytes oder unlesbar */
	public static String ExtractAttachmentStringContent(Attachment attachment, long max_bytes, String default_value) {
		try (InputStream in = attachment.getContentStream()) {
			// Reads one byte past the limit, so an oversized part is detected without being loaded
			// whole. For example, max_bytes 1000 reads at most 1001 bytes. The Integer.MAX_VALUE -
			// 8 cap keeps the int cast and the array size valid.
			byte[] bytes = in.readNBytes((int) Math.min(max_bytes + 1, Integer.MAX_VALUE - 8));
			if (bytes.length > max_bytes)
				return default_value;
			String charset = attachment.getContentType().getCharSet();
			Charset cs = StandardCharsets.UTF_8;
			// US-ASCII is read as UTF-8, which is a superset of it. Unsupported charset names also
			// fall back to UTF-8.
			if (!charset.equalsIgnoreCase("US-ASCII") && Charset.isSupported(charset))
				cs = Charset.forName(charset);
			return new String(bytes, cs);
		} catch (Exception e) {
			// Any exception gives default_value, including an illegal charset name from
			// Charset.isSupported.
			return default_value;
		}
	}
}
