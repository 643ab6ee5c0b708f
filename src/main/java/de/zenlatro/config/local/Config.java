package de.zenlatro.config.local;

import java.io.File;

/** Environment info: work and temp folder, operating system. */
public class Config {
	private static final String OS = System.getProperty("os.name", "").toLowerCase();

	/** The work folder: system property zenlatro.workdir, else ~/.zenlatro; created on demand. */
	public static String GetWorkDir() {
		String dir = System.getProperty("zenlatro.workdir");
		if (dir == null || dir.isEmpty())
			dir = System.getProperty("user.home") + File.separator + ".zenlatro";
		new File(dir).mkdirs();
		return dir;
	}

	/** GetWorkDir()/tmp, created on demand. */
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
