package de.zenlatro.core.spell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlenkEntfernerTest {
	@Test
	void MovesBlankBehindPunctuation() {
		assertEquals("Hallo, Welt", PlenkEntferner.entfernePlenks("Hallo ,Welt"));
		assertEquals("Ende. Neu", PlenkEntferner.entfernePlenks("Ende .Neu"));
	}

	@Test
	void LeavesNumbersAlone() {
		assertEquals("Preis 3,50 Euro.", PlenkEntferner.entfernePlenks("Preis 3,50 Euro ."));
	}
}
