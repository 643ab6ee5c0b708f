package de.zenlatro.core.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ListHelperTest {

	@Test
	void ToArrayCreatesArrayOfTheElementType() {
		Object array = ListHelper.ToArray(List.of("a", "b"), String.class);
		assertEquals(2, ((String[]) array).length);
	}
}
