package de.zenlatro.jpa.jms.services.spell;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Spell-check client of one editor: asks the spell service (MessageParam.QueueSpell()) with XSpellParam. The user's
 * remembered words are global and kept sorted in the file spell_remembered_words.txt (one word per line) in the
 * work folder; ignored words hold for this editor only.
 */
public class SpellCheckHelper {
	private static final String WORD_FILE = "spell_remembered_words.txt";
	private static final int CHECK_TIMEOUT_MS = 10000;
	/** Suggestions and single words are asked for on the FX thread. */
	private static final int WORD_TIMEOUT_MS = 3000;

	private static List<String> m_remembered_words = null;

	private volatile SpellCheck.Lang m_lang;
	private final Set<String> m_ignored_words = ConcurrentHashMap.newKeySet();

	public SpellCheckHelper(SpellCheck.Lang lang) {
		m_lang = lang;
	}

	public void Init() {
		GetRememeredWords();
	}

	public void Exit() {
		m_ignored_words.clear();
	}

	public void SetLang(SpellCheck.Lang lang) {
		m_lang = lang;
	}

	public SpellCheck.Lang GetLang() {
		return m_lang;
	}

	public boolean IsValidLanguage() {
		return m_lang != null && m_lang != SpellCheck.Lang.NONE;
	}

	/** Checks the text on the calling thread and hands the result to on_result; without a language the result is empty. */
	public void CheckSpellText(String plain_text, Consumer<SpellCheck> on_result) throws Exception {
		if (!IsValidLanguage()) {
			on_result.accept(new SpellCheck(new ArrayList<>(), new ArrayList<>()));
			return;
		}
		Object result = Request(new XSpellParam(m_lang, plain_text), CHECK_TIMEOUT_MS);
		if (result instanceof SpellCheck check)
			on_result.accept(check);
		else
			LogHelper.LogError("spell service: no answer");
	}

	public Collection<String> GetRemberedAndIgnoredWords() {
		Set<String> words = new HashSet<>(m_ignored_words);
		words.addAll(GetRememeredWords());
		return words;
	}

	/** Up to max suggestions, the closest first; empty when the service does not answer. */
	@SuppressWarnings("unchecked")
	public List<String> GetSortedSuggestion(String word, int max) {
		if (IsValidLanguage()) {
			try {
				Object result = Request(new XSpellParam(m_lang, word, max), WORD_TIMEOUT_MS);
				if (result instanceof List)
					return (List<String>) result;
			} catch (Exception e) {
				LogHelper.Error(e);
			}
		}
		return new LinkedList<>();
	}

	/** True when word is misspelt (not only in its capitalisation) and neither remembered nor ignored. */
	public boolean IsError(String word) {
		if (!IsValidLanguage() || GetRemberedAndIgnoredWords().contains(word))
			return false;
		try {
			return Request(new XSpellParam(m_lang, word), WORD_TIMEOUT_MS) instanceof SpellCheck check
					&& check.GetNoCapsErrors().contains(word);
		} catch (Exception e) {
			LogHelper.Error(e);
			return false;
		}
	}

	public void RememberWord(String word) {
		synchronized (SpellCheckHelper.class) {
			List<String> words = GetRememeredWords();
			if (words.contains(word))
				return;
			words.add(word);
			UpdateRememeredWords(words);
		}
		SaveRememberedWords();
	}

	public void IgnoreWord(String word) {
		m_ignored_words.add(word);
	}

	/** A sorted copy of the remembered words (read from the file on first use). */
	public static synchronized List<String> GetRememeredWords() {
		if (m_remembered_words == null) {
			m_remembered_words = new ArrayList<>();
			Path file = GetWordFile();
			try {
				if (Files.exists(file)) {
					for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
						if (!line.isBlank())
							m_remembered_words.add(line.trim());
					}
				}
			} catch (IOException e) {
				LogHelper.Error("SpellCheckHelper: " + file, e);
			}
			Collections.sort(m_remembered_words);
		}
		return new ArrayList<>(m_remembered_words);
	}

	public static synchronized void UpdateRememeredWords(List<String> words) {
		m_remembered_words = new ArrayList<>(words);
		Collections.sort(m_remembered_words);
	}

	public static synchronized void SaveRememberedWords() {
		try {
			Files.write(GetWordFile(), GetRememeredWords(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogHelper.Error("SpellCheckHelper.SaveRememberedWords", e);
		}
	}

	private static Path GetWordFile() {
		return Path.of(Config.GetWorkDir(), WORD_FILE);
	}

	private static Object Request(XSpellParam param, int timeout_ms) throws Exception {
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueSpell())) {
			return session.SendObjectAndWaitForReturn(param, timeout_ms);
		}
	}
}
