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
 * Builds the HTML documents of the mail WebViews (FroalaWebHelper drives them). WebEngine.loadContent has no base
 * URL, and WebKit does not let such a document load file: or jar: resources ("Not allowed to load local resource"),
 * so each frame carries the Froala files, mark.js, the page script and webkit.css inline. The fonts of the display
 * style come from JavaFX (Font.loadFont registers them for the WebView too).
 * Frame modes of the page script (de/zenlatro/froala/js/zenlatro_mail.js): "edit", "readonly" (Froala without
 * editing) and "read" (plain content, MailReader).
 */
public class FroalaMailHelper {
	private static final String RES = "/de/zenlatro/froala/";
	private static final String[] FILES = {"css/froala_editor.pkgd.min.css", "css/froala_style.min.css",
			"html/webkit.css", "js/froala_editor.pkgd.min.js", "js/mark.min.js", "js/zenlatro_mail.js"};
	private static Map<String, String> m_files = null;

	/** Nothing to clean: the frames write no files, they carry their resources inline. */
	public static void CleanFroalaTempdir() {
	}

	/** Reads the frame resources from the class path (once). */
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
				// inline, so "</script" must not end the element early ("<\/" means the same in JS)
				files.put(name, new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("</script", "<\\/script"));
			}
		}
		m_files = files;
	}

	/** No activation key is made or fetched: the editor runs unlicensed. */
	public static void UpdateActivationKey() {
		LogHelper.Log("Froala: kein Aktivierungsschlüssel, der Editor läuft ohne Lizenz");
	}

	/** The frame of MailReader: the plain content, not editable. */
	public static String GetReadMailHtmlFrame(String html, String style) throws Exception {
		return GetFrame(html, style, "read");
	}

	/** The editable Froala frame (MailEditor, MailEditorOnly). */
	public static String GetEditMailHtmlFrame(String html, String style) throws Exception {
		return GetFrame(html, style, "edit");
	}

	/** The Froala frame with editing switched off (read-only MailEditor, MailEditorOnly). */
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
			Map<String, String> entry = new HashMap<>();   // Froala's linkList entry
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
		// Gson escapes < and >, so the JSON cannot end the script element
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

	/** A value for the style attribute: no quotes or tag characters. */
	private static String Clean(String value) {
		return value == null ? "" : value.replaceAll("[\"'<>&]", "");
	}
}
