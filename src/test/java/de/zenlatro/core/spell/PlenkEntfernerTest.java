package de.zenlatro.core.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlenkEntfernerTest {
	@Test
	void MovesBlankBehindPunctuationButNotInNumbers() {
		assertEquals("Hallo, Welt", PlenkEntferner.entfernePlenks("Hallo ,Welt"));
		assertEquals("Preis 3,50 Euro.", PlenkEntferner.entfernePlenks("Preis 3,50 Euro ."));
	}
}
