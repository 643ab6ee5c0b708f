package de.zenlatro.jpa.jms.services.zenlatro;

import java.util.Set;

/** Regeln für Mailanhänge */
public class MailAttachmentHelper {
	/** Endungen von Dateien, die der Benutzer mit einem Desktop-Programm bearbeiten und wieder anhängen kann */
	private static final Set<String> EDITABLE_SUFFIXES = Set.of("txt", "csv", "rtf", "odt", "ods", "odp", "doc",
			"docx", "xls", "xlsx", "ppt", "pptx", "html", "htm", "xml", "png", "jpg", "jpeg", "gif", "bmp", "svg");

	public static boolean CanEditFile(String lowercase_filename) {
		int dot = lowercase_filename.lastIndexOf('.');
		return dot >= 0 && EDITABLE_SUFFIXES.contains(lowercase_filename.substring(dot + 1));
	}
}
