package de.zenlatro.config.local;

import java.io.File;

/** Umgebung: Arbeits- und Temp-Ordner, Betriebssystem */
public class Config {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	/** Arbeitsordner: Systemeigenschaft zenlatro.workdir, sonst ~/.zenlatro; wird bei Bedarf angelegt */
	public static String GetWorkDir() {
		String dir = System.getProperty("zenlatro.workdir");
		if (dir == null || dir.isEmpty())
			dir = System.getProperty("user.home") + File.separator + ".zenlatro";
		new File(dir).mkdirs();
		return dir;
	}

	/** GetWorkDir()/tmp, wird bei Bedarf angelegt */
	public static String GetTempDir() {
		File tmp = new File(GetWorkDir(), "tmp");
		tmp.mkdirs();
		return tmp.getPath();
	}

	public static boolean IsLinux() {
		return OS.contains("linux");
	}

	public static boolean IsMac() {
		return OS.contains("mac");
	}
}
