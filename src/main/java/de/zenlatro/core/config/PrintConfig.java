/*
 * Keeps print settings as plain string properties, loaded once in the constructor from a file in
 * the work directory. Callers read and change them in memory and write them back with SaveConfig.
 */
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

/** Druckeinstellungen (Drucker, Schacht, Papier, Ausrichtung, Ränder) aus mail_print_config.properties */
public class PrintConfig {
	private final Properties m_props = new Properties();

	public PrintConfig() {
		File file = GetConfigFile();
		// A missing file leaves the properties empty, so GetKeyText returns "" until values are
		// set.
		if (!file.exists())
			return;
		try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			m_props.load(r);
		} catch (IOException e) {
			LogHelper.Error("PrintConfig: " + file, e);
		}
	}

	private static File GetConfigFile() {
		return new File(Config.GetWorkDir(), "mail_print_config.properties");
	}

	/** Wert, "" wenn er fehlt */
	public String GetKeyText(String key) {
		return m_props.getProperty(key, "");
	}

	public void SetKey(String key, String value) {
		// Null is stored as "" because Properties does not accept null values.
		m_props.setProperty(key, value == null ? "" : value);
	}

	public void SetInt(String key, int value) {
		m_props.setProperty(key, Integer.toString(value));
	}

	public void SaveConfig() {
		// Rewrites the whole file from the in-memory properties; a write failure is only logged.
		try (Writer w = Files.newBufferedWriter(GetConfigFile().toPath(), StandardCharsets.UTF_8)) {
			m_props.store(w, "Zenlatro Mailviewer print settings");
		} catch (IOException e) {
			LogHelper.Error("PrintConfig.SaveConfig", e);
		}
	}
}
