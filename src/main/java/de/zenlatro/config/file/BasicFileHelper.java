package de.zenlatro.config.file;

import de.zenlatro.core.helper.FileHelper;

import java.util.List;
import java.util.Locale;

/** Kind of a file by its name. */
public class BasicFileHelper {

	/** Calendar file (.ics, .vcs). */
	public static boolean IsTermin(String filename) {
		return HasSuffix(filename, "ics", "vcs");
	}

	/** Contact file (.vcf, .vcard). */
	public static boolean IsContact(String filename) {
		return HasSuffix(filename, "vcf", "vcard");
	}

	private static boolean HasSuffix(String filename, String... suffixes) {
		return List.of(suffixes).contains(FileHelper.GetSuffix(filename).trim().toLowerCase(Locale.ROOT));
	}
}
