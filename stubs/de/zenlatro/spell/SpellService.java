package de.zenlatro.spell;

import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XDienstSessionHelper;
import de.zenlatro.jpa.jms.services.spell.XSpellParam;

import jakarta.jms.ObjectMessage;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in für den Zenlatro-Rechtschreibdienst (ein eigener Produktdienst, nicht Teil dieses Repositorys). Über
 * MessageServiceHelper.StartService per Name gestartet (args[0] = Queue), beantwortet er XSpellParam-Anfragen aus den
 * Debian-Wortlisten: /usr/share/dict/ngerman (Paket wngerman) für de_DE, /usr/share/dict/british-english (wbritish)
 * für en_GB. Ein Wort ist bekannt, wenn es wie geschrieben gelistet ist, oder großgeschrieben, wenn seine Form mit
 * kleinem Anfangsbuchstaben gelistet ist (Satzanfang); ein kleingeschriebenes Wort, das nur großgeschrieben gelistet
 * ist, ist ein Fehler der Groß-/Kleinschreibung; Wörter aus einem Buchstaben oder nur aus Großbuchstaben werden
 * übersprungen. Vorschläge: gelistete Wörter mit Editierdistanz bis 2 (ohne Groß-/Kleinschreibung), die nächsten
 * zuerst, dann der längste gemeinsame Anfang.
 */
public class SpellService {
	private static final Map<SpellCheck.Lang, String> WORD_LISTS = Map.of(
			SpellCheck.Lang.de_DE, "/usr/share/dict/ngerman",
			SpellCheck.Lang.en_GB, "/usr/share/dict/british-english");
	private static final Pattern WORD = Pattern.compile("\\p{L}+(?:'\\p{L}+)*");
	private static final int MAX_DISTANCE = 2;

	private static final Map<SpellCheck.Lang, Set<String>> m_word_sets = new HashMap<>();

	public static void main(String[] args) throws Exception {
		StartListener(args.length > 0 ? args[0] : MessageParam.QueueSpell());
		new CountDownLatch(1).await(); // läuft, bis der startende Prozess endet
	}

	/** Beantwortet die Anfragen auf queue (auf dem Thread der JMS-Session) */
	public static void StartListener(String queue) throws Exception {
		XDienstSessionHelper session = new XDienstSessionHelper(queue);
		session.StartQueueListener(message -> {
			try {
				XSpellParam param = (XSpellParam) ((ObjectMessage) message).getObject();
				session.SetObjectResponse(message, Answer(param));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		System.out.println("spell service: listening on '" + queue + "'");
	}

	private static Serializable Answer(XSpellParam param) throws IOException {
		Set<String> words = GetWords(param.GetLang());
		if (param.IsSuggest())
			return words == null ? new ArrayList<String>() : Suggest(words, param.GetText(), param.GetMax());
		if (words == null)
			return new SpellCheck(new ArrayList<>(), new ArrayList<>());
		Set<String> errors = new LinkedHashSet<>();
		Set<String> caps_errors = new LinkedHashSet<>();
		Matcher matcher = WORD.matcher(param.GetText());
		while (matcher.find()) {
			String word = matcher.group();
			if (word.length() < 2 || word.equals(word.toUpperCase()) || words.contains(word)
					|| words.contains(Character.toLowerCase(word.charAt(0)) + word.substring(1)))
				continue;
			if (words.contains(SpellCheck.Capitalize(word)))
				caps_errors.add(word);
			else
				errors.add(word);
		}
		return new SpellCheck(new ArrayList<>(errors), new ArrayList<>(caps_errors));
	}

	private static ArrayList<String> Suggest(Set<String> words, String word, int max) {
		String lower = word.toLowerCase();
		Map<String, Integer> hits = new HashMap<>();
		for (String candidate : words) {
			if (Math.abs(candidate.length() - word.length()) > MAX_DISTANCE || candidate.equals(word))
				continue;
			int distance = Distance(lower, candidate.toLowerCase());
			if (distance <= MAX_DISTANCE)
				hits.put(candidate, distance);
		}
		List<String> sorted = new ArrayList<>(hits.keySet());
		// die nächsten zuerst, dann der längste gemeinsame Anfang (Tippfehler sitzen öfter am Ende)
		sorted.sort(Comparator.comparing((String candidate) -> hits.get(candidate))
				.thenComparing(candidate -> -CommonStart(lower, candidate.toLowerCase())).thenComparing(c -> c));
		Set<String> result = new LinkedHashSet<>();
		for (String candidate : sorted) {
			if (result.size() >= max)
				break;
			result.add(Character.isUpperCase(word.charAt(0)) ? SpellCheck.Capitalize(candidate) : candidate);
		}
		return new ArrayList<>(result);
	}

	private static int CommonStart(String a, String b) {
		int n = 0;
		while (n < a.length() && n < b.length() && a.charAt(n) == b.charAt(n))
			n++;
		return n;
	}

	/** Editierdistanz mit Vertauschungen; bricht oberhalb von MAX_DISTANCE früh ab */
	private static int Distance(String a, String b) {
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++)
			d[i][0] = i;
		for (int j = 0; j <= b.length(); j++)
			d[0][j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int row_min = Integer.MAX_VALUE;
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
				if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1))
					d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
				row_min = Math.min(row_min, d[i][j]);
			}
			if (row_min > MAX_DISTANCE)
				return row_min;
		}
		return d[a.length()][b.length()];
	}

	/** Wortliste von lang, beim ersten Zugriff gelesen; null für NONE */
	private static synchronized Set<String> GetWords(SpellCheck.Lang lang) throws IOException {
		String file = WORD_LISTS.get(lang);
		if (file == null)
			return null;
		if (!m_word_sets.containsKey(lang))
			m_word_sets.put(lang, new HashSet<>(Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)));
		return m_word_sets.get(lang);
	}
}
