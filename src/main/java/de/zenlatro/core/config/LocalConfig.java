package de.zenlatro.core.config;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Lokale Einstellungen: Properties-Datei local_config.properties im Arbeitsordner, fehlt sie, wird sie mit den
 * Vorgaben geschrieben. Schlüssel: JMS_BROKER_URL, DEBUG (true/false), MAILVIEWER_WAITTIME_START,
 * MAIL_SPEICHERN_SENDEN_DELAY und im Debug-Modus Mailadressen mit den Werten DEBUG_SIGN / DEBUG_PUBLIC_KEY.
 */
public class LocalConfig {
	public static final String JMS_BROKER_URL = "JMS_BROKER_URL";
	public static final String DEBUG = "DEBUG";

	private static final Properties DEFAULTS = new Properties();
	static {
		DEFAULTS.setProperty(JMS_BROKER_URL, "tcp://localhost:61616");
		DEFAULTS.setProperty(DEBUG, "false");
	}
	private static final Properties m_props = new Properties(DEFAULTS);

	private static File GetConfigFile() {
		return new File(Config.GetWorkDir(), "local_config.properties");
	}

	/** Legt Arbeits- und Temp-Ordner des Dienstes an */
	public static void ConfigMailViewerServiceDirs() {
		Config.GetTempDir();
	}

	/** Liest die Einstellungsdatei ein; fehlt sie, wird sie zuerst mit den Vorgaben geschrieben */
	public static void LoadConfig() {
		File file = GetConfigFile();
		try {
			if (!file.exists()) {
				try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
					DEFAULTS.store(w, "Zenlatro Mailviewer local settings");
				}
			}
			try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				m_props.load(r);
			}
		} catch (IOException e) {
			LogHelper.Error("LocalConfig.LoadConfig " + file, e);
		}
	}

	public static boolean IsKey(String key) {
		return m_props.getProperty(key) != null;
	}

	/** Wert, null wenn der Schlüssel fehlt */
	public static String GetKey(String key) {
		return m_props.getProperty(key);
	}

	/** Zahl unter key; 0 wenn sie fehlt oder keine Zahl ist */
	public static int GetInt(String key) {
		try {
			return Integer.parseInt(m_props.getProperty(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean IsDebug() {
		return Boolean.parseBoolean(m_props.getProperty(DEBUG));
	}
}
