package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ListHelperTest {

	@Test
	void ToArrayCreatesArrayOfTheElementType() {
		Object array = ListHelper.ToArray(List.of("a", "b"), String.class);
		assertEquals(2, ((String[]) array).length);
	}

	@Test
	void SortByValueOrdersByValue() {
		Map<Integer, String> sorted = ListHelper.SortByValue(Map.of(1, "Meier", 2, "Albers", 3, "Zander"));
		assertEquals(List.of(2, 1, 3), List.copyOf(sorted.keySet()));
	}
}
