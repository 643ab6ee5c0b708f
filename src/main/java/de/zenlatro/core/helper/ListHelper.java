package de.zenlatro.core.helper;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ListHelper {

	public static boolean ContainsIgnoreCase(Collection<String> collection, String text) {
		for (String item : collection) {
			if (item != null && item.equalsIgnoreCase(text))
				return true;
		}
		return false;
	}

	/** Erstes Element, null bei leerer Liste */
	public static <T> T GetFirstElement(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** Neue veränderbare Liste der Elemente */
	@SafeVarargs
	public static <T> List<T> GetList(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	public static <T> List<T> GetList(Collection<T> collection) {
		return new ArrayList<>(collection);
	}

	/** Gleiche Größe und gleiche Elemente in gleicher Reihenfolge (beide null gilt als gleich) */
	public static <T> boolean IsEqual(List<T> list1, List<T> list2) {
		return Objects.equals(list1, list2);
	}

	/** Kopie der Map, nach Wert sortiert */
	public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> SortByValue(Map<K, V> map) {
		LinkedHashMap<K, V> result = new LinkedHashMap<>();
		map.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(e -> result.put(e.getKey(), e.getValue()));
		return result;
	}

	/** Sortiert die Map direkt nach Schlüssel */
	public static <K extends Comparable<? super K>, V> void SortLinkedMapByKey(LinkedHashMap<K, V> map) {
		LinkedHashMap<K, V> copy = new LinkedHashMap<>(map);
		map.clear();
		copy.keySet().stream().sorted().forEach(key -> map.put(key, copy.get(key)));
	}

	/** Echtes T[] der Liste */
	@SuppressWarnings("unchecked")
	public static <T> T[] ToArray(List<T> list, Class<T> type) {
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}
}
