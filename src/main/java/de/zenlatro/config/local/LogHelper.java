/*
 * Writes timestamped, typed log lines to standard output and, once Init has opened the log file,
 * also appends them to that file. Every level method goes through LogType into the synchronized
 * Out, so console and file lines from concurrent threads are not interleaved. Exceptions are
 * rendered with their full stack trace as one ERR entry.
 */
package de.zenlatro.config.local;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Statisches Logging nach stdout; nach Init() auch in mailviewer.log im Arbeitsordner */
public class LogHelper {
	/**
	 * Checked on each LogDebug call, so debug output can be switched on or off at runtime.
	 */
	public static boolean LOG_DEBUG = false;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static PrintStream m_file;

	/** Öffnet die Logdatei (anhängend); davor wird nur nach stdout geloggt */
	public static synchronized void Init() {
		// Repeated calls keep the first stream; if opening fails, the field stays null and logging
		// stays console-only.
		if (m_file != null)
			return;
		try {
			m_file = new PrintStream(new FileOutputStream(Config.GetWorkDir() + "/mailviewer.log", true), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Error("Log-Datei nicht offen", e);
		}
	}

	public static void Log(String text) {
		LogType("LOG", text);
	}

	public static void LogDebug(String text) {
		if (LOG_DEBUG)
			LogType("DBG", text);
	}

	public static void LogError(String text) {
		LogType("ERR", text);
	}

	/** Reine Ausgabe ohne Zeitstempel und Typ */
	public static synchronized void Out(String text) {
		System.out.println(text);
		if (m_file != null)
			m_file.println(text);
	}

	public static void LogType(String type, String text) {
		Out(TIME.format(LocalDateTime.now()) + " " + type + " " + text);
	}

	public static void Error(Throwable t) {
		Error(null, t);
	}

	public static void Error(String text, Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		LogError((text == null ? "" : text + ": ") + sw.toString().stripTrailing());
	}
}
