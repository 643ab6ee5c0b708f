/*
 * Serializes objects to JSON text through one shared Gson instance.
 */
package de.zenlatro.core.helper;

import com.google.gson.Gson;

public class GsonHelper {
	private static final Gson GSON = new Gson();

	public static String GetGsonString(Object object) {
		return GSON.toJson(object);
	}
}
