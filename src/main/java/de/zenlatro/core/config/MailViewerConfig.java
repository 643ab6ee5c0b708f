/*
 * Keeps the mail viewer settings as one lazily loaded, process-wide instance backed by a
 * pretty-printed Gson JSON file in the work directory, and lets callers make independent working
 * copies. GetConfig reads the file once and falls back to defaults, writing them out, when the
 * file is missing or unreadable. Copy and CopyFrom use a JSON round trip, so nested styles and
 * lists are not shared. States such as default or same-as-internal are derived by comparing
 * MailStyle values instead of being stored as flags.
 */
package de.zenlatro.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.spell.SpellCheck;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Einstellungen des Mailviewers: ein Live-Singleton aus mailviewer_config.json (Gson) im Arbeitsordner,
 * und Arbeitskopien. "Default" und "wie intern" sind keine Flags: ein Stil ist Default, wenn er dem Default-Stil
 * gleicht, der ausgehende Stil ist "wie intern", wenn er dem internen gleicht.
 */
public class MailViewerConfig {
	public enum UseMailViewer {
		/**
		 * Each constant carries a numeric id; FromID maps an id back and returns AlwaysZenlatro
		 * for unknown ids such as 0.
		 */
		AlwaysZenlatro(1), OnlyZenlatroMail(2);

		private final int m_id;

		UseMailViewer(int id) {
			m_id = id;
		}

		public int GetID() {
			return m_id;
		}

		/** Eintrag mit dieser ID; AlwaysZenlatro bei unbekannter ID */
		public static UseMailViewer FromID(int id) {
			for (UseMailViewer u : values())
				if (u.m_id == id)
					return u;
			return AlwaysZenlatro;
		}
	}

	/** Schrift, Größe, Abstand vor Absatz, Zeilenhöhe und Farbe des Mailtexts */
	public static class MailStyle {
		private String font_name;
		private int font_size;
		private int margin_top;
		private float line_height;
		private String font_color;

		MailStyle(String font_name, int font_size, int margin_top, float line_height, String font_color) {
			this.font_name = font_name;
			this.font_size = font_size;
			this.margin_top = margin_top;
			this.line_height = line_height;
			this.font_color = font_color;
		}

		MailStyle Copy() {
			return new MailStyle(font_name, font_size, margin_top, line_height, font_color);
		}

		public String GetFontName() { return font_name; }
		public void SetFontName(String name) { font_name = name; }
		public int GetFontSize() { return font_size; }
		public void SetFontSize(int size) { font_size = size; }
		public int GetMarginTop() { return margin_top; }
		public void SetMarginTop(int margin) { margin_top = margin; }
		public float GetLineHeight() { return line_height; }
		public void SetLineHeight(float height) { line_height = height; }
		public String GetFontColor() { return font_color; }
		public void SetFontColor(String color) { font_color = color; }

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof MailStyle))
				return false;
			MailStyle s = (MailStyle) o;
			// Compares all five fields by value, matching hashCode; the IsDefault and
			// IsExternWieIntern checks rely on this.
			return font_size == s.font_size && margin_top == s.margin_top && line_height == s.line_height
					&& Objects.equals(font_name, s.font_name) && Objects.equals(font_color, s.font_color);
		}

		@Override
		public int hashCode() {
			return Objects.hash(font_name, font_size, margin_top, line_height, font_color);
		}
	}

	/**
	 * Used only as templates: fields always receive a Copy() of them, so changing a style through
	 * its setters leaves the defaults untouched.
	 */
	private static final MailStyle DEFAULT_INTERN = new MailStyle("Source Sans Pro", 14, 0, 1.3f, "#000000");
	private static final MailStyle DEFAULT_EXTERN = new MailStyle("Arial", 14, 0, 1.3f, "#000000");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static MailViewerConfig m_config = null;

	/**
	 * Fields missing from an older JSON file keep these initial values, because Gson builds the
	 * object through the no-args constructor before it fills in what the file contains.
	 */
	public boolean close_mail_after_send = false;
	public boolean sign_wenn_möglich = false;
	public boolean cryp_wenn_möglich = false;
	public boolean render_lcds = true;
	public boolean schnelleinfügen = false;
	public UseMailViewer useMailViewer = UseMailViewer.AlwaysZenlatro;
	public List<Tuple<String, String>> link_vorschlag_list = new ArrayList<>();
	public MailStyle intern = DEFAULT_INTERN.Copy();
	public MailStyle extern = DEFAULT_EXTERN.Copy();
	private SpellCheck.Lang default_spell_lang = SpellCheck.Lang.de_DE;

	private static File GetConfigFile() {
		return new File(Config.GetWorkDir(), "mailviewer_config.json");
	}

	/** Die Live-Einstellungen, beim ersten Zugriff geladen (fehlt die Datei, wird sie mit den Vorgaben geschrieben) */
	public static synchronized MailViewerConfig GetConfig() {
		if (m_config == null) {
			File file = GetConfigFile();
			if (file.exists()) {
				try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					// An empty file yields null here, which the following check turns into
					// defaults.
					m_config = GSON.fromJson(r, MailViewerConfig.class);
				} catch (IOException | JsonParseException e) {
					LogHelper.Error("MailViewerConfig: " + file, e);
				}
			}
			// Reached when the file is missing, cannot be read or parsed, or parses to null; the
			// defaults are then written back, replacing the previous file content.
			if (m_config == null) {
				m_config = new MailViewerConfig();
				try {
					// Re-enters GetConfig through the reentrant class lock; that call returns the
					// new instance at once because m_config is already set.
					SaveConfig();
				} catch (IOException e) {
					LogHelper.Error("MailViewerConfig: " + file, e);
				}
			}
		}
		return m_config;
	}

	public static synchronized void SaveConfig() throws IOException {
		MailViewerConfig config = GetConfig(); // zuerst laden: der Writer leert die Datei
		try (Writer w = Files.newBufferedWriter(GetConfigFile().toPath(), StandardCharsets.UTF_8)) {
			GSON.toJson(config, w);
		}
	}

	/** Tiefe Kopie */
	public MailViewerConfig Copy() {
		// The JSON round trip creates new MailStyle objects and a new link list, so changing the
		// copy leaves the original unchanged.
		return GSON.fromJson(GSON.toJson(this), MailViewerConfig.class);
	}

	/** Übernimmt alle Werte von other (tief) */
	public void CopyFrom(MailViewerConfig other) {
		// Copies other first and then takes over the copy's fields, so no references are shared
		// with other, even when other is this.
		MailViewerConfig c = other.Copy();
		close_mail_after_send = c.close_mail_after_send;
		sign_wenn_möglich = c.sign_wenn_möglich;
		cryp_wenn_möglich = c.cryp_wenn_möglich;
		render_lcds = c.render_lcds;
		schnelleinfügen = c.schnelleinfügen;
		useMailViewer = c.useMailViewer;
		link_vorschlag_list = c.link_vorschlag_list;
		intern = c.intern;
		extern = c.extern;
		default_spell_lang = c.default_spell_lang;
	}

	public boolean IsRenderLcds() {
		return render_lcds;
	}

	public SpellCheck.Lang GetDefaultSpellLang() {
		return default_spell_lang;
	}

	public void SetDefaultSpellLang(SpellCheck.Lang lang) {
		default_spell_lang = lang;
	}

	public boolean IsDefaultIntern() {
		// For example, setting only the font size to 15 makes this false, and setting it back to
		// 14 makes it true again.
		return intern.equals(DEFAULT_INTERN);
	}

	public void SetDefaultIntern() {
		intern = DEFAULT_INTERN.Copy();
	}

	public boolean IsDefaultExtern() {
		return extern.equals(DEFAULT_EXTERN);
	}

	public void SetDefaultExtern() {
		extern = DEFAULT_EXTERN.Copy();
	}

	public boolean IsExternWieIntern() {
		// True right after SetExternWieIntern, and only until either style changes, because extern
		// holds a copy and not the same object.
		return extern.equals(intern);
	}

	public void SetExternWieIntern() {
		extern = intern.Copy();
	}
}
