package de.zenlatro.mailviewer.webkit;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.MailViewerConfig;
import de.zenlatro.core.helper.GsonHelper;
import de.zenlatro.core.helper.Tuple;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Baut die HTML-Dokumente der Mail-WebViews (FroalaWebHelper steuert sie). Ohne Basis-URL (WebEngine.loadContent)
 * lädt WebKit keine file:- oder jar:-Ressourcen ("Not allowed to load local resource"), daher trägt jeder Frame
 * die Froala-Dateien, mark.js, das Seitenskript und webkit.css inline. Die Schriften des Anzeigestils kommen von
 * JavaFX (Font.loadFont registriert sie auch für die WebView).
 * Frame-Modi des Seitenskripts (de/zenlatro/froala/js/zenlatro_mail.js): "edit", "readonly" (Froala ohne
 * Bearbeiten) und "read" (reiner Inhalt, MailReader).
 */
public class FroalaMailHelper {
	private static final String RES = "/de/zenlatro/froala/";
	private static final String[] FILES = {"css/froala_editor.pkgd.min.css", "css/froala_style.min.css",
			"html/webkit.css", "js/froala_editor.pkgd.min.js", "js/mark.min.js", "js/zenlatro_mail.js"};
	private static Map<String, String> m_files = null;

	/** Nichts aufzuräumen: die Frames schreiben keine Dateien, sie tragen ihre Ressourcen inline */
	public static void CleanFroalaTempdir() {
	}

	/** Liest die Frame-Ressourcen aus dem Class-Path (einmal) */
	public static synchronized void Init() throws IOException {
		if (m_files != null) {
			return;
		}
		Map<String, String> files = new HashMap<>();
		for (String name : FILES) {
			try (InputStream in = FroalaMailHelper.class.getResourceAsStream(RES + name)) {
				if (in == null) {
					throw new IOException("Ressource fehlt: " + RES + name);
				}
				// inline, daher darf "</script" das Element nicht vorzeitig beenden ("<\/" bedeutet in JS dasselbe)
				files.put(name, new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("</script", "<\\/script"));
			}
		}
		m_files = files;
	}

	/** Erzeugt oder holt keinen Aktivierungsschlüssel: der Editor läuft ohne Lizenz */
	public static void UpdateActivationKey() {
		LogHelper.Log("Froala: kein Aktivierungsschlüssel, der Editor läuft ohne Lizenz");
	}

	/** Der Frame von MailReader: der reine Inhalt, nicht bearbeitbar */
	public static String GetReadMailHtmlFrame(String html, String style) throws Exception {
		return GetFrame(html, style, "read");
	}

	/** Der bearbeitbare Froala-Frame (MailEditor, MailEditorOnly) */
	public static String GetEditMailHtmlFrame(String html, String style) throws Exception {
		return GetFrame(html, style, "edit");
	}

	/** Der Froala-Frame mit ausgeschaltetem Bearbeiten (schreibgeschützter MailEditor, MailEditorOnly) */
	public static String GetEditMailReadOnlyHtmlFrame(String html, String style) throws Exception {
		return GetFrame(html, style, "readonly");
	}

	private static String GetFrame(String html, String style, String mode) throws IOException {
		Init();
		MailViewerConfig config = MailViewerConfig.GetConfig();
		MailViewerConfig.MailStyle intern = config.intern;
		String div_style = "font-family:'" + Clean(intern.GetFontName()) + "';font-size:" + intern.GetFontSize()
				+ "px;line-height:" + intern.GetLineHeight() + ";color:" + Clean(intern.GetFontColor()) + ";"
				+ Clean(style);

		Map<String, Object> page = new LinkedHashMap<>();
		page.put("mode", mode);
		page.put("quickInsert", config.schnelleinfügen);
		List<Map<String, String>> links = new ArrayList<>();
		for (Tuple<String, String> link : config.link_vorschlag_list) {
			Map<String, String> entry = new HashMap<>();   // Eintrag der linkList von Froala
			entry.put("href", link.m_first);
			entry.put("text", link.m_second);
			links.add(entry);
		}
		page.put("links", links);

		boolean froala = !mode.equals("read");
		StringBuilder doc = new StringBuilder();
		doc.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n<style>\n");
		if (froala) {
			doc.append(m_files.get("css/froala_editor.pkgd.min.css")).append('\n');
		}
		doc.append(m_files.get("css/froala_style.min.css")).append('\n').append(m_files.get("html/webkit.css"));
		doc.append("\n#zm-mail p{margin:").append(intern.GetMarginTop()).append("px 0 0 0;}\n</style>\n");
		if (froala) {
			Script(doc, m_files.get("js/froala_editor.pkgd.min.js"));
		}
		Script(doc, m_files.get("js/mark.min.js"));
		// Gson maskiert < und >, so kann das JSON das script-Element nicht beenden
		Script(doc, "window.ZM_CONFIG=" + GsonHelper.GetGsonString(page) + ";");
		Script(doc, m_files.get("js/zenlatro_mail.js"));
		doc.append("</head><body class=\"zm-").append(mode).append("\">\n");
		doc.append("<div id=\"zm-mail\" style=\"").append(div_style).append("\"><div id=\"zm-content\" class=\"fr-view\">");
		doc.append(html);
		doc.append("</div></div>\n</body></html>");
		return doc.toString();
	}

	private static void Script(StringBuilder doc, String script) {
		doc.append("<script>").append(script).append("</script>\n");
	}

	/** Ein Wert für das style-Attribut: ohne Anführungszeichen und Tag-Zeichen */
	private static String Clean(String value) {
		return value == null ? "" : value.replaceAll("[\"'<>&]", "");
	}
}
