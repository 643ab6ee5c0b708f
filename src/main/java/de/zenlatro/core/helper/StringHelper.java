package de.zenlatro.core.helper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.zenlatro.core.spell.SpellCheck;

/** Null-sichere String-Helfer, die Tag-Form der MailViewerParam-Antworten und Datumstexte */
public class StringHelper {
	/**
	 * The optional minus sign means "-5 Grad" gives -5.
	 */
	private static final Pattern INT = Pattern.compile("-?\\d+");

	public static String Format(String fmt, Object... args) {
		return String.format(fmt, args);
	}

	/** null wird zu "" */
	public static String GetText(String text) {
		return text == null ? "" : text;
	}

	public static int GetLength(String text) {
		return text == null ? 0 : text.length();
	}

	public static boolean IsEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static String AnfangGross(String text) {
		// GetText turns a null result into "".
		return GetText(SpellCheck.Capitalize(text));
	}

	/** Höchstens max Zeichen, gekürzter Text endet mit "…" */
	public static String TextBegrenzen(String text, int max) {
		text = GetText(text);
		// max must be at least 1 when text is longer than max. For example, "Beispiel" with max 5
		// gives "Beis…", five characters in all.
		return text.length() <= max ? text : text.substring(0, max - 1) + "…";
	}

	/** Bricht jede Zeile nach width Zeichen mit separator um */
	public static String Umbruch(String text, int width, String separator) {
		StringBuilder result = new StringBuilder();
		int column = 0;
		for (char c : GetText(text).toCharArray()) {
			if (c == '\n') {
				column = 0;
			} else {
				// The separator goes before the (width+1)-th character of a line. With width 3 and
				// "|", "abcdefg" becomes "abc|def|g". A '\n' restarts the count.
				if (column == width) {
					result.append(separator);
					column = 0;
				}
				column++;
			}
			result.append(c);
		}
		return result.toString();
	}

	/** "<tag>content</tag>" */
	public static String SetTag(String content, String tag) {
		return "<" + tag + ">" + GetText(content) + "</" + tag + ">";
	}

	/** Inhalt zwischen dem ersten "<tag ...>" (mit Attributen) und dem nächsten "</tag>", sonst "" */
	public static String GetTag(String text, String tag) {
		// The tag name is quoted, so regex characters in it match literally. The lazy group with
		// DOTALL stops at the first closing tag, even across lines, so nested tags of the same
		// name do not pair up.
		Pattern pattern = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + "\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher matcher = pattern.matcher(GetText(text));
		return matcher.find() ? matcher.group(1) : "";
	}

	/** Erste Ganzzahl im Text ("12 mm" ergibt 12), 0 wenn keine */
	public static int IntExt(String text) {
		Matcher matcher = INT.matcher(GetText(text));
		if (!matcher.find())
			return 0;
		try {
			return Integer.parseInt(matcher.group());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** "dd.MM.yyyy", "" bei null */
	public static String datum_ohne_zeit(Date date) {
		return FormatDate(date, "dd.MM.yyyy");
	}

	/** "HH:mm", "" bei null */
	public static String zeit_ohne_datum(Date date) {
		return FormatDate(date, "HH:mm");
	}

	/** "dd.MM.yy", "" bei null */
	public static String datum_ohne_zeit_kurz(Date date) {
		return FormatDate(date, "dd.MM.yy");
	}

	private static String FormatDate(Date date, String pattern) {
		// A new SimpleDateFormat is made per call because instances are not thread-safe. It uses
		// the default time zone.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** Zahl mit Tausendertrennung und höchstens zwei Nachkommastellen */
	public static String Double(double value) {
		// The default locale chooses the separators, and rounding is half-even. For example,
		// 1234.567 becomes "1.234,57" in German and "1,234.57" in English.
		return new DecimalFormat("#,##0.##").format(value);
	}
}
