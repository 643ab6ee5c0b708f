package de.zenlatro.jpa.document.mail;

import de.zenlatro.core.helper.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Eine Zenlatro-Maildatei (.mailzip): ein Zip-Archiv mit der Mail als RFC-822-Eintrag, geschrieben als "mail.eml"
 * auf oberster Ebene; gelesen wird der erste Eintrag, dessen Name auf ".eml" endet (beliebige Schreibung), die
 * anderen werden ignoriert. AsposeMailFunctions.MailwrapperToMessage macht daraus eine MailMessage.
 */
public class XMailWrapper {
	private final byte[] m_eml;

	private XMailWrapper(byte[] eml) {
		m_eml = eml;
	}

	/** Liest eine .mailzip-Datei; IOException, wenn sie keinen .eml-Eintrag enthält */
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

	/** Die Mail als RFC-822-Bytes */
	public byte[] GetEml() {
		return m_eml;
	}
}
