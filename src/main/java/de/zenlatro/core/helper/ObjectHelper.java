package de.zenlatro.core.helper;

/** Kleine Wertprüfungen */
public class ObjectHelper {

	/** value, wenn es in valid_values vorkommt, sonst der erste gültige Wert */
	public static long GetValidValue(long value, long... valid_values) {
		for (long valid : valid_values) {
			if (valid == value)
				return value;
		}
		return valid_values.length > 0 ? valid_values[0] : value;
	}
}
