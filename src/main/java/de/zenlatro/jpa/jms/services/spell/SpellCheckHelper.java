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
 * Rechtschreib-Client eines Editors: fragt den Rechtschreibdienst (MessageParam.QueueSpell()) mit XSpellParam.
 * Die gemerkten Wörter des Benutzers gelten global und liegen sortiert in spell_remembered_words.txt (ein Wort
 * je Zeile) im Arbeitsordner; ignorierte Wörter gelten nur für diesen Editor.
 */
public class SpellCheckHelper {
	private static final String WORD_FILE = "spell_remembered_words.txt";
	/**
	 * The full-text check may take longer than single-word queries, which are bounded by
	 * WORD_TIMEOUT_MS.
	 */
	private static final int CHECK_TIMEOUT_MS = 10000;
	/** Vorschläge und einzelne Wörter werden auf dem FX-Thread abgefragt */
	private static final int WORD_TIMEOUT_MS = 3000;

	/**
	 * Shared by all editors and guarded by the class lock. null means not loaded yet, or the last
	 * read failed.
	 */
	private static List<String> m_remembered_words = null;

	/**
	 * volatile because SetLang and the requesting threads may differ.
	 */
	private volatile SpellCheck.Lang m_lang;
	/**
	 * A concurrent set, because ignoring and looking up may happen on different threads.
	 */
	private final Set<String> m_ignored_words = ConcurrentHashMap.newKeySet();

	public SpellCheckHelper(SpellCheck.Lang lang) {
		m_lang = lang;
	}

	public void Init() {
		GetRememberedWords();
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

	/** Prüft den Text auf dem aufrufenden Thread und gibt das Ergebnis an on_result; ohne Sprache ist es leer */
	public void CheckSpellText(String plain_text, Consumer<SpellCheck> on_result) throws Exception {
		if (!IsValidLanguage()) {
			// Without a language, on_result is still called with an empty result, so callers need
			// no separate path.
			on_result.accept(new SpellCheck(new ArrayList<>(), new ArrayList<>()));
			return;
		}
		Object result = Request(new XSpellParam(m_lang, plain_text), CHECK_TIMEOUT_MS);
		// Any other answer is only logged, and on_result is not called.
		if (result instanceof SpellCheck check)
			on_result.accept(check);
		else
			LogHelper.LogError("spell service: no answer");
	}

	public Collection<String> GetRememberedAndIgnoredWords() {
		// A fresh set on every call; changing it affects nothing stored.
		Set<String> words = new HashSet<>(m_ignored_words);
		words.addAll(GetRememberedWords());
		return words;
	}

	/** Bis zu max Vorschläge, die nächsten zuerst; leer, wenn der Dienst nicht antwortet */
	@SuppressWarnings("unchecked")
	public List<String> GetSortedSuggestion(String word, int max) {
		if (IsValidLanguage()) {
			try {
				Object result = Request(new XSpellParam(m_lang, word, max), WORD_TIMEOUT_MS);
				// Unchecked cast: the service is expected to answer with a list of strings.
				if (result instanceof List)
					return (List<String>) result;
			} catch (Exception e) {
				LogHelper.Error(e);
			}
		}
		return new LinkedList<>();
	}

	/** True, wenn word falsch ist (nicht nur in Groß-/Kleinschreibung) und weder gemerkt noch ignoriert */
	public boolean IsError(String word) {
		if (!IsValidLanguage() || GetRememberedAndIgnoredWords().contains(word))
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
		// Locks on the class rather than the instance, because the list is shared across editors.
		// The lock is re-entrant with the static synchronized methods. Duplicates are skipped
		// case-sensitively.
		synchronized (SpellCheckHelper.class) {
			List<String> words = GetRememberedWords();
			if (words.contains(word))
				return;
			words.add(word);
			UpdateRememberedWords(words);
		}
		// Takes the same class lock itself and writes the whole current list.
		SaveRememberedWords();
	}

	public void IgnoreWord(String word) {
		m_ignored_words.add(word);
	}

	/** Sortierte Kopie der gemerkten Wörter (aus der Datei gelesen, bis das einmal gelingt) */
	public static synchronized List<String> GetRememberedWords() {
		if (m_remembered_words == null) {
			m_remembered_words = new ArrayList<>();
			Path file = GetWordFile();
			try {
				if (Files.exists(file)) {
					for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
						// Blank lines are dropped and the other lines are trimmed.
						if (!line.isBlank())
							m_remembered_words.add(line.trim());
					}
				}
			} catch (IOException e) {
				LogHelper.Error("SpellCheckHelper: " + file, e);
				// Reset to null so the next call tries reading again; this call returns an empty
				// list.
				m_remembered_words = null;
				return new ArrayList<>();
			}
			Collections.sort(m_remembered_words);
		}
		// Callers get a copy. Only UpdateRememberedWords replaces the stored list.
		return new ArrayList<>(m_remembered_words);
	}

	public static synchronized void UpdateRememberedWords(List<String> words) {
		// Copied and sorted, so the caller's list is not kept and the file is written in order.
		m_remembered_words = new ArrayList<>(words);
		Collections.sort(m_remembered_words);
	}

	public static synchronized void SaveRememberedWords() {
		try {
			// Replaces the file with one word per line.
			Files.write(GetWordFile(), GetRememberedWords(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogHelper.Error("SpellCheckHelper.SaveRememberedWords", e);
		}
	}

	private static Path GetWordFile() {
		return Path.of(Config.GetWorkDir(), WORD_FILE);
	}

	private static Object Request(XSpellParam param, int timeout_ms) throws Exception {
		// A new session per request, closed by try-with-resources even on timeout or error.
		try (XSessionHelper session = XSessionHelper.GetQueueSession(MessageParam.QueueSpell())) {
			return session.SendObjectAndWaitForReturn(param, timeout_ms);
		}
	}
}
