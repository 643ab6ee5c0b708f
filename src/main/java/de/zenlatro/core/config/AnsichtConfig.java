package de.zenlatro.core.config;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Ansichtseinstellungen: Fensterposition und -größe je Ortsname, als Properties-XML-Datei im Arbeitsordner
 * (Schlüssel = Ortsname, Wert = "x;y;w;h"). Ohne SetAnsichtConfigFile nur im Speicher.
 */
public class AnsichtConfig {
	private static final Properties m_props = new Properties();
	private static File m_file = null;

	/** Legt die Datei (im Arbeitsordner) fest und lädt sie */
	public static synchronized void SetAnsichtConfigFile(String filename) {
		m_file = new File(Config.GetWorkDir(), filename);
		m_props.clear();
		if (!m_file.exists())
			return;
		try (InputStream in = new FileInputStream(m_file)) {
			m_props.loadFromXML(in);
		} catch (IOException e) {
			LogHelper.Error("AnsichtConfig: " + m_file, e);
		}
	}

	public static synchronized void SaveAnsichtConfig() {
		if (m_file == null)
			return;
		try (OutputStream out = new FileOutputStream(m_file)) {
			m_props.storeToXML(out, "Zenlatro Mailviewer window geometry");
		} catch (IOException e) {
			LogHelper.Error("AnsichtConfig: " + m_file, e);
		}
	}

	/** {x, y, w, h} des unter location_name gespeicherten Fensters, sonst null */
	public static synchronized double[] GetWindowRect(String location_name) {
		String value = m_props.getProperty(location_name);
		if (value == null)
			return null;
		String[] parts = value.split(";");
		if (parts.length != 4)
			return null;
		double[] rect = new double[4];
		try {
			for (int i = 0; i < 4; i++)
				rect[i] = Double.parseDouble(parts[i]);
		} catch (NumberFormatException e) {
			return null;
		}
		return rect;
	}

	public static synchronized void SetWindowRect(String location_name, double x, double y, double w, double h) {
		m_props.setProperty(location_name, x + ";" + y + ";" + w + ";" + h);
	}
}
