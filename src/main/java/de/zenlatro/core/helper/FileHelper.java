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

/** File name and temp file helpers. */
public class FileHelper {
	private static final String CLASSPATH = "classpath:";

	/** Null-safe File.exists. */
	public static boolean Exists(File file) {
		return file != null && file.exists();
	}

	/** The file name part of a path. */
	public static String GetName(String path) {
		path = StringHelper.GetText(path);
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/** The suffix without the dot, or "". */
	public static String GetSuffix(String name) {
		name = GetName(name);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The name without path and suffix. */
	public static String GetPureFileName(String name) {
		name = GetName(name);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** The name without the characters file systems don't allow ("Datei" if nothing is left). */
	public static String GetAllowedFilename(String name) {
		String allowed = StringHelper.GetText(name).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
		return allowed.isEmpty() ? "Datei" : allowed;
	}

	/** The name (or path) with the suffix (without dot) replaced or added. */
	public static String ChangeSuffix(String name, String suffix) {
		String pure = GetPureFileName(name);
		String path = name.substring(0, name.length() - GetName(name).length());
		return path + pure + "." + suffix;
	}

	public static File ChangeSuffix(File file, String suffix) {
		return new File(ChangeSuffix(file.getPath(), suffix));
	}

	/** A new file in the temp folder, name + suffix_with_dot, or numbered if taken. */
	public static File GetUniqueTempFile(String name, String suffix_with_dot) {
		return GetUniqueFile(Config.GetTempDir(), name + suffix_with_dot);
	}

	/** The path of a new file in the temp folder. */
	public static String GetUniqueTempFile(String filename) {
		return GetUniqueFile(Config.GetTempDir(), filename).getPath();
	}

	/** A new (created, empty) file in dir. */
	public static File GetUniqueFile(String dir, String filename) {
		return GetUniqueFile(dir, filename, true);
	}

	/**
	 * A file in dir that does not exist yet: filename, else "name (n).suffix".
	 * With create the file is created empty, which reserves the name against other threads.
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

	/** The hex SHA-256 digest of the file. */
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

	/** A stream of a file, or of a class-path resource for "classpath:de/...". */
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
