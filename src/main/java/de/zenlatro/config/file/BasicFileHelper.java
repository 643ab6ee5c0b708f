/*
 * Classifies a file as calendar or contact data solely by the extension of its name, matched
 * case-insensitively against a fixed suffix list.
 */
package de.zenlatro.config.file;

import de.zenlatro.core.helper.FileHelper;

import java.util.List;
import java.util.Locale;

/** Dateiart nach dem Namen */
public class BasicFileHelper {

	/** Kalenderdatei (.ics, .vcs) */
	public static boolean IsTermin(String filename) {
		return HasSuffix(filename, "ics", "vcs");
	}

	/** Kontaktdatei (.vcf, .vcard) */
	public static boolean IsContact(String filename) {
		return HasSuffix(filename, "vcf", "vcard");
	}

	private static boolean HasSuffix(String filename, String... suffixes) {
		// The suffix is trimmed and lowercased with Locale.ROOT, so "a.ICS" matches "ics"; a name
		// without a dot yields "" and matches nothing.
		return List.of(suffixes).contains(FileHelper.GetSuffix(filename).trim().toLowerCase(Locale.ROOT));
	}
}
