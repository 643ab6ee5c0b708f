package de.zenlatro.jpa.jms.services.spell;

import static org.junit.jupiter.api.Assertions.*;

import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.spell.SpellService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The spell client against the spell service stand-in, listening in-process on the vm broker. */
class SpellCheckHelperTest {

	@TempDir
	static Path m_workdir;

	@BeforeAll
	static void StartSpellService() throws Exception {
		System.setProperty("zenlatro.workdir", m_workdir.toString());
		LocalConfig.SetKey("JMS_BROKER_URL", "vm://localhost?broker.persistent=false&broker.useJmx=false");
		SpellService.StartListener(MessageParam.QueueSpell());
	}

	@Test
	void FindsMisspeltAndMiscapitalisedWordsAndSuggests() throws Exception {
		SpellCheckHelper helper = new SpellCheckHelper(SpellCheck.Lang.de_DE);
		AtomicReference<SpellCheck> result = new AtomicReference<>();
		helper.CheckSpellText("Das Hauss ist rot, das haus auch.", result::set);
		assertEquals(List.of("Hauss"), result.get().GetNoCapsErrors());
		assertEquals(List.of("haus"), result.get().GetCapsErrors());
		assertTrue(helper.IsError("Hauss"));
		assertTrue(helper.GetSortedSuggestion("Hauss", 10).contains("Haus"));
	}

	@Test
	void RememberedWordIsKeptInTheWorkFolder() throws Exception {
		new SpellCheckHelper(SpellCheck.Lang.de_DE).RememberWord("Zenlatro");
		assertTrue(new SpellCheckHelper(SpellCheck.Lang.de_DE).GetRemberedAndIgnoredWords().contains("Zenlatro"));
		assertTrue(Files.readAllLines(m_workdir.resolve("spell_remembered_words.txt")).contains("Zenlatro"));
	}

	@Test
	void NoLanguageIsNotValid() {
		assertFalse(new SpellCheckHelper(SpellCheck.Lang.NONE).IsValidLanguage());
		assertTrue(new SpellCheckHelper(SpellCheck.Lang.en_GB).IsValidLanguage());
	}
}
