package de.zenlatro.core.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import de.zenlatro.config.local.Config;

/** Hilfen für Dateinamen und Temp-Dateien */
public class FileHelper {
	private static final String CLASSPATH = "classpath:";

	/** Null-sicheres File.exists */
	public static boolean Exists(File file) {
		return file != null && file.exists();
	}

	/** Dateiname eines Pfads */
	public static String GetName(String path) {
		path = StringHelper.GetText(path);
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** Endung ohne Punkt, sonst "" */
	public static String GetSuffix(String name) {
		name = GetName(name);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Name ohne Pfad und Endung */
	public static String GetPureFileName(String name) {
		name = GetName(name);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** Name ohne die in Dateisystemen verbotenen Zeichen ("Datei", wenn nichts übrig bleibt) */
	public static String GetAllowedFilename(String name) {
		String allowed = StringHelper.GetText(name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		return allowed.isEmpty() ? "Datei" : allowed;
	}

	/** Name (oder Pfad) mit ersetzter oder angehängter Endung (ohne Punkt) */
	public static String ChangeSuffix(String name, String suffix) {
		String pure = GetPureFileName(name);
		String path = name.substring(0, name.length() - GetName(name).length());
		return path + pure + "." + suffix;
	}

	public static File ChangeSuffix(File file, String suffix) {
		return new File(ChangeSuffix(file.getPath(), suffix));
	}

	/** Neue Datei im Temp-Ordner, name + suffix_with_dot, nummeriert, wenn vergeben */
	public static File GetUniqueTempFile(String name, String suffix_with_dot) {
		return GetUniqueFile(Config.GetTempDir(), name + suffix_with_dot);
	}

	/** Pfad einer neuen Datei im Temp-Ordner */
	public static String GetUniqueTempFile(String filename) {
		return GetUniqueFile(Config.GetTempDir(), filename).getPath();
	}

	/** Neue (angelegte, leere) Datei in dir */
	public static File GetUniqueFile(String dir, String filename) {
		return GetUniqueFile(dir, filename, true);
	}

	/**
	 * Noch nicht vorhandene Datei in dir: filename, sonst "name (n).suffix".
	 * Mit create wird sie leer angelegt, das reserviert den Namen gegen andere Threads.
	 */
	public static File GetUniqueFile(String dir, String filename, boolean create) {
		File folder = new File(dir);
		folder.mkdirs();
		String name = GetAllowedFilename(filename);
		String pure = GetPureFileName(name);
		String suffix = name.contains(".") ? "." + GetSuffix(name) : "";
		try {
			for (int i = 0;; i++) {
				File file = new File(folder, i == 0 ? name : pure + " (" + i + ")" + suffix);
				if (create ? file.createNewFile() : !file.exists())
					return file;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Hex-SHA-256 der Datei */
	public static String GetCheckSum(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(digest.digest(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stream einer Datei oder, bei "classpath:de/...", einer Class-Path-Ressource */
	public static InputStream GetInputStream(String path) throws IOException {
		if (!path.startsWith(CLASSPATH))
			return new FileInputStream(path);
		String resource = path.substring(CLASSPATH.length());
		InputStream stream = FileHelper.class.getClassLoader().getResourceAsStream(resource);
		if (stream == null)
			throw new FileNotFoundException(path);
		return stream;
	}
}
