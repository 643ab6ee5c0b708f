package de.zenlatro.core.helper;

import com.aspose.email.MailMessage;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Einrichtung der Mail-Bibliothek. Aspose.Email ist durch seinen Stand-in auf Jakarta Mail ersetzt, ohne Lizenz:
 * hier werden nur die Parser-Optionen von Jakarta Mail gesetzt und die Bibliothek vorgewärmt.
 */
public class AsposeHelper {

	/** Initialisierung beim Start (nur die Mail-Bibliothek) */
	public static void InitAll() {
		InitEmailLib();
	}

	/** Tolerantes MIME-Parsen wie in Mailprogrammen; muss vor dem Laden der Jakarta-Mail-Klassen laufen */
	public static void InitEmailLib() {
		SetDefault("mail.mime.decodetext.strict", "false");
		SetDefault("mail.mime.parameters.strict", "false");
		SetDefault("mail.mime.ignoreunknownencoding", "true");
		SetDefault("mail.mime.base64.ignoreerrors", "true");
		SetDefault("mail.mime.multipart.allowempty", "true");
	}

	/** Parst und schreibt eine kleine Mail, damit die erste echte schnell öffnet */
	public static void PreloadEmailLib() {
		InitEmailLib();
		String eml = "Subject: =?UTF-8?Q?Vorladen?=\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<p>x</p>\r\n";
		MailMessage.load(new ByteArrayInputStream(eml.getBytes(StandardCharsets.US_ASCII))).save(OutputStream.nullOutputStream());
	}

	private static void SetDefault(String key, String value) {
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}
}
