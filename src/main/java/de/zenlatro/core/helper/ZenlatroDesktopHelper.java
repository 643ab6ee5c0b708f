package de.zenlatro.core.helper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Öffnet URLs und Dateien mit dem Desktop (java.awt.Desktop, sonst xdg-open).
 */
public class ZenlatroDesktopHelper {

	/** URL im Browser (bzw. mit dem für das Schema eingetragenen Programm) öffnen. */
	public static void Open(String url) throws IOException, URISyntaxException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
		} else {
			new ProcessBuilder("xdg-open", url).start();
		}
	}

	/** Datei mit dem Systemprogramm öffnen. */
	public static void Open(File file) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop.getDesktop().open(file);
		} else {
			new ProcessBuilder("xdg-open", file.getAbsolutePath()).start();
		}
	}
}
