package de.zenlatro.core.helper;

import com.aspose.email.MailMessage;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Set-up of the mail library. Aspose.Email is replaced by its stand-in on Jakarta Mail, and no licence is made:
 * this only sets Jakarta Mail's parser options and warms it up.
 */
public class AsposeHelper {

	/** Start-up initialisation (the mail library is the only one). */
	public static void InitAll() {
		InitEmailLib();
	}

	/** Lenient MIME parsing as mail clients do; must run before Jakarta Mail's classes load. */
	public static void InitEmailLib() {
		SetDefault("mail.mime.decodetext.strict", "false");
		SetDefault("mail.mime.parameters.strict", "false");
		SetDefault("mail.mime.ignoreunknownencoding", "true");
		SetDefault("mail.mime.base64.ignoreerrors", "true");
		SetDefault("mail.mime.multipart.allowempty", "true");
	}

	/** Parses and writes a tiny mail so the first real one opens fast. */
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
