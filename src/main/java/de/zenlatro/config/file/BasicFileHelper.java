package de.zenlatro.config.file;

import java.util.Locale;

/** Kind of a file by its name. */
public class BasicFileHelper {

	/** Calendar file (.ics, .vcs). */
	public static boolean IsTermin(String filename) {
		return HasSuffix(filename, ".ics", ".vcs");
	}

	/** Contact file (.vcf, .vcard). */
	public static boolean IsContact(String filename) {
		return HasSuffix(filename, ".vcf", ".vcard");
	}

	private static boolean HasSuffix(String filename, String... suffixes) {
		if (filename == null)
			return false;
		String name = filename.trim().toLowerCase(Locale.ROOT);
		for (String suffix : suffixes)
			if (name.endsWith(suffix))
				return true;
		return false;
	}
}
