package de.zenlatro.core.helper;

/** Small value checks. */
public class ObjectHelper {

	/** value if it is one of valid_values, else the first valid value. */
	public static long GetValidValue(long value, long... valid_values) {
		for (long valid : valid_values) {
			if (valid == value)
				return value;
		}
		return valid_values.length > 0 ? valid_values[0] : value;
	}
}
