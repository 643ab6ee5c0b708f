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

/** Mail content for display. */
public class AsposeMailFunctionsCore {

	/**
	 * HTML body for the WebView with the cid-linked images as data: URLs; full_document: the whole document
	 * (reader/editor clean it afterwards), else only the body content (MailEditorOnly).
	 */
	public static String GetHtmlBrowseContent(MailMessage msg, boolean full_document) {
		Document doc = Jsoup.parse(msg.getHtmlBody());
		doc.outputSettings().prettyPrint(false);
		for (Element element : doc.select("[src^=cid:]")) {
			String cid = element.attr("src").substring(4);
			for (Attachment resource : msg.getLinkedResources()) {
				if (resource.getContentId().equals(cid)) {
					element.attr("src", "data:" + resource.getContentType().getMediaType() + ";base64,"
							+ Base64.getEncoder().encodeToString(ExHelper.Execute(() -> resource.getContentStream().readAllBytes(), new byte[0])));
					break;
				}
			}
		}
		return full_document ? doc.outerHtml() : doc.body().html();
	}

	/** Content as text (charset of the part, UTF-8 when none); default_value when larger than max_bytes or unreadable. */
	public static String ExtractAttachmentStringContent(Attachment attachment, long max_bytes, String default_value) {
		try (InputStream in = attachment.getContentStream()) {
			byte[] bytes = in.readNBytes((int) Math.min(max_bytes + 1, Integer.MAX_VALUE - 8));
			if (bytes.length > max_bytes)
				return default_value;
			String charset = attachment.getContentType().getCharSet();
			Charset cs = StandardCharsets.UTF_8;
			if (!charset.equalsIgnoreCase("US-ASCII") && Charset.isSupported(charset))
				cs = Charset.forName(charset);
			return new String(bytes, cs);
		} catch (Exception e) {
			return default_value;
		}
	}
}
