/*
 * Builds a JavaScript array literal by putting single quotes around each string after Commons Text
 * ECMAScript escaping. An empty collection gives "[]".
 */
package de.zenlatro.jpa.helper.script;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.text.StringEscapeUtils;

public class JavaScriptHelper {

	/** JavaScript-Array-Literal ['a','b',...] mit maskierten Strings. */
	public static String CreateJSArrayFromCollection(Collection<String> values) {
		return values.stream().map(v -> "'" + StringEscapeUtils.escapeEcmaScript(v) + "'")
				.collect(Collectors.joining(",", "[", "]"));
	}
}
