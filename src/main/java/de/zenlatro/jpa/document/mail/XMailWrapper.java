package de.zenlatro.jpa.document.mail;

import de.zenlatro.core.helper.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A Zenlatro mail file (.mailzip). Layout: a zip archive holding the mail as one RFC 822 entry, written as
 * "mail.eml" at the top level; a reader takes the first entry whose name ends with ".eml" (any case) and ignores
 * the other entries. Turned into a MailMessage by AsposeMailFunctions.MailwrapperToMessage.
 */
public class XMailWrapper {
	private final byte[] m_eml;

	private XMailWrapper(byte[] eml) {
		m_eml = eml;
	}

	/** Reads a .mailzip file; IOException when it holds no .eml entry. */
	public static XMailWrapper LoadMailFromZip(String path) throws IOException {
		try (ZipFile zip = new ZipFile(path)) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory() && entry.getName().toLowerCase(Locale.ROOT).endsWith(".eml")) {
					try (InputStream in = zip.getInputStream(entry)) {
						return new XMailWrapper(in.readAllBytes());
					}
				}
			}
		}
		throw new IOException("Keine Mail in " + FileHelper.GetName(path));
	}

	/** The mail as RFC 822 bytes. */
	public byte[] GetEml() {
		return m_eml;
	}
}
