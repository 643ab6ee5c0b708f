/*
 * Edits one mail text snippet (Textbaustein): name, script, description, category, condition
 * script, owning user and insert position. SetUserMaps fills the user combo, and SetTextbaustein
 * and SetTextbausteinUser then select from those entries. ReadTextbaustein writes the trimmed
 * field values back into a snippet object. OK stays disabled until both name and script are
 * non-blank. The avatar is generated from the user's name and color, or is a fixed icon for users
 * without a color entry.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.helper.ColorHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.fx.util.ImageCache;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.util.AvatarGenerator;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javafx.scene.image.Image;

public class TextbausteinDialog extends WindowBase {
	private static final long FLAG_ALLE = -1;

	Ui_TextbausteinDialog m_ui = new Ui_TextbausteinDialog();

	/**
	 * Replaced by the map that SortByValue returns; its iteration order sets the order of users in
	 * the combo.
	 */
	private LinkedHashMap<ZenlatroUID, String> m_user_name_map = new LinkedHashMap<>();

	/**
	 * Its keys also decide whether GetAvatar generates an image at all, because containsKey is
	 * checked here and not in the name map.
	 */
	private HashMap<ZenlatroUID, String> m_user_color_map = new LinkedHashMap<>();

	public TextbausteinDialog() throws Exception {
		InitWindow(m_ui);
		InitPage();

		SetFrameTitel("Textbaustein bearbeiten");
	}

	private void InitPage() {
		m_ui.m_OkButton.ConnectClicked(this, SlotOnAccept);
		m_ui.m_CancelButton.ConnectClicked(this, SlotOnReject);
		// Edits to name or script re-check the OK state through OnChanged.
		m_ui.m_NameEdit.ConnectTextEdited(this, "OnChanged()").SetDelay(300, 300);
		m_ui.m_ScriptArea.ConnectTextEdited(this, "OnChanged()").SetDelay(300, 300);
		m_ui.m_UserCombo.ConnectActivated(this, "OnUserChanged()");

		// Starts disabled because name and script are still empty.
		m_ui.m_OkButton.SetEnabled(false);

		m_ui.m_posCombo.AppendObject(MailTextBausteinConfig.Textpos.STARTPOS, "Anfang");
		m_ui.m_posCombo.AppendObject(MailTextBausteinConfig.Textpos.CURSORPOS, "Cursor");
		m_ui.m_posCombo.AppendObject(MailTextBausteinConfig.Textpos.ENDPOS, "Ende");
		// Cursor stays the insert position unless SetTextbaustein selects another one.
		m_ui.m_posCombo.SetCurrentObject(MailTextBausteinConfig.Textpos.CURSORPOS);
	}

	public void OnChanged() {
		// Checks trimmed text, so whitespace-only input counts as empty.
		if (m_ui.m_NameEdit.GetTrimText().isEmpty()) {
			m_ui.m_OkButton.SetEnabled(false);
		} else if (m_ui.m_ScriptArea.GetTrimText().isEmpty()) {
			m_ui.m_OkButton.SetEnabled(false);
		} else {
			m_ui.m_OkButton.SetEnabled(true);
		}
	}

	public void OnUserChanged() {
		ZenlatroUID uid = (ZenlatroUID) m_ui.m_UserUidCombo.GetCurrentInfo();

		
		m_ui.m_Avatar.SetImage(GetAvatar(uid));
	}

	public Image GetAvatar(ZenlatroUID uid) {
		// Example: a uid mapped to "" in the color map gets a generated avatar with its name on
		// light gray; a uid missing from the map gets the fixed icon.
		if (m_user_color_map.containsKey(uid)) {
			String name = GetUserName(uid);
			java.awt.Color farbe = GetUserColor(uid);

			// A 32-pixel avatar in bold 16-point Arial, with white text on the user's color.
			return new AvatarGenerator(32).SetFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 16))
					.SetTextColor(java.awt.Color.WHITE).SetBackgroundColor(farbe).getAvatarFx(name);
		} else {
			// Used for every uid without a color entry, including the NullID of the "Alle" entry
			// unless the color map contains it.
			return ImageCache.GetImage(new ZenlatroIcon("tool/KanzleiAvatar.svg").SetPresentationSize(32));
		}
	}

	private Color GetUserColor(ZenlatroUID uid) {
		String color_string = StringHelper.GetText(m_user_color_map.get(uid));
		// A blank color string falls back to light gray instead of being parsed.
		if (color_string.isBlank()) {
			return Color.LIGHT_GRAY;
		} else {
			return ColorHelper.HtmlStringToColor(color_string);
		}
	}

	private String GetUserName(ZenlatroUID uid) {
		return StringHelper.GetText(m_user_name_map.get(uid));
	}

	/**
	 * SetUserMaps<br>
	 * <br>
	 * Übernimmt Benutzernamen und -farben und füllt die Benutzerauswahl
	 *
	 * @param user_name_map
	 * @param user_color_map
	 */
	public void SetUserMaps(HashMap<ZenlatroUID, String> user_name_map, HashMap<ZenlatroUID, String> user_color_map) {
		// Names are stored as a sorted map; colors are stored as passed in.
		m_user_name_map = ListHelper.SortByValue(user_name_map);
		m_user_color_map = user_color_map;

		// "Alle" comes first with NullID, then one entry per user in sorted name order. Each call
		// appends and never clears, so a second call duplicates the entries.
		m_ui.m_UserUidCombo.AppendObject(ZenlatroUID.NullID(), "Alle");
		for (ZenlatroUID uid : m_user_name_map.keySet()) {
			m_ui.m_UserUidCombo.AppendObject(uid, m_user_name_map.get(uid));
		}
	}

	/**
	 * SetTextbaustein<br>
	 * <br>
	 * Daten für Gui übergeben
	 *
	 * @param baustein
	 */
	public void SetTextbaustein(MailTextBausteinConfig.MailTextBaustein baustein) {
		m_ui.m_UserUidCombo.SetCurrentObject(baustein.getUser());

		m_ui.m_NameEdit.SetText(baustein.getTextbaustein_name());
		m_ui.m_ScriptArea.SetText(baustein.getTextbaustein_script());

		// The avatar is set directly, because selecting the combo entry above does not run
		// OnUserChanged here.
		m_ui.m_Avatar.SetImage(GetAvatar(baustein.getUser()));
		m_ui.m_BeschreibungArea.SetText(baustein.getTextbaustein_description());
		m_ui.m_KategorieEdit.SetText(baustein.getTextbaustein_kategorie());
		m_ui.m_BedingungArea.SetText(baustein.getBedingung_script());
		m_ui.m_posCombo.SetCurrentObject(baustein.getTextpos());

		// Updates the OK state for the loaded name and script; otherwise it would stay disabled
		// until the user edits a field.
		OnChanged();
	}

	/**
	 * ReadTextbaustein<br>
	 * <br>
	 * Daten werden aus dem Gui geholt
	 */
	public void ReadTextbaustein(MailTextBausteinConfig.MailTextBaustein baustein) {
		baustein.setTextbaustein_name(m_ui.m_NameEdit.GetTrimText());
		baustein.setTextbaustein_script(m_ui.m_ScriptArea.GetTrimText());
		baustein.setTextbaustein_description(m_ui.m_BeschreibungArea.GetTrimText());
		baustein.setTextbaustein_kategorie(m_ui.m_KategorieEdit.GetTrimText());
		baustein.setBedingung_script(m_ui.m_BedingungArea.GetTrimText());

		// Choosing "Alle" stores NullID as the user.
		baustein.setUser(m_ui.m_UserUidCombo.GetCurrentObject());

		baustein.setTextpos(m_ui.m_posCombo.GetCurrentObject());
	}

	/**
	 * SetTextbausteinUser<br>
	 * <br>
	 * Ist es kein System-Benutzer, wird der Benutzer fest eingestellt und die Auswahl gesperrt
	 *
	 * @param user
	 * @param system_user
	 */
	public void SetTextbausteinUser(ZenlatroUID user, boolean system_user) {
		// For non-system users the snippet is tied to that user, and the disabled combo makes
		// ReadTextbaustein always return it.
		if (system_user == false) {
			m_ui.m_UserUidCombo.SetCurrentObject(user);
			m_ui.m_UserUidCombo.SetEnabled(false);
		}
	}
}
