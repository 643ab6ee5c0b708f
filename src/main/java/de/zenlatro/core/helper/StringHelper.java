package de.zenlatro.core.helper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.zenlatro.core.spell.SpellCheck;

/** Null-safe string helpers, the tag form of the MailViewerParam answers, and date texts. */
public class StringHelper {
	private static final Pattern INT = Pattern.compile("-?\\d+");

	public static String Format(String fmt, Object... args) {
		return String.format(fmt, args);
	}

	/** null becomes "". */
	public static String GetText(String text) {
		return text == null ? "" : text;
	}

	public static int GetLength(String text) {
		return text == null ? 0 : text.length();
	}

	public static boolean IsEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/** The first letter in upper case. */
	public static String AnfangGross(String text) {
		return GetText(SpellCheck.Capitalize(text));
	}

	/** At most max characters, a cut text ends with "…". */
	public static String TextBegrenzen(String text, int max) {
		text = GetText(text);
		return text.length() <= max ? text : text.substring(0, max) + "…";
	}

	/** Breaks every line after width characters with separator. */
	public static String Umbruch(String text, int width, String separator) {
		StringBuilder result = new StringBuilder();
		int column = 0;
		for (char c : GetText(text).toCharArray()) {
			if (c == '\n') {
				column = 0;
			} else {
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

	/** The content between the first "<tag ...>" (attributes allowed) and the next "</tag>", or "". */
	public static String GetTag(String text, String tag) {
		Pattern pattern = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + "\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher matcher = pattern.matcher(GetText(text));
		return matcher.find() ? matcher.group(1) : "";
	}

	/** The first integer in the text ("12 mm" gives 12), 0 if there is none. */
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

	/** "dd.MM.yyyy", "" for null. */
	public static String datum_ohne_zeit(Date date) {
		return FormatDate(date, "dd.MM.yyyy");
	}

	/** "HH:mm", "" for null. */
	public static String zeit_ohne_datum(Date date) {
		return FormatDate(date, "HH:mm");
	}

	/** "dd.MM.yy", "" for null. */
	public static String datum_ohne_zeit_kurz(Date date) {
		return FormatDate(date, "dd.MM.yy");
	}

	private static String FormatDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/** A number with grouping and at most two decimals. */
	public static String Double(double value) {
		return new DecimalFormat("#,##0.##").format(value);
	}
}
